/*
 * Hosts the main screen: a toolbar, a navigation drawer and MainFragment in the container. Drawer
 * items open web pages, other activities or the system data-usage settings, send analytics events
 * for some of them, or log the user out. On each resume and each updateLayout call, the shared
 * AccountProvider's current user is read again; the drawer header then shows either the user's
 * name or a login link, and the logout item is shown only when a user exists.
 * showInformationDialogIfPushOpened reads push data from the launching intent and blanks it after
 * use.
 */
package com.calralix.nifmoconnect.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.calralix.nifmoconnect.R;
import com.calralix.nifmoconnect.auth.model.UserInformationModel;
import com.calralix.nifmoconnect.auth.provider.AccountProvider;
import com.calralix.nifmoconnect.data.PushInformationEntity;
import com.calralix.nifmoconnect.fragment.ErrorDialogFragment;
import com.calralix.nifmoconnect.fragment.InformationDialogFragment;
import com.calralix.nifmoconnect.fragment.MainFragment;
import com.calralix.nifmoconnect.net.PushNotification;
import com.calralix.nifmoconnect.util.ActivityUtil;
import com.calralix.nifmoconnect.util.DebugLog;
import com.calralix.nifmoconnect.util.TrackingUtil;
import com.calralix.nifmoconnect.util.Ultilities;

public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {
    /** ログ表示用のタグ */
    private static final String TAG = "MainActivity";

    /** ログイン遷移時のエクストラのキー */
    public static final String EXTRA_LOGIN_NAVIGATE = "EXTRA_LOGIN_NAVIGATE";

    /**
     * Its current user decides the drawer header and the logout item. It is assigned at the end of
     * onCreate, before onResume first reads it.
     */
    private AccountProvider mAccount;

    // トラッキングインスタンス
    private TrackingUtil mTrackingUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // トラッキングインスタンスの生成・取得
        mTrackingUtil = TrackingUtil.getDefaultTracker(this.getApplicationContext());

        //プッシュ通知の初期化
        PushNotification.initializeNCMB(this);

        setContentView(R.layout.activity_main);
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.mipmap.ic_naviopen);
        setSupportActionBar(toolbar);

        final DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        final ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        // The built-in drawer indicator is turned off so that the custom toolbar icon stays; the
        // listener below opens the drawer from the left instead.
        toggle.setDrawerIndicatorEnabled(false);
        toggle.setToolbarNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawer.openDrawer(Gravity.LEFT);
            }
        });
        // Registering the toggle keeps it in step with drawer open and close, and syncState aligns
        // it with the current state.
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        final NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        // A null tint list keeps the menu icons in their own colours.
        navigationView.setItemIconTintList(null);
        navigationView.setNavigationItemSelectedListener(this);

        // Only on first creation; after recreation the fragment manager restores MainFragment, and
        // adding it again would put two in the container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, MainFragment.newInstance())
                    .commit();
        }

        mAccount = AccountProvider.getSharedInstance(getApplicationContext());
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateDrawerUserInformation();
        updateMenuState();
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Back closes an open drawer first. Otherwise the task is moved to the background and the
        // default handling then finishes this activity.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            moveTaskToBack(true);
            super.onBackPressed();
        }
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // Unknown item IDs fall through and do nothing; every path returns true, so the tapped
        // item is treated as handled.
        switch (id) {
            case R.id.nav_madoguchi:
                if (mTrackingUtil != null) {
                    mTrackingUtil.sendGAEvent("transfer",
                            "transferSupportPage",
                            "http://mvno-portal.example/my/contact/",
                            TrackingUtil.VALUE_EVENT);
                }
                ActivityUtil.navigateWebBrowser(this, "http://mvno-portal.example/my/contact/");
                break;
            case R.id.nav_logout:
                navigateLogout();
                break;
            case R.id.nav_push_information_setting:
                final Intent intentPush = new Intent(this, PushSettingActivity.class);
                startActivity(intentPush);
                break;
            case R.id.nav_nifmophone:
                final String NIFMO_PUB_URL = "http://mvno-portal.example/my/dial/";
                final String GOOGLE_PLAY_PACKAGE_NAME = "com.calralix.hangakudenwa";
                final String GOOGLE_PLAY_CLASS_NAME = "com.calralix.hangakudenwa.MainActivity";

                // The package, class and web page are handed to ActivityUtil, which decides how
                // the external app or page is opened.
                ActivityUtil.launchExternalActivity( this, GOOGLE_PLAY_PACKAGE_NAME,
                        GOOGLE_PLAY_CLASS_NAME, NIFMO_PUB_URL);
                break;
            case R.id.nav_connect_setting_data:
                if (mTrackingUtil != null) {
                    mTrackingUtil.sendGAEvent("launch",
                            "launchApplication",
                            "データ通信チェッカアプリ（メニュー）",
                            TrackingUtil.VALUE_EVENT);
                }
                Intent intentConnectDataSetting = new Intent();
                // Targets the system settings' data-usage screen by explicit class name. If that
                // activity is not found, an error dialog is shown instead of the app crashing.
                intentConnectDataSetting.setClassName(
                        "com.android.settings",
                        "com.android.settings.Settings$DataUsageSummaryActivity");
                try {
                    startActivity(intentConnectDataSetting);
                } catch (ActivityNotFoundException e) {
                    DebugLog.e(TAG, "設定アプリ（データ通信量）が見つかりません");
                    ErrorDialogFragment.newInstance(
                            R.string.dialog_error_launch_data_settings_title,
                            R.string.dialog_error_launch_data_settings_message,
                            R.string.dialog_button_ok)
                            .show(getSupportFragmentManager(), null);
                }
                break;
            case R.id.nav_help:
                ActivityUtil.navigateWebBrowser(this, "http://mvno-portal.example/my/help/");
                break;
            case R.id.nav_about_app:
                final Intent intentAboutApp = new Intent(this, AboutActivity.class);
                startActivity(intentAboutApp);
                break;
            case R.id.nav_member:
                if (mTrackingUtil != null) {
                    mTrackingUtil.sendGAEvent("transfer", "transferSupportPage", "http://mvno-portal.example/my/procedure/", TrackingUtil.VALUE_EVENT);
                }
                ActivityUtil.navigateWebBrowser(this, "http://mvno-portal.example/my/procedure/");
                break;
            case R.id.nav_support:
                if (mTrackingUtil != null) {
                    mTrackingUtil.sendGAEvent("transfer",
                            "transferSupportPage",
                            "http://mvno-portal.example/my/faq/",
                            TrackingUtil.VALUE_EVENT);
                }
                ActivityUtil.navigateWebBrowser(this, "http://mvno-portal.example/my/faq/");
                break;
        }
        return true;
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    /**
     * Drawerのユーザ情報を更新する
     */
    private void updateDrawerUserInformation() {
        final UserInformationModel user = mAccount.getCurrentUser();
        final NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);

        // Both views come from header 0. If either is missing, the header is left unchanged.
        final TextView labelName = (TextView) navigationView.getHeaderView(0).findViewById(R.id.textViewUserName);
        final TextView linkLogin = (TextView) navigationView.getHeaderView(0).findViewById(R.id.textViewLoginLink);
        if (labelName != null && linkLogin != null) {
            if (user != null) {
                // The formatted label combines the user name and the ID from the current user
                // model.
                labelName.setText(getString(R.string.main_drawer_login_user, user.getUserName(), user.getNiftyId()));
                labelName.setVisibility(View.VISIBLE);
                linkLogin.setVisibility(View.GONE);
            } else {
                labelName.setText("");
                labelName.setVisibility(View.GONE);
                linkLogin.setVisibility(View.VISIBLE);
            }
            // The click listener is set in both cases, but while a user exists the link is hidden,
            // so it cannot be tapped.
            linkLogin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    navigateLogin();
                }
            });
        }
    }

    /**
     * メニューのステートを更新する
     */
    private void updateMenuState() {
        final UserInformationModel user = mAccount.getCurrentUser();
        final NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        final MenuItem logoutItem = navigationView.getMenu().findItem(R.id.nav_logout);
        // The logout item appears only while a current user exists.
        if (user == null) {
            logoutItem.setVisible(false);
        } else {
            logoutItem.setVisible(true);
        }
    }

    /**
     * ログアウトする
     */
    private void navigateLogout() {
        // The user is logged out before LoginActivity starts. The logout-message extra makes it
        // clear its preferences and show the logout dialog when newly created.
        mAccount.logoutCurrentUser();
        final Intent intent = new Intent(MainActivity.this, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(LoginActivityBase.EXTRA_SHOW_LOGOUT_MESSAGE, true);
        startActivity(intent);
        finish();
    }

    /**
     * ログイン画面へ遷移する
     */
    private void navigateLogin() {
        final Intent intent = new Intent(MainActivity.this, LoginActivity.class);
        // This activity is not finished, so when it comes back to the front, onResume refreshes
        // the drawer from the current user.
        startActivity(intent);
    }

    /**
     * プッシュから起動された時にポップアップを表示する
     */
    public void showInformationDialogIfPushOpened() {
        final Intent intent = getIntent();
        final PushInformationEntity info = PushInformationEntity.newInstance(intent);

        // A null entity means the intent carries no push data, so nothing is shown.
        if (info == null) {
            DebugLog.v(TAG, "プッシュからの起動ではない");
            return;
        }
        DebugLog.v(TAG, "プッシュからの起動：ダイアログを表示");

        /* 同じIntentで処理を重複させないためにプッシュ情報のキーを削除し初期化する */
        intent.putExtra("message", "");
        // setIntent stores the altered intent, so later getIntent calls see the blanked message
        // extra.
        setIntent(intent);

        // The report date is formatted for display, and the dialog is shown under a fixed tag.
        InformationDialogFragment.newInstance(
                Ultilities.formatCalendarToString_MMMD_JP(this, info.getReportDate()),
                info.getTitle(),
                info.getDescription(),
                info.getDetailUrl())
                .show(getSupportFragmentManager(), "INFO_DIALOG_TAG_ID");
    }

    /**
     * 情報を更新して表示を更新する
     */
    public void updateLayout() {
        // Runs the same refresh as onResume for callers that change the user while this activity
        // stays visible.
        updateDrawerUserInformation();
        updateMenuState();
    }
}
