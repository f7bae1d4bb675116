/*
 * Wraps backend "PlanInfomation" records and reads the plan name, code, capacities and flag
 * through typed getters. isValidRecord requires all five columns to exist, and convertList turns
 * query results into wrappers. The constructor taking an object accepts only that class.
 */
package com.calralix.nifmoconnect.ncmb;

import com.nifcloud.mbaas.core.NCMBObject;

import java.util.ArrayList;
import java.util.List;

public class NCMBPlanInformation {
    private static final String CLASS_NAME = "PlanInfomation";

    public static final String COLUMN_PLAN_NAME = "planName";
    public static final String COLUMN_PLAN_CODE = "planCode";
    public static final String COLUMN_PLAN_CAPACITY = "planCapacity";
    public static final String COLUMN_VOLUME_CONTROL_CAPACITY = "volumeControlCapacity";
    public static final String COLUMN_OKAWARI_FALG = "okawariFlg";

    private NCMBObject mObject;

    public NCMBPlanInformation() {
        mObject = new NCMBObject(CLASS_NAME);
    }

    /**
     * Rejects a null object or one of another class with IllegalStateException.
     */
    public NCMBPlanInformation(NCMBObject object) {
        if (object == null || !object.getClassName().equals(CLASS_NAME)) {
            throw new IllegalStateException();
        }
        mObject = object;
    }

    public static NCMBMyQuery<NCMBObject> getQuery() {
        return new NCMBMyQuery<>(CLASS_NAME);
    }

    public String getPlanName() {
        return mObject.getString(COLUMN_PLAN_NAME);
    }

    /**
     * Numeric columns are read with NCMBObject's typed getters: int for the code and flag, long
     * for both capacities.
     */
    public int getPlanCode() {
        return mObject.getInt(COLUMN_PLAN_CODE);
    }

    public long getPlanCapacity() {
        return mObject.getLong(COLUMN_PLAN_CAPACITY);
    }

    public long getVolumeControlCapacity() {
        return mObject.getLong(COLUMN_VOLUME_CONTROL_CAPACITY);
    }

    public int getOkawariFlag() {
        return mObject.getInt(COLUMN_OKAWARI_FALG);
    }

    /**
     * Checks only that each key exists, not its type or value, so a record can pass even when a
     * numeric getter would read a value that is not a number.
     */
    public boolean isValidRecord() {
        return mObject.containsKey(COLUMN_PLAN_NAME)
                && mObject.containsKey(COLUMN_PLAN_CODE)
                && mObject.containsKey(COLUMN_PLAN_CAPACITY)
                && mObject.containsKey(COLUMN_VOLUME_CONTROL_CAPACITY)
                && mObject.containsKey(COLUMN_OKAWARI_FALG);
    }

    public static List<NCMBPlanInformation> convertList(List<NCMBObject> objects) {
        // Null input gives null, while an empty list gives an empty list. A non-"PlanInfomation"
        // element makes the constructor throw.
        if (objects == null) {
            return null;
        }

        List<NCMBPlanInformation> list = new ArrayList<>(objects.size());
        for (NCMBObject obj : objects) {
            list.add(new NCMBPlanInformation(obj));
        }

        return list;
    }

}
