package com.nifcloud.mbaas.core;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the mobile backend SDK's NCMBBase (com.nifcloud.mbaas.core), written for this
 * project: one record of a class, its fields kept in a JSONObject. objectId is an ordinary field
 * of the record, so getString("objectId") and containsKey("objectId") see it.
 */
public class NCMBBase {
    static final String KEY_OBJECT_ID = "objectId";

    String mClassName;
    JSONObject mFields;

    NCMBBase(String className, JSONObject fields) {
        mClassName = className;
        mFields = fields;
    }

    public String getClassName() {
        return mClassName;
    }

    /**
     * Sets a field. A null value removes it.
     */
    public void put(String key, Object value) throws NCMBException {
        try {
            mFields.put(key, value);
        } catch (JSONException e) {
            throw new NCMBException("E400001", e.getMessage());
        }
    }

    /**
     * Returns the field as text, or null when it is missing or null.
     */
    public String getString(String key) {
        return mFields.isNull(key) ? null : mFields.optString(key);
    }

    /**
     * Returns the field as a number, or 0 when it is missing or not a number.
     */
    public int getInt(String key) {
        return mFields.optInt(key);
    }

    public long getLong(String key) {
        return mFields.optLong(key);
    }

    public boolean containsKey(String key) {
        return mFields.has(key);
    }

    public String getObjectId() {
        return getString(KEY_OBJECT_ID);
    }

    /**
     * A known objectId makes the next save update that record instead of creating one.
     */
    public void setObjectId(String objectId) {
        try {
            mFields.put(KEY_OBJECT_ID, objectId);
        } catch (JSONException e) {
            // A non-null key with a String value cannot fail.
        }
    }
}
