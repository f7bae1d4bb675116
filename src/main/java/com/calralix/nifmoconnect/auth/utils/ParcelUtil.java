/*
 * Writes Calendar and boolean values to a Parcel and reads them back: a one-byte flag first, then
 * the time in milliseconds for a non-null Calendar. Reads must follow the same order as the
 * writes.
 */
package com.calralix.nifmoconnect.auth.utils;

import android.os.Parcel;

import java.util.Calendar;

/**
 * Parcelに標準で無い型を読み書きする
 */
public class ParcelUtil {

    /**
     * Calendarを書き込む。先頭のbyteでnullかどうかを表す。
     */
    public static void writeCalendar(Parcel parcel, Calendar calendar) {
        if (calendar == null) {
            parcel.writeByte((byte) 0);
        } else {
            parcel.writeByte((byte) 1);
            parcel.writeLong(calendar.getTimeInMillis());
        }
    }

    /**
     * writeCalendarで書き込んだCalendarを読む。nullを書いた場合はnull。
     */
    public static Calendar readCalendar(Parcel parcel) {
        if (parcel.readByte() == 0) {
            return null;
        }
        Calendar calendar = Calendar.getInstance();
        // Only the instant is restored, and the new Calendar takes the default time zone and
        // locale.
        calendar.setTimeInMillis(parcel.readLong());
        return calendar;
    }

    public static void writeBoolean(Parcel parcel, boolean value) {
        parcel.writeByte((byte) (value ? 1 : 0));
    }

    public static boolean readBoolean(Parcel parcel) {
        return parcel.readByte() != 0;
    }
}
