/*
 * Reads the location carried under LocationManager.KEY_LOCATION_CHANGED and, when one is present,
 * passes it to FreshDataUtils for a passive refresh. A short toast is shown on every broadcast.
 */
package com.dorsator.mubbl.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;
import android.widget.Toast;

import com.dorsator.mubbl.util.FreshDataUtils;

public class PassiveLocationReceiver extends BroadcastReceiver
{
	protected static String TAG = "PassiveLocationChangedReceiver";

	@Override
	public void onReceive(Context context, Intent intent)
    {
        String key = LocationManager.KEY_LOCATION_CHANGED;

        Location location = null;
		// Checking hasExtra first ensures getExtras is non-null when the key is read; without the
		// key, location stays null.
		if(intent.hasExtra(key))
			location = (Location)intent.getExtras().get(key);

		if(location != null)
        {
           Log.d(TAG, "Passivly updating place list.");
			FreshDataUtils.getInstance().passiveLocationChanged(location);
		}

		// Runs even when no location arrived.
		Toast.makeText(context, "mubbl Location Updated", Toast.LENGTH_SHORT).show();
	}
}
