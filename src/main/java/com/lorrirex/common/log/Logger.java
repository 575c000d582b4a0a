/*
 * Forwards each call unchanged to android.util.Log at the same level, with the same tag, message
 * and throwable. It has no e without a throwable and does no filtering.
 */
package com.lorrirex.common.log;

import android.util.Log;

/**
 * The library's log, handed on to android.util.Log.
 */
public class Logger {
	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void d(String tag, String msg, Throwable tr) {
		Log.d(tag, msg, tr);
	}

	public static void w(String tag, String msg) {
		Log.w(tag, msg);
	}

	public static void w(String tag, String msg, Throwable tr) {
		Log.w(tag, msg, tr);
	}

	public static void e(String tag, String msg, Throwable tr) {
		Log.e(tag, msg, tr);
	}
}
