/*
 * Builds its form in code: one text field per setting of the chosen group, the no_net check for
 * ADVANCED, and a Save button last. Each field carries its preference key as its tag, which is how
 * save writes the values back without keeping separate references.
 */
package com.dalrera.dialer.wizards;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.dalrera.dialer.MyApplication;

/**
 * Edits the account's settings: extra "wizard" BASIC the user name, password and SIP server,
 * ADVANCED the billing server URL (server_api) and no_net. Save stores them and closes.
 */
public class BasePrefsWizard extends Activity {
	private static final String[][] BASIC = { { "username", "User name" }, { "password", "Password" },
			{ "server", "SIP server" } };
	private static final String[][] ADVANCED = { { "server_api", "Billing server URL" } };

	private LinearLayout form;
	private CheckBox noNet;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Any other value, or no extra at all, shows the BASIC group.
		boolean advanced = "ADVANCED".equals(getIntent().getStringExtra("wizard"));
		SharedPreferences pref = MyApplication.getPref();
		form = new LinearLayout(this);
		form.setOrientation(LinearLayout.VERTICAL);
		for (String[] setting : advanced ? ADVANCED : BASIC) {
			EditText field = new EditText(this);
			field.setTag(setting[0]);
			field.setHint(setting[1]);
			field.setText(pref.getString(setting[0], ""));
			if (setting[0].equals("password")) {
				field.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			}
			form.addView(field);
		}
		if (advanced) {
			noNet = new CheckBox(this);
			noNet.setText("Callback only (no internet calls)");
			// noNet is created only here, so saving the BASIC form leaves no_net as it was.
			noNet.setChecked(pref.getBoolean("no_net", false));
			form.addView(noNet);
		}
		Button save = new Button(this);
		save.setText("Save");
		save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
				finish();
			}
		});
		form.addView(save);
		setContentView(form);
	}

	private void save() {
		SharedPreferences.Editor editor = MyApplication.getPref().edit();
		// Walks the form's children in order. The check box and the button are skipped because
		// only EditText children are written.
		for (int i = 0; i < form.getChildCount(); i++) {
			View child = form.getChildAt(i);
			if (child instanceof EditText) {
				// Values are trimmed, so " sip.example " is saved as sip.example. An emptied field
				// saves an empty string; the key is not removed.
				editor.putString((String) child.getTag(), ((EditText) child).getText().toString().trim());
			}
		}
		if (noNet != null) {
			editor.putBoolean("no_net", noNet.isChecked());
		}
		editor.commit();
	}
}
