/*
 * Wraps a backend "SASManager" record that holds a single flag string. isValidateRecord accepts
 * the flag only when it is non-empty and consists of one to three dot-separated digit groups.
 * convertList turns query results into wrappers.
 */
package com.calralix.nifmoconnect.ncmb;

import com.nifcloud.mbaas.core.NCMBObject;

import java.util.ArrayList;
import java.util.List;

public class NCMBSASManager {
    private static final String CLASS_NAME = "SASManager";

    public static final String COLUMN_SAS_FLG = "SASFlg";

    private NCMBObject mObject;

    public NCMBSASManager() {
        mObject = new NCMBObject(CLASS_NAME);
    }

    /**
     * Rejects a null object or one of another class with IllegalStateException.
     */
    public NCMBSASManager(NCMBObject object) {
        if (object == null || !object.getClassName().equals(CLASS_NAME)) {
            throw new IllegalStateException();
        }
        mObject = object;
    }

    public static NCMBMyQuery<NCMBObject> getQuery() {
        return new NCMBMyQuery<>(CLASS_NAME);
    }

    public String getSASFlg() {
        return mObject.getString(COLUMN_SAS_FLG);
    }

    public boolean isValidateRecord() {
        if (!mObject.containsKey(COLUMN_SAS_FLG)) {
            return false;
        }

        if (getSASFlg() == null || getSASFlg().isEmpty()) {
            return false;
        }
        if (!getSASFlg().matches("[0-9]+(\\.[0-9]+){0,2}")) {
            return false;
        }
        return true;
    }

    public static List<NCMBSASManager> convertList(List<NCMBObject> objects) {
        // Empty input returns null, just like null input, not an empty list.
        if (objects == null || objects.size() == 0) {
            return null;
        }

        List<NCMBSASManager> list = new ArrayList<>();
        for (NCMBObject object : objects) {
            list.add(new NCMBSASManager(object));
        }
        return list;
    }

}
