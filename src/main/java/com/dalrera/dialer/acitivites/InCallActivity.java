/*
 * Reads the number and type extras and shows the number. For outgoing calls it claims an idle line
 * through MyApplication and asks PortSipSdk to call. The claimed Session is kept so that hang up
 * can end that session and free the line; any other type only shows the number.
 */
package com.dalrera.dialer.acitivites;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dalrera.dialer.MyApplication;
import com.dalrera.dialer.NumpadFragment;
import com.dalrera.dialer.R;
import com.dalrera.dialer.Session;

/**
 * Shows one call: for extra "type" outgoing it places a call to extra "number" on a free
 * line, which becomes the current one; hang up ends it and frees the line.
 */
public class InCallActivity extends Activity {
	private MyApplication app;
	private Session line;
	private TextView state;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.incall);
		app = (MyApplication) getApplication();
		String number = getIntent().getStringExtra("number");
		((TextView) findViewById(R.id.incall_number)).setText(number);
		state = (TextView) findViewById(R.id.incall_state);
		if ("outgoing".equals(getIntent().getStringExtra("type"))) {
			call(number);
		}
		findViewById(R.id.hangup).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hangUp();
			}
		});
	}

	private void call(String number) {
		int index = app.findIdleLine();
		// With every line busy the engine is not called, and -1 takes the failure path. A negative
		// result from the engine itself is treated the same way.
		long id = index < 0 ? -1 : app.getPortSIPSDK().call(number,
				isChecked(NumpadFragment.cbSendSdp, true), isChecked(NumpadFragment.cbsendVideo, false));
		if (id < 0) {
			state.setText("Call failed");
			return;
		}
		line = app.findSessionByIndex(index);
		// start marks the line busy only after a valid id, so a failed call leaves the line idle.
		line.start(id);
		NumpadFragment._CurrentlyLine = index;
		state.setText("Calling");
	}

	/** The dial pad's check box, or the default when the dial pad was never shown. */
	private static boolean isChecked(CheckBox box, boolean byDefault) {
		return box == null ? byDefault : box.isChecked();
	}

	private void hangUp() {
		if (line != null) {
			app.getPortSIPSDK().hangUp(line.getSessionId());
			line.reset();
		}
		finish();
	}
}
