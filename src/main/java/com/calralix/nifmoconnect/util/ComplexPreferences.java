/*
 * Stores objects as Gson JSON strings in one SharedPreferences file and reads them back by key and
 * class. Every write goes through the single editor created in the constructor. putObject only
 * stages a value until commit writes it, and getObject sees only values already written.
 */
package com.calralix.nifmoconnect.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

/**
 * オブジェクトをJSON文字列にしてSharedPreferencesに保存する
 * putObjectの内容はcommitで書き込まれる。clearはその場で書き込む。
 */
public class ComplexPreferences {

    private final Gson mGson = new Gson();
    private final SharedPreferences mPreferences;
    private final SharedPreferences.Editor mEditor;

    public ComplexPreferences(Context context, String namePreferences, int mode) {
        mPreferences = context.getSharedPreferences(namePreferences, mode);
        mEditor = mPreferences.edit();
    }

    /**
     * オブジェクトをkeyで保存する（commitで書き込まれる）
     *
     * @param key    キー
     * @param object 保存するオブジェクト
     */
    public void putObject(String key, Object object) {
        mEditor.putString(key, mGson.toJson(object));
    }

    /**
     * putObjectした内容を書き込む
     */
    public void commit() {
        mEditor.commit();
    }

    /**
     * 保存されている全ての値を消す
     */
    public void clear() {
        // Values staged by putObject are written here too, because the shared editor applies clear
        // before its puts.
        mEditor.clear().commit();
    }

    /**
     * keyで保存されたオブジェクトを返す
     *
     * @param key   キー
     * @param clazz オブジェクトのクラス
     * @return 保存されたオブジェクト。無ければnull
     */
    public <T> T getObject(String key, Class<T> clazz) {
        String json = mPreferences.getString(key, null);
        if (json == null) {
            return null;
        }
        // Values written under a key by other code must be valid JSON for clazz.
        return mGson.fromJson(json, clazz);
    }
}
