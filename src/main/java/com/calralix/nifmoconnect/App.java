/*
 * Creates the app-wide ComplexPreferences once in onCreate, backed by the private
 * "complex_preferences" SharedPreferences file, and hands it out through getComplexPreference.
 */
package com.calralix.nifmoconnect;

import android.app.Application;
import android.content.Context;

import com.calralix.nifmoconnect.util.ComplexPreferences;

/**
 * アプリケーションクラス
 * 画面をまたいで使うキャッシュ用のComplexPreferencesを一つだけ持つ。
 */
public class App extends Application {

    private static final String COMPLEX_PREFERENCES_NAME = "complex_preferences";

    private ComplexPreferences mComplexPreferences;

    @Override
    public void onCreate() {
        super.onCreate();
        // Until onCreate has run, getComplexPreference returns null.
        mComplexPreferences = new ComplexPreferences(this, COMPLEX_PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * アプリで共有するComplexPreferencesを返す
     */
    public ComplexPreferences getComplexPreference() {
        return mComplexPreferences;
    }
}
