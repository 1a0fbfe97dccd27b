/*
 * isCompatible compares the running API level with the given one: 21 against 11 gives true.
 * isTabletScreen counts large and extra-large screens as tablets.
 */
package com.dalrera.dialer.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;

/** What the device's Android version and screen allow. */
public class Compatibility {
	public static boolean isCompatible(int apiLevel) {
		return Build.VERSION.SDK_INT >= apiLevel;
	}

	public static boolean isTabletScreen(Context context) {
		int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}
}
