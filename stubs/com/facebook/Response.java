package com.facebook;

/**
 * Stand-in for the Facebook SDK's Response: the answer to a stand-in request, which never fails.
 */
public class Response {

	public FacebookRequestError getError() {
		return null;
	}
}
