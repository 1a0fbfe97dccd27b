package com.portsip;

import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Plain stand-in for the PortSIP VoIP engine, which no registry serves. It keeps the state
 * that the app relies on (the registered account, the audio codecs, the sessions with their
 * callee, hold, conference and DTMF state, recording) and answers 0 for success and a negative
 * code for an unknown session or when no account is registered. No network, no audio.
 */
public class PortSipSdk {
	public static final int ERR_NOT_REGISTERED = -1;
	public static final int ERR_UNKNOWN_SESSION = -2;

	/** One call placed through the engine. */
	public static class Call {
		public final String callee;
		public boolean held, inConference;
		public String recordFile;
		public final StringBuilder dtmf = new StringBuilder();

		Call(String callee) {
			this.callee = callee;
		}
	}

	public String registeredUser, sipServer;
	public final List<String> audioCodecs = new ArrayList<String>();
	public final Map<Long, Call> sessions = new LinkedHashMap<Long, Call>();
	public boolean conference;
	private long nextSessionId = 1;

	public int registerServer(String userName, String password, String server) {
		if (userName == null || userName.length() == 0 || password == null || password.length() == 0) {
			return ERR_NOT_REGISTERED;
		}
		registeredUser = userName;
		sipServer = server;
		return 0;
	}

	public void unRegisterServer() {
		registeredUser = null;
		sessions.clear();
		conference = false;
	}

	public void clearAudioCodec() {
		audioCodecs.clear();
	}

	public int addAudioCodec(String codec) {
		audioCodecs.add(codec);
		return 0;
	}

	/** Returns the new session's id, or a negative code when no account is registered. */
	public long call(String callee, boolean sendSdp, boolean videoCall) {
		if (registeredUser == null) {
			return ERR_NOT_REGISTERED;
		}
		sessions.put(nextSessionId, new Call(callee));
		return nextSessionId++;
	}

	public int hangUp(long sessionId) {
		return sessions.remove(sessionId) == null ? ERR_UNKNOWN_SESSION : 0;
	}

	public int hold(long sessionId) {
		return setHeld(sessionId, true);
	}

	public int unHold(long sessionId) {
		return setHeld(sessionId, false);
	}

	private int setHeld(long sessionId, boolean held) {
		Call call = sessions.get(sessionId);
		if (call == null) {
			return ERR_UNKNOWN_SESSION;
		}
		call.held = held;
		return 0;
	}

	public int sendDtmf(long sessionId, int dtmfMethod, int code, int durationMs, boolean playDtmfTone) {
		Call call = sessions.get(sessionId);
		if (call == null) {
			return ERR_UNKNOWN_SESSION;
		}
		call.dtmf.append(code == 10 ? '*' : code == 11 ? '#' : (char) ('0' + code));
		return 0;
	}

	public int createConference(SurfaceView remoteVideo, int videoResolution, boolean displayLocalVideo) {
		if (registeredUser == null) {
			return ERR_NOT_REGISTERED;
		}
		conference = true;
		return 0;
	}

	public int joinToConference(long sessionId) {
		Call call = sessions.get(sessionId);
		if (call == null || !conference) {
			return ERR_UNKNOWN_SESSION;
		}
		call.inConference = true;
		return 0;
	}

	public void destroyConference() {
		conference = false;
		for (Call call : sessions.values()) {
			call.inConference = false;
		}
	}

	public int startRecord(long sessionId, String recordFilePath, String recordFileName, boolean appendTimestamp,
			int audioFileFormat, int audioRecordMode, int videoFileCodecType, int videoRecordMode) {
		Call call = sessions.get(sessionId);
		if (call == null) {
			return ERR_UNKNOWN_SESSION;
		}
		call.recordFile = recordFilePath + "/" + recordFileName;
		return 0;
	}

	public int stopRecord(long sessionId) {
		Call call = sessions.get(sessionId);
		if (call == null) {
			return ERR_UNKNOWN_SESSION;
		}
		call.recordFile = null;
		return 0;
	}
}
