/*
 * Checks the balance label, callback requests, refills and rate lookups against the billing server
 * started in AppTest. The balance label is checked after login, after a wrong password and after
 * an empty server URL.
 */
package com.dalrera.dialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.widget.EditText;

import com.dalrera.dialer.Remote.RemoteData;

import java.util.HashMap;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class BillingTest extends AppTest {

	static String shownBalance() {
		return NumpadFragment.balance.getText().toString();
	}

	static String alertMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void balanceShowsCreditRedUnderOneAndStaysOnFailure() {
		start("demo", "demo");
		// The label is "Credit: " followed by the amount and currency from the login answer,
		// delivered by the idle inside start.
		assertEquals("Credit: 12.50 USD", shownBalance());
		assertEquals(Color.parseColor("#003F61"), NumpadFragment.balance.getCurrentTextColor());

		// The password contains & and +. The server splits the query on & and URL-decodes + as a
		// space, so this login only succeeds if the app encodes the password.
		MyApplication.getPref().edit().putString("username", "low").putString("password", "l&w+1").commit();
		resume();
		assertEquals("Credit: 0.40 USD", shownBalance());
		// A balance under one turns the label red.
		assertEquals(Color.RED, NumpadFragment.balance.getCurrentTextColor());

		// Neither a 403 for the wrong password nor an empty server_api changes the balance already
		// shown.
		MyApplication.getPref().edit().putString("password", "wrong").commit();
		resume();
		assertEquals("Credit: 0.40 USD", shownBalance());
		MyApplication.getPref().edit().putString("server_api", "").commit();
		resume();
		assertEquals("Credit: 0.40 USD", shownBalance());
	}

	@Test
	public void callbackAsksForNumberThenAsksTheServer() {
		start("demo", "demo");
		click(R.id.callBackImageBtn);
		assertEquals("First enter the number", ShadowToast.getTextOfLatestToast());

		NumpadFragment.etSipNum.setText("0044201");
		click(R.id.callBackImageBtn);
		AlphaDialog dialog = (AlphaDialog) ShadowDialog.getLatestDialog();
		assertEquals("Please Enter Default Callback Number", dialog.headTextView.getText().toString());
		((EditText) dialog.findViewById(R.id.vcode)).setText(" 447700 ");
		dialog.findViewById(R.id.positive).performClick();
		assertEquals("447700", MyApplication.getPref().getString("callbacknum", null));

		click(R.id.callBackImageBtn);
		assertEquals("", field());
		// The server's status echoes the from and to values. "0044201" typed in the field reaches
		// it as "+44201", and the field is cleared after the request.
		assertTrue(alertMessage(), alertMessage().matches(".*447700.*\\+44201.*"));

		// With the server gone the request fails, and the app shows this fixed error text.
		billing.stop();
		NumpadFragment.etSipNum.setText("0044201");
		click(R.id.callBackImageBtn);
		assertEquals("Communication Error/First Callback number would be wrong!", alertMessage());
	}

	@Test
	public void refillAnswerShowsStatusAndNewBalance() throws Exception {
		start("demo", "demo");
		// The server starts with no vouchers. Adding 5.0 to demo's 12.50 gives 17.50, formatted
		// with two decimals.
		billing.vouchers.put("V100", 5.0);
		new RemoteData(account().DISPLAY_REFILL, account()).execute(RemoteData.RESULT_XML,
				serverApi + "?type=sip&action=refill&username=demo&password=demo&voucher=V100");
		idle();
		assertEquals("Refill successful", alertMessage());
		assertEquals("Credit: 17.50 USD", shownBalance());

		// The earlier refill removed V100, so this second use gets "Invalid voucher" and no
		// newbal.
		HashMap<String, String> refill = Balance.getRefill(app, "V100");
		assertEquals("Invalid voucher", refill.get("error"));
		assertNull(refill.get("newbal"));
		// The server strips the "+" to get 442071234 and tries ever shorter prefixes. 4420 is the
		// longest prefix that has a rate.
		HashMap<String, String> rate = Balance.getRates(app, "+442071234");
		assertEquals("0.015 United Kingdom London 4420 USD",
				rate.get("sel") + " " + rate.get("des") + " " + rate.get("dp") + " " + rate.get("cur"));
	}
}
