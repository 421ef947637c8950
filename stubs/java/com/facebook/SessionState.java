// Stand-in for com.facebook.SessionState of the Facebook Android SDK 3.x (not served by any registry):
// the states a Session goes through here.
package com.facebook;

/**
 * The SDK enum also has OPENING, CREATED_TOKEN_LOADED and CLOSED_LOGIN_FAILED, which this stub
 * lacks.
 */
public enum SessionState {
	CREATED,
	OPENED,
	OPENED_TOKEN_UPDATED,
	CLOSED;

	public boolean isOpened() {
		return this == OPENED || this == OPENED_TOKEN_UPDATED;
	}
}
