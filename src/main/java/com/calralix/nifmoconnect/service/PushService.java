/*
 * Turns incoming push messages from the NCMB Firebase messaging base class into system
 * notifications, but only while the push-setting preference is on. The message data is copied into
 * a Bundle, its "title" and "message" entries become the notification text, and the whole Bundle
 * travels as extras to SplashActivity when the notification is tapped. One time-based number from
 * genPushID serves as both the PendingIntent request code and the notification ID. A delete
 * PendingIntent is also attached, built as a broadcast aimed at this class.
 */
package com.calralix.nifmoconnect.service;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.firebase.messaging.RemoteMessage;
import com.nifcloud.mbaas.core.NCMBFirebaseMessagingService;
import com.calralix.nifmoconnect.R;
import com.calralix.nifmoconnect.activity.SplashActivity;

import java.util.Date;
import java.util.Map;

public class PushService extends NCMBFirebaseMessagingService {
    public static final String TAG = "PushNotificationService";

    private SharedPreferences mSharedPreferences;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Context context;

        // デバイス設定からプッシュ通知の受信許可を得ているかチェック
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // A missing key reads as true, so pushes show until the user turns the setting off; when
        // it is false the message is dropped without any notification.
        boolean isPush = mSharedPreferences.getBoolean(getString(R.string.push_setting_key), true);
        if (isPush) {
            // 時間から、プッシュ通知処理の一意なＩＤを生成
            int pushId = genPushID();
            Bundle bundle = new Bundle();

            // プッシュメッセージ作成
            // bundle に push メッセージをフィードする
            Map<String, String> data = remoteMessage.getData();
            // Every data entry is copied as a string; if "title" or "message" is absent, the
            // matching text below is null.
            for (String key : data.keySet()) {
                bundle.putString(key, data.get(key));
            }
            String strTitle = bundle.getString("title");
            String strText = bundle.getString("message");

            // Context作成
            context = getBaseContext();

            // ここから先は疑似 PendingIntent の指定
            // Actvity遷移を起動する場合に必要な情報を登録
            Intent intent = new Intent(this, SplashActivity.class);
            // All data keys go along as extras, so SplashActivity sees the same payload the push
            // carried.
            intent.putExtras(bundle);

            // With a distinct request code per push and FLAG_CANCEL_CURRENT, each notification
            // keeps its own extras instead of sharing one PendingIntent.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // PendingIntent の登録
            PendingIntent contentIntent = PendingIntent.getActivity(this, pushId,
                    intent, PendingIntent.FLAG_CANCEL_CURRENT);

            // NotificationCompat.Builder のインスタンス生成
            NotificationCompat.Builder build = new NotificationCompat.Builder(context, "com.nifcloud.mbaas.push.channel")
                    // アイコン設定
                    .setSmallIcon(R.mipmap.ic_stat_ic_mynifmo_notification)
                    // タイトルと本文
                    .setContentTitle(strTitle)
                    .setContentText(strText)
                    // 通知をクリックするとステータスバーのアイコンが消える設定
                    .setAutoCancel(true)
                    .setTicker(strTitle)
                    // PendingIntent の登録
                    .setContentIntent(contentIntent)
                    // 削除時のPending Intent
                    .setDeleteIntent(getDeletePendingIntent(context));

            NotificationManagerCompat managerCompat = NotificationManagerCompat.from(context);
            // A later push that gets the same ID replaces a notification still on screen; IDs
            // repeat every 100000 ms, so two pushes 100 seconds apart can collide.
            managerCompat.notify(pushId, build.build());
        }
    }

    /**
     * スワイプで通知を消去したときに送られる PendingIntent を生成する
     *
     * @param context コンテキスト
     * @return {@link PendingIntent} 通知削除時のインテント
     */
    private PendingIntent getDeletePendingIntent(Context context) {
        Intent intent = new Intent(context, PushService.class);
        // Request code 0 and no flags, so every call describes the same PendingIntent for this
        // Intent.
        return PendingIntent.getBroadcast(context, 0, intent, 0);
    }

    /**
     * 時間から、ユニークなＩＤを生成する
     */
    private int genPushID() {
        Date nowTime = new Date();
        String uniqueNumStr = String.valueOf(nowTime.getTime());
        int currentLen = uniqueNumStr.length();
        // Keeps the last five digits of the epoch milliseconds, for example 1700000012345 gives
        // "12345" and then 12345, so the result always lies in 0..99999.
        uniqueNumStr = uniqueNumStr.substring((currentLen - 5), currentLen);
        return Integer.valueOf(uniqueNumStr);
    }

}
