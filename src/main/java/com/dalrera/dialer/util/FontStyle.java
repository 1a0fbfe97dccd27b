/*
 * Loads the bold font from assets each time it is asked; nothing is cached, so every call creates
 * a new Typeface.
 */
package com.dalrera.dialer.util;

import android.content.Context;
import android.graphics.Typeface;

/** The app's fonts, from assets/. */
public class FontStyle {
	private final Context context;

	public FontStyle(Context context) {
		this.context = context;
	}

	public Typeface getCaviarDreamsBoldFont() {
		return Typeface.createFromAsset(context.getAssets(), "CaviarDreams_Bold.ttf");
	}
}
