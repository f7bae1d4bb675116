package com.calralix.nifmoconnect.util;

import android.util.Log;

/**
 * Logging wrappers that pass to android.util.Log only when DEBUG is true. Because DEBUG is a false
 * compile-time constant, every method returns at once and nothing is logged.
 */
public class DebugLog {
	private final static String TAG = "DebugLog";

    /**
     * Setting this to true turns on every method at once; no level can be enabled on its own.
     */
    public static final boolean DEBUG = false;


    public static void i(String tag, String msg) {
        if (!DEBUG) return;
        Log.i(tag, msg);
    }

    public static void i(String tag, String format, Object... args) {
        if (!DEBUG) return;
        // The format step runs only when DEBUG is true, so while it is false, a format string that
        // does not match its arguments cannot throw.
        Log.i(tag, String.format(format, args));
    }

    public static void d(String tag, String msg) {
        if (!DEBUG) return;
        Log.d(tag, msg);
    }

    public static void d(String tag, String format, Object... args) {
        if (!DEBUG) return;
        Log.d(tag, String.format(format, args));
    }

    public static void w(String tag, String msg) {
        if (!DEBUG) return;
        Log.w(tag, msg);
    }

    public static void w(String tag, String format, Object... args) {
        if (!DEBUG) return;
        Log.w(tag, String.format(format, args));
    }

    public static void e(String tag, String msg) {
        if (!DEBUG) return;
        Log.e(tag, msg);
    }

    public static void e(String tag, String format, Object... args) {
        if (!DEBUG) return;
        Log.e(tag, String.format(format, args));
    }

    public static void v(String tag, String msg) {
        if (!DEBUG) return;
        Log.v(tag, msg);
    }

    public static void v(String tag, String format, Object... args) {
        if (!DEBUG) return;
        Log.v(tag, String.format(format, args));
    }

    /**
     * Unlike the other levels, wtf comes only in the format-and-arguments form.
     */
    public static void wtf(String tag, String format, Object... args) {
        if (!DEBUG) return;
        Log.wtf(tag, String.format(format, args));
    }
}
