/*
 * Writes error-level entries to the Android log under the caller's tag.
 */
package com.pelnenix.util;

import android.util.Log;

/**
 * Logs to android.util.Log.
 */
public class CCLogger {

	/**
	 * Logs at error level. A null message is logged as "null", since Log throws on null.
	 */
	public static void error(String tag, String message) {
		Log.e(tag, String.valueOf(message));
	}
}
