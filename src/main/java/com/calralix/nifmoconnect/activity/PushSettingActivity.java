/*
 * Hosts PushSettingFragment below a toolbar and reports a page view each time the screen comes to
 * the foreground. The tracker is fetched in onCreate and kept in a static field, which onResume
 * reads after a null check. Pressing the toolbar's up arrow finishes the activity.
 */
package com.calralix.nifmoconnect.activity;

import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.calralix.nifmoconnect.R;
import com.calralix.nifmoconnect.fragment.PushSettingFragment;
import com.calralix.nifmoconnect.util.TrackingUtil;

/**
 * お知らせ設定画面
 */
public class PushSettingActivity extends AppCompatActivity {
    private static TrackingUtil mTrackingUtil = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTrackingUtil = TrackingUtil.getDefaultTracker(getApplicationContext());
        setContentView(R.layout.activity_push_setting);
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(R.mipmap.ic_backarrow);
        if(savedInstanceState == null){
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // The replace runs only on a fresh start, because on recreation the fragment manager
            // restores the existing fragment by itself.
            fragmentTransaction.replace(R.id.container, new PushSettingFragment());
            fragmentTransaction.commit();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume runs after onCreate and again on every return to this screen, so the page name
        // is sent once per visit rather than once per creation.
        if(mTrackingUtil != null) {
            mTrackingUtil.sendGAPageName("PUSH_SETTING_Android");
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
