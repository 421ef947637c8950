/*
 * While the screen is resumed, listens to every enabled location provider and posts each fix on
 * the EventBus as an UpdatedLocation. onResume registers the listener with each provider and
 * replays the newest last known fix through a Handler post. onPause removes both the pending post
 * and the updates, so no fix is posted while the screen is paused.
 */
package com.dorsator.mubbl;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;

import com.dorsator.mubbl.facebook.FacebookSignInActivity;

/**
 * Keeps the device's location up to date while the screen is resumed and posts
 * each fix on the EventBus as an UpdatedLocation.
 */
public abstract class MubblLocationActivity extends FacebookSignInActivity {

	/**
	 * Hints passed to requestLocationUpdates: 60 * 1000 = 60 000 ms between fixes and 50 m of
	 * movement.
	 */
	private static final long MIN_TIME = 60 * 1000;
	private static final float MIN_DISTANCE = 50;

	private LocationManager mLocationManager;
	private Handler mHandler;

	private LocationListener mLocationListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			mEventBus.post(new UpdatedLocation(location));
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	public static class UpdatedLocation {
		private Location mLocation;

		public UpdatedLocation(Location location) {
			mLocation = location;
		}

		public Location getLocation() {
			return mLocation;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState, boolean addCallback, boolean requestWriteAsWell) {
		super.onCreate(savedInstanceState, addCallback, requestWriteAsWell);
		mLocationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		mHandler = new Handler();
	}

	@Override
	protected void onResume() {
		super.onResume();

		Location lastKnown = null;
		for (String provider : mLocationManager.getProviders(true)) {
			mLocationManager.requestLocationUpdates(provider, MIN_TIME, MIN_DISTANCE, mLocationListener);
			Location location = mLocationManager.getLastKnownLocation(provider);
			// Keeps the newest fix across providers by its time; for example, a network fix at
			// time 2000 beats a GPS fix at time 1500.
			if (location != null && (lastKnown == null || location.getTime() > lastKnown.getTime())) {
				lastKnown = location;
			}
		}

		// Hand the last known fix on once the fragments are resumed too
		if (lastKnown != null) {
			final Location location = lastKnown;
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mLocationListener.onLocationChanged(location);
				}
			});
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// A null token removes every pending callback, so a replay posted in onResume is dropped
		// if the screen pauses before the replay runs.
		mHandler.removeCallbacksAndMessages(null);
		mLocationManager.removeUpdates(mLocationListener);
	}
}
