// Stand-in for com.facebook.AccessToken of the Facebook Android SDK 3.x (not served by any registry):
// a token string, its expiry and the permissions granted with it.
package com.facebook;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public final class AccessToken {
	// Facebook's long-lived tokens last 60 days
	static final long LIFETIME_MILLIS = 60L * 24 * 60 * 60 * 1000;

	final String mToken;
	final Date mExpires;
	final List<String> mPermissions;

	AccessToken(String token, Date expires, List<String> permissions) {
		mToken = token;
		mExpires = expires;
		mPermissions = new ArrayList<String>(permissions);
	}

	/** A token for a sign-in made now: a fresh random string, valid 60 days. */
	static AccessToken createNew(List<String> permissions) {
		return new AccessToken("CAAC" + UUID.randomUUID().toString().replace("-", ""),
				new Date(System.currentTimeMillis() + LIFETIME_MILLIS), permissions);
	}

	/** accessTokenSource stands for the SDK's AccessTokenSource (unused here). Without an expiry the token lasts 60 days from now. */
	public static AccessToken createFromExistingAccessToken(String accessToken, Date expirationTime, Date lastRefreshTime,
			Object accessTokenSource, List<String> permissions) {
		return new AccessToken(accessToken,
				expirationTime != null ? expirationTime : new Date(System.currentTimeMillis() + LIFETIME_MILLIS),
				permissions != null ? permissions : new ArrayList<String>());
	}
}
