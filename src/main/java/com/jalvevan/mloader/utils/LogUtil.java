/*
 * Logging wrappers that write under the tag "DloLog" only while the DEBUG constant is true. With
 * the constant false, every call does nothing.
 */
package com.jalvevan.mloader.utils;

import android.util.Log;

public class LogUtil {
	final private static boolean DEBUG = false;
	public static final String TAG_LOG = "DloLog";

	public static void logVerbose(String msg) {
		if (DEBUG) {
			Log.v(TAG_LOG, msg);
		}
	}
	
	public static void logError(String msg) {
		if (DEBUG) {
			Log.e(TAG_LOG, msg);
		}

	}

	public static void logWarning(String msg) {
		if (DEBUG) {
			Log.w(TAG_LOG, msg);
		}
	}
	
	public static void logInfo(String msg) {
		if (DEBUG) {
			Log.i(TAG_LOG, msg);
		}
	}
	
	public static void logDebug(String msg) {
		if (DEBUG) {
			Log.d(TAG_LOG, msg);
		}
	}
}
