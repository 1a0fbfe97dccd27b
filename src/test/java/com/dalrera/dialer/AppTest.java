/*
 * Base class for Robolectric tests that drive SipHome against a local billing server over real
 * HTTP. Before each test it makes the app's AsyncTasks run inline, starts the server on a free
 * port, points the server_api preference at it, and resets NumpadFragment's static state.
 * Subclasses then call start to launch SipHome, and use click, resume and idle to move the UI
 * forward. Results posted to the main looper stay queued until idle runs, so each helper that
 * triggers work ends with idle. After each test the server is stopped.
 */
package com.dalrera.dialer;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.dalrera.dialer.acitivites.SipHome;
import com.dalrera.dialer.service.OutgoingCallHandler;
import com.portsip.PortSipSdk;

import billing.BillingServer;

import java.util.concurrent.Executor;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Starts the app as the launcher does, with the billing stand-in behind server_api. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	MyApplication app;
	PortSipSdk sdk;
	BillingServer billing;
	String serverApi;
	ActivityController<SipHome> controller;
	SipHome home;

	@Before
	public void startBilling() throws Exception {
		// the app's AsyncTasks run at once; their results wait for the main looper
		ShadowPausedAsyncTask.overrideExecutor(new Executor() {
			// The task runs on the calling thread, so an AsyncTask's HTTP request blocks until the
			// server answers. The server handles requests on its own dispatcher thread, so this
			// does not deadlock.
			public void execute(Runnable task) {
				task.run();
			}
		});
		app = (MyApplication) RuntimeEnvironment.getApplication();
		sdk = app.getPortSIPSDK();
		// Port 0 lets the system pick a free port, which is why the URL is built from getPort
		// afterwards.
		billing = new BillingServer("stubs/server/billing/billing.txt", 0);
		serverApi = "http://127.0.0.1:" + billing.getPort() + "/";
		// commit writes synchronously, so the URL is stored before SipHome reads it.
		MyApplication.getPref().edit().putString("server_api", serverApi).commit();
		// These NumpadFragment fields are static and can keep values from an earlier test in the
		// same JVM, so the line number and balance are reset here.
		NumpadFragment._CurrentlyLine = 0;
		NumpadFragment.bal = NumpadFragment.DEFAULT_BALANCE;
	}

	@After
	public void stopBilling() {
		// Without this, each test would leave a server bound to a port.
		billing.stop();
	}

	/** Saves the account (none when user is null) and starts SipHome. */
	SipHome start(String user, String password) {
		// A null user skips saving, so SipHome starts with no credentials unless the test stored
		// some.
		if (user != null) {
			MyApplication.getPref().edit().putString("username", user).putString("password", password)
					.putString("server", "sip.example").commit();
		}
		// setup() runs create, start and resume. idle then delivers the login results those steps
		// posted.
		controller = Robolectric.buildActivity(SipHome.class).setup();
		home = controller.get();
		idle();
		return home;
	}

	/** Brings SipHome back to the front, which registers again. */
	void resume() {
		// Pausing and resuming runs onResume again. The tests use this to make the app pick up
		// credentials or URLs changed in the preferences.
		controller.pause().resume();
		idle();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	void click(int id) {
		home.findViewById(id).performClick();
		idle();
	}

	static String field() {
		return NumpadFragment.etSipNum.getText().toString();
	}

	/** The fragment that SipHome's pager shows as tab index. */
	android.support.v4.app.Fragment tab(int index) {
		// FragmentPagerAdapter tags each fragment it adds as "android:switcher:" + pager id + ":"
		// + position. Index 1 is therefore the second tab.
		return home.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + index);
	}

	MyAccount account() {
		return (MyAccount) tab(1);
	}

	Intent nextStarted() {
		return shadowOf(app).getNextStartedActivity();
	}

	boolean handlerEnabled() {
		// The check compares against DISABLED rather than ENABLED, so the manifest's default state
		// also counts as enabled.
		return app.getPackageManager().getComponentEnabledSetting(new ComponentName(app,
				OutgoingCallHandler.class)) != PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
	}
}
