// Stand-in for com.google.android.gms.common.ConnectionResult of Google Play services: the status codes.
package com.google.android.gms.common;

public final class ConnectionResult {
	/**
	 * Only SUCCESS is defined; Play services also has the error codes, such as SERVICE_MISSING.
	 */
	public static final int SUCCESS = 0;
}
