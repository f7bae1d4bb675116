/*
 * Runs SplashActivity under Robolectric and checks which screen it starts next. Most tests first
 * save an AppVersion record with latestVersion to the backend through NCMBObject. They then start
 * the splash from a launcher intent and wait, with awaitNext, until it starts another activity,
 * or, with startForDialog, until a dialog fragment with a given tag is showing. Routing depends on
 * the tutorial flag, the stored current user and extras on the launch intent. A newer latest
 * version shows the update dialog instead, and no network shows an error dialog whose OK retries.
 * compareAppVersionNames is also tested directly, because the update decision rests on it.
 */
package com.calralix.nifmoconnect.activity;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.calralix.nifmoconnect.AppTestSupport;
import com.calralix.nifmoconnect.R;
import com.calralix.nifmoconnect.auth.model.UserInformationModel;
import com.calralix.nifmoconnect.auth.provider.AccountProvider;
import com.calralix.nifmoconnect.data.AppPreferences;
import com.calralix.nifmoconnect.util.Ultilities;
import com.nifcloud.mbaas.core.NCMBInstallation;
import com.nifcloud.mbaas.core.NCMBObject;
import com.nifcloud.mbaas.core.NCMBQuery;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J1: the launcher's splash checks the network and the backend's latest version, then picks the
 * next screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /**
     * Both fields are rebuilt in setUp on a fresh app before each test, so no test sees another's
     * stored flags.
     */
    private Application mApp;
    private AppPreferences mPreferences;

    @Before
    public void setUp() throws Exception {
        mApp = AppTestSupport.freshApp();
        mPreferences = AppPreferences.getInstance(mApp);
    }

    @Test
    public void launcherOpensTutorialFirstAndRegistersDevice() throws Exception {
        // Limited to the app's package, the launcher intent resolves to the manifest's launcher
        // activity, which must be the splash.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(mApp.getPackageName());
        ResolveInfo info = mApp.getPackageManager().resolveActivity(launch, 0);
        assertEquals(SplashActivity.class.getName(), info.activityInfo.name);
        // 2.0.9 is older than the installed 2.0.17 when the parts are compared as numbers.
        putLatestVersion("2.0.9");

        // The first start, with the tutorial not yet shown, goes to WelcomeActivity.
        assertEquals(WelcomeActivity.class.getName(), route(launch).getComponent().getClassName());
        assertTrue(mPreferences.getBoolean(mApp.getString(R.string.first_boot_application_key), false));
        // The first-login read falls back to true, so false here means the splash itself stored
        // it.
        assertFalse(mPreferences.getBoolean(mApp.getString(R.string.first_login_application_key), true));
        // Device registration is not awaited by the routing, so the installation class is polled
        // until it holds exactly one record that has both lastBootDate and osVersion.
        AppTestSupport.settleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                List<NCMBInstallation> list = new NCMBQuery<NCMBInstallation>("installation").find();
                return list.size() == 1 && list.get(0).getString("lastBootDate") != null
                        && list.get(0).getString("osVersion") != null;
            }
        }, 10000);
    }

    @Test
    public void tutorialShownRoutesByUserAndPush() throws Exception {
        // With the tutorial marked as shown, routing depends on the stored user; with none, the
        // splash opens MainActivity as a no-login start.
        mPreferences.setTutorialShown(true);

        Intent next = route(launcher());
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(mPreferences.isOpenedNoLogin());

        // Once a user is stored, the next start goes to LoginActivity with the auto-login extra
        // set.
        AccountProvider.getSharedInstance(mApp).setCurrentUser(new UserInformationModel("u", "c1", "n1"));
        next = route(launcher());
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra(LoginActivityBase.EXTRA_AUTO_LOGIN_PROCESS, false));
        // The second start is a repeat boot.
        assertTrue(mPreferences.getBoolean(mApp.getString(R.string.first_login_application_key), false));

        // The user stored above is still present, yet the message and title extras send this start
        // to MainActivity, carrying both extras and marking the open as one from a notification.
        next = route(launcher().putExtra("message", "本文").putExtra("title", "件名"));
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("本文", next.getStringExtra("message"));
        assertEquals("件名", next.getStringExtra("title"));
        assertTrue(mPreferences.isOpenedMainByNotificatication());
    }

    @Test
    public void newerVersionShowsUpdateDialogThatOnlyUpdateOrLaterCloses() throws Exception {
        // 2.0.18 compares as newer than the installed 2.0.17, so the splash shows the update
        // dialog instead of routing.
        putLatestVersion("2.0.18");

        SplashActivity activity = startForDialog("UPDATE_DIALOG_TAG_ID");
        DialogFragment fragment = dialog(activity, "UPDATE_DIALOG_TAG_ID");
        // A non-cancelable dialog is not closed by a tap outside it; only its buttons and the back
        // key act on it.
        assertFalse(fragment.isCancelable());
        AlertDialog dialog = (AlertDialog) fragment.getDialog();
        assertEquals(mApp.getString(R.string.check_update_dialog_update),
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        // The negative button, labelled update, starts an ACTION_VIEW intent and leaves the splash
        // running.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppTestSupport.settle();
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertFalse(activity.isFinishing());

        // A new splash is started so the other button can be tested on a fresh dialog; the
        // positive button, labelled cancel, finishes the splash.
        activity = startForDialog("UPDATE_DIALOG_TAG_ID");
        dialog = (AlertDialog) dialog(activity, "UPDATE_DIALOG_TAG_ID").getDialog();
        assertEquals(mApp.getString(R.string.check_update_dialog_cancel),
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppTestSupport.settle();
        assertTrue(activity.isFinishing());

        // one back press (key down and up) is answered once
        CountingSplashActivity counting = startForDialog(CountingSplashActivity.class, "UPDATE_DIALOG_TAG_ID");
        // Key down and up are both sent, so a handler that reacted to each would count 2; exactly
        // one answer must finish the splash without starting anything.
        pressBack(dialog(counting, "UPDATE_DIALOG_TAG_ID").getDialog());
        AppTestSupport.settle();
        assertTrue(counting.isFinishing());
        assertEquals(1, counting.mBackClicks);
        assertNull(shadowOf(counting).getNextStartedActivity());
    }

    /** The splash as it runs, counting the update dialog's back answers. */
    public static class CountingSplashActivity extends SplashActivity {
        /**
         * Counts each call before passing it on to the splash's own handling, so the test can
         * assert that the back key was answered exactly once.
         */
        int mBackClicks;

        @Override
        public void onBackButtonClick() {
            mBackClicks++;
            super.onBackButtonClick();
        }
    }

    /** A back press as a device sends it: key down, then key up. */
    public static void pressBack(Dialog dialog) {
        // Sending both the down and the up event exposes a handler that acts on each of them,
        // which a single event would hide.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void offlineShowsNetworkErrorAndOkRetries() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) mApp.getSystemService(Application.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline to the splash.
        shadowOf(cm).setActiveNetworkInfo(null);

        SplashActivity activity = startForDialog("NET_ERROR_TAG_ID");
        AppTestSupport.settle();
        // While offline, the splash starts no screen and waits on the error dialog.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The connection is restored before OK is pressed, so the retry succeeds; with no version
        // record saved, it routes as a first start to WelcomeActivity.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        ((AlertDialog) dialog(activity, "NET_ERROR_TAG_ID").getDialog())
                .getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(WelcomeActivity.class.getName(), awaitNext(activity).getComponent().getClassName());
    }

    /** The rule the update decision rests on: negative means the installed version is older. */
    @Test
    public void compareAppVersionNamesByNumberThenLength() {
        // Parts are compared as numbers: 10 > 9 gives 1, although "1.10" sorts before "1.9" as
        // text.
        assertEquals(1, Ultilities.compareAppVersionNames("1.10", "1.9"));
        assertEquals(-1, Ultilities.compareAppVersionNames("2.0.9", "2.0.17"));
        assertEquals(-1, Ultilities.compareAppVersionNames("2.0.17", "3"));
        assertEquals(0, Ultilities.compareAppVersionNames("2.0.17", "2.0.17"));
        // When all shared parts are equal, the name with more parts is greater: "1.0.0" against
        // "1.0" gives 1, and "2.0" against "2.0.1" gives -1.
        assertEquals(1, Ultilities.compareAppVersionNames("1.0.0", "1.0"));
        assertEquals(-1, Ultilities.compareAppVersionNames("2.0", "2.0.1"));
    }

    private static void putLatestVersion(String version) throws Exception {
        NCMBObject o = new NCMBObject("AppVersion");
        o.put("latestVersion", version);
        // save() stores the record before returning, so the record exists before the splash
        // queries for it.
        o.save();
    }

    private Intent launcher() {
        // setClass targets the splash directly, without going through intent resolution as the
        // first test does.
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(mApp, SplashActivity.class);
    }

    /** Starts the splash and returns the screen it opens, checking that it closes itself. */
    private static Intent route(Intent intent) throws Exception {
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        Intent next = awaitNext(activity);
        // The splash must finish itself after routing, so back from the next screen does not
        // return to it.
        assertTrue(activity.isFinishing());
        return next;
    }

    private static Intent awaitNext(final SplashActivity activity) throws Exception {
        // A one-element array holds the result, because the anonymous Callable can only write
        // through a final reference.
        final Intent[] next = new Intent[1];
        AppTestSupport.settleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // getNextStartedActivity removes the intent from the shadow's queue, so it is kept
                // in next[0] the moment it is seen.
                next[0] = shadowOf(activity).getNextStartedActivity();
                return next[0] != null;
            }
        }, 10000);
        return next[0];
    }

    private SplashActivity startForDialog(String tag) throws Exception {
        return startForDialog(SplashActivity.class, tag);
    }

    private <T extends SplashActivity> T startForDialog(Class<T> type, final String tag) throws Exception {
        // The type parameter lets the counting subclass be built in the same way as the plain
        // splash.
        final T activity = Robolectric.buildActivity(type, launcher()).setup().get();
        AppTestSupport.settleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                DialogFragment f = dialog(activity, tag);
                // The fragment can exist before its Dialog is created or shown, so all three
                // conditions are required.
                return f != null && f.getDialog() != null && f.getDialog().isShowing();
            }
        }, 10000);
        return activity;
    }

    private static DialogFragment dialog(SplashActivity activity, String tag) {
        // Returns null when no fragment has the tag; a fragment with that tag that is not a
        // DialogFragment makes the cast throw.
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }
}
