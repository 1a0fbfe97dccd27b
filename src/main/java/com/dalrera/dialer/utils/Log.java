/*
 * d forwards to android.util.Log only when BuildConfig.DEBUG is true, so release builds drop the
 * message.
 */
package com.dalrera.dialer.utils;

import com.dalrera.dialer.BuildConfig;

/** Android's log, written in debug builds only. */
public class Log {
	public static void d(String tag, String msg) {
		if (BuildConfig.DEBUG) {
			android.util.Log.d(tag, msg);
		}
	}
}
