/*
 * Keeps one shared instance that holds the application context and the screen density. It turns a
 * colour resource name plus a dp radius into a filled, rounded GradientDrawable.
 */
package com.dalrera.dialer.Remote;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

/** Makes backgrounds from the app's named colours. */
public class ScreenGraphics {
	private static ScreenGraphics instance;
	private final Context context;
	private final float density;

	private ScreenGraphics(Context context) {
		this.context = context.getApplicationContext();
		density = context.getResources().getDisplayMetrics().density;
	}

	public static ScreenGraphics getInstance(Context context, boolean renew) {
		// renew rebuilds the instance, picking up a changed density or context.
		if (instance == null || renew) {
			instance = new ScreenGraphics(context);
		}
		return instance;
	}

	/** A rectangle in the colour resource named colorName, its corners rounded by radiusDp. */
	public Drawable getSLTRDrawable(int radiusDp, String colorName) {
		int id = context.getResources().getIdentifier(colorName, "color", context.getPackageName());
		GradientDrawable drawable = new GradientDrawable();
		drawable.setColor(context.getResources().getColor(id));
		// Converts dp to pixels: a radius of 4 at density 2.0 gives 8 pixels.
		drawable.setCornerRadius(radiusDp * density);
		return drawable;
	}
}
