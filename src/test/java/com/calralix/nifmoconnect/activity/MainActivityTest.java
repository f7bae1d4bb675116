package com.calralix.nifmoconnect.activity;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.calralix.nifmoconnect.AppTestSupport;
import com.calralix.nifmoconnect.R;
import com.calralix.nifmoconnect.SsoTestSupport;
import com.calralix.nifmoconnect.auth.APIParams;
import com.calralix.nifmoconnect.auth.provider.AccountProvider;
import com.calralix.nifmoconnect.auth.utils.PreferenceUtil;
import com.calralix.nifmoconnect.data.AppPreferences;
import com.calralix.nifmoconnect.fragment.ErrorDialogFragment;
import com.calralix.nifmoconnect.fragment.MainFragmentTest;
import com.calralix.nifmoconnect.stubs.sso.SsoStandIn;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J5 drawer menu and J15 log out: MainActivity's navigation drawer, items chosen through its menu.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void memberDrawerShowsUserAndLogoutClearsEverything() throws Exception {
        Application app = AppTestSupport.freshApp();
        MainActivity activity;
        SsoStandIn sso = SsoStandIn.start(443);
        try {
            SsoTestSupport.logIn(app, "member", "member-pass");
            // A non-zero boot count is set up here, so the later assertion that it equals 0 shows
            // that logout reset it rather than leaving a default untouched.
            PreferenceUtil.incrementBootCount(app);
            // Set before startHome, as the guest test does too, so the home screen starts with the
            // app-info dialog already marked as shown.
            AppPreferences.getInstance(app).setAppInfoDialogShown(true);
            activity = MainFragmentTest.startHome();
        } finally {
            sso.stop();
        }
        NavigationView nav = (NavigationView) activity.findViewById(R.id.nav_view);
        // The expected header text is the main_drawer_login_user format string filled with the
        // user's name and member code, so a change to that format string changes both sides alike.
        assertEquals(app.getString(R.string.main_drawer_login_user, "山田 太郎", "MEM00001"),
                ((TextView) nav.getHeaderView(0).findViewById(R.id.textViewUserName)).getText().toString());
        assertEquals(View.GONE, nav.getHeaderView(0).findViewById(R.id.textViewLoginLink).getVisibility());
        assertTrue(nav.getMenu().findItem(R.id.nav_logout).isVisible());
        // The cookie must exist before logout, otherwise the null check after logout would prove
        // nothing.
        assertNotNull(CookieManager.getInstance().getCookie(APIParams.OPENID_NIFTY_LOGIN_URL));

        // performIdentifierAction runs the item's handler as a tap would, without the drawer
        // needing to be open.
        nav.getMenu().performIdentifierAction(R.id.nav_logout, 0);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The extra tells the login screen to show the logout message; the last step of the test
        // checks that it does.
        assertTrue(next.getBooleanExtra(LoginActivityBase.EXTRA_SHOW_LOGOUT_MESSAGE, false));
        assertTrue(activity.isFinishing());
        assertNull(CookieManager.getInstance().getCookie(APIParams.OPENID_NIFTY_LOGIN_URL));
        assertNull(AccountProvider.getSharedInstance(app).getCurrentUser());
        // Both the shared instance and a newly built provider are checked, so the user is gone
        // from memory and from what a new instance reads.
        assertNull(new AccountProvider(app).getCurrentUser());
        assertEquals(0, PreferenceUtil.getBootCount(app));

        // The intent that logout started is replayed into a real LoginActivity, which must then
        // show its LogoutDialogFragment.
        settleUntilShown(Robolectric.buildActivity(LoginActivity.class, next).setup().get(),
                LoginActivityBase.LogoutDialogFragment.class);
    }

    @Test
    public void guestDrawerOffersLoginAndOpensScreens() throws Exception {
        Application app = AppTestSupport.freshApp();
        AppPreferences.getInstance(app).setAppInfoDialogShown(true);
        MainActivity activity = MainFragmentTest.startHome();
        NavigationView nav = (NavigationView) activity.findViewById(R.id.nav_view);
        // With no stored user the name line is hidden and the login link shown in its place.
        assertEquals(View.GONE, nav.getHeaderView(0).findViewById(R.id.textViewUserName).getVisibility());
        assertEquals(View.VISIBLE, nav.getHeaderView(0).findViewById(R.id.textViewLoginLink).getVisibility());
        assertFalse(nav.getMenu().findItem(R.id.nav_logout).isVisible());

        // The push item starts PushSettingActivity directly, whether or not anyone is logged in.
        nav.getMenu().performIdentifierAction(R.id.nav_push_information_setting, 0);
        assertEquals(PushSettingActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // no settings app here: the data-usage item shows the error dialog
        shadowOf(app).checkActivities(true);
        nav.getMenu().performIdentifierAction(R.id.nav_connect_setting_data, 0);
        settleUntilShown(activity, ErrorDialogFragment.class);
    }

    /** Waits until the activity holds a fragment (a dialog) of the type. */
    private static void settleUntilShown(final FragmentActivity activity, final Class<?> type) throws Exception {
        // A dialog fragment is added by a fragment transaction that runs after the click returns,
        // so the check is polled rather than made once.
        AppTestSupport.settleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // isInstance also matches subclasses, and the first match ends the loop whatever
                // other fragments are present.
                for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
                    if (type.isInstance(fragment)) {
                        return true;
                    }
                }
                return false;
            }
        }, 10000);
    }
}
