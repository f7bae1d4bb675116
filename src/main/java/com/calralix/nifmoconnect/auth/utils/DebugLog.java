/*
 * Logging facade in which every method has an empty body. Each call is therefore discarded
 * regardless of the DEBUG and isDebugMode values.
 */
package com.calralix.nifmoconnect.auth.utils;

public class DebugLog {
	private static final String TAG	= "DebugLog";
	public static final boolean DEBUG	= false;
	public static boolean isDebugMode   = false;

	public static void v( String tag, String msg ){
	}
	public static void d( String tag, String msg ){
	}
	public static void i( String tag, String msg ){
	}
	public static void w( String tag, String msg ){
	}
	public static void e( String tag, String msg ){
	}

	/**
	 * The format variants do nothing either: the arguments are never formatted, so a malformed
	 * format string cannot throw here.
	 */
	public static void v( String tag, String fmt, Object ... args ){
	}
	public static void d( String tag, String fmt, Object ... args ){
	}
	public static void i( String tag, String fmt, Object ... args ){
	}
	public static void w( String tag, String fmt, Object ... args ){
	}
	public static void e( String tag, String fmt, Object ... args ){
	}
	public static void wtf( String tag, String fmt, Object ... args ){
	}
}
