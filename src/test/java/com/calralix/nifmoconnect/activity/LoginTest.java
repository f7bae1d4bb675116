/*
 * Drives LoginActivity's login page against a local SSO server that is started on port 443 before
 * each test and stopped after it. Each test taps a button or builds the activity from an intent,
 * then settles the main looper until an expected effect shows: a started MainActivity or
 * OpenIDActivity, a given fragment in the container, or a network error dialog. The cases cover a
 * silent login from a session cookie, a login finished in the OpenID WebView, a callback with a
 * wrong state, a non-member account, a network failure followed by a retry, automatic login from a
 * kept user, and use without login.
 */
package com.calralix.nifmoconnect.activity;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.calralix.nifmoconnect.AppTestSupport;
import com.calralix.nifmoconnect.R;
import com.calralix.nifmoconnect.SsoTestSupport;
import com.calralix.nifmoconnect.auth.APIParams;
import com.calralix.nifmoconnect.auth.activity.OpenIDActivity;
import com.calralix.nifmoconnect.auth.model.UserInformationModel;
import com.calralix.nifmoconnect.auth.provider.AccountProvider;
import com.calralix.nifmoconnect.data.AppPreferences;
import com.calralix.nifmoconnect.fragment.LoginErrorFragment;
import com.calralix.nifmoconnect.fragment.LoginNoMemberFragment;
import com.calralix.nifmoconnect.fragment.NetworkErrorOpenIDDialogFragment;
import com.calralix.nifmoconnect.service.PushService;
import com.calralix.nifmoconnect.stubs.sso.SsoStandIn;
import com.nifcloud.mbaas.core.NCMBInstallation;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J3: the login page's buttons on LoginActivity, with the SSO stand-in as the provider.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private Application mApp;
    /**
     * Set to null when a test stops the server itself, so tearDown does not stop it a second time.
     */
    private SsoStandIn mSso;

    @Before
    public void setUp() throws Exception {
        mApp = AppTestSupport.freshApp();
        mSso = SsoStandIn.start(443);
    }

    @After
    public void tearDown() {
        if (mSso != null) {
            mSso.stop();
        }
    }

    @Test
    public void silentLoginWithCookieKeepsUserAndOpensMain() throws Exception {
        // Gives the push service a token before the login. The check below then waits for the
        // login to set the user's contents id on the current installation.
        Robolectric.buildService(PushService.class).create().get().onNewToken("device-token");
        // A session cookie already in CookieManager lets the login button complete without showing
        // the WebView.
        SsoTestSupport.setLoginCookie("member", "member-pass");

        LoginActivity activity = clickLogin();

        assertMainStarted(activity);
        assertEquals("山田 太郎", AccountProvider.getSharedInstance(mApp).getCurrentUser().getUserName());
        AppTestSupport.settleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "CT0000000001".equals(NCMBInstallation.getCurrentInstallation().getString("contentsId"));
            }
        }, 10000);
        // kept encrypted, and read back by the next process
        assertFalse(mApp.getSharedPreferences("user_preferences", 0).getString("user_name", "").contains("山田"));
        // freshApp drops the cached AccountProvider, so the id read next has to come back from the
        // stored preferences.
        AppTestSupport.freshApp();
        assertEquals("MEM00001", AccountProvider.getSharedInstance(mApp).getCurrentUser().getNiftyId());
    }

    @Test
    public void loginInWebViewOpensMain() throws Exception {
        LoginActivity activity = clickLogin();
        // Without a session cookie, the login button opens OpenIDActivity at the authorization URL
        // instead of MainActivity.
        Intent started = awaitStarted(activity);
        assertEquals(OpenIDActivity.class.getName(), started.getComponent().getClassName());
        String authorizeUrl = started.getStringExtra(OpenIDActivity.EXTRA_ENDPOINT_URI);
        OpenIDActivity openId = Robolectric.buildActivity(OpenIDActivity.class, started).setup().get();
        WebView webView = openId.findViewById(com.calralix.nifmoconnect.auth.R.id.webView);
        assertEquals(authorizeUrl, shadowOf(webView).getLastLoadedUrl());

        // a link that no installed app opens leaves the login page as it was
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // With activity checking on, starting an intent that no activity resolves throws. The
        // client must catch that and still report the URL as handled.
        shadowOf(mApp).checkActivities(true);
        assertTrue(client.shouldOverrideUrlLoading(webView, "market://details?id=x"));
        shadowOf(mApp).checkActivities(false);

        // the WebView's part: the login, then the redirect to the callback
        String callback = SsoTestSupport.callbackUri(authorizeUrl, SsoTestSupport.sessionCookie("member", "member-pass"));
        // The callback URL from the server's redirect is fed to the client as the WebView would,
        // followed by the page-finished event. OpenIDActivity's result is read after that.
        client.shouldOverrideUrlLoading(webView, callback);
        client.onPageFinished(webView, callback);
        ShadowActivity openIdShadow = shadowOf(openId);
        // Robolectric does not deliver results between activities, so OpenIDActivity's recorded
        // result code and intent are passed to LoginActivity by hand.
        shadowOf(activity).receiveResult(started, openIdShadow.getResultCode(), openIdShadow.getResultIntent());

        assertMainStarted(activity);
        assertEquals("山田 太郎", AccountProvider.getSharedInstance(mApp).getCurrentUser().getUserName());
    }

    @Test
    public void callbackWithOtherStateShowsLoginError() throws Exception {
        LoginActivity activity = clickLogin();
        Intent started = awaitStarted(activity);
        String callback = SsoTestSupport.callbackUri(started.getStringExtra(OpenIDActivity.EXTRA_ENDPOINT_URI),
                SsoTestSupport.sessionCookie("member", "member-pass"));

        // A state value the app did not issue must make the login fail instead of opening
        // MainActivity.
        shadowOf(activity).receiveResult(started, OpenIDActivity.RESULT_LOGIN_SUCCEED, new Intent().putExtra(
                OpenIDActivity.EXTRA_SESSION_DATA_URI, callback.replaceFirst("state=[0-9a-f]+", "state=0")));

        awaitContainer(activity, LoginErrorFragment.class);
        // Null confirms that nothing was started after the error.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void nonMemberSeesNoMemberScreen() throws Exception {
        SsoTestSupport.setLoginCookie("nonmember", "nonmember-pass");

        // For this account the app must show the no-member page, keep no current user and remove
        // the session cookie.
        awaitContainer(clickLogin(), LoginNoMemberFragment.class);
        assertNull(AccountProvider.getSharedInstance(mApp).getCurrentUser());
        assertNull(CookieManager.getInstance().getCookie(APIParams.OPENID_NIFTY_LOGIN_URL));
    }

    @Test
    public void networkErrorShowsRetryDialogWhoseRetryLogsIn() throws Exception {
        // With the server stopped, the login request fails and the app must show the retry dialog.
        mSso.stop();
        mSso = null;
        final LoginActivity activity = clickLogin();
        AppTestSupport.settleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return networkDialog(activity) != null;
            }
        }, 10000);
        Dialog dialog = networkDialog(activity).getDialog();
        assertEquals(mApp.getString(R.string.dialog_error_network_message),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());

        // The server is restarted and a cookie is set before the retry, so the positive button's
        // retry can reach MainActivity.
        mSso = SsoStandIn.start(443);
        SsoTestSupport.setLoginCookie("member", "member-pass");
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertMainStarted(activity);
    }

    @Test
    public void autoLoginWithoutSessionOpensMain() throws Exception {
        // A user kept from an earlier login, together with the auto-login extra, must open
        // MainActivity with no session cookie set.
        AccountProvider.getSharedInstance(mApp).setCurrentUser(
                new UserInformationModel("山田 太郎", "CT0000000001", "MEM00001"));
        Intent intent = new Intent(mApp, LoginActivity.class).putExtra(LoginActivityBase.EXTRA_AUTO_LOGIN_PROCESS, true);

        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();

        assertMainStarted(activity);
    }

    @Test
    public void useWithoutLoginOpensMain() throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();

        activity.findViewById(R.id.buttonUseNoLogin).performClick();

        assertMainStarted(activity);
        assertTrue(AppPreferences.getInstance(mApp).isOpenedNoLogin());
        assertNull(AccountProvider.getSharedInstance(mApp).getCurrentUser());
    }

    private static LoginActivity clickLogin() {
        // setup takes the activity through create, start and resume, so the login fragment's
        // buttons exist before the click.
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        activity.findViewById(R.id.buttonLogin).performClick();
        return activity;
    }

    private static void assertMainStarted(Activity activity) throws Exception {
        assertEquals(MainActivity.class.getName(), awaitStarted(activity).getComponent().getClassName());
    }

    private static Intent awaitStarted(final Activity activity) throws Exception {
        AppTestSupport.settleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // peek leaves the intent queued, so getNextStartedActivity below can still take
                // it; polling with getNextStartedActivity would consume it.
                return shadowOf(activity).peekNextStartedActivity() != null;
            }
        }, 10000);
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void awaitContainer(final LoginActivity activity, final Class<? extends Fragment> type) throws Exception {
        AppTestSupport.settleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Only the fragment currently shown in the container counts.
                return type.isInstance(activity.getSupportFragmentManager().findFragmentById(R.id.container));
            }
        }, 10000);
    }

    private static DialogFragment networkDialog(LoginActivity activity) {
        // The dialog is found by its type among all added fragments, without using a tag.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof NetworkErrorOpenIDDialogFragment) {
                return (DialogFragment) f;
            }
        }
        // Null until the dialog has been added, which is the state settleUntil polls for.
        return null;
    }
}
