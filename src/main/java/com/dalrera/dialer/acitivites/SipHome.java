/*
 * onCreate puts the two tab fragments in the pager. onResume reads connectivity, stores it as the
 * online flag and then registers, so the flag is fresh when register checks it. register rebuilds
 * the codec list from the Codec screen's choices and calls registerServer with the saved username,
 * password and server. It records the outcome through setRegistered, which saves the register
 * setting and sends a local broadcast. send is the Messanger entry the tabs use to reach this
 * screen, and back goes to the account tab while it shows its second view.
 */
package com.dalrera.dialer.acitivites;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.dalrera.dialer.MyAccount;
import com.dalrera.dialer.MyApplication;
import com.dalrera.dialer.NumpadFragment;
import com.dalrera.dialer.R;
import com.dalrera.dialer.interfaces.Messanger;
import com.portsip.PortSipSdk;

/**
 * The launcher screen: the dial pad (tab 0) and the account menu (tab 1). Each time it comes
 * to the front it registers the saved account with the engine and broadcasts the result.
 */
public class SipHome extends FragmentActivity implements Messanger {
	/** Broadcast after each registration change; its extra "description" is online or offline. */
	public static final String ACTION_REGISTRATION = "com.dalrera.dialer.REGISTRATION";

	/**
	 * Static, so other classes can reach the pager and its adapter; each onCreate replaces them.
	 */
	public static ViewPager mViewPager;
	public static TabsAdapter mTabsAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.siphome);
		mViewPager = (ViewPager) findViewById(R.id.pager);
		mTabsAdapter = new TabsAdapter();
		mViewPager.setAdapter(mTabsAdapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		NetworkInfo network = ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		MyApplication app = (MyApplication) getApplication();
		app.setOnlineState(network != null && network.isConnected());
		register(app);
	}

	/** Registers the saved account, with the codecs checked on the Codec screen. */
	private void register(MyApplication app) {
		SharedPreferences pref = MyApplication.getPref();
		PortSipSdk sdk = app.getPortSIPSDK();
		// Cleared first so that codecs unchecked since the last resume are dropped instead of
		// piling up.
		sdk.clearAudioCodec();
		for (String codec : Codec.checkedCodecs(this)) {
			sdk.addAudioCodec(codec);
		}
		// When offline, registerServer is never called and the result is false. When online, only
		// a return of 0 counts as registered.
		setRegistered(app.isOnline() && sdk.registerServer(pref.getString("username", ""),
				pref.getString("password", ""), pref.getString("server", "")) == 0);
	}

	private void setRegistered(boolean registered) {
		MyApplication.getPref().edit().putBoolean("register", registered).commit();
		LocalBroadcastManager.getInstance(this).sendBroadcast(
				new Intent(ACTION_REGISTRATION).putExtra("description", registered ? "online" : "offline"));
	}

	/** Unregisters the account; with quit, SipHome finishes too. */
	public void disconnect(boolean quit) {
		((MyApplication) getApplication()).getPortSIPSDK().unRegisterServer();
		setRegistered(false);
		if (quit) {
			finish();
		}
	}

	/** Id 5 shows the bundle's "bal" as the dial pad's balance. */
	@Override
	public boolean send(int id, Bundle b) {
		if (id == 5) {
			NumpadFragment.bal = "Credit: " + b.getString("bal");
			// bal keeps the text as well. b must hold bal, or the label reads "Credit: null".
			NumpadFragment.balance.setText(NumpadFragment.bal);
			return true;
		}
		return false;
	}

	@Override
	public void onBackPressed() {
		if (MyAccount.viewPosition == 1) {
			// Message 0 to the account tab takes it back to its menu instead of leaving the
			// screen.
			mTabsAdapter.account.send(0, null);
		} else {
			super.onBackPressed();
		}
	}

	public class TabsAdapter extends FragmentPagerAdapter {
		public int mCurrentPosition;
		/**
		 * Created once with the adapter and always returned by getItem, so each tab is one fixed
		 * fragment.
		 */
		final NumpadFragment numpad = new NumpadFragment();
		final MyAccount account = new MyAccount();

		TabsAdapter() {
			super(getSupportFragmentManager());
		}

		@Override
		public int getCount() {
			return 2;
		}

		@Override
		public Fragment getItem(int position) {
			return position == 0 ? numpad : account;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return getString(position == 0 ? R.string.dialpad_frag : R.string.account_frag);
		}

		@Override
		public void setPrimaryItem(ViewGroup container, int position, Object object) {
			super.setPrimaryItem(container, position, object);
			// Tracks the tab in front, updated each time the pager sets a primary page.
			mCurrentPosition = position;
		}
	}
}
