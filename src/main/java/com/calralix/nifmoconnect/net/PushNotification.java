/*
 * Sets up the NCMB SDK and the app's notification channel, then records this device's installation
 * with boot or login timestamps and saves it to the backend. initializeNCMB decrypts the
 * application and client keys with getBuildConfigString and passes them to NCMB.initialize, so it
 * is meant to run before the other calls, which use NCMBInstallation.getCurrentInstallation().
 * Both registration methods first put fields on the current installation. They then run the
 * callback from getRegistrationCallback on an AsyncTask, so the save and any duplicate-recovery
 * query happen off the calling thread. That callback retries a save that failed with code E409001
 * by reusing the object id of the stored installation that has the same device token.
 */
package com.calralix.nifmoconnect.net;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import com.nifcloud.mbaas.core.DoneCallback;
import com.nifcloud.mbaas.core.NCMB;
import com.nifcloud.mbaas.core.NCMBException;
import com.nifcloud.mbaas.core.NCMBInstallation;
import com.nifcloud.mbaas.core.NCMBObject;
import com.nifcloud.mbaas.core.NCMBQuery;
import com.calralix.nifmoconnect.BuildConfig;
import com.calralix.nifmoconnect.util.DebugLog;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * プッシュ通知関連のユーティリティ
 */
public class PushNotification
{
	private static final String TAG = "PushNotification";

	// Notificationチャネル設定
	// v8以降はチャネル設定がなければNotification表示されないため
	public static final String DEFAULT_CHANNEL_ID = "com.nifcloud.mbaas.push.channel";
	private static final String DEFAULT_CHANNEL_NAME = "NifMoからのお知らせ";
	private static final String DEFAULT_CHANNEL_DES = "説明";
	private static final String DEFAULT_GROUP_ID = "com.calralix.nifmoconnect.group.push";
	private static final String DEFAULT_GROUP_NAME = "プッシュ通知";

	/**
	 * Channels and channel groups exist only on API 26 (O) and later, so on older versions this
	 * does nothing. Creating a channel whose ID already exists updates only its name and
	 * description, so calling this more than once does not reset settings the user changed.
	 */
	private static void createChannel(Context context){
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
			NotificationManager nm = (NotificationManager)
					context.getSystemService(Context.NOTIFICATION_SERVICE);
            // グループ作成
			nm.createNotificationChannelGroup(new NotificationChannelGroup(DEFAULT_GROUP_ID, DEFAULT_GROUP_NAME));
            // チャネル作成
			NotificationChannel channel = new NotificationChannel(
					DEFAULT_CHANNEL_ID, DEFAULT_CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
			channel.setGroup(DEFAULT_GROUP_ID);
			channel.setDescription(DEFAULT_CHANNEL_DES);
			channel.enableLights(true);
			channel.enableVibration(true);
			channel.setLightColor(Color.GREEN);
			// VISIBILITY_PRIVATE shows the notification on a secure lock screen with its contents
			// hidden.
			channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
			nm.createNotificationChannel(channel);
		}
	}

	/**
	 * Decrypts an AES/CBC/PKCS5Padding ciphertext with fixed key and IV bytes and decodes the
	 * plaintext with the platform default charset. Any of the caught crypto failures, such as
	 * corrupt padding or input that is not a multiple of 16 bytes, is swallowed and the initial
	 * empty result is returned, so callers cannot tell a failure from an empty value.
	 */
	private static String getBuildConfigString(byte src[]) {
		String result = "";
		try {
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			// AES accepts only 16, 24 or 32 byte keys and CBC needs a 16 byte IV, so these byte
			// arrays must keep those lengths or init fails and an empty result is returned.
			SecretKey key = new SecretKeySpec("YOUR_AES_KEY_16B".getBytes(), "AES");
			AlgorithmParameterSpec iv = new IvParameterSpec("YOUR_AES_IV_16B_".getBytes());
			cipher.init(Cipher.DECRYPT_MODE, key, iv);
			byte c[] = cipher.doFinal(src);
			result = new String(c);
		} catch (NoSuchAlgorithmException|NoSuchPaddingException|BadPaddingException|InvalidKeyException|IllegalBlockSizeException|InvalidAlgorithmParameterException e) {
		}
		return result;
	}

	/**
	 * NCMBを初期化し、通知チャネルを作成する
	 */
	public static void initializeNCMB(Context context)
	{
		// mBaas初期化
		// AES暗号化した接続キーから変換
		String appKey = getBuildConfigString(BuildConfig.ncmb_application_key);
		String clientKey = getBuildConfigString(BuildConfig.ncmb_client_key);

		// チャネル作成はv8以降必須
		createChannel(context);
		NCMB.initialize(context, appKey, clientKey);

		createChannel(context);
	}



	/**
	 * プッシュ通知の対象デバイスとして端末情報を登録：アプリ初回起動時
	 */
	public static void registerPushNotificationDevice(Context context)
	{
		getBuildConfigString(BuildConfig.ncmb_sender_id);

        // 端末情報(Installation)を取得し、プッシュ通知登録を行う
		final NCMBInstallation installation = NCMBInstallation.getCurrentInstallation();
		// Timestamps and the OS version are only put on the local object here; nothing reaches the
		// backend until the callback calls save().
		putCurrentTime(installation, "lastBootDate");
		try {
			// A failed put is printed and ignored, so registration continues without the OS
			// version.
			installation.put("osVersion", Build.VERSION.RELEASE);	// OSバージョン更新
        } catch (NCMBException e) {
            e.printStackTrace();
        }
		final DoneCallback registrationCallback = getRegistrationCallback(installation);

		DebugLog.v(TAG, "installation id 取得済：mBaaSに更新処理を行います");
		// Calling done(null) directly selects the callback's save branch; running it in
		// doInBackground keeps save() and the possible recovery query off the caller's thread.
		new AsyncTask<Void, Void, Void>()
		{
			@Override
			protected Void doInBackground(Void... params)
			{
				registrationCallback.done(null);
				return null;
			}
		}.execute();
	}

	/**
	 * installationに現在時刻を記録
	 */
	private static void putCurrentTime(NCMBObject installation, String key)
	{
		// yyyyMMddHHmmss gives a fixed 14-digit string ordered from year down to second, so string
		// order matches time order; the device's default time zone is used, and Locale.US keeps
		// the digits ASCII whatever the device locale.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
		Date currentTime = new Date(System.currentTimeMillis());
		try
		{
			installation.put(key, sdf.format(currentTime));
		}
		catch (NCMBException e)
		{
			// A failed put only prints the stack trace and leaves the key unchanged on the
			// installation.
			e.printStackTrace();
		}
	}

    /**
     * プッシュ通知の対象デバイスとして端末情報を更新：プッシュ通知トリガーログイン等
     */
    public static void updateLastLoginTime(Context context, String contentsId)
    {
        getBuildConfigString(BuildConfig.ncmb_sender_id);

        // 端末情報(Installation)を取得し、プッシュ通知更新を行う
        NCMBInstallation installation = NCMBInstallation.getCurrentInstallation();
        putCurrentTime(installation, "lastLoginDate");
        // contentsId is written only when non-null and non-empty, so an empty value never clears
        // one already put.
        if (!TextUtils.isEmpty(contentsId)) {
            try {
                installation.put("contentsId", contentsId);	// ID入力フラグ
            } catch (NCMBException e) {
                e.printStackTrace();
            }
        }
        final DoneCallback registrationCallback = getRegistrationCallback(installation);

        // インストレーションIDがブランクか判定する
        if (TextUtils.isEmpty(installation.getDeviceToken())) {
            // With no device token this method starts no save for the fields put above.
            DebugLog.v(TAG, "installation id 未取得：GCMに問い合わせののち、mBaaSに登録処理を行います");
        }else {
            DebugLog.v(TAG, "installation id 取得済：mBaaSに更新処理を行います");

            // Same path as registerPushNotificationDevice: a null error makes the callback save on
            // a background thread.
            new AsyncTask<Void, Void, Void>()
            {
                @Override
                protected Void doInBackground(Void... params)
                {
                    registrationCallback.done(null);
                    return null;
                }
            }.execute();
        }
    }

	/**
	 * Builds the callback that saves the given installation. When it receives an error it only
	 * logs; otherwise it calls save(), and an IllegalArgumentException from save() is dropped
	 * without logging.
	 */
	private static DoneCallback getRegistrationCallback(final NCMBInstallation installation)
	{
		final DoneCallback registrationCallback = new DoneCallback()
		{
			@Override
			public void done(NCMBException e)
			{
				if (e != null)
				{
					DebugLog.e(TAG, "mBaas Push通知のデバイス登録エラー:" + e.getMessage());
				}
				else
				{
					// 端末情報を保存
					try
					{
						installation.save();
						DebugLog.i(TAG, "mBaas Push通知のデバイス登録の完了");
					}
					catch (IllegalArgumentException iae)
					{
						// installationクラスをSDKで勝手に使い回すので
						// このエラーが出た場合installation自体のキャッシュクリアすべき？
					}
					catch (NCMBException ne)
					{
						// install IDの重複エラーは別途対応とする
						DebugLog.e(TAG, "mBaas Push通知のデバイス登録エラー:" + ne.getMessage());

						String errCode = ne.getCode();
						// For the duplicate error, recovery queries the stored installation with
						// the same device token, copies its object id onto the local one and saves
						// again, so the existing record is updated instead of a new one being
						// created; if no match is found nothing more happens.
						if ("E409001".equals(errCode)) //重複エラー
						{
							// 同じデバイストークンの既存installationを特定して上書き保存する
							NCMBQuery<NCMBInstallation> query = new NCMBQuery<>("installation");
							query.whereEqualTo("deviceToken", installation.getDeviceToken());
							try
							{
								List<NCMBInstallation> installs = query.find();
								if (installs.size() > 0)
								{
									NCMBInstallation install = installs.get(0);
									installation.setObjectId(install.getObjectId());
									installation.save();
									DebugLog.i(TAG, "mBaas Push通知のデバイス登録の修復完了（重複登録リカバリ）");
								}
							}
							catch (IllegalArgumentException ile)
							{
								// 無視する
							}
							catch (NCMBException fe)
							{
								DebugLog.e(TAG, "mBaas Push通知のデバイス登録エラー:" + fe.getMessage());
							}
						}
						else
						{
							DebugLog.e(TAG, "mBaas Push通知のデバイス登録エラー:" + ne.getMessage());
						}
					}
				}
			}
		};
		return registrationCallback;
	}
}
