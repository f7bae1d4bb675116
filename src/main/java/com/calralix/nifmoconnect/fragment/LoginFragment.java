/*
 * Inflates the login page and connects its two buttons to the hosting activity. A tap on the login
 * button calls buttonLogin_onClick on the host, and a tap on the no-login button calls
 * buttonUseNoLogin_onClick. The host is looked up at each click through getLoginActivity, so the
 * fragment holds no reference to it. When the host is not a LoginActivityBase, taps do nothing.
 */
package com.calralix.nifmoconnect.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.calralix.nifmoconnect.R;
import com.calralix.nifmoconnect.activity.LoginActivityBase;

/**
 * ログインページ
 * チュートリアルの最後のページとLoginActivityの中身に使う。ボタンの処理はホストのLoginActivityBaseに任せる。
 */
public class LoginFragment extends Fragment {

    /**
     * Kept empty and public because the framework recreates fragments through this constructor
     * after a configuration change or process death.
     */
    public LoginFragment() {
        // Required empty public constructor
    }

    public static LoginFragment newInstance() {
        return new LoginFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_login, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // 会員ログインボタン
        view.findViewById(R.id.buttonLogin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Also null once the fragment is detached, because getActivity then returns null.
                LoginActivityBase activity = getLoginActivity();
                if (activity != null) {
                    activity.buttonLogin_onClick();
                }
            }
        });

        // ログインせずに利用するボタン
        view.findViewById(R.id.buttonUseNoLogin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginActivityBase activity = getLoginActivity();
                if (activity != null) {
                    activity.buttonUseNoLogin_onClick();
                }
            }
        });
    }

    /**
     * Returns null unless the host is a LoginActivityBase. The buttons then do nothing.
     */
    private LoginActivityBase getLoginActivity() {
        FragmentActivity activity = getActivity();
        if (activity instanceof LoginActivityBase) {
            return (LoginActivityBase) activity;
        }
        return null;
    }
}
