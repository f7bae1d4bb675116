/*
 * Shows a page from the app's assets in the activity_about layout. The toolbar title is read from
 * EXTRA_ACTIVITY_TITLE as a string resource ID. The URI in EXTRA_LOAD_URI is handed to
 * AssetWebFragment, which is added to the container. Pressing up simply finishes the activity.
 */
package com.calralix.nifmoconnect.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.calralix.nifmoconnect.R;
import com.calralix.nifmoconnect.fragment.AssetWebFragment;
import com.calralix.nifmoconnect.net.PushNotification;

/**
 * アプリ内のページ（assets）を表示する画面
 * タイトルは文字列リソースIDで、表示するURIは文字列で受け取る。
 */
public class AssetWebActivity extends AppCompatActivity {

    /** 画面タイトルの文字列リソースID (int) */
    public static final String EXTRA_ACTIVITY_TITLE = "EXTRA_ACTIVITY_TITLE";
    /** 表示するURI (String) */
    public static final String EXTRA_LOAD_URI = "EXTRA_LOAD_URI";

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

        Intent intent = getIntent();
        // The title extra must be an int string resource ID, because setTitle(int) looks it up in
        // resources; the default of 0 applies when the extra is absent.
        actionBar.setTitle(intent.getIntExtra(EXTRA_ACTIVITY_TITLE, 0));

        // After recreation the fragment is restored along with its arguments, so it is added only
        // when there is no saved state.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, AssetWebFragment.newInstance(intent.getStringExtra(EXTRA_LOAD_URI)), null)
                    .commit();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
