package com.calralix.nifmoconnect.activity;

import android.os.Bundle;

import com.calralix.nifmoconnect.R;
import com.calralix.nifmoconnect.fragment.LoginFragment;

/**
 * ログイン画面
 * ログインの処理はLoginActivityBaseが行い、ここではログインページを表示する。
 */
public class LoginActivity extends LoginActivityBase {

    @Override
    protected void onCreateView(Bundle savedInstanceState) {
        super.onCreateView(savedInstanceState);

        setContentView(R.layout.activity_login);

        // Only on a fresh start. After recreation the restored fragment is already in the
        // container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, LoginFragment.newInstance(), null)
                    .commit();
        }
    }
}
