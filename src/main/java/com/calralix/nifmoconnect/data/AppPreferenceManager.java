/*
 * Opens the app's private SharedPreferences file under one fixed name, so every caller that goes
 * through getAppPreferences reads and writes the same store.
 */
package com.calralix.nifmoconnect.data;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPreferenceManager {

    public static SharedPreferences getAppPreferences(Context context) {
        return context.getSharedPreferences(getDefaultSharedPreferencesName(), Context.MODE_PRIVATE);
    }

    /**
     * SharedPreferencesのデフォルト名取得
     *
     * @return デフォルト名
     */
    private static String getDefaultSharedPreferencesName() {
        return "com.calralix.nifmoconnect.mynifmo_preferences";
    }

}
