/*
 * On each outgoing call it reads the number and cancels the phone's own call by clearing the
 * result data. It then opens CallDialogActivity with the number as dialnumber.
 */
package com.dalrera.dialer.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dalrera.dialer.CallDialogActivity;

/**
 * Takes the phone's outgoing calls (NEW_OUTGOING_CALL): it cancels the phone's own call and
 * lets CallDialogActivity ask how to place it.
 */
public class OutgoingCallHandler extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		String number = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
		setResultData(null);
		// A receiver's context is not an activity, so the new-task flag is needed to start one.
		context.startActivity(new Intent(context, CallDialogActivity.class).putExtra("dialnumber", number)
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}
}
