/*
 * Turns auto sync off in the stored settings on every broadcast this receiver gets, whatever the
 * intent's action or extras.
 */
package com.dorsator.mubbl.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dorsator.mubbl.util.Settings;

public class AutoSyncReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Settings.setAutoSyncEnabled(false, context);
	}
}
