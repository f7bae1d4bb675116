package com.calralix.nifmoconnect.auth.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * カレンダーオブジェクト関連のユーティリティ
 */
public class CalendarUtil {

    public static final String CMS_DATEFORMAT = "yyyyMMddHHmmss";


    /**
     * Calendar型の日時情報を 「yyyyMMddHHmmss」でフォーマットした文字列に変換した結果を返す
     *
     * @param calendar Calendar型の日時情報
     * @return Calendar型の日時情報を 「yyyyMMddHHmmss」でフォーマットした文字列に変換した結果
     */
    public static String getDateString(Calendar calendar) {
        return getDateString(calendar.getTime());
    }


    /**
     * Date型の日時情報を 「yyyyMMddHHmmss」でフォーマットした文字列に変換した結果を返す
     *
     * @param date Date型の日時情報
     * @return Date型の日時情報を 「yyyyMMddHHmmss」でフォーマットした文字列に変換した結果
     */
    public static String getDateString(Date date) {
        return getDateString(date, CMS_DATEFORMAT);
    }


    /**
     * Date型の日時情報を指定のフォーマットで文字列に変換した結果を返す
     *
     * @param date          Date型の日時情報
     * @param dateformat 　文字列の型
     * @return Date型の日時情報を指定のフォーマットで文字列に変換した結果
     */
    public static String getDateString(Date date, String dateformat) {
        SimpleDateFormat sdf = new SimpleDateFormat(dateformat, Locale.JAPAN);
        return sdf.format(date);
    }


    /**
     * ミリ秒を日付、文字列に変換
     * @param time ミリ秒
     */
    public static String getDateString(long time)
    {
        Calendar calTime = Calendar.getInstance();

        // 変換（ミリ秒→日付、時間）
        calTime.setTimeInMillis( time );

        Date tmpDt = calTime.getTime();

        // 「yyyyMMddHHmmss」でフォーマットした文字列に変換した結果を返す
        return getDateString( tmpDt );
    }


    /**
     * str を Calendar型 に変換
     * @param str 変換したい文字列
     */
    public static Calendar parseDateString(String str) throws ParseException{
        return parseDateString(str, CMS_DATEFORMAT);
    }


    /**
     * 文字列の日付をcalendar型にして返します。
     *
     * @param dateStr 日付文字列
     * @param pattern 日付フォーマット
     * @return Calendar型の日時情報
     */
    public static Calendar parseDateString(String dateStr, String pattern) throws ParseException {
        SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.JAPAN);

        // 形式チェック
        sdf.parse(dateStr);

        Calendar calendar = Calendar.getInstance(Locale.JAPAN);
        calendar.setTime(sdf.parse(dateStr));

        return calendar;
    }


    /**
     * 文字列として整形
     *
     * @param dateTime 変更したいCalendarデータ
     * @param pattern  パターン
     * @return     文字列として整形の結果を返す
     */
    public static String parseCalendarString(Calendar dateTime, String pattern) {
        return getDateString(dateTime.getTime(), pattern);
    }


    /**
     * 文字列として１ヶ月整形
     *
     * @param dateTime 変更したいCalendarデータ
     * @param pattern  パターン
     * @param num      範囲
     * @return     文字列として１ヶ月整形の結果を返す
     */
    public static String parseMothnCalendarString(Calendar dateTime, String pattern, int num) {
        String time;
        // 月の加減算は日を丸めるため（3/31 → 2/28）、元の日時は保存して戻す
        long timeInMillis = dateTime.getTimeInMillis();
        if (num == 1) {
            dateTime.add(Calendar.MONTH, -1);
            time = getDateString(dateTime.getTime(),pattern);
            dateTime.setTimeInMillis(timeInMillis);
            return time;
        } else if (num == 2) {
            dateTime.add(Calendar.MONTH, -2);
            time = getDateString(dateTime.getTime(), pattern);
            dateTime.setTimeInMillis(timeInMillis);
            return time;
        } else {
            time = getDateString(dateTime.getTime(), pattern);
            return time;
        }

    }


    /**
     * 文字列として1日整形
     *
     * @param dateTime 変更したいCalendarデータ
     * @param pattern  パターン
     * @param num      範囲
     * @return     文字列として1日整形の結果を返す
     */
    public static String parseDayCalendarString(Calendar dateTime, String pattern, int num) {
        String time;
        if (num == 1) {
            dateTime.add(Calendar.DATE, -1);
            time = getDateString(dateTime.getTime(),pattern);
            dateTime.add(Calendar.DATE, 1);
            return time;
        } else if (num == 2) {
            dateTime.add(Calendar.DATE, -2);
            time = getDateString(dateTime.getTime(), pattern);
            dateTime.add(Calendar.DATE, 2);
            return time;
        } else {
            time = getDateString(dateTime.getTime(), pattern);
            return time;
        }

    }
}
