/*
 * Passes every broadcast it receives to the shared FreshDataUtils instance as a battery state
 * change, without reading the intent.
 */
package com.dorsator.mubbl.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dorsator.mubbl.util.FreshDataUtils;

public class BatteryLevelReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		FreshDataUtils.getInstance().batteryStateChanged();
	}

}
