/*
 * Drives the login screen: it shows a loading dialog, asks the shared AccountProvider for the
 * "user" information, and sends the outcome to the main screen, an error dialog, a non-member
 * screen or the external login page. The shared state is the phase integer mLoginState. A request
 * sets it to phase 1, it is saved across recreation, and either callback resets it to
 * not-logged-in. onPause cancels the provider and onResume re-issues the request while still in
 * phase 1, so an interrupted request is repeated on return. Subclasses build their views through
 * the onCreateView hook, which runs before the preferences, application and provider fields are
 * assigned.
 */
package com.calralix.nifmoconnect.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.calralix.nifmoconnect.App;
import com.calralix.nifmoconnect.R;
import com.calralix.nifmoconnect.auth.activity.OpenIDActivity;
import com.calralix.nifmoconnect.auth.model.UserInformationModel;
import com.calralix.nifmoconnect.auth.provider.AccountProvider;
import com.calralix.nifmoconnect.auth.provider.OpenIDResourceException;
import com.calralix.nifmoconnect.auth.utils.DebugLog;
import com.calralix.nifmoconnect.data.AppPreferences;
import com.calralix.nifmoconnect.fragment.LoadingDialogFragment;
import com.calralix.nifmoconnect.fragment.LoginErrorFragment;
import com.calralix.nifmoconnect.fragment.LoginNoMemberFragment;
import com.calralix.nifmoconnect.fragment.NetworkErrorDialogListener;
import com.calralix.nifmoconnect.fragment.NetworkErrorOpenIDDialogFragment;
import com.calralix.nifmoconnect.net.PushNotification;
import com.calralix.nifmoconnect.util.ComplexPreferences;
import com.calralix.nifmoconnect.util.TrackingUtil;

/**
 * Abstract base for the login screen; it acts as the network-error dialog listener so that a retry
 * from that dialog restarts the login request.
 */
public abstract class LoginActivityBase extends AppCompatActivity implements
        NetworkErrorDialogListener {

    private static final String TAG_ERROR = "error_check_welcome";
    /**
     * Bundle key under which mLoginState is saved and restored across activity recreation.
     */
    private static final String STATE_LOGIN_PHASE = "state_login_phase";
    private static final String STATE_IS_LOADING_VERSIONUP = "state_is_loading_versionup";
    /**
     * One tag is used both to find and to add the loading dialog, which is what lets show and hide
     * work on the same fragment.
     */
    private static final String TAG_FRAGMENT_LOADING_DIALOG = "tag_fragment_loading_dialog";

    private static final int REQUEST_CODE_AUTH_ERROR = 111;
    private static final int REQUEST_CODE_OTHER_ERROR = 112;
    /**
     * Paired with RESULT_CODE_AUTHENTICATION_ERROR in onActivityResult, this request code logs the
     * current user out and shows the non-member screen.
     */
    private static final int REQUEST_CODE_EXIT = 999;

    /**
     * When true, creation starts the login automatically if a current user exists, and a
     * need-login error goes to the main screen instead of the login page.
     */
    public static final String EXTRA_AUTO_LOGIN_PROCESS = "EXTRA_AUTO_LOGIN_PROCESS";
    /**
     * When true on a fresh start, stored complex preferences are cleared and the logout dialog is
     * shown; the flag is then reset on the intent.
     */
    public static final String EXTRA_SHOW_LOGOUT_MESSAGE = "EXTRA_SHOW_LOGOUT_MESSAGE";

    public static final int RESULT_CODE_LOGOUT = 111;
    public static final int RESULT_CODE_OUT_SESSION = 222;
    public static final int RESULT_CODE_SERVER_ERROR = 333;
    public static final int RESULT_CODE_AUTHENTICATION_ERROR = 444;

    // Google Analytics のトラッキングインスタンス
    private static TrackingUtil mTrackingUtil;

    private AppPreferences mPreferences;

    /**
     * All user-information requests, session clearing and logouts in this class go through this
     * shared provider instance.
     */
    private AccountProvider mOpenIDProvider;

    private boolean mIsLoadingVerUpCheck = false;

    private App app;

    private ComplexPreferences complexPreferences;

    private class LoginState {
        /** 未ログイン */
        public static final int STATE_NOT_LOGIN = 0;
        /** ログイン段階１　OpenID認証 */
        public static final int STATE_LOGIN_PHASE1 = 1;
        /** バージョンチェック中 */
        public static final int STATE_CHECKING_VERSION = 4;
    }
    /**
     * Starts at STATE_NOT_LOGIN because that constant is 0, the int default; it holds
     * STATE_LOGIN_PHASE1 while a user-information request is expected.
     */
    private int mLoginState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // トラッキングインスタンスの生成・取得
        mTrackingUtil = TrackingUtil.getDefaultTracker(this.getApplicationContext());

        //プッシュ通知の初期化
        PushNotification.initializeNCMB(this);

        // Subclass view setup runs here, before mPreferences, app, complexPreferences and
        // mOpenIDProvider are assigned, so an override that touches them sees null.
        onCreateView(savedInstanceState);

        mPreferences = AppPreferences.getInstance(this);
        app = (App) getApplication();
        complexPreferences = app.getComplexPreference();

        // Restoring the phase before the auto-login check keeps a recreated activity from starting
        // a second login, and a restored phase 1 is picked up again by onResume.
        if (savedInstanceState != null) {
            mLoginState = savedInstanceState.getInt(STATE_LOGIN_PHASE);
        }

        //AccountProviderの取得
        mOpenIDProvider = AccountProvider.getSharedInstance(this);

        // 会員をもっている場合、ログインフローへ
        if (mLoginState == LoginState.STATE_NOT_LOGIN &&
                mOpenIDProvider.getCurrentUser() != null &&
                getIntent().getBooleanExtra(EXTRA_AUTO_LOGIN_PROCESS, false)) {
            // Auto-login starts only if nothing was restored, a current user already exists and
            // the caller asked for it. onResume then issues the user-information request.
            mLoginState = LoginState.STATE_LOGIN_PHASE1;
            showLoginDialogFragment();
        }

        // Only on first creation, so recreation after rotation does not show the logout message
        // again.
        if (savedInstanceState == null) {
            //　ログアウトメッセージ表示
            if (getIntent().getBooleanExtra(EXTRA_SHOW_LOGOUT_MESSAGE, false)) {
                complexPreferences.clear();
                LogoutDialogFragment.newInstance().show(getSupportFragmentManager(), null);
                // The extra is set to false on the activity's own intent, so any later read of
                // getIntent no longer asks for the message.
                Intent intent = getIntent();
                intent.putExtra(EXTRA_SHOW_LOGOUT_MESSAGE, false);
                setIntent(intent);
            }

        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Covers both the auto-login started in onCreate and a request that onPause cancelled; as
        // long as the phase stays 1, each resume sends the request again.
        if (mLoginState == LoginState.STATE_LOGIN_PHASE1) {
            mOpenIDProvider.getUserInformation("user", new UserInfoSucceedCallback(), new UserInfoErrorCallback());
        }

        if (mIsLoadingVerUpCheck) {
            mIsLoadingVerUpCheck = false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancels any outstanding provider request; because the phase is left unchanged, onResume
        // restarts it.
        mOpenIDProvider.cancel();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt(STATE_LOGIN_PHASE, mLoginState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // ログイン画面からの戻り
        if ((resultCode == OpenIDActivity.RESULT_LOGIN_SUCCEED) && (requestCode == OpenIDActivity.REQUEST_LOGIN)) {
            // ログイン成功でWelcomeに戻ってきた場合
            DebugLog.d(TAG_ERROR, "ログイン成功でWelcomeに戻ってきた");
            // The result data from the login screen is passed along with the request. Phase 1 is
            // set so that if the activity pauses before the answer arrives, onResume repeats the
            // request.
            mOpenIDProvider.getUserInformation("user", new UserInfoSucceedCallback(), new UserInfoErrorCallback(), data);
            mLoginState = LoginState.STATE_LOGIN_PHASE1;
        } else {
            // Every other combination, including unrelated request codes and a cancelled login,
            // hides the loading dialog, resets the phase and reports the login page view.
            hideLoginDialogFragment();
            mLoginState = LoginState.STATE_NOT_LOGIN;
            if (mTrackingUtil != null) {
                mTrackingUtil.sendGAPageName("LOGIN_Android");
            }
        }

        // Checked separately from the branch above, so it runs after that branch has already
        // hidden the dialog and reset the phase.
        if (requestCode == REQUEST_CODE_EXIT && resultCode == RESULT_CODE_AUTHENTICATION_ERROR) {
            mOpenIDProvider.logoutCurrentUser();

            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, LoginNoMemberFragment.newInstance())
                    .addToBackStack(null)
                    .commit();
        }
    }

    /**
     * 会員ログインボタンタップ時の処理（相当）
     */
    public void buttonLogin_onClick() {
        // サーバーからユーザー情報が取得できない場合を想定して、一旦ここでクリアする
        mOpenIDProvider.setCurrentUser(null);
        //ログインの場合通るので、再度ユーザー情報を取得する
        mOpenIDProvider.getUserInformation("user", new UserInfoSucceedCallback(), new UserInfoErrorCallback());
        // The request is sent before the dialog appears. Phase 1 makes a pause and resume re-issue
        // it, and the earlier setCurrentUser(null) means a failed fetch leaves no stale user
        // behind.
        showLoginDialogFragment();
        mLoginState = LoginState.STATE_LOGIN_PHASE1;
    }

    /**
     * ログインせずに利用するボタンタップ時の処理
     */
    public void buttonUseNoLogin_onClick() {
        // With no current user, MainActivity shows the login link in its drawer header and hides
        // the logout item.
        mOpenIDProvider.setCurrentUser(null);
        navigateMainActivity();
        mPreferences.setOpenedNoLogin(true);
    }

    private void showLoginDialogFragment(String loadingDialogMessage){
        /* 進捗画面を追加する */
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(TAG_FRAGMENT_LOADING_DIALOG);
        // A new loading dialog is added only when no DialogFragment with the tag is present, so
        // repeated calls do not stack dialogs.
        if (fragment == null || !(fragment instanceof DialogFragment)) {
            LoadingDialogFragment.createInstance(loadingDialogMessage)
                    .show(getSupportFragmentManager(), TAG_FRAGMENT_LOADING_DIALOG);
        }
    }

    private void showLoginDialogFragment(){
        String default_message = getResources().getString(R.string.login_check_state);
        showLoginDialogFragment(default_message);
    }

    private void hideLoginDialogFragment(){
        /* 進捗画面を削除する */
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(TAG_FRAGMENT_LOADING_DIALOG);
        // dismissAllowingStateLoss lets this run from provider callbacks or results that may
        // arrive after the activity state was saved.
        if (fragment != null && fragment instanceof DialogFragment) {
            ((DialogFragment) fragment).dismissAllowingStateLoss();
        }
    }

    public void navigateMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);

        // 新しいタスクで起動し、上に積まれた画面をクリアする
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // finish() removes the login screen, so Back from MainActivity does not lead back here.
        startActivity(intent);
        finish();
    }


    /**
     * Thin adapters that forward the provider's callbacks to the activity's handlers; as inner
     * classes they reach the activity's fields directly.
     */
    private class UserInfoSucceedCallback implements AccountProvider.SuccessCallback {
        @Override
        public void onSucceed(Object data) {
            getUserInfoSucceed(data);
        }
    }

    private class UserInfoErrorCallback implements AccountProvider.ErrorCallback {
        @Override
        public void onError(int errorCode, Object message) {
            getUserInfoError(errorCode, message);
        }
    }

    /**
     * ユーザー情報取得成功の場合
     * <ul>
     * <li>通知サーバーにログインを通達</li>
     * <li>ロード画面の消去</li>
     * <li>OpenIDにユーザー情報を保存</li>
     * <li>新規・リピーターのGA通知</li>
     * <li>メイン画面へ遷移</li>
     * </ul>
     */
    private void getUserInfoSucceed( Object data){
        // Reset first so that a later onResume does not send the request again, whatever the
        // outcome below.
        mLoginState = LoginState.STATE_NOT_LOGIN;
        //ロード画面の削除
        hideLoginDialogFragment();

        // Non-null data of any other type hides the dialog but takes neither branch, leaving the
        // user on this screen.
        if (data != null && data instanceof UserInformationModel) {
            UserInformationModel userData = (UserInformationModel) data;

            //通知のログイン情報を通達
            PushNotification.updateLastLoginTime(
                    this, userData.getContentsId());

            //OpenIDにユーザー情報を保存
            mOpenIDProvider.setCurrentUser(userData);
            DebugLog.d(TAG_ERROR, "userData：" +" id="+ userData.getContentsId() +" name="+ userData.getUserName());
            mOpenIDProvider.updateAppSessionID();

            //新規ログイン、リピーターログインのGAの通知
            if (!mPreferences.getBoolean(getResources().getString(R.string.first_login_application_key), false)) {
                mPreferences.putBoolean(getResources().getString(R.string.first_login_application_key), true);
                if (mTrackingUtil != null) {
                    mTrackingUtil.sendGAEvent("login",
                            "loginApplication",
                            "新規ユーザー",
                            TrackingUtil.VALUE_EVENT);
                }
            } else {
                if (mTrackingUtil != null) {
                    mTrackingUtil.sendGAEvent("login",
                            "loginApplication",
                            "リピーター",
                            TrackingUtil.VALUE_EVENT);
                }
            }

            // Navigation comes after the user is stored and the session ID is updated, so
            // MainActivity's onResume reads the new user.
            navigateMainActivity();
        } else if (data == null) {
            // ユーザー情報を取得出来ない場合
            LoginErrorDialogFragment.createInstance(
                    getResources().getString(R.string.login_ng_dialog))
                    .show(getSupportFragmentManager(), null);
            // When no user data comes back, an error dialog is shown, the session data is cleared
            // and the activity stays on the login screen.
            mOpenIDProvider.clearSessionData();
            DebugLog.d(TAG_ERROR, "OpenIDの情報取得data == null");
        }
    }

    /**
     * ユーザー情報取得失敗の場合
     * <ul>
     * <li>ロード画面の消去</li>
     * <li>通信エラーの場合：通信エラーダイアログ表示</li>
     * <li>他のエラーの場合：ログインエラー画面表示</li>
     * </ul>
     * @param errorCode  返却エラーコード
     * @param errorData 返却エラー情報
     */
    private void getUserInfoError(int errorCode, Object errorData){
        mLoginState = LoginState.STATE_NOT_LOGIN;

        // Network failure: a non-cancelable dialog whose retry calls onRetryClick, which starts
        // the whole login again through buttonLogin_onClick.
        if (errorCode == AccountProvider.ERROR_NETWORK_VOLLEY) {
            hideLoginDialogFragment();
            NetworkErrorOpenIDDialogFragment fragment = NetworkErrorOpenIDDialogFragment.createInstance();
            DebugLog.d(TAG_ERROR, "ERROR_NETWORK_VOLLEY");
            fragment.setDialogListener(this);
            fragment.setCancelable(false);
            fragment.show(getSupportFragmentManager(),null);
        } else if (errorCode == AccountProvider.ERROR_SERVER_INVALID_RESPONSE) {
            // The user is treated as a non-member only when the data is an OpenIDResourceException
            // whose error code is exactly "authentication_error"; missing data or any other code
            // goes to the general error screen.
            boolean isAuthenticationError = false;
            if (errorData != null && errorData instanceof OpenIDResourceException) {
                OpenIDResourceException e = (OpenIDResourceException) errorData;
                if (e.getErrorCode() != null && e.getErrorCode().equals("authentication_error")) {
                    isAuthenticationError = true;
                }
            }

            if (isAuthenticationError) {
                hideLoginDialogFragment();
                mOpenIDProvider.logoutCurrentUser();
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.container, LoginNoMemberFragment.newInstance())
                        .addToBackStack(null)
                        .commit();

                DebugLog.d(TAG_ERROR, "ERROR_SERVER_INVALID_RESPONSE　非会員");
            } else {
                hideLoginDialogFragment();
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.container, LoginErrorFragment.newInstance())
                        .addToBackStack(null)
                        .commit();
                // The server error code is logged when present, and a fixed text is logged
                // otherwise.
                String error_code_msg;
                if (errorData != null && errorData instanceof OpenIDResourceException) {
                    OpenIDResourceException e = (OpenIDResourceException) errorData;
                    error_code_msg = e.getErrorCode();
                } else {
                    error_code_msg = "エラーデータなし";
                }
                DebugLog.d(TAG_ERROR, "ERROR_SERVER_INVALID_RESPONSE　error_code:"+error_code_msg);
            }

        } else if (errorCode == AccountProvider.ERROR_NEED_LOGIN) {
            // 自動ログイン中はそのままメイン画面へ、それ以外はログイン画面を表示する
            if (getIntent().getBooleanExtra(EXTRA_AUTO_LOGIN_PROCESS, false)) {
                // With auto-login set, a need-login error still opens the main screen. The dialog
                // is not hidden first because navigateMainActivity finishes this activity.
                navigateMainActivity();
            } else {
                if (mTrackingUtil != null) {
                    mTrackingUtil.sendGAPageName("SSO_LOGIN_Android");
                }
                // Otherwise the external login page opens and the loading dialog stays up. The
                // outcome returns through onActivityResult, which either re-requests the user or
                // hides the dialog.
                OpenIDActivity.startLoginActivity(this, mOpenIDProvider.getLoginUri());
            }
        } else {
            // Any error code not matched above is shown as the general login error screen.
            hideLoginDialogFragment();
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, LoginErrorFragment.newInstance())
                    .addToBackStack(null)
                    .commit();

            DebugLog.d(TAG_ERROR, "その他の予期しないエラー");
        }
    }

    @Override
    public void onRetryClick() {
        // A retry repeats the full button flow: it clears the user, sends the request, shows the
        // dialog and sets phase 1.
        buttonLogin_onClick();
    }

    public void navigateBack() {
        onBackPressed();
    }

    /**
     * ログアウトダイアログ.
     */
    public static class LogoutDialogFragment extends DialogFragment {
        public static LogoutDialogFragment newInstance() {
            return new LogoutDialogFragment();
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            // Made non-cancelable both on the fragment and on the builder, so only the OK button
            // closes it; the alert dismisses itself on a button press even though the handler is
            // empty.
            setCancelable(false);

            builder
                    .setMessage(R.string.logout_dialog)
                    .setPositiveButton(R.string.dialog_button_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .setCancelable(false);

            return builder.create();
        }
    }


    /**
     * Welcome画面(ログイン画面)のメッセージ表示View制御用ダイアログ.
     * <p>
     * <li>ログインNGダイアログ</li>
     * <li>予期せぬエラー発生時ダイアログ</li>
     * </p>
     */
    public static class LoginErrorDialogFragment extends DialogFragment {
        public static final String EXTRA_MESSAGE    = "extra_message";

        /**
         * The message travels in the fragment arguments, so it survives recreation of the dialog.
         */
        public static LoginErrorDialogFragment createInstance(String message){
            Bundle data = new Bundle();
            data.putString(EXTRA_MESSAGE, message);
            LoginErrorDialogFragment fragment = new LoginErrorDialogFragment();
            fragment.setArguments(data);
            return fragment;
        }
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            String message = null;

            Bundle arg = getArguments();
            if(arg != null){
                message = arg.getString(EXTRA_MESSAGE);
            }
            setCancelable(false);
            builder.setTitle(null)
                    .setTitle(R.string.login_ng_dialog_title)
                    .setMessage(message != null ? message : "エラーですが...")
                    .setPositiveButton(R.string.dialog_button_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dismiss();
                        }
                    })
                    .setCancelable(false);
            return builder.create();
        }
    }

    /**
     * Empty by default; called from onCreate before the other fields are set, so subclasses
     * override it to set up their views.
     */
    protected void onCreateView(Bundle savedInstanceState) {
    }
}
