package com.calralix.nifmoconnect.data;

import android.content.Context;

/**
 * アプリケーションのPreferences管理用データクラス
 * <p>
 * プリファレンスキー定義 キーは対応したゲッターを参照
 */
public class AppPreferences {

    /**
     * ログ用TAG
     */
    private static final String TAG = "AppPreferences";

    public static AppPreferences sInstance;

    private Context mContext;

    /**
     * synchronized so that two threads calling here first at the same time cannot create two
     * instances. The context is used only on the first call and ignored afterwards.
     */
    public static synchronized AppPreferences getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AppPreferences(context);
        }
        return sInstance;
    }

    private AppPreferences(Context context) {
        // Keeps the application context instead of the caller's, so this long-lived instance does
        // not hold on to an Activity.
        mContext = context.getApplicationContext();
    }

    /**
     * チュートリアル表示有無
     *
     * @return true: 表示済み false:未表示
     */
    public boolean isTutorialShown() {
        // A missing key reads as false, so on a fresh install nothing counts as shown yet.
        return getBoolean("is_shown_tutorial", false);
    }

    /**
     * チュートリアルの表示有無を更新
     *
     * @param isShown true: 表示済み false:未表示
     * @return true:成功 false:失敗
     */
    public boolean setTutorialShown(boolean isShown) {
        return putBoolean("is_shown_tutorial", isShown);
    }

    /**
     * お知らせダイアログの表示有無
     *
     * @return true: 表示済み false:未表示
     */
    public boolean isAppInfoDialogShown() {
        return getBoolean("is_shown_app_information_dialog", false);
    }

    /**
     * お知らせダイアログの表示有無を更新
     *
     * @param isShown true: 表示済み false:未表示
     * @return true:成功 false:失敗
     */
    public boolean setAppInfoDialogShown(boolean isShown) {
        return putBoolean("is_shown_app_information_dialog", isShown);
    }

    /**
     * バージョンアップお知らせダイアログの表示有無
     *
     * @return true: 表示済み false:未表示
     */
    public boolean isUpgradedtNotificationShown() {
        return getBoolean("is_shown_update_notification", false);
    }

    /**
     * バージョンアップお知らせダイアログの表示有無を更新
     *
     * @param isShown true: 表示済み false:未表示
     * @return true:成功 false:失敗
     */
    public boolean setUpgradedNotificationShown(boolean isShown) {
        return putBoolean("is_shown_update_notification", isShown);
    }

    /**
     * アップデート対象の端末バージョン
     *
     * @return バージョン名 ない場合はnull
     */
    public String getRemovedVersionName() {
        // The default here is null, not the "" that getString(key) gives, so callers must check
        // for null.
        return getString("removed_version_name", null);
    }

    /**
     * アップデート対象の端末バージョンを更新
     *
     * @param versionName バージョン名
     * @return true:成功 false:失敗
     */
    public boolean setRemovedVersionName(String versionName) {
        return putString("removed_version_name", versionName);
    }

    /**
     * 未ログインでの起動状況
     *
     * @return true: 未ログインで起動済み false:ログイン状態で起動
     */
    public boolean isOpenedNoLogin() {
        return getBoolean("is_opened_nologin", false);
    }

    /**
     * 通知タップ起動状態の更新
     *
     * @param isStartByNotification true: 通知から起動 false:通常起動
     * @return true:成功 false:失敗
     */
    public boolean setOpenMainByNotification(boolean isStartByNotification) {
        // Uses the same key string as isOpenedMainByNotificatication. Each getter and setter pair
        // must keep its key string identical, or writes will never be read back.
        return putBoolean("is_opened_notification", isStartByNotification);
    }

    /**
     * 通知タップ起動の状態の確認
     *
     * @return true: 通知から起動 false:通常起動
     */
    public boolean isOpenedMainByNotificatication() {
        return getBoolean("is_opened_notification", false);
    }

    /**
     * 未ログイン起動状態の更新
     *
     * @param isopend true: 未ログインで起動済み false:ログイン状態で起動
     * @return true:成功 false:失敗
     */
    public boolean setOpenedNoLogin(boolean isopend) {
        return putBoolean("is_opened_nologin", isopend);
    }

    /**
     * Preferencesから文字列取得
     *
     * @param key キー
     * @return 値 ない場合は空文字
     */
    public String getString(String key) {
        // A missing key gives "" rather than null.
        return getString(key, "");
    }

    /**
     * Preferencesから文字列 取得 存在しない場合はデフォルト値を返す
     *
     * @param key          キー
     * @param defaultValue デフォルト値
     * @return 値
     */
    public String getString(String key, String defaultValue) {
        // The SharedPreferences object is looked up by name on every read; this class keeps no
        // copy of any value.
        return AppPreferenceManager.getAppPreferences(mContext).getString(key, defaultValue);
    }

    /**
     * Preferencesに文字列を設定
     *
     * @param key   キー
     * @param value 文字列値
     * @return true:成功 false:失敗
     */
    public boolean putString(String key, String value) {
        // commit writes synchronously and blocks the calling thread until the write finishes. Its
        // boolean result is what every setter here returns.
        return AppPreferenceManager.getAppPreferences(mContext).edit().putString(key, value).commit();
    }

    /**
     * Preferencesから数値 取得
     *
     * @param key キー
     * @return 値 ない場合は0
     */
    public long getLong(String key) {
        // A missing key gives 0.
        return getLong(key, 0);
    }

    /**
     * Preferencesから数値 取得 存在しない場合はデフォルト値を返す
     *
     * @param key          キー
     * @param defaultValue デフォルト値
     * @return 値
     */
    public long getLong(String key, long defaultValue) {
        return AppPreferenceManager.getAppPreferences(mContext).getLong(key, defaultValue);
    }

    /**
     * Preferencesに数値を設定
     *
     * @param key   キー
     * @param value 数値
     * @return true:成功 false:失敗
     */
    public boolean putLong(String key, long value) {
        return AppPreferenceManager.getAppPreferences(mContext).edit().putLong(key, value).commit();
    }

    /**
     * Preferencesからbool値 取得 存在しない場合はデフォルト値を返す
     *
     * @param key          キー
     * @param defaultValue デフォルト値
     * @return 値 ない場合はデフォルト値
     */
    public boolean getBoolean(String key, boolean defaultValue) {
        return AppPreferenceManager.getAppPreferences(mContext).getBoolean(key, defaultValue);
    }

    /**
     * Preferencesにbool値をセット
     *
     * @param key   キー
     * @param value bool値
     * @return true:成功 false:失敗
     */
    public boolean putBoolean(String key, boolean value) {
        return AppPreferenceManager.getAppPreferences(mContext).edit().putBoolean(key, value).commit();
    }

}
