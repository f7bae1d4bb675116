/*
 * Drives the home screen (MainActivity with MainFragment) under Robolectric against SsoStandIn and
 * backend records saved through NCMBObject. Each test starts from AppTestSupport.freshApp and a
 * running SsoStandIn, and stops the SsoStandIn afterwards. The test saves plans and notices first,
 * logs an account in when needed, and then builds the activity. It waits until the notice rows
 * exist before reading any view. The other test classes reuse putBackendRecords, startHome and
 * thisMonthGb, so changing what they seed or return affects those classes too.
 */
package com.calralix.nifmoconnect.fragment;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.calralix.nifmoconnect.App;
import com.calralix.nifmoconnect.AppTestSupport;
import com.calralix.nifmoconnect.R;
import com.calralix.nifmoconnect.SsoTestSupport;
import com.calralix.nifmoconnect.activity.LoginActivity;
import com.calralix.nifmoconnect.activity.MainActivity;
import com.calralix.nifmoconnect.activity.SplashActivityTest;
import com.calralix.nifmoconnect.auth.model.PlanSummaryModel;
import com.calralix.nifmoconnect.data.AppPreferences;
import com.calralix.nifmoconnect.stubs.sso.SsoStandIn;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.nifcloud.mbaas.core.NCMBObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Calendar;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J4 home: MainActivity's MainFragment with the sign-in stand-in's accounts and backend records.
 */
@RunWith(RobolectricTestRunner.class)
public class MainFragmentTest {

    /**
     * Fresh application from each setUp; its preferences and complex-preference cache are what the
     * screen reads and writes.
     */
    private Application mApp;
    /**
     * Started on port 443 before each test and stopped in tearDown, so a test that fails midway
     * still releases it.
     */
    private SsoStandIn mSso;

    @Before
    public void setUp() throws Exception {
        // The application must exist before the backend records are saved and before any login is
        // written to it.
        mApp = AppTestSupport.freshApp();
        mSso = SsoStandIn.start(443);
        // Seeded before any activity is built, because the home reads plans and notices during its
        // first load.
        putBackendRecords();
    }

    @After
    public void tearDown() {
        mSso.stop();
    }

    /** Five plans (3 for member and congested, 7 for limited) and four open notices of 2023-12..2024-03. */
    static void putBackendRecords() throws Exception {
        // Plan codes are 1, 2, 3, 5 and 7; there is no 4 or 6.
        for (int code : new int[]{1, 2, 3, 5, 7}) {
            NCMBObject plan = new NCMBObject("PlanInfomation");
            plan.put("planName", code + "GBプラン");
            plan.put("planCode", code);
            // Capacity is code GiB, for example 3 × 1073741824 = 3221225472 bytes for plan 3.
            plan.put("planCapacity", code * 1073741824L);
            plan.put("volumeControlCapacity", 209715200L);
            plan.put("okawariFlg", 0);
            plan.save();
        }
        // Saved out of order on purpose, so the list's newest-first order must come from sorting
        // on reportDate.
        for (String month : new String[]{"202401", "202403", "202312", "202402"}) {
            NCMBObject notice = new NCMBObject("Informations");
            notice.put("effectiveDate", "20200101000000");
            notice.put("expiryDate", "20991231000000");
            notice.put("openFlg", 1);
            notice.put("title", "お知らせ" + month);
            notice.put("description", "本文" + month);
            // Gives the first day of each month at midnight as yyyyMMddHHmmss, for example
            // "202403" becomes "20240301000000".
            notice.put("reportDate", month + "01000000");
            notice.save();
        }
    }

    @Test
    public void memberHomeShowsTrafficCouponsAndTopThreeNotices() throws Exception {
        MainActivity activity = loggedInHome("member");

        // accounts.json: today + 2 days = 50 + 100 + 70 MiB; coupons 1.5 + 0.5 + 0 GiB
        assertEquals("220", text(activity, R.id.textView_Traffic_Three_Days));
        // Depends on today's day of the month, so it is computed from the same data file rather
        // than written in.
        assertEquals(thisMonthGb(), text(activity, R.id.textView_Traffic_This_Month));
        // The expected remainder, 2.0, equals the three coupon figures asserted below added up:
        // 1.5 + 0.5 + 0.0.
        assertEquals("2.0", text(activity, R.id.textView_Traffic_This_Month_Remains));
        assertEquals("1.5", text(activity, R.id.textView_Basic_Coupon_Remains));
        assertEquals("0.5", text(activity, R.id.textView_Carry_Over_Coupon_Remains));
        assertEquals("0.0", text(activity, R.id.textView_Additional_Coupon_Remains));
        // Only the format of the update stamp is checked (month, day, hh:mm), because the time
        // changes on every run.
        assertTrue(text(activity, R.id.textView_Main_Update_Day).matches("\\d+月\\d+日 \\d\\d:\\d\\d 更新"));
        // Hidden for the member; limitedAccountShowsSpeedLimitNotice checks that this view is
        // visible instead.
        assertEquals(View.GONE, activity.findViewById(R.id.textView_Traffic_This_Month_Remains_Mb_Limit).getVisibility());
        // The load leaves the summary in the complex-preference cache under PLAN_SUMMARY, which
        // MvnoUsageFragmentTest also reads.
        PlanSummaryModel cached = ((App) mApp).getComplexPreference().getObject("PLAN_SUMMARY", PlanSummaryModel.class);
        assertEquals(30, cached.getTraffincData().getExpirationTime());

        ViewGroup list = (ViewGroup) activity.findViewById(R.id.lv_nonscroll_list);
        // Four open notices exist, but only three rows are shown.
        assertEquals(3, list.getChildCount());
        // These are the three latest reportDate months in descending order; the oldest notice is
        // the one dropped.
        String[] newestFirst = {"お知らせ202403", "お知らせ202402", "お知らせ202401"};
        for (int i = 0; i < 3; i++) {
            assertEquals(newestFirst[i], ((TextView) list.getChildAt(i).findViewById(R.id.txtTitle)).getText().toString());
        }
        // Clicking the first row opens its notice as a dialog, and settleUntil waits until the
        // fragment with that tag is attached.
        list.getChildAt(0).performClick();
        AppTestSupport.settleUntil(shown(activity, "INFO_DIALOG_TAG_ID"), 10000);
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("INFO_DIALOG_TAG_ID") instanceof InformationDialogFragment);
    }

    /** The home made again (as on a rotation) loads its figures again. */
    @Test
    public void recreatedHomeShowsTrafficAgain() throws Exception {
        SsoTestSupport.logIn(mApp, "member", "member-pass");
        // Marking the push dialog as already shown keeps it from opening over the home during the
        // test.
        AppPreferences.getInstance(mApp).setAppInfoDialogShown(true);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        awaitHome(controller.get());
        Bundle state = new Bundle();
        // This is the order Android uses when recreating: the state is saved after stop and before
        // destroy.
        controller.pause().stop().saveInstanceState(state).destroy();
        // The second activity is built from the saved Bundle and must fetch its figures again
        // instead of relying on the destroyed one.
        MainActivity again = awaitHome(Robolectric.buildActivity(MainActivity.class).setup(state).get());
        assertEquals("220", text(again, R.id.textView_Traffic_Three_Days));
    }

    @Test
    public void noLoginHomeOffersLoginAndAsksForPushOnce() throws Exception {
        // Push is set to off first, so the true value read after the OK click can only come from
        // the dialog.
        PreferenceManager.getDefaultSharedPreferences(mApp).edit()
                .putBoolean(mApp.getString(R.string.push_setting_key), false).commit();
        // No login is stored and the push dialog has not been shown, so the home shows its
        // no-login state and asks about push.
        MainActivity activity = startHome();

        assertEquals(mApp.getString(R.string.text_view_no_login_string_1), text(activity, R.id.textView_Error_Content));
        // Without a login, the traffic and coupon block stays hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.layout_home_data_wrapper).getVisibility());
        AppTestSupport.settleUntil(shown(activity, "APP_INFO_TAG_ID"), 10000);
        DialogFragment push = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("APP_INFO_TAG_ID");
        push.getDialog().findViewById(R.id.button_Push_Setting_Dialog_Ok).performClick();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(mApp).getBoolean(mApp.getString(R.string.push_setting_key), false));
        // The flag is set by the OK click, so later starts skip the push question.
        assertTrue(AppPreferences.getInstance(mApp).isAppInfoDialogShown());

        activity.findViewById(R.id.button_no_login).performClick();
        // The no-login button starts LoginActivity, which the Robolectric shadow records as the
        // next started activity.
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void limitedAccountShowsSpeedLimitNotice() throws Exception {
        MainActivity activity = loggedInHome("limited");

        // For the limited account (plan 7), the remainder is shown as the zero_zero string and the
        // speed-limit notice becomes visible.
        assertEquals(mApp.getString(R.string.zero_zero), text(activity, R.id.textView_Traffic_This_Month_Remains));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.textView_Traffic_This_Month_Remains_Mb_Limit).getVisibility());
    }

    @Test
    public void congestedAccountShowsCongestionMessage() throws Exception {
        MainActivity activity = loggedInHome("congested");

        // For the congested account, the whole error layout is shown with the congestion text, and
        // the no-login button stays hidden because the user is logged in.
        assertEquals(mApp.getString(R.string.error_validation_congestion), text(activity, R.id.textView_Error_Content));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.linearLayout_Full_Error).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.button_no_login).getVisibility());
    }

    /** One back press on the home's update or notice dialog gives its target one answer. */
    @Test
    public void backPressAnswersDialogTargetOnce() throws Exception {
        // The push question is skipped so that the only dialogs on screen are the two under test.
        AppPreferences.getInstance(mApp).setAppInfoDialogShown(true);
        MainActivity activity = startHome();
        ResultCounter counter = new ResultCounter();
        // commitNow attaches the counter at once, because setTargetFragment below needs a fragment
        // that is already added.
        activity.getSupportFragmentManager().beginTransaction().add(counter, "counter").commitNow();
        DialogFragment[] dialogs = {CheckUpdateDialogFragmentForFragment.newInstance(),
                InformationDialogFragment.newInstance("3月1日", "お知らせ", "本文", "http://provider.example/")};
        for (DialogFragment dialog : dialogs) {
            // Reset for each dialog, so every pass must count exactly one result of its own.
            counter.mResults = 0;
            dialog.setTargetFragment(counter, 1);
            dialog.showNow(activity.getSupportFragmentManager(), "dialog");
            // The Back key is delivered straight to the dialog's window through
            // SplashActivityTest's helper.
            SplashActivityTest.pressBack(dialog.getDialog());
            // The dialog's class name is the failure message, which tells which of the two dialogs
            // answered zero times or more than once.
            assertEquals(dialog.getClass().getSimpleName(), 1, counter.mResults);
        }
    }

    /** A dialog's target that counts the results it is given. */
    public static class ResultCounter extends Fragment {
        /**
         * Increased by each onActivityResult call; the test sets it back to 0 before showing each
         * dialog.
         */
        int mResults;

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            mResults++;
        }
    }

    /** The stand-in's account logged in (password login-pass), the push question answered before. */
    private MainActivity loggedInHome(String login) throws Exception {
        // The password is the login followed by "-pass", for example member-pass.
        SsoTestSupport.logIn(mApp, login, login + "-pass");
        AppPreferences.getInstance(mApp).setAppInfoDialogShown(true);
        return startHome();
    }

    /** Starts the home and waits until its notice rows are built, the last step of each load. */
    public static MainActivity startHome() throws Exception {
        // setup() takes the activity through create, start, postCreate, resume and visible before
        // the wait starts.
        return awaitHome(Robolectric.buildActivity(MainActivity.class).setup().get());
    }

    private static MainActivity awaitHome(final MainActivity activity) throws Exception {
        AppTestSupport.settleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Notice rows are built last in each load, so once any exist, the traffic figures
                // above them are already filled in.
                return ((ViewGroup) activity.findViewById(R.id.lv_nonscroll_list)).getChildCount() > 0;
            }
        }, 10000);
        return activity;
    }

    private static Callable<Boolean> shown(final MainActivity activity, final String tag) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // True once a fragment with the tag is attached, whether or not its dialog is
                // showing.
                return activity.getSupportFragmentManager().findFragmentByTag(tag) != null;
            }
        };
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The member's GB of this month, rounded up: accounts.json's days up to today, as the stand-in adds them. */
    static String thisMonthGb() throws Exception {
        // Reads the first entry of the accounts array, which is taken to be the member, and its
        // daily byte counts.
        JsonArray days = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(SsoStandIn.DATA_FILE)),
                StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonArray("accounts").get(0).getAsJsonObject()
                .getAsJsonObject("status").getAsJsonObject("traffic_result").getAsJsonArray("traffic_days");
        long bytes = 0;
        // Adds indexes 0 to today's day of month minus 1; on the 5th, for example, it adds days[0]
        // to days[4].
        for (int i = 0; i < Calendar.getInstance().get(Calendar.DAY_OF_MONTH); i++) {
            bytes += days.get(i).getAsLong();
        }
        // Rounds up to one decimal place in GiB: 1.5 GiB plus one byte gives ceil(15.000…01) = 16,
        // so "1.6".
        return String.valueOf(Math.ceil(bytes * 10.0 / (1L << 30)) / 10.0);
    }
}
