/*
 * Wraps the app's default SharedPreferences behind a lazily created shared instance with typed
 * getters and setters. Strings can optionally go through EncryptionUtil with the key from
 * EncryptionUtil.getEncryptKey, so a value must be read with the same encryption flag it was
 * written with.
 */
package com.calralix.nifmoconnect.auth;

import android.content.Context;
import android.preference.PreferenceManager;

import com.calralix.nifmoconnect.auth.utils.EncryptionUtil;

public class PreferenceData {
    private static PreferenceData sSharedInstance;

    public static final String PREF_ENCRIPTION_KEY = "pref_encryption_key";

    /**
     * Synchronized so two threads cannot both see null and build separate instances.
     */
    public static synchronized PreferenceData getSharedInstance(Context context) {
        if (sSharedInstance == null) {
            sSharedInstance = new PreferenceData(context);
        }
        return sSharedInstance;
    }

    private Context mContext;

    public PreferenceData(Context context) {
        // Keeping the application context instead of the caller's Activity stops the shared
        // instance from holding on to a destroyed Activity.
        mContext = context.getApplicationContext();
    }

    public boolean getBoolean(String key) {
        // Missing keys read as false here, as 0 from getInt and as null from getString.
        return PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean(key, false);
    }

    public int getInt(String key) {
        return PreferenceManager.getDefaultSharedPreferences(mContext).getInt(key, 0);
    }

    public String getString(String key) {
        return getString(key, false);
    }

    public String getString(String key, boolean isEncrypted) {
        // A missing key gives null, and that null is what gets handed to decrypt.
        String value = PreferenceManager.getDefaultSharedPreferences(mContext).getString(key, null);

        if (isEncrypted) {
            value = EncryptionUtil.decrypt(value, EncryptionUtil.getEncryptKey(mContext));
        }

        return value;
    }

    public void setBoolean(String key, boolean value) {
        // apply makes the new value visible to later reads at once and writes it to disk in the
        // background.
        PreferenceManager.getDefaultSharedPreferences(mContext)
                .edit()
                .putBoolean(key, value)
                .apply();
    }

    public void setInt(String key, int value) {
        PreferenceManager.getDefaultSharedPreferences(mContext)
                .edit()
                .putInt(key, value)
                .apply();
    }

    public void setString(String key, String value) {
        setString(key, value, false);
    }

    public void setString(String key, String value, boolean isEncrypt) {
        // Null is stored without encryption; putString with null removes the key.
        if (isEncrypt && value != null) {
            value = EncryptionUtil.encrypt(value, EncryptionUtil.getEncryptKey(mContext));
        }

        PreferenceManager.getDefaultSharedPreferences(mContext)
                .edit()
                .putString(key, value)
                .apply();
    }
}
