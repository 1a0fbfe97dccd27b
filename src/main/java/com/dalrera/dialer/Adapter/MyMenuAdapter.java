/*
 * Passes the rows, the row layout and the key-to-view mapping straight to SimpleAdapter, adding no
 * behaviour of its own.
 */
package com.dalrera.dialer.Adapter;

import android.content.Context;
import android.widget.SimpleAdapter;

import java.util.List;
import java.util.Map;

/** The account tab's menu rows. */
public class MyMenuAdapter extends SimpleAdapter {
	public MyMenuAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
		super(context, data, resource, from, to);
	}
}
