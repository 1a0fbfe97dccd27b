/*
 * Reads the per-network switches from the default preferences and compares them with the active
 * connection's type name. The setter lets other code change any boolean setting.
 */
package com.dalrera.dialer.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;

import java.util.ArrayList;

/** The settings that say on which networks calls may come in. */
public class PreferencesProviderWrapper {
	/**
	 * Spelled as NetworkInfo type names, so contains can match getTypeName directly.
	 */
	private static final String[] NETWORKS = { "WIFI", "MOBILE" };

	private final Context context;
	private final SharedPreferences prefs;

	public PreferencesProviderWrapper(Context context) {
		this.context = context;
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
	}

	/** The network types (setting use_WIFI_in, use_MOBILE_in) allowed for incoming calls. */
	public ArrayList<String> getAllIncomingNetworks() {
		ArrayList<String> names = new ArrayList<String>();
		for (String network : NETWORKS) {
			// Defaults to true only for WIFI. With nothing saved the list is just WIFI, so
			// incoming calls on mobile data need use_MOBILE_in set.
			if (prefs.getBoolean("use_" + network + "_in", network.equals("WIFI"))) {
				names.add(network);
			}
		}
		return names;
	}

	/** Whether the active network is one that incoming calls may use. */
	public boolean isValidConnectionForIncoming() {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		// No network, a network still connecting, or any other type such as ethernet gives false.
		return ni != null && ni.isConnected() && getAllIncomingNetworks().contains(ni.getTypeName());
	}

	public void setPreferenceBooleanValue(String key, boolean value) {
		prefs.edit().putBoolean(key, value).commit();
	}
}
