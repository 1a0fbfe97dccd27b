/*
 * Builds and shows an AlertDialog in one call, adding each button only when its show flag is set
 * and forwarding presses to the ClickPos callback. The dialog closes itself after either button,
 * so a null clickPos leaves the buttons only closing it.
 */
package com.dalrera.dialer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.View;

/** A message dialog with an optional icon, content view and positive and negative button. */
public class CustomAlertDialog {

	public static AlertDialog showAlert(final Context context, Drawable icon, View view, String title,
			String message, boolean showPositive, String positiveText, boolean showNegative,
			String negativeText, boolean cancelable, final ClickPos clickPos) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setIcon(icon).setView(view).setCancelable(cancelable);
		if (showPositive) {
			builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (clickPos != null) {
						clickPos.clickPositive(context);
					}
				}
			});
		}
		if (showNegative) {
			builder.setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (clickPos != null) {
						clickPos.clickNegative(context);
					}
				}
			});
		}
		// show creates and displays the dialog; the returned dialog lets callers dismiss it later.
		return builder.show();
	}
}
