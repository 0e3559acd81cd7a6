/*
 * Stand-in for the Facebook SDK 3 Session, which no registry serves: only the sign-in state.
 * LoginButton opens and closes the active session; no account is contacted.
 */
package com.facebook;

public class Session {
	private static Session activeSession;
	private boolean opened;

	public static Session getActiveSession() {
		return activeSession;
	}

	/** Makes a new, opened session the active one, as a successful sign-in does. */
	public static Session openActiveSession() {
		activeSession = new Session();
		activeSession.opened = true;
		return activeSession;
	}

	public boolean isOpened() {
		return opened;
	}

	public void close() {
		opened = false;
	}
}
