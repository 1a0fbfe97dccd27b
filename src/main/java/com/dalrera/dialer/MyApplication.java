/*
 * Created once per process. onCreate stores the instance for the static getPref and fills all
 * eight lines before any screen runs. Lines are reused and never replaced, so callers always get
 * the same objects, and a line is free when its session state is false.
 */
package com.dalrera.dialer;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.SurfaceView;

import com.portsip.PortSipSdk;

/**
 * Holds what the app shares: the VoIP engine, the eight call lines, the online and
 * conference flags and the remote video view.
 */
public class MyApplication extends Application {
	public static final int LINE_COUNT = 8;

	private static MyApplication instance;
	/**
	 * Static, unlike conference, so isOnlineMode can read it without the application object;
	 * isOnline and isOnlineMode both return this one value.
	 */
	private static boolean online;
	private boolean conference;
	private final PortSipSdk sdk = new PortSipSdk();
	private final Line[] lines = new Line[LINE_COUNT];
	private SurfaceView remoteSurfaceView;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		for (int i = 0; i < LINE_COUNT; i++) {
			lines[i] = new Line();
		}
	}

	public static SharedPreferences getPref() {
		return PreferenceManager.getDefaultSharedPreferences(instance);
	}

	public PortSipSdk getPortSIPSDK() {
		return sdk;
	}

	public boolean isOnline() {
		return online;
	}

	public void setOnlineState(boolean state) {
		online = state;
	}

	public static boolean isOnlineMode() {
		return online;
	}

	public boolean isConference() {
		return conference;
	}

	public void setConfrenceMode(boolean state) {
		conference = state;
	}

	public Line[] getLines() {
		return lines;
	}

	public Session findSessionByIndex(int index) {
		return lines[index];
	}

	public Session getCurrentSession() {
		// Indexes by the dial pad's static current-line field, so that field must hold a value
		// from 0 to 7.
		return lines[NumpadFragment._CurrentlyLine];
	}

	/** Returns the index of a line with no session, or -1 when all eight are busy. */
	public int findIdleLine() {
		for (int i = 0; i < LINE_COUNT; i++) {
			if (!lines[i].getSessionState()) {
				return i;
			}
		}
		return -1;
	}

	public SurfaceView getRemoteSurfaceView() {
		// Created on first use and then kept, so every caller shares one view.
		if (remoteSurfaceView == null) {
			remoteSurfaceView = new SurfaceView(this);
		}
		return remoteSurfaceView;
	}
}
