/*
 * Static helpers that open a URL in a browser or launch another installed app, and when a launch
 * fails fall back to the browser. The two longer launchExternalActivity overloads first try the
 * three-argument launch. They then send an analytics event whose action depends on the outcome,
 * "launchApplication" after success and "transferGooglePlay" before falling back. Each helper
 * returns true only when some activity was actually started. The activityClassName argument is
 * passed along but never read.
 */
package com.calralix.nifmoconnect.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.Objects;

public class ActivityUtil {
	
	private static final String TAG = "ActivityUtil";

	/**
	 * Shared static slot overwritten at the start of each tracked launch; the code later checks it
	 * for null and only then sends events.
	 */
	private static TrackingUtil mTrackingUtil;

	// =========================
	// ブラウザアプリ起動
	// =========================
    public static boolean navigateWebBrowser(Context context, String url) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(url));
		// Returns false only when no installed activity can handle the VIEW intent for this URI;
		// any other exception propagates.
		try {
			context.startActivity(intent);
			return true;
		} catch (ActivityNotFoundException e) {
			DebugLog.e(TAG, "ブラウザアプリが見つかりませんでした");
			return false;
		}
	}

	// =========================
	// 外部Activity起動処理
	// =========================
	public static boolean launchExternalActivity(Context context,
			String packageName, String activityClassName) {

		// インストール済まで判定
		if (PackageUtil.isInstalledApplication(context, packageName)) {
			// Launches the package's default launcher entry; activityClassName plays no part in
			// choosing it.
			Intent launchIntent = context.getPackageManager()
					.getLaunchIntentForPackage(packageName);
			// The package manager returns null when the package has no launchable entry, for
			// example an installed app with no launcher activity.
			if (launchIntent == null) {
				DebugLog.e(TAG, "アプリが見つかりませんでした(Intent取得エラー:" + packageName);
				return false;
			}
			try {
				context.startActivity(launchIntent);
				return true;
			} catch (ActivityNotFoundException e) {
				DebugLog.e(TAG, "アプリが見つかりませんでした:" + packageName);
				return false;
			}
		}
		// A package that is not installed is never tried and never falls back here; only the
		// overloads with a URL do that.
		return false;
	}

	// =========================
	// 外部Activity起動処理
	// =========================
	public static boolean launchExternalActivity(Context context,
			String packageName, String activityClassName, String webUrl) {
		mTrackingUtil = TrackingUtil.getDefaultTracker(context);
		// Only the two known package names send a launch event; any other package launches without
		// tracking.
		if (launchExternalActivity(context, packageName, activityClassName)) {
			if (Objects.equals(packageName, "com.calralix.nifmoprint")) {
				if (mTrackingUtil != null) {
					mTrackingUtil.sendGAEvent("launch", "launchApplication", "NifMoプリント（メニュー）", TrackingUtil.VALUE_EVENT);
				}
			}

			if (Objects.equals(packageName, "com.calralix.hangakudenwa")) {
				if (mTrackingUtil != null) {
					mTrackingUtil.sendGAEvent("launch", "launchApplication", "NifMo電話（メニュー）", TrackingUtil.VALUE_EVENT);
				}
			}
			
			// ランチに成功した場合
			return true;
		}
		
		// Reached only after a failed launch; the failure event goes out before the browser
		// attempt, so it is recorded even if the browser also fails.
		if (Objects.equals(packageName, "com.calralix.nifmoprint")) {
			if (mTrackingUtil != null) {
				mTrackingUtil.sendGAEvent("transfer", "transferGooglePlay", "NifMoプリント（メニュー）", TrackingUtil.VALUE_EVENT);
			}
		} else if(Objects.equals(packageName, "com.calralix.hangakudenwa")) {
			if (mTrackingUtil != null) {
				mTrackingUtil.sendGAEvent("transfer", "transferGooglePlay", "NifMo電話（メニュー）", TrackingUtil.VALUE_EVENT);
			}
		}
		// ランチに失敗した場合、後続のブラウザ起動をＤＯ
        return navigateWebBrowser(context, webUrl);
	}


	/**
	 * 外部Activity起動処理
	 * @param context					コンテキスト
	 * @param packageName				パッケージ名
	 * @param activityClassName			アクティビティクラス名（未使用）
	 * @param webUrl					WebブラウズしたいURL
	 * @param gaCate					GAで飛ばすカテゴリ名（0:ホーム、1:メニュー、それ以外:広告）
	 */
	public static boolean launchExternalActivity(Context context, String packageName, String activityClassName, String webUrl, int gaCate) {
	    mTrackingUtil = TrackingUtil.getDefaultTracker(context);
		// gaCate chooses the event label: 0 gives the home label, 1 the menu label, and any other
		// value, such as 2 or -1, the ad label; the same mapping applies on failure before the
		// browser fallback.
		if (launchExternalActivity(context, packageName, activityClassName)) {
			
			// ランチ時のGA送信
			if(gaCate == 0) {
				if(mTrackingUtil != null) {
					mTrackingUtil.sendGAEvent("launch", "launchApplication", "NifMoバリュープログラム（ホーム）", TrackingUtil.VALUE_EVENT);
				}
			} else if(gaCate == 1) {
				if(mTrackingUtil != null) {
					mTrackingUtil.sendGAEvent("launch", "launchApplication", "NifMoバリュープログラム（メニュー）", TrackingUtil.VALUE_EVENT);
				}
			} else {
				if(mTrackingUtil != null) {
					mTrackingUtil.sendGAEvent("launch", "launchApplication", "NifMoバリュープログラム（広告）", TrackingUtil.VALUE_EVENT);
				}
			}
			
			// ランチに成功した場合
			return true;
		}

		// トランスファ時のGA送信
		if(gaCate == 0) {
			if(mTrackingUtil != null) {
				mTrackingUtil.sendGAEvent("transfer", "transferGooglePlay", "NifMoバリュープログラム（ホーム）", TrackingUtil.VALUE_EVENT);
			}
		} else if(gaCate == 1) {
			if(mTrackingUtil != null) {
				mTrackingUtil.sendGAEvent("transfer", "transferGooglePlay", "NifMoバリュープログラム（メニュー）", TrackingUtil.VALUE_EVENT);
			}
		} else {
			if(mTrackingUtil != null) {
				mTrackingUtil.sendGAEvent("transfer", "transferGooglePlay", "NifMoバリュープログラム（広告）", TrackingUtil.VALUE_EVENT);
			}
		}
		// ランチに失敗した場合、後続のブラウザ起動をＤＯ
		return navigateWebBrowser(context, webUrl);
	}
}
