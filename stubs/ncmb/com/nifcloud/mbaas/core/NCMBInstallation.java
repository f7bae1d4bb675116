package com.nifcloud.mbaas.core;

import android.content.SharedPreferences;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the mobile backend SDK's NCMBInstallation (com.nifcloud.mbaas.core), written for
 * this project: a record of class "installation" that registers the device for pushes. The
 * device's own installation is kept in the app's SharedPreferences ("NCMB") between calls.
 */
public class NCMBInstallation extends NCMBObject {
    static final String CLASS_NAME = "installation";
    static final String KEY_DEVICE_TOKEN = "deviceToken";
    private static final String PREFS_NAME = "NCMB";
    private static final String PREF_CURRENT_INSTALLATION = "currentInstallation";

    /** True for the device's own installation, which is kept again after each save. */
    private boolean mCurrent;

    NCMBInstallation(JSONObject fields) {
        super(CLASS_NAME, fields);
    }

    /**
     * Returns a new object holding the device's installation as last kept: the objectId once it
     * was saved, and the deviceToken once Firebase gave one.
     */
    public static NCMBInstallation getCurrentInstallation() {
        JSONObject fields;
        try {
            fields = new JSONObject(getPreferences().getString(PREF_CURRENT_INSTALLATION, "{}"));
        } catch (JSONException e) {
            fields = new JSONObject();
        }
        NCMBInstallation installation = new NCMBInstallation(fields);
        installation.mCurrent = true;
        return installation;
    }

    private static SharedPreferences getPreferences() {
        return NCMB.sContext.getSharedPreferences(PREFS_NAME, 0);
    }

    public String getDeviceToken() {
        return getString(KEY_DEVICE_TOKEN);
    }

    /**
     * Fails with E409001 when another installation record already holds this deviceToken.
     */
    @Override
    public void save() throws NCMBException {
        synchronized (NCMBStore.class) {
            String token = getDeviceToken();
            if (!TextUtils.isEmpty(token)) {
                JSONArray records = NCMBStore.load(CLASS_NAME);
                for (int i = 0; i < records.length(); i++) {
                    JSONObject record = records.optJSONObject(i);
                    if (token.equals(record.optString(KEY_DEVICE_TOKEN))
                            && !record.optString(KEY_OBJECT_ID).equals(getObjectId())) {
                        throw new NCMBException("E409001", "deviceToken is duplication.");
                    }
                }
            }
            super.save();
        }
        if (mCurrent) {
            keepCurrent();
        }
    }

    /**
     * Stores this object's fields as the device's installation.
     */
    void keepCurrent() {
        getPreferences().edit().putString(PREF_CURRENT_INSTALLATION, mFields.toString()).apply();
    }
}
