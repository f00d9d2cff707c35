package com.facebook;

import android.app.Activity;

/**
 * Stand-in for the Facebook SDK's Session. Facebook sign-in is a service that can't be had here
 * and is not rebuilt: the session opens at once, with no sign-in.
 */
public class Session {

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	private SessionState state;

	public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
		Session session = new Session();
		session.state = SessionState.OPENED;
		callback.call(session, session.state, null);
		return session;
	}

	public boolean isOpened() {
		return state == SessionState.OPENED;
	}
}
