/*
 * Checks push setup under Robolectric against the backend's installation class.
 * PushNotification.initializeNCMB creates the notification channel. A token given through
 * PushService.onNewToken is registered with registerPushNotificationDevice, which must update an
 * installation record that already holds that token rather than add a second one.
 * updateLastLoginTime then writes a contents id and a 14-digit login stamp onto that same record.
 */
package com.calralix.nifmoconnect.net;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.calralix.nifmoconnect.AppTestSupport;
import com.calralix.nifmoconnect.service.PushService;
import com.nifcloud.mbaas.core.NCMBObject;
import com.nifcloud.mbaas.core.NCMBQuery;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * J13: channels are created and the device's installation is saved with its dates and OS version,
 * over the existing record when the backend already holds the device token.
 */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {

    @Test
    public void registersDeviceOverExistingRecordWithSameToken() throws Exception {
        Application app = AppTestSupport.freshApp();
        // The channel must exist after initialization, so it can be looked up by
        // DEFAULT_CHANNEL_ID at once.
        PushNotification.initializeNCMB(app);
        NotificationChannel channel = ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotificationChannel(PushNotification.DEFAULT_CHANNEL_ID);
        assertEquals("com.calralix.nifmoconnect.group.push", channel.getGroup());

        // The backend already holds this token (e.g. from before a reinstall): saving a new record fails.
        NCMBObject existing = new NCMBObject("installation");
        existing.put("deviceToken", "token-1");
        existing.save();
        // The service hands the same token to the app, so registration finds an installation that
        // already holds it.
        Robolectric.buildService(PushService.class).create().get().onNewToken("token-1");

        PushNotification.registerPushNotificationDevice(app);
        AppTestSupport.settleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // Registration ends once lastBootDate is written, so the wait checks for that key.
                return records().get(0).containsKey("lastBootDate");
            }
        }, 10000);
        assertEquals(1, records().size());
        // The object id matches the record saved above, which proves it was updated and not
        // replaced.
        assertEquals(existing.getObjectId(), records().get(0).getObjectId());
        assertEquals(Build.VERSION.RELEASE, records().get(0).getString("osVersion"));

        // This is called after registration has finished, so it updates the same record.
        PushNotification.updateLastLoginTime(app, "C123");
        AppTestSupport.settleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return "C123".equals(records().get(0).getString("contentsId"));
            }
        }, 10000);
        // The stamp is exactly 14 digits, such as yyyyMMddHHmmss.
        assertTrue(records().get(0).getString("lastLoginDate").matches("\\d{14}"));
        assertEquals(1, records().size());
    }

    private static List<NCMBObject> records() throws Exception {
        NCMBQuery<NCMBObject> query = new NCMBQuery<>("installation");
        query.whereEqualTo("deviceToken", "token-1");
        return query.find();
    }
}
