/*
 * Shows an AssetWebFragment under a toolbar and passes it the URI from the launching intent's
 * AssetWebActivity.EXTRA_LOAD_URI extra. The up arrow finishes the activity.
 */
package com.calralix.nifmoconnect.activity;

import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.calralix.nifmoconnect.R;
import com.calralix.nifmoconnect.fragment.AssetWebFragment;
import com.calralix.nifmoconnect.net.PushNotification;

/**
 * ヘルプ画面
 *
 */
public class WebViewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        PushNotification.initializeNCMB(this);
        setContentView(R.layout.activity_about);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(R.mipmap.ic_backarrow);
        // The fragment is created only on a fresh start. On recreation the fragment manager
        // restores the existing fragment, so the intent extra is read only on the first creation.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, AssetWebFragment.newInstance(getIntent().getStringExtra(AssetWebActivity.EXTRA_LOAD_URI)), null)
                    .commit();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
