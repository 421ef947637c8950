// Stand-in for com.google.android.gms.common.GooglePlayServicesUtil of Google Play services: the stand-in
// maps need no Play services on the device, so they are always available.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public final class GooglePlayServicesUtil {
	public static int isGooglePlayServicesAvailable(Context context) {
		// Always SUCCESS, unlike Play services, which checks what is installed on the device.
		return ConnectionResult.SUCCESS;
	}

	/** A dialog telling the user about the error code, as Play services shows. */
	public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
		return new AlertDialog.Builder(activity).setMessage("Google Play services error " + errorCode).create();
	}
}
