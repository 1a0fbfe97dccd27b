/*
 * Each public method builds a query for one action, sends it through request and reads named tags
 * from the first response element. request appends the saved username and password, URL-encoded,
 * to server_api. An empty server_api therefore gives a URL with no protocol, and the fetch throws
 * an IOException.
 */
package com.dalrera.dialer;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.dalrera.dialer.Remote.RemoteData;

import java.io.IOException;
import java.util.HashMap;

import org.w3c.dom.Element;

/**
 * Synchronous requests to the billing server (setting server_api) for the saved account;
 * run them off the main thread.
 */
public class Balance {

	public static String getCallBack(Context context, String callbackNumber, String destination) throws IOException {
		// Returns only the status text, or null when the answer has no status tag.
		return RemoteData.value(request("callback", "&from=" + Uri.encode(callbackNumber) + "&to=" + Uri.encode(destination)), "status");
	}

	public static HashMap<String, String> getRates(Context context, String number) throws IOException {
		return values(request("rates", "&number=" + Uri.encode(number)), "sel", "des", "dp", "cur");
	}

	public static HashMap<String, String> getRefill(Context context, String voucher) throws IOException {
		return values(request("refill", "&voucher=" + Uri.encode(voucher)), "error", "newbal");
	}

	private static Element request(String action, String arguments) throws IOException {
		SharedPreferences pref = MyApplication.getPref();
		String url = pref.getString("server_api", "") + "?type=sip&action=" + action
				+ "&username=" + Uri.encode(pref.getString("username", ""))
				+ "&password=" + Uri.encode(pref.getString("password", "")) + arguments;
		return (Element) RemoteData.fetch(url).getElementsByTagName("response").item(0);
	}

	/**
	 * Every requested tag gets a key; a tag missing from the answer maps to null, so callers must
	 * check each value.
	 */
	private static HashMap<String, String> values(Element response, String... tags) {
		HashMap<String, String> values = new HashMap<String, String>();
		for (String tag : tags) {
			values.put(tag, RemoteData.value(response, tag));
		}
		return values;
	}
}
