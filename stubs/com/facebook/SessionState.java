package com.facebook;

/**
 * Stand-in for the Facebook SDK's SessionState: the stand-in session is only ever opened.
 */
public enum SessionState {
	OPENED
}
