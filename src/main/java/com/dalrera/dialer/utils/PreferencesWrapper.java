/*
 * Reads the dial pad's starting mode from the default preferences.
 */
package com.dalrera.dialer.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/** The dial pad's settings. */
public class PreferencesWrapper {
	public static final String START_WITH_TEXT_DIALER = "start_with_text_dialer";

	private final SharedPreferences prefs;

	public PreferencesWrapper(Context context) {
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
	}

	/** Whether the dial pad starts in digit mode rather than text mode. */
	public boolean startIsDigit() {
		// An unset value counts as false, so a fresh install starts in digit mode.
		return !prefs.getBoolean(START_WITH_TEXT_DIALER, false);
	}
}
