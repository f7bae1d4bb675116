/*
 * Drives the usage-details screen (MvnoUsageActivity) under Robolectric for the member account
 * that SsoStandIn serves. Each test starts with a fresh app, a running SsoStandIn, the plan and
 * notice records from MainFragmentTest.putBackendRecords and a member login. The tests check the
 * shown figures and four chart WebViews. They also check the charge menu, how old a PLAN_SUMMARY
 * cache entry may be before it is ignored, recreation after saved state, and a screen that is
 * destroyed before its request fails. A pure CalendarUtil check makes sure the month labels do not
 * change the Calendar they are given.
 */
package com.calralix.nifmoconnect.fragment;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.calralix.nifmoconnect.App;
import com.calralix.nifmoconnect.AppTestSupport;
import com.calralix.nifmoconnect.R;
import com.calralix.nifmoconnect.SsoTestSupport;
import com.calralix.nifmoconnect.activity.MvnoUsageActivity;
import com.calralix.nifmoconnect.auth.model.PlanSummaryModel;
import com.calralix.nifmoconnect.auth.utils.CalendarUtil;
import com.calralix.nifmoconnect.stubs.sso.SsoStandIn;
import com.calralix.nifmoconnect.util.ComplexPreferences;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J6 usage details: MvnoUsageActivity for the stand-in's member, and the summary cache it reads.
 */
@RunWith(RobolectricTestRunner.class)
public class MvnoUsageFragmentTest {

    /**
     * Fresh application from each setUp; its complex-preference cache is the one these tests fill
     * with PLAN_SUMMARY.
     */
    private Application mApp;
    private SsoStandIn mSso;

    @Before
    public void setUp() throws Exception {
        // The app exists before the login and the backend records are written.
        mApp = AppTestSupport.freshApp();
        mSso = SsoStandIn.start(443);
        // The same five plans and four notices as on the home screen; the member's plan name comes
        // from plan code 3.
        MainFragmentTest.putBackendRecords();
        // Logs in before any screen is built, so every test here sees the member.
        SsoTestSupport.logIn(mApp, "member", "member-pass");
    }

    @After
    public void tearDown() {
        mSso.stop();
    }

    @Test
    public void memberUsageShowsFiguresAndFourCharts() throws Exception {
        MvnoUsageActivity activity = startUsage();

        // putBackendRecords names plan code 3 as 3 + "GBプラン".
        assertEquals("3GBプラン", text(activity, R.id.textView_Plan_Name));
        assertEquals("220", text(activity, R.id.textView_Mvno_Traffic_Three_Days));
        assertEquals(MainFragmentTest.thisMonthGb(), text(activity, R.id.textView_Mvno_Traffic_This_Month));
        Calendar now = Calendar.getInstance();
        // Before 10 o'clock on the first of the month, the screen shows a note that the data is
        // not updated yet.
        boolean notYetUpdated = now.get(Calendar.DATE) == 1 && now.get(Calendar.HOUR_OF_DAY) < 10;
        assertEquals(notYetUpdated ? View.VISIBLE : View.GONE,
                activity.findViewById(R.id.textview_Not_Update_Data).getVisibility());

        // The views, objects and assets arrays are read in parallel: index i pairs a WebView, the
        // JavaScript interface name it must register and the asset page it must load.
        int[] views = {R.id.webView_ThreeDaysChartData, R.id.webView_ColumnChartData,
                R.id.webView_LineChartData, R.id.webView_ThreeMonthsChartData};
        String[] objects = {"mThreeDaysChartData", "mColumnChartData", "mLineChartData", "mThreeMonthsChartData"};
        String[] assets = {"ThreeDaysChart", "EveryDayChart", "CumulativeChart", "ThreeMonthsChart"};
        for (int i = 0; i < 4; i++) {
            WebView chart = (WebView) activity.findViewById(views[i]);
            // The page's script reads its data through this interface, so each chart needs its own
            // named object.
            assertNotNull(objects[i], shadowOf(chart).getJavascriptInterface(objects[i]));
            assertEquals("file:///android_asset/" + assets[i] + ".html", shadowOf(chart).getLastLoadedUrl());
            // the page and its script are packaged in the app
            assertTrue(read(activity, assets[i] + ".html").contains("<script src=\"chart.js\">"));
        }
        // The shared script must define drawBars, which the pages are checked to load through
        // chart.js.
        assertTrue(read(activity, "chart.js").contains("function drawBars("));

        // The charge menu item starts another activity whose data string is the web address
        // expected below.
        shadowOf(activity).clickMenuItem(R.id.action_charge);
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals("http://mobile-portal.example/my/data/", web.getDataString());
    }

    @Test
    public void cachedSummaryIsUsedOnlyWithinItsExpiryOfAtMostSixHours() throws Exception {
        // This is the same cache object the screen reads, so the entries written here are what
        // startUsage sees.
        ComplexPreferences cache = ((App) mApp).getComplexPreference();
        // 1000 minutes asked for, 360 allowed: five hours old is still used
        cache.putObject("PLAN_SUMMARY", cachedSummary(5, 1000));
        cache.commit();
        // The cached plan name is shown, so no fetch replaced the five-hour-old entry.
        assertEquals("キャッシュのプラン", text(startUsage(), R.id.textView_Plan_Name));

        // seven hours old is fetched again, and the fresh summary is cached
        cache.putObject("PLAN_SUMMARY", cachedSummary(7, 1000));
        cache.commit();
        assertEquals("3GBプラン", text(startUsage(), R.id.textView_Plan_Name));
        // The refetched summary also overwrote the cache entry.
        assertEquals("3GBプラン", cache.getObject("PLAN_SUMMARY", PlanSummaryModel.class).getDataPlanName());
    }

    /** The screen made again (as on a rotation) loads its figures again; one left mid-request stays quiet. */
    @Test
    public void recreatedScreenShowsUsageAndLeftScreenIgnoresLateAnswer() throws Exception {
        ActivityController<MvnoUsageActivity> controller = Robolectric.buildActivity(MvnoUsageActivity.class)
                .create().start().postCreate(null).visible().resume();
        // The first screen must load completely before its state is saved.
        awaitUsage(controller.get());
        Bundle state = new Bundle();
        // This is the device's recreation order: the state is saved after stop and before destroy.
        controller.pause().stop().saveInstanceState(state).destroy();
        // The second screen gets the saved Bundle in create, restoreInstanceState and postCreate,
        // and must still load its figures again.
        MvnoUsageActivity again = awaitUsage(Robolectric.buildActivity(MvnoUsageActivity.class).create(state)
                .start().restoreInstanceState(state).postCreate(state).visible().resume().get());
        assertEquals("3GBプラン", text(again, R.id.textView_Plan_Name));

        // the account request fails after the screen was closed
        ((App) mApp).getComplexPreference().clear();
        // With SsoStandIn stopped, the request made by the next screen can only fail.
        mSso.stop();
        // The screen is destroyed in the same chain that created it, so the failure arrives after
        // it has closed.
        Robolectric.buildActivity(MvnoUsageActivity.class).create().start().postCreate(null).visible().resume()
                .pause().stop().destroy();
        // Lets the late failure be delivered; the test passes only if handling it on the closed
        // screen throws nothing.
        AppTestSupport.settle();
    }

    /** The three months' labels count back from the data's date, which stays as it was. */
    @Test
    public void monthLabelsLeaveTheDateAsItWas() {
        Calendar march31 = new GregorianCalendar(2024, Calendar.MARCH, 31, 12, 0);
        // Counts back one month and then two months from a month-end day with the M月 pattern.
        assertEquals("2月", CalendarUtil.parseMothnCalendarString(march31, "M月", 1));
        assertEquals("1月", CalendarUtil.parseMothnCalendarString(march31, "M月", 2));
        // The day stays 31, so counting back did not move the Calendar passed in.
        assertEquals(31, march31.get(Calendar.DATE));
    }

    /** A plan-3 summary updated hoursAgo, with the given time_to_expiration (minutes). */
    private static PlanSummaryModel cachedSummary(int hoursAgo, int expiration) throws Exception {
        // last_update is set hoursAgo hours before the current time.
        Calendar updated = Calendar.getInstance();
        updated.add(Calendar.HOUR_OF_DAY, -hoursAgo);
        // last_update uses the yyyy/MM/dd HH:mm:ss pattern, and every traffic figure is zero.
        JSONObject traffic = new JSONObject()
                .put("last_update", new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.JAPAN).format(updated.getTime()))
                .put("time_to_expiration", expiration).put("traffic_one_day", 0).put("traffic_1day_ago", "0")
                .put("traffic_this_month", 0).put("traffic_previous_month", "0").put("traffic_beforehand_month", "0")
                .put("basic_coupon_remains", 0).put("carrying_over_coupon_remains", 0).put("additional_coupon_remains", 0)
                .put("total_volume_control_status", 0).put("heavy_user_monitor_status", "0");
        // Adds traffic_2days_ago to traffic_30days_ago, which is 29 keys, all "0", so the summary
        // has every daily field.
        for (int i = 2; i <= 30; i++) {
            traffic.put("traffic_" + i + "days_ago", "0");
        }
        return new PlanSummaryModel(new JSONObject().put("plan_name", "キャッシュのプラン").put("plan_code", 3)
                .put("plan_price", 0).put("type_name", "").put("type_code", 0).put("type_price", 0)
                .put("device_name", "").put("device_id", "").put("traffic_status", "OK").put("traffic_result", traffic));
    }

    /**
     * Opens the usage screen and waits until its plan name or its error is shown. The window is
     * shown before the resume, so that the menu (which the charts need) exists before the backend
     * answers, as on a device where the answer takes longer than a frame.
     */
    private static MvnoUsageActivity startUsage() throws Exception {
        return awaitUsage(Robolectric.buildActivity(MvnoUsageActivity.class)
                .create().start().postCreate(null).visible().resume().get());
    }

    private static MvnoUsageActivity awaitUsage(final MvnoUsageActivity activity) throws Exception {
        AppTestSupport.settleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The plan name shows "-" until a load finishes, so a changed name or a visible
                // error layout means the load has ended.
                return !text(activity, R.id.textView_Plan_Name).equals("-")
                        || activity.findViewById(R.id.linearLayout_Mvno_Usage_Error).getVisibility() == View.VISIBLE;
            }
        }, 10000);
        return activity;
    }

    private static String read(MvnoUsageActivity activity, String asset) throws Exception {
        // try-with-resources closes the asset stream even when the read throws.
        try (InputStream in = activity.getAssets().open(asset)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static String text(MvnoUsageActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
