/*
 * Asks PackageManager for this app's version name and for whether a given package is installed. A
 * NameNotFoundException becomes a fallback value instead of reaching the caller.
 */
package com.calralix.nifmoconnect.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * パッケージ情報の取得
 */
public class PackageUtil {
    private static final String TAG = "PackageUtil";

    /**
     * このアプリのバージョン名（マニフェストのversionName）を返す
     *
     * @param context コンテキスト
     * @return バージョン名。取得できなければ空文字
     */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            DebugLog.e(TAG, "バージョン名が取得できませんでした");
            // The failure is logged, and the caller gets an empty string rather than null or an
            // exception.
            return "";
        }
    }

    /**
     * 指定したパッケージのアプリがインストールされているかを返す
     *
     * @param context     コンテキスト
     * @param packageName パッケージ名
     * @return インストール済みならtrue
     */
    public static boolean isInstalledApplication(Context context, String packageName) {
        try {
            context.getPackageManager().getApplicationInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package is the only failure caught here, and it is read as not installed.
            return false;
        }
    }
}
