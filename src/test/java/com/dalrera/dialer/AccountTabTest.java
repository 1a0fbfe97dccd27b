/*
 * Robolectric tests of the account tab, run on the activity, SDK object and preferences that
 * AppTest provides. Each test starts SipHome with the given credentials and drives the menu, the
 * wizards or the Codec screen. Afterwards it checks the started intent, the saved settings, the
 * dialog contents or the engine's registration. Screens built in code are reached through form,
 * which takes the first child of the content frame.
 */
package com.dalrera.dialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dalrera.dialer.acitivites.Codec;
import com.dalrera.dialer.acitivites.SipHome;
import com.dalrera.dialer.wizards.BasePrefsWizard;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class AccountTabTest extends AppTest {

	/** Taps the menu item at index and returns the activity it starts, if any. */
	Intent tapMenu(int index) {
		// performItemClick gets a null view and the index as both position and id; idle runs
		// before the started activity is read.
		ListView menu = (ListView) home.findViewById(R.id.account);
		menu.performItemClick(null, index, index);
		idle();
		return shadowOf(home).getNextStartedActivity();
	}

	@Test
	public void menuItemsOpenTheirScreens() {
		// A space and an ampersand in the credentials check that the refill URL encodes them as
		// %20 and %26.
		start("a b", "p&q");
		assertEquals(Codec.class.getName(), tapMenu(0).getComponent().getClassName());
		Intent basic = tapMenu(1);
		assertEquals(BasePrefsWizard.class.getName(), basic.getComponent().getClassName());
		assertEquals("BASIC", basic.getStringExtra("wizard"));
		// Menu order is Codec, the BASIC wizard (with id 1), the ADVANCED wizard, the
		// callback-number dialog, the refill page and exit.
		assertEquals(1L, basic.getLongExtra("id", 0));
		assertEquals("ADVANCED", tapMenu(2).getStringExtra("wizard"));

		MyApplication.getPref().edit().putString("callbacknum", "4477").commit();
		tapMenu(3);
		AlphaDialog dialog = (AlphaDialog) ShadowDialog.getLatestDialog();
		assertEquals("My mobile number", dialog.headTextView.getText().toString());
		EditText number = (EditText) dialog.findViewById(R.id.vcode);
		assertEquals("4477", number.getText().toString());
		// Padding around the number checks that the dialog saves it trimmed.
		number.setText(" 4488 ");
		dialog.findViewById(R.id.positive).performClick();
		assertEquals("4488", MyApplication.getPref().getString("callbacknum", null));

		Intent refill = tapMenu(4);
		assertEquals(Intent.ACTION_VIEW, refill.getAction());
		assertTrue(refill.getDataString().endsWith("userinfo_mobile.php?user=a%20b&pass=p%26q"));

		// The last item unregisters, clears register, leaves the handler check reporting off, and
		// finishes SipHome.
		tapMenu(5);
		assertEquals(null, sdk.registeredUser);
		assertFalse(MyApplication.getPref().getBoolean("register", true));
		assertFalse(handlerEnabled());
		assertTrue(home.isFinishing());
	}

	@Test
	public void noNetMenuStartsWithExit() {
		MyApplication.getPref().edit().putBoolean("no_net", true).commit();
		start(null, null);
		// With no_net set, the first item sends the user to the home screen.
		assertEquals(Intent.CATEGORY_HOME, tapMenu(0).getCategories().iterator().next());
		assertTrue(home.isFinishing());
	}

	@Test
	public void uncheckedCodecIsLeftOutOfTheNextRegistration() {
		start("demo", "demo");
		// Registration on start added all five codecs; unchecking the third and resuming must
		// register only the other four.
		assertEquals(5, sdk.audioCodecs.size());
		Codec codec = Robolectric.buildActivity(Codec.class).setup().get();
		((CheckBox) form(codec).getChildAt(2)).setChecked(false);
		resume();
		assertEquals(Arrays.asList("PCMU", "PCMA", "GSM", "OPUS"), sdk.audioCodecs);
	}

	BasePrefsWizard wizard(String kind, String... keysAndValues) {
		BasePrefsWizard wizard = Robolectric.buildActivity(BasePrefsWizard.class,
				new Intent(app, BasePrefsWizard.class).putExtra("wizard", kind)).setup().get();
		// Arguments come in pairs of key and value; the key finds the field by its tag.
		for (int i = 0; i < keysAndValues.length; i += 2) {
			((EditText) form(wizard).findViewWithTag(keysAndValues[i])).setText(keysAndValues[i + 1]);
		}
		return wizard;
	}

	@Test
	public void wizardsSaveWhatTheNextRegistrationAndBalanceUse() {
		// server_api is emptied first, so the balance shown afterwards must come from what the
		// ADVANCED wizard saved.
		MyApplication.getPref().edit().putString("server_api", "").commit();
		start(null, null);
		BasePrefsWizard basic = wizard("BASIC", "username", "demo", "password", "demo", "server", "sip.example");
		clickSave(basic);
		BasePrefsWizard advanced = wizard("ADVANCED", "server_api", serverApi);
		clickSave(advanced);
		resume();
		assertEquals("demo", sdk.registeredUser);
		assertEquals("sip.example", sdk.sipServer);
		assertEquals("Credit: 12.50 USD", NumpadFragment.balance.getText().toString());
	}

	/** The screen's own view, which Codec and BasePrefsWizard build in code. */
	static LinearLayout form(android.app.Activity activity) {
		return (LinearLayout) ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	static void clickSave(BasePrefsWizard wizard) {
		LinearLayout form = form(wizard);
		// Save is the form's last child.
		form.getChildAt(form.getChildCount() - 1).performClick();
		assertTrue(wizard.isFinishing());
	}

	@Test
	public void webPageReturnsToMenuOnBack() {
		start(null, null);
		account().redirecToWeb("http://127.0.0.1:" + billing.getPort() + "/page");
		WebView web = (WebView) home.findViewById(R.id.web_view);
		assertEquals("http://127.0.0.1:" + billing.getPort() + "/page", shadowOf(web).getLastLoadedUrl());
		// The first back returns the tab to its menu (viewPosition 0) and keeps SipHome open; only
		// the second back finishes it.
		home.onBackPressed();
		assertEquals(0, MyAccount.viewPosition);
		assertTrue(home.findViewById(R.id.account) != null);
		assertFalse(home.isFinishing());
		home.onBackPressed();
		assertTrue(home.isFinishing());
	}

	@Test
	public void historyRowCallButtonFillsTheDialPad() {
		start(null, null);
		SipHome.mViewPager.setCurrentItem(1);
		HashMap<String, String> row = new HashMap<String, String>();
		row.put("calledto", "+1 555-0100");
		MyAccount.HistoryAdapter adapter = account().new HistoryAdapter(home, Collections.singletonList(row),
				R.layout.history_item, new String[] { "calledto" }, new int[] { R.id.calledto });
		adapter.getView(0, null, new LinearLayout(home)).findViewById(R.id.call).performClick();
		assertEquals(0, SipHome.mViewPager.getCurrentItem());
		// Spaces and the dash are dropped, so "+1 555-0100" arrives as "+15550100", and the pager
		// has moved back to the dial pad.
		assertEquals("+15550100", field());
	}
}
