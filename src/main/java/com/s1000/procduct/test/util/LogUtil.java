/*
 * Passes verbose messages to Android's log, logging a null message as "null".
 */
package com.s1000.procduct.test.util;

import android.util.Log;

public final class LogUtil {

	private LogUtil() {
	}

	public static void v(String tag, String msg) {
		Log.v(tag, String.valueOf(msg));
	}
}
