/*
 * Shows a screen with a toolbar whose up arrow finishes the activity, and hosts one
 * MvnoUsageFragment in the container view. The push client is initialized before the layout is
 * set. The fragment is added only on a fresh start, so a recreated activity reuses the fragment
 * that the fragment manager restored.
 */
package com.calralix.nifmoconnect.activity;

import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.calralix.nifmoconnect.R;
import com.calralix.nifmoconnect.fragment.MvnoUsageFragment;
import com.calralix.nifmoconnect.net.PushNotification;
import com.calralix.nifmoconnect.util.TrackingUtil;

/**
 * オプション残量一覧画面
 */
public class MvnoUsageActivity extends AppCompatActivity {

    private static TrackingUtil mTrackingUtil = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mTrackingUtil = TrackingUtil.getDefaultTracker(getApplicationContext());

        PushNotification.initializeNCMB(this);

        setContentView(R.layout.activity_mvno_usage);
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(R.mipmap.ic_backarrow);

        // A non-null bundle means the activity is being recreated and the fragment manager
        // restores the earlier fragment, so adding it again would stack a second copy in the
        // container.
        if(savedInstanceState == null){
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, MvnoUsageFragment.newInstance(),null)
                    .commit();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
