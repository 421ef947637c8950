// Stand-in for com.google.android.gcm.GCMBroadcastReceiver of the GCM client library (gcm.jar, not served
// by any registry): the receiver the manifest declares for the c2dm REGISTRATION and RECEIVE broadcasts.
// It hands each one to the app's "<package>.GCMIntentService", as the library does.
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {
	@Override
	public final void onReceive(Context context, Intent intent) {
		// No wake lock is taken, unlike the library, which holds one until the service has handled
		// the intent.
		context.startService(new Intent(intent).setClassName(context, GCMRegistrar.getServiceClassName(context)));
	}
}
