/*
 * Exercises the dial pad: registration status, field editing, the call and hangup path through
 * PortSipSdk, DTMF, conferencing and picking a contact. The tests read the engine's recorded state
 * (registered user, sessions, hold, conference, DTMF) to confirm what the UI asked for. Calls use
 * InCallActivity built from the intent the dial pad started.
 */
package com.dalrera.dialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.ListView;

import com.dalrera.dialer.acitivites.InCallActivity;
import com.dalrera.dialer.acitivites.SipHome;
import com.portsip.PortSipSdk;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowToast;

public class DialPadTest extends AppTest {

	@Test
	public void startShowsDialPadAndMenuAndRegistersSavedAccount() {
		// With no account, the pager opens on tab 0 and the status reads Unregistered.
		start(null, null);
		assertEquals(0, SipHome.mViewPager.getCurrentItem());
		assertEquals("Unregistered", NumpadFragment.status.getText().toString());
		SipHome.mViewPager.setCurrentItem(1);
		ListView menu = (ListView) home.findViewById(R.id.account);
		// The account menu's items are maps keyed "acc_item", and the sixth is Logout.
		assertEquals(6, menu.getAdapter().getCount());
		assertEquals("Logout", ((Map<?, ?>) menu.getAdapter().getItem(5)).get("acc_item"));

		MyApplication.getPref().edit().putString("username", "demo").putString("password", "demo").commit();
		// Resuming after saving credentials registers through the engine, and the outgoing call
		// handler component ends up enabled.
		resume();
		assertEquals("demo", sdk.registeredUser);
		assertEquals("Registered", NumpadFragment.status.getText().toString());
		assertTrue(handlerEnabled());
	}

	@Test
	public void connectivityAndRegistrationChangesUpdateStatus() {
		start("demo", "demo");
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Activity.CONNECTIVITY_SERVICE);
		// A null active network plus the connectivity broadcast simulates going offline. The
		// status becomes "disconnected" and the handler component is disabled.
		shadowOf(cm).setActiveNetworkInfo(null);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle();
		assertEquals("disconnected", NumpadFragment.status.getText().toString());
		assertFalse(handlerEnabled());

		// Being back online alone does not re-register. After disconnect(false) the status is
		// Unregistered and the handler stays disabled.
		app.setOnlineState(true);
		home.disconnect(false);
		idle();
		assertEquals("Unregistered", NumpadFragment.status.getText().toString());
		assertFalse(handlerEnabled());
	}

	@Test
	public void keysInsertAtCursorAndDeleteRemovesBefore() {
		start(null, null);
		for (int key : new int[] { R.id.one, R.id.two, R.id.star, R.id.sharp, R.id.zero }) {
			click(key);
		}
		// A long press on zero appends "+", giving "12*#0+".
		home.findViewById(R.id.zero).performLongClick();
		assertEquals("12*#0+", field());
		// With the cursor after the first character, nine is inserted there, giving "192*#0+".
		// Delete then removes the character before the cursor.
		NumpadFragment.etSipNum.setSelection(1);
		click(R.id.nine);
		assertEquals("192*#0+", field());
		click(R.id.ibEditdelete);
		assertEquals("12*#0+", field());
		NumpadFragment.etSipNum.setText("123456789012345678");
		NumpadFragment.etSipNum.setSelection(18);
		// With 18 digits already in the field, these keys add nothing, so 18 is the limit.
		click(R.id.five);
		click(R.id.zero);
		assertEquals(18, field().length());
		// A long press on delete clears the whole field.
		home.findViewById(R.id.deleteButton1).performLongClick();
		assertEquals("", field());
	}

	/** Types number, presses call and starts the InCallActivity that the dial pad asks for. */
	ActivityController<InCallActivity> call(String number) {
		NumpadFragment.etSipNum.setText(number);
		click(R.id.callImageBtn);
		// Robolectric records started activities without launching them, so the test builds
		// InCallActivity from this intent itself.
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(number, intent.getStringExtra("number"));
		assertEquals("outgoing", intent.getStringExtra("type"));
		return Robolectric.buildActivity(InCallActivity.class, intent).setup();
	}

	@Test
	public void callButtonChecksThenCallsThroughTheEngineAndHangsUp() {
		start(null, null);
		// The checks run in order. An empty field gives one toast, and a missing registration
		// gives "Not ready to call". When the app is also offline, the connectivity message wins.
		click(R.id.callImageBtn);
		assertEquals("First enter the phone number", ShadowToast.getTextOfLatestToast());
		NumpadFragment.etSipNum.setText("5551234");
		click(R.id.callImageBtn);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Not ready to call"));
		app.setOnlineState(false);
		click(R.id.callImageBtn);
		assertEquals("No internet connectivity.", ShadowToast.getTextOfLatestToast());

		// A second start, now with an account, builds a fresh SipHome that registers.
		start("demo", "demo");
		InCallActivity inCall = call("5551234").get();
		long session = app.getLines()[0].getSessionId();
		assertEquals("5551234", sdk.sessions.get(session).callee);
		inCall.findViewById(R.id.hangup).performClick();
		assertTrue(sdk.sessions.isEmpty());
		assertFalse(app.getLines()[0].getSessionState());
		assertTrue(inCall.isFinishing());
	}

	@Test
	public void keyInCallSendsDtmf() {
		start("demo", "demo");
		call("5551234");
		// During a call, a key sends DTMF on the current line instead of typing.
		click(R.id.seven);
		assertEquals("7", sdk.sessions.get(app.getLines()[0].getSessionId()).dtmf.toString());
	}

	@Test
	public void conferenceJoinsActiveLinesAndUncheckHoldsTheOthers() {
		start("demo", "demo");
		call("5551234");
		call("5556789");
		assertEquals(1, NumpadFragment._CurrentlyLine);
		NumpadFragment.cbConfrence.setChecked(true);
		assertTrue(sdk.conference && app.isConference());
		for (PortSipSdk.Call call : sdk.sessions.values()) {
			assertTrue(call.inConference);
		}
		NumpadFragment.cbConfrence.setChecked(false);
		assertFalse(sdk.conference);
		assertTrue(sdk.sessions.get(app.getLines()[0].getSessionId()).held);
		assertFalse(sdk.sessions.get(app.getLines()[1].getSessionId()).held);

		app.setOnlineState(false);
		// While offline, checking gives the registration toast and the box unchecks itself.
		NumpadFragment.cbConfrence.setChecked(true);
		assertEquals("Not register, please regist at first.", ShadowToast.getTextOfLatestToast());
		assertFalse(NumpadFragment.cbConfrence.isChecked());
	}

	@Test
	public void contactResultAndDialPadNumberFillTheField() {
		start(null, null);
		Uri contact = Uri.parse("content://com.android.contacts/data/7");
		// The fake cursor claims a first row, gives index 0 only for Phone.NUMBER, and returns
		// "+4930123" for any column.
		shadowOf(app.getContentResolver()).setCursor(contact, new BaseCursor() {
			public boolean moveToFirst() {
				return true;
			}

			public int getColumnIndex(String column) {
				return column.equals(Phone.NUMBER) ? 0 : -1;
			}

			public String getString(int column) {
				return "+4930123";
			}

			public void close() {
			}
		});
		NumpadFragment numpad = (NumpadFragment) tab(0);
		// Calls onActivityResult directly, as if the contact picker had returned this URI.
		numpad.onActivityResult(NumpadFragment.SELECT_CONTACT, Activity.RESULT_OK, new Intent().setData(contact));
		assertEquals("+4930123", field());

		// The number passed to dialPadNumber still shows after a new SipHome is built and its
		// fragment replaces the static etSipNum.
		numpad.dialPadNumber("777");
		start(null, null);
		assertEquals("777", field());
	}
}
