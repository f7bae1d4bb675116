/*
 * One test calls UpgradedBroadcastReceiver.onReceive directly three times on the same application
 * and NotificationManager. Before that, it checks that the manifest resolves the package-replaced
 * broadcast to this receiver. The first call must set the flag and post one notification with the
 * upgrade title and body strings. After the notifications are cleared, a second replaced broadcast
 * must post nothing. A boot broadcast must then leave the flag stored as false.
 */
package com.calralix.nifmoconnect.service;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.calralix.nifmoconnect.AppTestSupport;
import com.calralix.nifmoconnect.R;
import com.calralix.nifmoconnect.data.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J9: after an update the receiver sets the changed-version flag and notifies once; other broadcasts
 * clear the flag.
 */
@RunWith(RobolectricTestRunner.class)
public class UpgradedBroadcastReceiverTest {

    @Test
    public void packageReplacedFlagsVersionAndNotifiesOnce() throws Exception {
        Application app = AppTestSupport.freshApp();
        Intent replaced = new Intent(Intent.ACTION_MY_PACKAGE_REPLACED).setPackage(app.getPackageName());
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(replaced, 0);
        // Only the first resolved receiver is checked, and an empty list would fail here with an
        // exception rather than an assertion.
        assertEquals(UpgradedBroadcastReceiver.class.getName(), receivers.get(0).activityInfo.name);

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        String flag = app.getString(R.string.is_set_change_version_key);
        new UpgradedBroadcastReceiver().onReceive(app, replaced);
        // With a default of false, only a stored true passes.
        assertTrue(AppPreferences.getInstance(app).getBoolean(flag, false));
        List<Notification> shown = shadowOf(nm).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals(app.getString(R.string.push_upgraded_notification_title),
                shown.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals(app.getString(R.string.push_upgraded_notification_body),
                shown.get(0).extras.getString(Notification.EXTRA_TEXT));

        // Clearing empties the shadow list, so the next check sees only what the second call
        // posts.
        nm.cancelAll();
        new UpgradedBroadcastReceiver().onReceive(app, replaced);
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());

        new UpgradedBroadcastReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        // With a default of true, a missing key would fail this assertion, so the flag must
        // actually be stored as false.
        assertFalse(AppPreferences.getInstance(app).getBoolean(flag, true));
    }
}
