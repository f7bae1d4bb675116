package com.calralix.nifmoconnect.util;

import com.calralix.nifmoconnect.AppTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.concurrent.Callable;

/**
 * J14: screen names and events go out through the tracker configured by xml/global_tracker_config
 * (seen as the analytics dry run's logged hits).
 */
@RunWith(RobolectricTestRunner.class)
public class TrackingUtilTest {

    @Test
    public void sendsScreensAndEventsThroughConfiguredTracker() throws Exception {
        TrackingUtil tracking = TrackingUtil.getDefaultTracker(AppTestSupport.freshApp());
        tracking.sendGAPageName(TrackingUtil.SCREEN_HOME);
        tracking.sendGAEvent(TrackingUtil.CATEGORY_SHOW, TrackingUtil.ACTION_SHOW_INFORMATION, "お知らせ1", 0L);
        AppTestSupport.settleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return sent("t=screenview", "cd=HOME_Android")
                        && sent("t=event", "ec=show", "ea=showInfomation", "el=お知らせ1", "ev=0");
            }
        }, 10000);
    }

    /** Whether the dry run logged a hit for the configured property with all these fields. */
    private static boolean sent(String... fields) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GAv4")) {
            boolean all = item.msg.startsWith("Dry run enabled. Would have sent hit")
                    && item.msg.contains("tid=UA-00000000-0");
            for (String field : fields) {
                all &= item.msg.contains(field + ",");
            }
            if (all) {
                return true;
            }
        }
        return false;
    }
}
