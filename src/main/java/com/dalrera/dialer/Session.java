/*
 * start and reset are the only ways to change the id and the call flag. Both clear the hold flag,
 * so each call begins unheld.
 */
package com.dalrera.dialer;

/**
 * One call line's state: the engine's session id (-1 when the line is free), whether a
 * call is up on it and whether it is held.
 */
public class Session {
	/**
	 * -1 marks no engine session, the same value a freed line gets.
	 */
	private long sessionId = -1;
	private boolean sessionState;
	private boolean holdState;

	public long getSessionId() {
		return sessionId;
	}

	public boolean getSessionState() {
		return sessionState;
	}

	public boolean getHoldState() {
		return holdState;
	}

	public void setHoldState(boolean state) {
		holdState = state;
	}

	/** Puts a call with the given session id on this line. */
	public void start(long id) {
		sessionId = id;
		sessionState = true;
		holdState = false;
	}

	/** Frees this line. */
	public void reset() {
		sessionId = -1;
		sessionState = false;
		holdState = false;
	}
}
