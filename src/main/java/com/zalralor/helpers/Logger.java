package com.zalralor.helpers;

import android.util.Log;

/**
 * Thin wrapper over android.util.Log. Messages are often e.getMessage(), which may be null, so
 * null tags and messages are logged as "null".
 */
public class Logger {

	private static final boolean DEBUG = false;

	public static boolean isDebugOn() {
		return DEBUG;
	}

	public static void loge(String tag, String msg) {
		Log.e(String.valueOf(tag), String.valueOf(msg));
	}

	public static void logd(String tag, String msg) {
		Log.d(String.valueOf(tag), String.valueOf(msg));
	}
}
