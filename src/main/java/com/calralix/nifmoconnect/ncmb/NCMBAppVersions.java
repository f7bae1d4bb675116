/*
 * Wraps a backend NCMBObject of class "AppVersion" and exposes its latest-version string.
 * isValidateRecord checks that the string is present and in version format, and convertList turns
 * query results into wrappers.
 */
package com.calralix.nifmoconnect.ncmb;

import com.nifcloud.mbaas.core.NCMBObject;

import java.util.ArrayList;
import java.util.List;

public class NCMBAppVersions {
    private static final String CLASS_NAME = "AppVersion";

    public static final String COLUMN_LATEST_VERION = "latestVersion";

    private NCMBObject mObject;

    public NCMBAppVersions() {
        mObject = new NCMBObject(CLASS_NAME);
    }

    public NCMBAppVersions(NCMBObject object) {
        // Any null object, or an object of another class, is rejected with IllegalStateException,
        // so mObject always has class "AppVersion".
        if (object == null || !object.getClassName().equals(CLASS_NAME)) {
            throw new IllegalStateException();
        }
        mObject = object;
    }

    public static NCMBMyQuery<NCMBObject> getQuery() {
        return new NCMBMyQuery<>(CLASS_NAME);
    }

    public String getAppVerion() {
        return mObject.getString(COLUMN_LATEST_VERION);
    }

    public boolean isValidateRecord() {
        if (!mObject.containsKey(COLUMN_LATEST_VERION)) {
            return false;
        }

        if (getAppVerion() == null || getAppVerion().isEmpty()) {
            return false;
        }
        if (!getAppVerion().matches("[0-9]+(\\.[0-9]+){0,2}")) {
            return false;
        }
        return true;
    }

    public static List<NCMBAppVersions> convertList(List<NCMBObject> objects) {
        // Returns null for both null and empty input, not an empty list. A non-"AppVersion"
        // element makes the constructor throw.
        if (objects == null || objects.size() == 0) {
            return null;
        }

        List<NCMBAppVersions> list = new ArrayList<>();
        for (NCMBObject object : objects) {
            list.add(new NCMBAppVersions(object));
        }
        return list;
    }

}
