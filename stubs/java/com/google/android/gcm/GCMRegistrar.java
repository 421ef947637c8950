// Stand-in for com.google.android.gcm.GCMRegistrar of the GCM client library (gcm.jar, not served by any
// registry). Push messaging is an outside service: register makes a registration id on the spot, keeps it
// in the library's preferences and hands it to the app's "<package>.GCMIntentService" with a REGISTRATION
// intent, as Google's servers would; unregister forgets it and hands over an "unregistered" answer.
package com.google.android.gcm;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import java.util.UUID;

public final class GCMRegistrar {
	static final String INTENT_FROM_GCM_REGISTRATION_CALLBACK = "com.google.android.c2dm.intent.REGISTRATION";
	static final String INTENT_FROM_GCM_MESSAGE = "com.google.android.c2dm.intent.RECEIVE";
	static final String EXTRA_REGISTRATION_ID = "registration_id";
	static final String EXTRA_UNREGISTERED = "unregistered";
	static final String EXTRA_ERROR = "error";

	private static final String PREFERENCES = "com.google.android.gcm";
	private static final String PROPERTY_REG_ID = "regId";

	/** The device always has the (stand-in) push service. */
	public static void checkDevice(Context context) {
	}

	/** As the library does, fails when the manifest lacks what delivers the pushes: here the app's GCMIntentService. */
	public static void checkManifest(Context context) {
		try {
			context.getPackageManager().getServiceInfo(new ComponentName(context, getServiceClassName(context)), 0);
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException("No service " + getServiceClassName(context) + " in the manifest");
		}
	}

	/** The stored registration id, or "" when not registered. */
	public static String getRegistrationId(Context context) {
		// The library also gives "" when the app's version changed since registering; this stub
		// never does.
		return getPreferences(context).getString(PROPERTY_REG_ID, "");
	}

	public static void register(Context context, String... senderIds) {
		String regId = "APA91b" + UUID.randomUUID().toString().replace("-", "");
		setRegistrationId(context, regId);
		context.startService(new Intent(INTENT_FROM_GCM_REGISTRATION_CALLBACK)
				.setClassName(context, getServiceClassName(context))
				.putExtra(EXTRA_REGISTRATION_ID, regId));
	}

	public static void unregister(Context context) {
		String regId = getRegistrationId(context);
		setRegistrationId(context, "");
		context.startService(new Intent(INTENT_FROM_GCM_REGISTRATION_CALLBACK)
				.setClassName(context, getServiceClassName(context))
				.putExtra(EXTRA_UNREGISTERED, context.getPackageName())
				.putExtra(EXTRA_REGISTRATION_ID, regId));
	}

	static void setRegistrationId(Context context, String regId) {
		getPreferences(context).edit().putString(PROPERTY_REG_ID, regId).commit();
	}

	static String getServiceClassName(Context context) {
		return context.getPackageName() + ".GCMIntentService";
	}

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}
