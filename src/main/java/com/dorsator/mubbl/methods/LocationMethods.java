/*
 * Location helpers. They get a one-shot fix with a timeout through LocationInterface, convert a
 * Location to and from a JSON string, and search addresses by name. They also send passive fixes
 * to a broadcast receiver, build map camera positions at the default zoom, and do distance and
 * destination-point math on a spherical earth.
 */
package com.dorsator.mubbl.methods;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.dorsator.mubbl.receivers.PassiveLocationReceiver;
import com.dorsator.mubbl.response.LocationResponse;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.List;

public class LocationMethods {
	public static final float DEFAULT_ZOOM = 14f;

	/**
	 * Mean earth radius in metres, shared by distFrom and addDistanceToLatLng.
	 */
	private static final double EARTH_RADIUS = 6371000; // metres
	/**
	 * A new fix that hasn't come within 30 seconds counts as not found.
	 */
	private static final long LOCATION_TIMEOUT = 30 * 1000;
	/**
	 * Passive fixes are delivered at most every 5 minutes and only after 100 metres of movement.
	 */
	private static final long PASSIVE_MIN_TIME = 5 * 60 * 1000;
	private static final float PASSIVE_MIN_DISTANCE = 100;

	public interface LocationInterface {
		void receivedLocation(Location location);
		void locationNotFound();
	}

	/**
	 * Finds the device's location once. A background caller (accurate false) takes the last known
	 * fix when there is one; otherwise a new fix is asked for, the best the device can give.
	 * If no fix comes in time, locationNotFound is called.
	 */
	public static void getLocation(Context context, boolean accurate, final LocationInterface locationInterface) {
		final LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Criteria criteria = new Criteria();
		criteria.setAccuracy(accurate ? Criteria.ACCURACY_FINE : Criteria.ACCURACY_COARSE);
		// Only enabled providers count; with none matching there is nothing to ask, so not found
		// is reported at once.
		String provider = lm.getBestProvider(criteria, true);
		if (provider == null) {
			locationInterface.locationNotFound();
			return;
		}
		Location last = lm.getLastKnownLocation(provider);
		// An accurate caller always waits for a new fix, even when a last known one exists.
		if (!accurate && last != null) {
			locationInterface.receivedLocation(last);
			return;
		}

		// The timeout and the listener both run on the main looper, so the two can't run at the
		// same time.
		final Handler handler = new Handler(Looper.getMainLooper());
		final LocationListener listener = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				// Cancels the pending timeout, so locationNotFound does not follow a fix that
				// arrived.
				handler.removeCallbacksAndMessages(null);
				locationInterface.receivedLocation(location);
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
		lm.requestSingleUpdate(provider, listener, Looper.getMainLooper());
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Removes the listener, so a late fix can't call receivedLocation after
				// locationNotFound.
				lm.removeUpdates(listener);
				locationInterface.locationNotFound();
			}
		}, LOCATION_TIMEOUT);
	}

	public static Location getLocation(double latitude, double longitude) {
		// Only latitude and longitude are set; the provider name is empty.
		Location location = new Location("");
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		return location;
	}

	/**
	 * Writes provider, latitude, longitude and time, the four keys that getLocation(String) reads
	 * back; accuracy, altitude and the rest are not kept.
	 */
	public static String locationToString(Location location) {
		JSONObject object = new JSONObject();
		try {
			object.put("provider", location.getProvider());
			object.put("latitude", location.getLatitude());
			object.put("longitude", location.getLongitude());
			object.put("time", location.getTime());
		} catch (JSONException e) {
		}
		return object.toString();
	}

	public static Location getLocation(String string) {
		try {
			JSONObject object = new JSONObject(string);
			Location location = new Location(object.getString("provider"));
			location.setLatitude(object.getDouble("latitude"));
			location.setLongitude(object.getDouble("longitude"));
			location.setTime(object.getLong("time"));
			return location;
		} catch (JSONException e) {
			// A malformed string or any missing key gives null.
			return null;
		}
	}

	/**
	 * Looks up the addresses matching a search text, or null when the lookup fails.
	 */
	public static List<Address> getLocationBySearch(Context context, String search) {
		try {
			// At most 10 matches; the list can be empty when nothing matches.
			return new Geocoder(context).getFromLocationName(search, 10);
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * Hands every location fix the device gets, from any app, to PassiveLocationReceiver.
	 */
	public static void requestLocationUpdates(Context context) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// Request code 0 with FLAG_UPDATE_CURRENT returns the same PendingIntent on each call, so
		// a repeated call replaces the earlier registration instead of adding a second one.
		PendingIntent intent = PendingIntent.getBroadcast(context, 0, new Intent(context, PassiveLocationReceiver.class),
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
		// The passive provider triggers no fixes of its own; it passes on the fixes that other
		// requests get.
		lm.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, PASSIVE_MIN_TIME, PASSIVE_MIN_DISTANCE, intent);
	}

	public static void showAlertMessageLocationNotFound(final Context context) {
		new AlertDialog.Builder(context)
				.setTitle("Location not found")
				.setMessage("Your location could not be found. Please check that location services are turned on.")
				.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
					}
				})
				.setNegativeButton("Cancel", null)
				.show();
	}

	public static CameraPosition getCameraPosition(Location location) {
		return CameraPosition.fromLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), DEFAULT_ZOOM);
	}

	public static CameraPosition getCameraPosition(LatLng position) {
		return CameraPosition.fromLatLngZoom(position, DEFAULT_ZOOM);
	}

	public static CameraPosition getCameraPosition(LatLng position, float zoom, float bearing, float tilt) {
		// The CameraPosition constructor takes tilt before bearing, so the two arguments swap
		// places here.
		return new CameraPosition(position, zoom, tilt, bearing);
	}

	public static CameraPosition getCameraPosition(LocationResponse location) {
		return CameraPosition.fromLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), DEFAULT_ZOOM);
	}

	/**
	 * Distance in metres between two points (haversine, on a spherical earth).
	 */
	public static float distFrom(LatLng from, LatLng to) {
		double dLat = Math.toRadians(to.latitude - from.latitude);
		double dLng = Math.toRadians(to.longitude - from.longitude);
		// Haversine term from the latitude and longitude differences in radians.
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(from.latitude))
				* Math.cos(Math.toRadians(to.latitude)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		// Central angle times the radius: one degree of latitude gives 6371000 × π/180 ≈ 111195
		// metres.
		return (float) (EARTH_RADIUS * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a)));
	}

	/**
	 * The point reached going dist metres from position along bearing (degrees from north).
	 */
	public static LatLng addDistanceToLatLng(LatLng position, float dist, float bearing) {
		// Angular distance in radians, the distance along the sphere divided by the radius.
		double d = dist / EARTH_RADIUS;
		double b = Math.toRadians(bearing);
		double lat1 = Math.toRadians(position.latitude);
		double lng1 = Math.toRadians(position.longitude);
		double lat2 = Math.asin(Math.sin(lat1) * Math.cos(d) + Math.cos(lat1) * Math.sin(d) * Math.cos(b));
		double lng2 = lng1 + Math.atan2(Math.sin(b) * Math.sin(d) * Math.cos(lat1), Math.cos(d) - Math.sin(lat1) * Math.sin(lat2));
		// Going 111195 metres at bearing 0 from (0, 0) reaches about (1, 0); at bearing 90 it
		// reaches about (0, 1).
		return new LatLng(Math.toDegrees(lat2), Math.toDegrees(lng2));
	}
}
