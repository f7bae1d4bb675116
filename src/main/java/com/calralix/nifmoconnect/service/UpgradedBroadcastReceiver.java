/*
 * Reacts to broadcasts about this app's own package being replaced, showing a one-time "upgraded"
 * notification and recording version bookkeeping in AppPreferences. On ACTION_MY_PACKAGE_REPLACED,
 * it acts only while no removed version name is stored: it sets the change-version flag to true,
 * stores "2.0.17", and posts the notification unless the shown flag is already set. Any other
 * action it receives sets that flag to false and also stores "2.0.17". Once the name is stored
 * through either path, later replace broadcasts do nothing.
 */
package com.calralix.nifmoconnect.service;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.calralix.nifmoconnect.R;
import com.calralix.nifmoconnect.activity.SplashActivity;
import com.calralix.nifmoconnect.data.AppPreferences;

import java.util.Date;

public class UpgradedBroadcastReceiver extends BroadcastReceiver {
    private AppPreferences mPreferences;

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // The system sends this action to the app itself after its package has been updated.
        if (Intent.ACTION_MY_PACKAGE_REPLACED.equals(intent.getAction())) {
            mPreferences = AppPreferences.getInstance(context);
            // まだバージョン名を退避していない場合にバージョン名を退避する
            if (mPreferences.getRemovedVersionName() == null) {
                // バージョン変更の退避フラグをセットする
                mPreferences.putBoolean(context.getString(R.string.is_set_change_version_key), true);

                // Storing the name here makes this whole block a one-time step, because the null
                // check above fails on every later update.
                mPreferences.setRemovedVersionName("2.0.17");

                // The second guard means the notification is posted at most once, even if the
                // stored name is later cleared.
                if (!mPreferences.isUpgradedtNotificationShown()) {
                    // 時間から、プッシュ通知処理の一意なＩＤを生成
                    int pushId = genPushID();

                    // 通知タップ時の遷移先
                    final Intent intentSplash = new Intent(context, SplashActivity.class);

                    // 文言の設定
                    String strTitle = context.getResources().getString(R.string.push_upgraded_notification_title);
                    String strText = context.getResources().getString(R.string.push_upgraded_notification_body);
                    // ここから先は疑似 PendingIntent の指定
                    // Actvity遷移を起動する場合に必要な情報を登録
                    // PendingIntent の登録
                    PendingIntent pending = PendingIntent.getActivity(context, pushId,
                            intentSplash, PendingIntent.FLAG_CANCEL_CURRENT);

                    // Uses the same channel ID as the push notifications, but sets no delete
                    // intent, and the tap intent carries no extras.
                    NotificationCompat.Builder build = new NotificationCompat.Builder(context, "com.nifcloud.mbaas.push.channel")
                            .setSmallIcon(R.mipmap.ic_stat_ic_mynifmo_notification)
                            .setContentTitle(strTitle)
                            .setContentText(strText)
                            .setAutoCancel(true)
                            .setTicker(strTitle)
                            // PendingIntent の登録
                            .setContentIntent(pending);


                    NotificationManagerCompat managerCompat = NotificationManagerCompat.from(context);
                    // The shown flag is set only after notify returns, so if building or posting
                    // throws, the flag stays false.
                    managerCompat.notify(pushId, build.build());

                    // 通知を表示した旨のフラグを立てる
                    mPreferences.setUpgradedNotificationShown(true);
                }
            }
        } else {
            mPreferences = AppPreferences.getInstance(context);
            // Any other delivered action clears the change-version flag and still fills in the
            // name, which also blocks the upgrade branch on a later replace broadcast.
            mPreferences.putBoolean(context.getString(R.string.is_set_change_version_key), false);
            mPreferences.setRemovedVersionName("2.0.17");
        }
    }

    /**
     * 時間から、ユニークなＩＤを生成する
     */
    private int genPushID() {
        Date nowTime = new Date();
        String uniqueNumStr = String.valueOf(nowTime.getTime());
        int currentLen = uniqueNumStr.length();
        // Same derivation as in PushService: the last five digits of the epoch milliseconds, a
        // value in 0..99999.
        uniqueNumStr = uniqueNumStr.substring((currentLen - 5), currentLen);
        return Integer.valueOf(uniqueNumStr);
    }
}
