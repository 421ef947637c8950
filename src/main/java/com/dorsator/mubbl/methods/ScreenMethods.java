/*
 * Reads the display size in pixels and the orientation from the activity's current resources, so
 * the values follow rotation.
 */
package com.dorsator.mubbl.methods;

import android.app.Activity;
import android.content.res.Configuration;

public class ScreenMethods {

	public static int getScreenWidth(Activity activity) {
		return activity.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Activity activity) {
		return activity.getResources().getDisplayMetrics().heightPixels;
	}

	public static boolean isLandscape(Activity activity) {
		return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}
}
