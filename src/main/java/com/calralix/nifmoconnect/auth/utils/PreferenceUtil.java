/*
 * Persists the app's settings, counters and ROI state as key-value pairs in one private
 * SharedPreferences file named by PREF_NAME. Private typed helpers reopen that file on every call;
 * the public accessors for each feature all go through them. Writes use commit, which returns
 * whether the write succeeded, while deletions use apply. Lists are stored as one comma-joined
 * string and split again when read. setAppTutorial also rewrites the user attribute, and
 * deleteAllPreferences wipes every key in the file, counters and histories included.
 */
package com.calralix.nifmoconnect.auth.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Calendar;
import java.util.LinkedList;

/**
 * SharedPreferencesのUtilクラス
 */
public class PreferenceUtil {
	/** 設定を配置するファイル名 */
	private static final String PREF_NAME					= "mvno_pref";
	/**
	 * Key for the comma-joined list of recent WebView URLs kept by setSiteMoveHistory.
	 */
	private static final String PREFERENCE_SITE_HISTORY		= "history";
	/**
	 * Key for the epoch-millisecond time written by setStartDate.
	 */
	private static final String PREFERENCE_START_DATE		= "start_date";
	/**
	 * Returned by getSiteMoveCount for a URL that has never been counted.
	 */
	public static final int DEFAULT_SITE_MOVE_COUNT = 0;
	public static final int DEFAULT_SITE_MOVE_TIME = 0;

	// String系
	private static boolean putString(Context context, String key, String value) {
		SharedPreferences pref = context.getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(key, value);
		// commit writes synchronously and returns false if the write fails; none of the public
		// setters pass that result on.
		return editor.commit();
	}

	// String系
	private static String getString(Context context, String key, String defaultValue) {
		SharedPreferences pref = context.getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE);
		return pref.getString(key, defaultValue);
	}

	// long系
	private static boolean putLong(Context context, String key, long value) {
		SharedPreferences pref = context.getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putLong(key, value);
		return editor.commit();
	}

	// long系
	private static long getLong(Context context, String key, long defaultValue) {
		SharedPreferences pref = context.getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE);
		return pref.getLong(key, defaultValue);
	}

	//設定値の削除
	private static void delete(Context context, String key){
		SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    	// apply queues the removal without waiting, unlike the commit used by the put helpers.
    	pref.edit().remove(key).apply();
	}

	// int系
	private static int getInt(Context context, String key, int defaultValue) {
		SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		return pref.getInt(key, defaultValue);
	}

	private static boolean putInt(Context context, String key, int value) {
		SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt(key, value);
		return editor.commit();
	}

	// boolean系
	private static boolean getBoolean(Context context, String key, boolean defaultValue) {
		SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		return pref.getBoolean(key, defaultValue);
	}

	private static boolean putBoolean(Context context, String key, boolean value) {
		SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean(key, value);
		return editor.commit();
	}

	// float系
	@SuppressWarnings("unused")
	private static float getFloat(Context context, String key, float defaultValue) {
		SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		return pref.getFloat(key, defaultValue);
	}

	@SuppressWarnings("unused")
	private static boolean putFloat(Context context, String key, float value) {
		SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putFloat(key, value);
		return editor.commit();
	}

	private static final String PREFERENCE_SAVED_LOGIN_COUNT = "key_saved_login_count";
	private static final int DEFAULT_SAVED_LOGIN_COUNT = 0;

	public static int getLoginCount(Context context) {
		return getInt(context, PREFERENCE_SAVED_LOGIN_COUNT, DEFAULT_SAVED_LOGIN_COUNT);
	}

	public static int incrementLoginCount(Context context) {
		// Read-then-write: a missing key reads as 0, so the first call stores and returns 1.
		int count = getLoginCount(context) + 1;
		putInt(context, PREFERENCE_SAVED_LOGIN_COUNT, count);
		return count;
	}


	/**
	 * Counted separately from the login count, under its own key, so the two counters never affect
	 * each other.
	 */
	private static final String PREFERENCE_SAVED_BOOT_COUNT = "key_saved_boot_count";
	private static final int DEFAULT_SAVED_BOOT_COUNT = 0;

	public static int getBootCount(Context context) {
		return getInt(context, PREFERENCE_SAVED_BOOT_COUNT, DEFAULT_SAVED_BOOT_COUNT);
	}

	public static int incrementBootCount(Context context) {
		int count = getBootCount(context) + 1;
		putInt(context, PREFERENCE_SAVED_BOOT_COUNT, count);
		return count;
	}


	public static int getSiteMoveCount(Context context, String url) {
		// The URL string itself is the preference key, so each distinct URL gets its own counter
		// in the same file.
		return getInt(context, url, DEFAULT_SITE_MOVE_COUNT);
	}

	public static int incrementSiteMoveCount(Context context, String url) {
		int count = getSiteMoveCount(context, url) + 1;
		putInt(context, url, count);
		return count;
	}


	/**
	 * WebView遷移履歴の取得
	 */
	public static LinkedList<String> getSiteMoveHistory(Context context) {
		// Returns an empty list when nothing is stored; otherwise splits on commas, so "a,b" gives
		// [a, b].
		String saveHistories = getString(context, PREFERENCE_SITE_HISTORY, "");
		LinkedList<String> histories = new LinkedList<String>();
		if (saveHistories == null || saveHistories.length() == 0) {
			return histories;
		}
		for (String history : saveHistories.split(",")) {
			histories.add(history);
		}
		return histories;
	}

	/**
	 * Moves url to the newest end of the history, keeps at most 10 entries and saves the result.
	 * Example: stored "a,b,c" with url "b" gives [a, c, b], stored as "a,c,b".
	 */
	public static LinkedList<String> setSiteMoveHistory(Context context,
			String url) {
		// 移動履歴を取得
		LinkedList<String> histories = getSiteMoveHistory(context);
		// すでに同じURLがあれば末尾へ移動する
		histories.remove(url);
		// Calling remove first means a URL appears at most once, and revisiting it only changes
		// its position.
		histories.add(url);
		// 10件を超えたら古い方の移動履歴を消す
		if (histories.size() > 10) {
			// Index 0 is the oldest entry, so an 11th distinct URL pushes out the earliest one.
			histories.remove(0);
		}
		// 次回移動用URLをストア
		StringBuffer buffer = new StringBuffer();
		for (String u : histories) {
			buffer.append(u + ",");
		}
		String prefUrls = buffer.toString();
		// Strips the trailing comma. The list always holds at least url, so the buffer is never
		// empty here.
		prefUrls = prefUrls.substring(0, prefUrls.length() - 1);
		putString(context, PREFERENCE_SITE_HISTORY, prefUrls);
		return histories;
	}

	/**
	 * 履歴削除
	 */
	public static void deleteSiteMoveHistory(Context context) {
		delete(context, PREFERENCE_SITE_HISTORY);
	}

	/**
	 * 	 チュートリアル
	 */
	private static final String PREFERENCE_SHOW_TUTORIAL = "key_show_tutorial";

	/**
	 * チュートリアル状態の取得
	 */
	public static boolean getShowTutorial(Context context) {
		// Defaults to true, so the tutorial counts as still to be shown until
		// setShowTutorial(false) is stored.
		return getBoolean(context, PREFERENCE_SHOW_TUTORIAL, true);
	}

	/**
	 * チュートリアル状態の設定
	 */
	public static void setShowTutorial(Context context, boolean flag) {
		putBoolean(context, PREFERENCE_SHOW_TUTORIAL, flag);
	}

	/**
	 * 	 起動時間
	 */
	public static long getPreStartDate(Context context) {
		//アプリ起動時
		long startdate = getLong(context, PREFERENCE_START_DATE, 0);
		// Returns 0 when setStartDate has never run.
		return startdate;
	}
	/** 起動時間保存 */
	public static void setStartDate(Context context) {
		// Stores the current wall-clock time as epoch milliseconds.
		Calendar cal = Calendar.getInstance();
		long timeInMillis = cal.getTimeInMillis();
		putLong(context, PREFERENCE_START_DATE, timeInMillis);
	}

    // ### 　保存されている全データの削除 　###
	public static void deleteAllPreferences(Context context){
		// Clears every key in the file, including the login and boot counters and all ROI values.
		context.getSharedPreferences(PREF_NAME, context.MODE_PRIVATE).edit().clear().apply();
	}

	/**
	 * 	 ROI処理判定
	 * 	 アプリ用変数
	 */
	private static final String PREFERENCE_ROI_SEARCH_HISTORY = "roi_search_history";
	/**
	 * Returns the four ROI search fields in the order last job, product id, shop id, staff id.
	 * When nothing is stored it returns four empty strings, so callers can always index 0 to 3.
	 */
	public static LinkedList<String> getROISearchHistory(Context context) {
		String searchHistories = getString(context, PREFERENCE_ROI_SEARCH_HISTORY, "");
		LinkedList<String> histories = new LinkedList<String>();
		// null、空の場合は空の4項目を返す
		if(searchHistories == null || searchHistories.length() == 0) {
			// $LASTJOB, $PRODUCTID, $SHOPID, $STAFFIDの順
			histories.add("");
			histories.add("");
			histories.add("");
			histories.add("");
    		return histories;
		}else{
			// A limit of -1 keeps trailing empty fields, so "job,,," yields four items rather than
			// one.
			for (String history : searchHistories.split(",", -1)) {
				histories.add(history);
			}
		}
		return histories;
	}
	/**
	 * Joins the four fields with commas in the order getROISearchHistory reads them. A null
	 * argument is appended as the text "null".
	 */
	public static void setROISearchHistory(Context context,
			String lastJob,String productId, String shopId, String staffId) {

		StringBuffer buffer = new StringBuffer();
		buffer.append(lastJob)
		.append(",")
		.append(productId)
		.append(",")
		.append(shopId)
		.append(",")
		.append(staffId);

		putString(context, PREFERENCE_ROI_SEARCH_HISTORY, buffer.toString());
	}
	/**
	 * 保存済みの検索履歴があるか判定し、3項目の旧形式なら4項目に変換して保存し直す
	 */
	public static boolean checkROISearchHistory(Context context) {
		// Returns false only when nothing is stored. A stored three-field value such as "j,p,s" is
		// rewritten as "j,p,s," so later reads yield four fields with an empty staff id.
		String searchHistories = getString(context, PREFERENCE_ROI_SEARCH_HISTORY, "");
		if(searchHistories.equals("")){
			return false;
		}
		// 古ければ新しい値を保存
		LinkedList<String> histories = new LinkedList<String>();
		for (String history : searchHistories.split(",", -1)) {
			histories.add(history);
		}
		//旧形式(3項目)で保存されていた場合
		if(histories.size() == 3){
			// Removes the old value before the rewrite; setROISearchHistory then commits the
			// four-field string under the same key.
			deleteROISearchHistory(context);
			setROISearchHistory(context, histories.get(0),histories.get(1),histories.get(2),"");
		}
		return true;
	}

	public static void deleteROISearchHistory(Context context){
		delete(context, PREFERENCE_ROI_SEARCH_HISTORY);
	}

	/**
	 * ROI
	 * メール
	 */

	// mailToken処理
	private static final String PREFERENCE_ROI_MAIL_TOKEN="roi_mail_token";
	public static String getMailToken(Context context) {
		String mailToken = getString(context, PREFERENCE_ROI_MAIL_TOKEN, "");
		return mailToken;
	}
	public static void setMailToken(Context context, String mailToken) {
		putString(context, PREFERENCE_ROI_MAIL_TOKEN, mailToken);
	}

	// mailコールバック処理
	private static final String PREFERENCE_ROI_MAIL_CALLBACK = "roi_mail_callback";
	public static String getMailCallback(Context context) {
		String mailCallback = getString(context, PREFERENCE_ROI_MAIL_CALLBACK, "");
		return mailCallback;
	}
	public static void setMailCallback(Context context, String mailCallback) {
		putString(context, PREFERENCE_ROI_MAIL_CALLBACK, mailCallback);
	}

	// mailAspContentsId処理
	private static final String PREFERENCE_ROI_MAIL_ASP_ID = "roi_mail_asp_id";
	public static String getMailAspId(Context context) {
		String mailAspId = getString(context, PREFERENCE_ROI_MAIL_ASP_ID, "");
		return mailAspId;
	}
	public static void setMailAspId(Context context, String mailAspId) {
		putString(context, PREFERENCE_ROI_MAIL_ASP_ID, mailAspId);
	}
	// mailStatus処理
	private static final String PREFERENCE_ROI_MAIL_STATUS = "roi_mail_status";
	public static String getMailStatus(Context context) {
		String mailStatus = getString(context, PREFERENCE_ROI_MAIL_STATUS, "");
		return mailStatus;
	}
	public static void setMailStatus(Context context, String mailStatus) {
		putString(context,PREFERENCE_ROI_MAIL_STATUS, mailStatus);
	}
	public static void deleteMailStatus(Context context){
		delete(context,PREFERENCE_ROI_MAIL_STATUS);
	}

	/**
	 * Pf
	 */
	// pf処理
	private static final String PREFERENCE_ROI_PF = "roi_pf";
	public static String getPf(Context context) {
		String pf = getString(context, PREFERENCE_ROI_PF, "");
		return pf;
	}
	public static void setPf(Context context, String pf) {
		putString(context, PREFERENCE_ROI_PF, pf);
	}
	// pfshopId処理
	private static final String PREFERENCE_ROI_PF_SHOP_ID = "roi_pf_shop_id";
	public static String getPfShopId(Context context) {
		String pfShopId = getString(context, PREFERENCE_ROI_PF_SHOP_ID, "");
		return pfShopId;
	}
	public static void setPfShopId(Context context, String pfShopId) {
		putString(context, PREFERENCE_ROI_PF_SHOP_ID, pfShopId);
	}
	// pfActionId処理
	private static final String PREFERENCE_ROI_PF_ACTION = "roi_pf_action";
	public static String getPfAction(Context context) {
		String pfActionId = getString(context, PREFERENCE_ROI_PF_ACTION, "");
		return pfActionId;
	}
	public static void setPfAction(Context context, String pfActionId) {
		putString(context, PREFERENCE_ROI_PF_ACTION, pfActionId);
	}
	// 削除処理
	public static void deletePfAll(Context context){
		// Each delete is a separate asynchronous edit, one for each of the three Pf keys.
		delete(context, PREFERENCE_ROI_PF);
		delete(context, PREFERENCE_ROI_PF_SHOP_ID);
		delete(context, PREFERENCE_ROI_PF_ACTION);
	}

	/**
	 * Mail
	 */
	// mailカスタム
	private static final String PREFERENCE_ROI_MAIL_CUSTOM_DIMENSION = "roi_mail_custom_dimension";
	public static String getMailCustomDimension(Context context) {
		String mailCustomDimensionId = getString(context, PREFERENCE_ROI_MAIL_CUSTOM_DIMENSION, "");
		return mailCustomDimensionId;
	}
	public static void setMailCustomDimension(Context context, String mailCustomDimensionId) {
		putString(context, PREFERENCE_ROI_MAIL_CUSTOM_DIMENSION, mailCustomDimensionId);
	}


	/**
	 * 	 ROI処理判定
	 * 	 アプリ用変数
	 */
	private static final String PREFERENCE_ROI_SHOP_DETAIL = "roi_shop_detail";
	/**
	 * Returns seven fields in the order detail product, shop and staff ids, then cart product,
	 * shop and staff ids, then cnv. When nothing is stored it returns seven empty strings.
	 */
	public static LinkedList<String> getROILastShopDetail(Context context) {
		String searchDetails = getString(context, PREFERENCE_ROI_SHOP_DETAIL, "");
		LinkedList<String> details = new LinkedList<String>();
		// null、空の場合は空の7項目を返す
		if(searchDetails == null || searchDetails.length() == 0) {
			for(int i=0;i<7;i++){
				details.add("");
			}
			return details;
		}else{
			// A limit of -1 keeps empty trailing fields, so a value saved with blank cart fields
			// still splits into seven items.
			for (String detail : searchDetails.split(",", -1)) {
				details.add(detail);
			}
		}
		return details;
	}
	public static void setROILastShopDetail(Context context,
			String detailProductId,String detailShopId, String detailStaffId,
			String cartProductId,String cartShopId, String cartStaffId,String cnv) {
		StringBuffer buffer = new StringBuffer();
		buffer.append(detailProductId)
		.append(",")
		.append(detailShopId)
		.append(",")
		.append(detailStaffId)
		.append(",")
		.append(cartProductId)
		.append(",")
		.append(cartShopId)
		.append(",")
		.append(cartStaffId)
		.append(",")
		.append(cnv);
		// Stored as one comma-joined string in the order getROILastShopDetail splits it. Null
		// arguments become the text "null".
		putString(context, PREFERENCE_ROI_SHOP_DETAIL, buffer.toString());
	}
	public static boolean checkROILastShopDetail(Context context) {
		// Reports only whether any shop detail string is stored; the number of fields is not
		// checked.
		String searchDetails = getString(context, PREFERENCE_ROI_SHOP_DETAIL, "");
		if(searchDetails.equals("")){
			return false;
		}else{
			return true;
		}
	}





	/**
	 * アプリチュートリアル（スクロール・ポップアップ）
	 */
	private static final String PREFERENCE_APP_TUTORIAL = "key_app_tutorial";
	public static String getAppTutorial(Context context) {
		// Defaults to "0" when never set.
		String showTutorial = getString(context, PREFERENCE_APP_TUTORIAL, "0");
		return showTutorial;
	}
	/**
	 * Stores the tutorial state and derives the user attribute from it: "1" gives newuser-repeat,
	 * "2" gives repeater-pointsprovided, and any other value gives newuser-firstboot. The tutorial
	 * argument must be non-null because equals is called on it.
	 */
	public static void setAppTutorial(Context context, String tutorial) {
		putString(context, PREFERENCE_APP_TUTORIAL, tutorial);

		if(tutorial.equals("1")){
			setUserAttr(context,"newuser-repeat");
		}else if(tutorial.equals("2")){
			setUserAttr(context,"repeater-pointsprovided");
		} else {
			setUserAttr(context,"newuser-firstboot");
		}
	}

	/**
	 * アプリユーザー属性
	 */
	private static final String PREFERENCE_USER_ATTR = "key_user_attr";
	public static String getUserAttr(Context context) {
		// Defaults to the same newuser-firstboot value that setAppTutorial writes for states other
		// than "1" and "2".
		String userAttr= getString(context, PREFERENCE_USER_ATTR, "newuser-firstboot");
		return userAttr;
	}
	public static void setUserAttr(Context context, String userAttr) {
		putString(context, PREFERENCE_USER_ATTR, userAttr);
	}


}
