/*
 * Wraps backend "Informations" records (notices with title, description, detail URL and dates).
 * The string getters read columns directly. The Calendar getters parse through CalendarUtil and
 * return null on any exception. isValidRecord uses those null results, together with key checks,
 * to decide whether a record can be used. convertList turns query results into wrappers.
 */
package com.calralix.nifmoconnect.ncmb;

import com.nifcloud.mbaas.core.NCMBObject;
import com.calralix.nifmoconnect.auth.utils.CalendarUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class NCMBInformations {
    private static final String CLASS_NAME = "Informations";

    public static final String COLUMN_OBJECTID = "objectId";
    public static final String COLUMN_EFFECTIVE_DATE = "effectiveDate";
    public static final String COLUMN_EXPIRY_DATE = "expiryDate";
    public static final String COLUMN_REPORT_DATE = "reportDate";
    public static final String COLUMN_TITLE = "title";
    public static final String COLUMN_DESCRIPTION = "description";
    public static final String COLUMN_DETAIL_URL = "detailURL";
    public static final String COLUMN_OPEN_FLG = "openFlg";

    private NCMBObject mObject;

    public NCMBInformations() {
        mObject = new NCMBObject(CLASS_NAME);
    }

    public NCMBInformations(NCMBObject object) {
        // Rejects a null object or one of another class with IllegalStateException.
        if (object == null || !object.getClassName().equals(CLASS_NAME)) {
            throw new IllegalStateException();
        }
        mObject = object;
    }

    public static NCMBMyQuery<NCMBObject> getQuery() {
        return new NCMBMyQuery<>(CLASS_NAME);
    }

    public String getEffectiveDate() {
        return mObject.getString(COLUMN_EFFECTIVE_DATE);
    }

    public Calendar getEffectiveDateCalendar() {
        // Any parse exception is printed and turned into null; isValidRecord depends on that null
        // to detect unparseable dates.
        try {
            return CalendarUtil.parseDateString(mObject.getString(COLUMN_EFFECTIVE_DATE));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    public String getExpireDate() {
        return mObject.getString(COLUMN_EXPIRY_DATE);
    }

    public Calendar getExpiryDateCalendar() {
        try {
            return CalendarUtil.parseDateString(mObject.getString(COLUMN_EXPIRY_DATE));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    public String getReportDate() {
        return mObject.getString(COLUMN_REPORT_DATE);
    }

    public Calendar getReportDateCalendar() {
        try {
            return CalendarUtil.parseDateString(mObject.getString(COLUMN_REPORT_DATE));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    public String getOjectID() {
        return mObject.getString(COLUMN_OBJECTID);
    }

    public String getTitle() {
        return mObject.getString(COLUMN_TITLE);
    }

    public String getDescription() {
        return mObject.getString(COLUMN_DESCRIPTION);
    }

    public String getDetailURL() {
        return mObject.getString(COLUMN_DETAIL_URL);
    }

    public boolean isValidRecord() {
        // objectId, effectiveDate, expiryDate, title and description must all exist, and both
        // dates must parse. reportDate is optional: if the key is absent or its value is "" the
        // record still passes, but a non-empty reportDate that fails to parse rejects the record.
        if (!mObject.containsKey(COLUMN_OBJECTID)
                || !mObject.containsKey(COLUMN_EFFECTIVE_DATE)
                || !mObject.containsKey(COLUMN_EXPIRY_DATE)
                || !mObject.containsKey(COLUMN_TITLE)
                || !mObject.containsKey(COLUMN_DESCRIPTION)
                || getEffectiveDateCalendar() == null
                || getExpiryDateCalendar() == null
                || (mObject.containsKey(COLUMN_REPORT_DATE) && !getReportDate().equals("") && getReportDateCalendar() == null)) {
            return false;
        }
        return true;
    }

    public static List<NCMBInformations> convertList(List<NCMBObject> objects) {
        // Null input gives null, while an empty list gives an empty list. A non-"Informations"
        // element makes the constructor throw.
        if (objects == null) {
            return null;
        }

        List<NCMBInformations> list = new ArrayList<>(objects.size());
        for (NCMBObject obj : objects) {
            list.add(new NCMBInformations(obj));
        }

        return list;
    }

}
