/*
 * Builds a titleless dialog from the alpha_dialog layout, puts the caller's view in its middle
 * frame, and wires both buttons so that every press ends with dismiss. The setters restyle the
 * head and the positive button after construction. The positive listener may be set or replaced at
 * any time before the click, because it is read only when the button is pressed.
 */
package com.dalrera.dialer;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A dialog in three parts: head (icon and title), mid (the given content view) and foot
 * (the negative and positive buttons). Both buttons close it; the positive one first tells
 * its listener.
 */
public class AlphaDialog extends Dialog {

	/**
	 * Called with the clicked button just before the dialog dismisses itself.
	 */
	public interface AlphaListner {
		void positive(View v);
	}

	public final LinearLayout head, foot;
	public final FrameLayout mid;
	public final TextView headTextView;
	private final ImageView icon;
	private final Button positive, negative;
	/**
	 * Null until setAlphaPositiveListner is called; while it is null the positive button only
	 * dismisses.
	 */
	private AlphaListner positiveListner;

	public AlphaDialog(Context context, View content) {
		super(context);
		// Must run before setContentView, which is why it comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.alpha_dialog);
		head = (LinearLayout) findViewById(R.id.head);
		mid = (FrameLayout) findViewById(R.id.mid);
		foot = (LinearLayout) findViewById(R.id.foot);
		headTextView = (TextView) findViewById(R.id.head_text);
		icon = (ImageView) findViewById(R.id.head_icon);
		positive = (Button) findViewById(R.id.positive);
		negative = (Button) findViewById(R.id.negative);
		mid.addView(content);
		positive.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (positiveListner != null) {
					positiveListner.positive(v);
				}
				dismiss();
			}
		});
		negative.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	public void setIcon(int resId) {
		icon.setImageResource(resId);
	}

	public void setPositiveBtnBG(int colorResId) {
		positive.setBackgroundResource(colorResId);
	}

	public void setPositiveBtnText(String text) {
		positive.setText(text);
	}

	public void setNegativeBtnText(String text) {
		negative.setText(text);
	}

	public void setAlphaPositiveListner(AlphaListner listner) {
		positiveListner = listner;
	}
}
