/*
 * Acts as the launch screen. onCreate sets up push, preferences, the version provider, the account
 * and the tracker, and records whether this is the first boot. Each onResume either shows a
 * network error dialog or starts the version check and push registration. The version callback
 * either shows an update dialog or posts mRunnableSplashTimeout, which picks WelcomeActivity,
 * MainActivity or LoginActivity and finishes this activity. onPause removes the posted runnable
 * and cancels the version request, so leaving the screen stops a pending navigation. The dialogs
 * report back through the listener methods.
 */
package com.calralix.nifmoconnect.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.nifcloud.mbaas.core.NCMBException;
import com.nifcloud.mbaas.core.NCMBPush;
import com.calralix.nifmoconnect.App;
import com.calralix.nifmoconnect.R;
import com.calralix.nifmoconnect.auth.net.NetworkCommon;
import com.calralix.nifmoconnect.auth.provider.AccountProvider;
import com.calralix.nifmoconnect.data.AppPreferences;
import com.calralix.nifmoconnect.data.AppVersionEntity;
import com.calralix.nifmoconnect.fragment.CheckUpdateDialogFragmentForActivity;
import com.calralix.nifmoconnect.fragment.NetworkErrorDialogFragmentForActivity;
import com.calralix.nifmoconnect.net.PushNotification;
import com.calralix.nifmoconnect.provider.AppVersionsProvider;
import com.calralix.nifmoconnect.util.ActivityUtil;
import com.calralix.nifmoconnect.util.ComplexPreferences;
import com.calralix.nifmoconnect.util.DebugLog;
import com.calralix.nifmoconnect.util.PackageUtil;
import com.calralix.nifmoconnect.util.TrackingUtil;
import com.calralix.nifmoconnect.util.Ultilities;

import java.util.List;

/**
 *  アプリ起動画面
 *
 */
public class SplashActivity extends AppCompatActivity implements
        NetworkErrorDialogFragmentForActivity.NetworkErrorDialogFragmentListener,
        CheckUpdateDialogFragmentForActivity.CheckUpdateDialogFragmentListener{

    private final String TAG = "SplashActivity";
    private AppVersionsProvider mAppVersionProvider;
    private AccountProvider mAccount;
    private List<AppVersionEntity> mAppVersions;
    private AppPreferences mPreferences;
    private TrackingUtil mTrackingUtil;
    private final Context mContext = this;
    private App app;
    private ComplexPreferences complexPreferences;
    /**
     * Set to false in onCreate and to true after the first registration.
     * checkVersionAndPushRegister runs on every resume and after the network dialog, yet push
     * registration happens at most once per activity instance.
     */
    private Boolean isRegistedDevice; //端末がプッシュ登録されているかどうか

    private Handler mHandler;

    /**
     * Chooses the next screen. If the tutorial has not been shown, it goes to WelcomeActivity.
     * Otherwise a non-empty "message" extra sends the user to MainActivity as a fresh task, and
     * without one the account state decides between MainActivity and LoginActivity.
     */
    private Runnable mRunnableSplashTimeout = new Runnable() {
        @Override
        public void run() {
            Intent nextIntent;
            Intent intent = getIntent();
            String message = null;

            // The message extra is read only when the launch did not come from the recent-apps
            // history, so reopening a task first started by a notification is handled as a normal
            // launch.
            if((getIntent().getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) == 0) {
                DebugLog.d(TAG, "Started App from Home");
                Bundle extras = intent.getExtras();
                if(extras != null) {
                    message = intent.getStringExtra("message");
                }
            }

            if (mPreferences.isTutorialShown()) {
                if(!TextUtils.isEmpty(message)){
                    //設定したPush通知を押した場合の対応
                    if (mTrackingUtil != null) {
                        mTrackingUtil.sendGAEvent("show","showInfomationPush",intent.getStringExtra("title"),TrackingUtil.VALUE_EVENT);
                    }
                    mPreferences.setOpenMainByNotification(true);
                    if (mAccount == null || mAccount.getCurrentUser() == null) {
                        //未ログイン時の場合。
                        mPreferences.setOpenedNoLogin(true);
                    }
                    nextIntent = new Intent(SplashActivity.this, MainActivity.class);
                    // These flags clear the existing task so that MainActivity starts as its root.
                    nextIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                } else {
                    //自動ログインON,OFFの処理
                    if (mAccount == null || mAccount.getCurrentUser() == null) {
                        //未ログイン時の場合。
                        mPreferences.setOpenedNoLogin(true);
                        nextIntent = new Intent(SplashActivity.this, MainActivity.class);
                        } else {
                        // 新規ログイン
                        nextIntent = new Intent(SplashActivity.this, LoginActivity.class);
                        nextIntent.putExtra("EXTRA_AUTO_LOGIN_PROCESS", true);
                        }
                }

                // All incoming extras, such as "message" and "title", are copied onto the next
                // intent for the target screen.
                if(intent.getExtras() != null){
                    nextIntent.putExtras(intent.getExtras());
                }
            }else{
                // チュートリアル
                nextIntent = new Intent(SplashActivity.this, WelcomeActivity.class);
            }
            // Finishing right after startActivity takes the splash off the back stack.
            startActivity(nextIntent);
            finish();
        }
    };

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DebugLog.i(TAG, "onCreate");

        PushNotification.initializeNCMB(this);

        setContentView(R.layout.activity_splash);

        mPreferences = AppPreferences.getInstance(this);

        app = (App) getApplication();
        complexPreferences = app.getComplexPreference();

        mHandler = new Handler();
        isRegistedDevice = false;

        //プッシュ通知をタップしてからアプリ起動したことの計測
        NCMBPush.trackAppOpened(getIntent());

        mAppVersionProvider = AppVersionsProvider.getsInstance();
        mAccount = AccountProvider.getSharedInstance(getApplicationContext());
        mTrackingUtil = TrackingUtil.getDefaultTracker(this);

        mPreferences.setRemovedVersionName("2.0.17");

        // The first-boot flag is false only until the first launch sets it. That first launch
        // stores first-login as false and tracks a new user; later launches store first-login as
        // true and track a repeat user.
        final String FIRST_BOOT_APPLICATION_KEY = getResources().getString(R.string.first_boot_application_key);
        boolean isBoot = mPreferences.getBoolean(FIRST_BOOT_APPLICATION_KEY, false);

        if(!isBoot) {
            mPreferences.putBoolean(FIRST_BOOT_APPLICATION_KEY, true);
            mPreferences.putBoolean(getResources().getString(R.string.first_login_application_key), false);
            if (mTrackingUtil != null) {
                mTrackingUtil.sendGAEvent("boot", "bootApplication", "新規ユーザー", TrackingUtil.VALUE_EVENT);
            }
        } else {
            mPreferences.putBoolean(getResources().getString(R.string.first_login_application_key), true);
            if (mTrackingUtil != null) {
                mTrackingUtil.sendGAEvent("boot", "bootApplication", "リピーター", TrackingUtil.VALUE_EVENT);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mTrackingUtil != null) {
            mTrackingUtil.sendGAPageName("SPLASH_Android");
        }
        DebugLog.i(TAG, "onResume");

        //ネットワークに繋がっているかのチェック
        if(!NetworkCommon.isConnected(this)){
            // Returning here skips the version check. It runs again through onOKClick or on the
            // next onResume.
            createNetworkErrorDialog();
            return;
        }

        checkVersionAndPushRegister();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Removing the pending runnable keeps a paused splash from navigating away. The next
        // onResume posts it again through a fresh version check.
        mHandler.removeCallbacks(mRunnableSplashTimeout);
        mAppVersionProvider.cacelRequest();
    }

    /**
     * バージョンチェックをした結果、アップデート情報を出すかどうかを
     * チェックするする処理
     */
    private void checkAppVersionShowUpgradeDialog(){
        if(mAppVersions != null){
            String currentAppVersion = PackageUtil.getVersionName(this);
            // Only the first entry of the list is compared. A negative result from
            // compareAppVersionNames shows the update dialog and posts no navigation; any other
            // result posts the runnable.
            String registedAppVersion = mAppVersions.get(0).getmAppVerion();
            if(Ultilities.compareAppVersionNames(currentAppVersion, registedAppVersion) < 0 ){
                // アップデートダイアログの表示
                DialogFragment firstTryDialog = (DialogFragment) getSupportFragmentManager().findFragmentByTag("UPDATE_DIALOG_TAG_ID");
                if (firstTryDialog == null) {
                    firstTryDialog = new CheckUpdateDialogFragmentForActivity();
                    firstTryDialog.show(getSupportFragmentManager(), "UPDATE_DIALOG_TAG_ID");
                    firstTryDialog.setCancelable(false);
                } else if (firstTryDialog.getActivity() != this) {
                    firstTryDialog = new CheckUpdateDialogFragmentForActivity();
                    firstTryDialog.show(getSupportFragmentManager(), "UPDATE_DIALOG_TAG_ID");
                    firstTryDialog.setCancelable(false);
                }
            }else{
                // 現状のバージョンが最新バージョンならば、そのままSplash画面を表示する。
                mHandler.postDelayed(mRunnableSplashTimeout, 0);
            }
        }else{
            // 取得先のNCMBから、バージョン情報が取得できないので、そのまま起動する
            mHandler.postDelayed(mRunnableSplashTimeout, 0);
        }
    }

    /**
     * 外部ネットワークのエラーダイアログを出す
     */
    private void createNetworkErrorDialog(){
        // Uses the same tag check as the update dialog, so repeated resumes while offline show at
        // most one error dialog for this activity.
        DialogFragment netErrorDialog = (DialogFragment) getSupportFragmentManager().findFragmentByTag("NET_ERROR_TAG_ID");
        if (netErrorDialog == null) {
            netErrorDialog = new NetworkErrorDialogFragmentForActivity();
            netErrorDialog.show(getSupportFragmentManager(), "NET_ERROR_TAG_ID");
            netErrorDialog.setCancelable(false);
        } else if (netErrorDialog.getActivity() != this) {
            netErrorDialog = new NetworkErrorDialogFragmentForActivity();
            netErrorDialog.show(getSupportFragmentManager(), "NET_ERROR_TAG_ID");
            netErrorDialog.setCancelable(false);
        }
    }

    /**
     * ネットワークエラーダイヤログ（OK）が押された時の処理
     */
    @Override
    public void onOKClick() {
        // On OK, a logged-in user is logged out and the complex preferences are cleared. The
        // version check and push registration are then retried without testing the connection
        // again.
        if(mAccount != null && mAccount.getCurrentUser() != null){
            mAccount.logoutCurrentUser();
        }
        this.complexPreferences.clear();
        checkVersionAndPushRegister();
    }

    /**
     * アップデート促進URLがクリックされたとき
     */
    @Override
    public void onUpdateURLClick() {
        ActivityUtil.navigateWebBrowser(this.mContext, "http://app-update.example/gc/");
    }

    /**
     * アップデートあとで、というボタンを処理
     */
    @Override
    public void onUpdateFinishClick() {
        // Moving the task to the back and finishing closes the app without starting another
        // screen.
        this.moveTaskToBack(true);
        finish();
    }

    /**
     * アップデートダイアログでBackボタンが押された時
     */
    @Override
    public void onBackButtonClick() {
        // Back in the update dialog behaves like the later button and closes the app.
        onUpdateFinishClick();
    }

    /**
     * 戻るボタンの動作をオフにします
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * Called from onResume and onOKClick. The version request is asynchronous, so navigation
     * happens later in the callback, while push registration is called directly here.
     */
    private void checkVersionAndPushRegister(){
        //アプリのバージョンを確認
        mAppVersionProvider.getAppVersionData(new AppVersionsProvider.Callback() {
            @Override
            public void getAppVersionsCallback(List<AppVersionEntity> appVersions, NCMBException e) {
                // The list is stored even when an exception is passed, and
                // checkAppVersionShowUpgradeDialog decides only from that list.
                mAppVersions = appVersions;
                checkAppVersionShowUpgradeDialog();
            }
        });

        //プッシュ通知を登録
        if(!isRegistedDevice) {
            DebugLog.i(TAG, "プッシュ通知登録");
            PushNotification.registerPushNotificationDevice(this);//端末のプッシュ登録
            isRegistedDevice = true;
        }
    }
}
