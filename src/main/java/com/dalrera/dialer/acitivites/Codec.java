/*
 * Builds one check box per entry of the audio_codecs array and saves each change at once under
 * codec_ plus the codec's name. checkedCodecs reads the same keys in array order, so the list
 * handed to the engine keeps that order.
 */
package com.dalrera.dialer.acitivites;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.dalrera.dialer.MyApplication;
import com.dalrera.dialer.R;

import java.util.ArrayList;
import java.util.List;

/** A check for each audio codec; the next registration gives the engine the checked ones. */
public class Codec extends Activity {
	private static final String KEY_PREFIX = "codec_";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout list = new LinearLayout(this);
		list.setOrientation(LinearLayout.VERTICAL);
		for (final String codec : getResources().getStringArray(R.array.audio_codecs)) {
			CheckBox check = new CheckBox(this);
			check.setText(codec);
			// Defaults to true: a codec never touched counts as checked, so a fresh install
			// enables all of them.
			check.setChecked(MyApplication.getPref().getBoolean(KEY_PREFIX + codec, true));
			check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton button, boolean isChecked) {
					// commit writes synchronously, so the next registration sees the change even
					// if this screen is closed straight away.
					MyApplication.getPref().edit().putBoolean(KEY_PREFIX + codec, isChecked).commit();
				}
			});
			list.addView(check);
		}
		setContentView(list);
	}

	public static List<String> checkedCodecs(Context context) {
		List<String> codecs = new ArrayList<String>();
		for (String codec : context.getResources().getStringArray(R.array.audio_codecs)) {
			if (MyApplication.getPref().getBoolean(KEY_PREFIX + codec, true)) {
				codecs.add(codec);
			}
		}
		return codecs;
	}
}
