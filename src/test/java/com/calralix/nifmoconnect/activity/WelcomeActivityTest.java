/*
 * Drives the WelcomeActivity tutorial: a five-page ViewPager inside the fragment in
 * R.id.container, with a page indicator and next and back buttons on its pages. The first test
 * moves forward with each page's next button and checks the pager position and the indicator's
 * private mCurrentPosition field. It checks that the tutorial is marked as shown only on reaching
 * the last page, a LoginFragment on which the indicator is hidden. It then moves back with the
 * back key and a page's back button. The second test stores the version-change flag and checks the
 * upgraded dialog. page finds pages by the tag FragmentPagerAdapter gives them.
 */
package com.calralix.nifmoconnect.activity;

import android.app.Application;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.calralix.nifmoconnect.AppTestSupport;
import com.calralix.nifmoconnect.R;
import com.calralix.nifmoconnect.data.AppPreferences;
import com.calralix.nifmoconnect.fragment.LoginFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * J2: the tutorial pager with its buttons, dots and the login page at its end.
 */
@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    private Application mApp;
    private AppPreferences mPreferences;

    @Before
    public void setUp() throws Exception {
        mApp = AppTestSupport.freshApp();
        mPreferences = AppPreferences.getInstance(mApp);
    }

    @Test
    public void nextAndBackMoveThroughPagesToLogin() throws Exception {
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        AppTestSupport.settle();
        // Without the version-change flag, no upgraded dialog is added at startup.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("APP_UPGRADED_DIALOG_TAG_ID"));
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewPager);
        View indicator = activity.findViewById(R.id.indicator);
        assertEquals(5, pager.getAdapter().getCount());

        // Pages 0 to 3 each move on by their next button, and the tutorial stays unmarked until
        // the move to the last page.
        for (int page = 0; page < 4; page++) {
            assertFalse(mPreferences.isTutorialShown());
            assertEquals(View.VISIBLE, indicator.getVisibility());
            click(activity, page, R.id.buttonNext);
            assertEquals(page + 1, pager.getCurrentItem());
            // mCurrentPosition is read by reflection, so renaming that field breaks the test at
            // run time.
            assertEquals(page + 1, (int) ReflectionHelpers.<Integer>getField(indicator, "mCurrentPosition"));
        }
        assertTrue(page(activity, 4) instanceof LoginFragment);
        // INVISIBLE rather than GONE: the indicator is hidden on the login page, page 4.
        assertEquals(View.INVISIBLE, indicator.getVisibility());
        assertTrue(mPreferences.isTutorialShown());

        // Back on the login page returns to page 3 and shows the indicator again, instead of
        // leaving the activity.
        activity.onBackPressed();
        assertEquals(3, pager.getCurrentItem());
        assertEquals(View.VISIBLE, indicator.getVisibility());
        click(activity, 3, R.id.buttonBack);
        assertEquals(2, pager.getCurrentItem());
        assertEquals(2, (int) ReflectionHelpers.<Integer>getField(indicator, "mCurrentPosition"));
        activity.onBackPressed();
        activity.onBackPressed();
        // The two back presses move from page 2 to page 1 and then to page 0, so back on an
        // earlier page also steps the pager.
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void upgradedDialogShowsAfterAppUpdate() throws Exception {
        // The flag is stored before the activity is built, since the dialog is decided at startup.
        mPreferences.putBoolean(mApp.getString(R.string.is_set_change_version_key), true);

        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        AppTestSupport.settle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("APP_UPGRADED_DIALOG_TAG_ID");
        assertTrue(dialog.getDialog().isShowing());
        // The dialog cannot be cancelled, so only its OK button closes it.
        assertFalse(dialog.isCancelable());
        dialog.getDialog().findViewById(R.id.button_upgraded_ok).performClick();
        assertFalse(dialog.getDialog().isShowing());
    }

    /** The pager's page at the position, as its adapter tagged it. */
    private static Fragment page(WelcomeActivity activity, int position) {
        Fragment tutorial = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        // Pages live in the tutorial fragment's child manager, tagged "android:switcher:" followed
        // by the pager id and the position; a page the pager has not created returns null.
        return tutorial.getChildFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + position);
    }

    private static void click(WelcomeActivity activity, int position, int buttonId) throws Exception {
        page(activity, position).getView().findViewById(buttonId).performClick();
        // Settling lets the page change and its listeners run before the caller checks the pager
        // and indicator.
        AppTestSupport.settle();
    }
}
