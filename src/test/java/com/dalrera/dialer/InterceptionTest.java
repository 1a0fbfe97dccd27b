/*
 * Checks that the app catches a system outgoing call, cancels it and offers a choice in
 * CallDialogActivity: call in the app, or hand the number back to the phone. While handing it
 * back, the outgoing handler is turned off and is enabled again once the dialog stops.
 */
package com.dalrera.dialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.dalrera.dialer.acitivites.InCallActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowInstrumentation;

public class InterceptionTest extends AppTest {
	/**
	 * The starting value tells "the final receiver never ran" apart from "it ran and saw null".
	 */
	String resultData = "not delivered";

	@Test
	public void outgoingCallIsCancelledAndOpensTheDialog() {
		Intent outgoing = new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, "*123#");
		// The ordered broadcast starts with "*123#" as its result data. The final receiver sees
		// what the app's receiver left. Null result data for NEW_OUTGOING_CALL cancels the system
		// call.
		app.sendOrderedBroadcast(outgoing, null, new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				resultData = getResultData();
			}
		}, null, Activity.RESULT_OK, "*123#", null);
		idle();
		assertNull(resultData);
		// After cancelling, the app starts CallDialogActivity with the number, which appears in
		// both fields.
		Intent dialog = nextStarted();
		assertEquals(CallDialogActivity.class.getName(), dialog.getComponent().getClassName());
		CallDialogActivity activity = Robolectric.buildActivity(CallDialogActivity.class, dialog).setup().get();
		assertEquals("*123#", ((TextView) activity.findViewById(R.id.etDailNumber)).getText().toString());
		assertEquals("*123#", ((TextView) activity.findViewById(R.id.etDailNumber1)).getText().toString());
	}

	@Test
	public void dialogCallsInAppOrThroughThePhone() {
		ActivityController<CallDialogActivity> controller = Robolectric.buildActivity(CallDialogActivity.class,
				new Intent(app, CallDialogActivity.class).putExtra("dialnumber", "*123#")).setup();
		CallDialogActivity dialog = controller.get();
		// linear1 places the call in the app through InCallActivity.
		dialog.findViewById(R.id.linear1).performClick();
		Intent inApp = nextStarted();
		assertEquals(InCallActivity.class.getName(), inApp.getComponent().getClassName());
		assertEquals("*123#", inApp.getStringExtra("number"));
		assertEquals("outgoing", inApp.getStringExtra("type"));

		// linear2 disables the handler before starting ACTION_CALL. "#" is encoded as %23 in the
		// tel URI.
		dialog.findViewById(R.id.linear2).performClick();
		assertFalse(handlerEnabled());
		Intent phone = nextStarted();
		assertEquals(Intent.ACTION_CALL, phone.getAction());
		assertEquals("tel:*123%23", phone.getDataString());
		// Without the runtime CALL_PHONE grant the system refuses ACTION_CALL: the dialog stays up
		Instrumentation.ActivityMonitor refusal = new Instrumentation.ActivityMonitor() {
			@Override
			public Instrumentation.ActivityResult onStartActivity(Intent intent) {
				throw new SecurityException("CALL_PHONE not granted");
			}
		};
		// The monitor makes every start throw, as a refusal would. The dialog must handle this
		// without crashing.
		ShadowInstrumentation.getInstrumentation().addMonitor(refusal);
		dialog.findViewById(R.id.linear2).performClick();
		// Removed at once so later starts are not refused.
		ShadowInstrumentation.getInstrumentation().removeMonitor(refusal);
		// The handler is enabled again by the time the dialog has been paused and stopped.
		controller.pause().stop();
		assertTrue(handlerEnabled());
		assertTrue(dialog.isFinishing());
	}
}
