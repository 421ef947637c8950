/*
 * Static device checks: the API level, hiding the soft keyboard, the Wi-Fi state and network
 * connectivity, each read through a system service of the given context.
 */
package com.dorsator.mubbl.methods;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class DeviceMethods {

	public static boolean atLeastJellyBean() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
	}

	public static void dismissKeyboard(View view, Activity activity) {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the keyboard attached to the view's window; flag 0 asks for no special behaviour.
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	public static int getWifiState(Context context) {
		// Gets the Wi-Fi service through the application context and returns one of WifiManager's
		// WIFI_STATE_ constants.
		WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		return wifi.getWifiState();
	}

	public static boolean haveInternet(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network gives null and counts as offline, as does a network that exists but is
		// not connected.
		return info != null && info.isConnected();
	}
}
