/*
 * Each test gets a new application from setUp, passes one RemoteMessage straight to
 * PushService.onMessageReceived, and reads what was posted from Robolectric's shadow of the
 * NotificationManager. The first test then follows the notification's content intent. It starts
 * SplashActivity with that intent and polls through AppTestSupport.settleUntil until the splash
 * starts another activity. It then starts MainActivity with that intent and polls again until the
 * dialog fragment is attached, before reading its text views. The second test only turns the push
 * setting off before the same message arrives.
 */
package com.calralix.nifmoconnect.service;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.calralix.nifmoconnect.AppTestSupport;
import com.calralix.nifmoconnect.R;
import com.calralix.nifmoconnect.activity.MainActivity;
import com.calralix.nifmoconnect.activity.SplashActivity;
import com.calralix.nifmoconnect.data.AppPreferences;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J8: a push arrives at PushService; with pushes on it becomes a notification whose tap leads through
 * the splash to the home screen's notice dialog; with pushes off nothing is shown.
 */
@RunWith(RobolectricTestRunner.class)
public class PushServiceTest {

    private Application mApp;
    private NotificationManager mNotificationManager;

    @Before
    public void setUp() throws Exception {
        mApp = AppTestSupport.freshApp();
        mNotificationManager = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * create() runs the service's onCreate before onMessageReceived is called directly. The data
     * keys "title" and "message" are what the tests later expect as the notification's title and
     * text, and as the dialog's title and content.
     */
    private static void receive() {
        Robolectric.buildService(PushService.class).create().get().onMessageReceived(
                new RemoteMessage.Builder("x@gcm").addData("title", "メンテナンスのお知らせ")
                        .addData("message", "明日は停止します").build());
    }

    @Test
    public void pushShowsNotificationThatOpensNoticeDialog() throws Exception {
        // Both flags are stored before the push arrives; with them set, the test expects the
        // splash to start MainActivity and the info dialog to appear.
        AppPreferences.getInstance(mApp).setTutorialShown(true);
        AppPreferences.getInstance(mApp).setAppInfoDialogShown(true);
        receive();

        List<Notification> notifications = shadowOf(mNotificationManager).getAllNotifications();
        // One received message must produce exactly one notification.
        assertEquals(1, notifications.size());
        Notification notification = notifications.get(0);
        assertEquals("メンテナンスのお知らせ", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("明日は停止します", notification.extras.getString(Notification.EXTRA_TEXT));

        // The tap: the splash routes to the home screen with the push's data.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), tap.getComponent().getClassName());
        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, tap).setup().get();
        // A one-element array lets the anonymous Callable hand the started intent back, since a
        // captured local must be effectively final. getNextStartedActivity also removes the intent
        // it returns, so the intent is kept here for the next step.
        final Intent[] next = new Intent[1];
        AppTestSupport.settleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                next[0] = shadowOf(splash).getNextStartedActivity();
                return next[0] != null;
            }
        }, 10000);
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());

        // The intent the splash started is passed on unchanged, so the push data it carries
        // reaches MainActivity.
        final MainActivity main = Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
        AppTestSupport.settleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return main.getSupportFragmentManager().findFragmentByTag("INFO_DIALOG_TAG_ID") != null;
            }
        }, 10000);
        Dialog dialog = ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("INFO_DIALOG_TAG_ID")).getDialog();
        assertEquals("メンテナンスのお知らせ",
                ((TextView) dialog.findViewById(R.id.textView_Information_Dialog_Title)).getText().toString());
        assertEquals("明日は停止します",
                ((TextView) dialog.findViewById(R.id.textView_Information_Dialog_Content)).getText().toString());
    }

    @Test
    public void pushesOffShowNothing() {
        // commit writes the setting before receive() runs, so the service sees pushes turned off.
        PreferenceManager.getDefaultSharedPreferences(mApp).edit()
                .putBoolean(mApp.getString(R.string.push_setting_key), false).commit();
        receive();
        assertTrue(shadowOf(mNotificationManager).getAllNotifications().isEmpty());
    }
}
