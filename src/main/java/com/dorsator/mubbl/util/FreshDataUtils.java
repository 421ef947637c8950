/*
 * Keeps one process-wide record of battery, network and location state and uses it to keep one
 * wake-up alarm armed for FreshDataReceiver, firing sooner when the device is charging or on
 * Wi-Fi. Each state-change entry point stores the new values and then calls scheduleNextAlarm.
 * That method always builds the PendingIntent with the same request code and FLAG_UPDATE_CURRENT,
 * so each call replaces the pending alarm instead of adding another. update() starts background
 * refreshes: explore events near a location, the friends' activity feed, and every event the user
 * has joined. LastUpdated stores a location and a timestamp as JSON in PersistentStore.
 */
package com.dorsator.mubbl.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.BatteryManager;

import com.dorsator.mubbl.MubblApp;
import com.dorsator.mubbl.methods.LocationMethods;
import com.dorsator.mubbl.methods.PersistentStore;
import com.dorsator.mubbl.model.JoinProvider;
import com.dorsator.mubbl.receivers.FreshDataReceiver;
import com.dorsator.mubbl.request.GetEventCollectionRequest;
import com.dorsator.mubbl.request.GetEventRequest;
import com.dorsator.mubbl.request.GetFriendsActivityFeedRequest;
import com.dorsator.mubbl.service.GetActivityFeedService;
import com.dorsator.mubbl.service.GetEventCollectionService;
import com.dorsator.mubbl.service.GetEventService;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class FreshDataUtils implements LocationMethods.LocationInterface {
	private final static int SECOND = 1000;
	/**
	 * Milliseconds in one minute; getNextAlarmTime returns multiples of this, which are added to
	 * wall-clock milliseconds.
	 */
	private final static int MINUTE = 1000 * 60;
	/**
	 * Request code for the alarm's PendingIntent. Reusing it makes getBroadcast return the same
	 * PendingIntent, so AlarmManager.set replaces the earlier alarm.
	 */
	private final static int FRESH_DATA_ID = 4512;
	
	private Context mContext;
	
	/**
	 * Last location given to passiveLocationChanged. While it is null, update asks LocationMethods
	 * for a location instead.
	 */
	private Location mPassiveLocation;
	
	static private FreshDataUtils instance;
	
	/**
	 * Of these fields, getNextAlarmTime reads only mIsBatteryCharging, mWifiIsConnected and
	 * mBatteryLevel; the rest are only recorded.
	 */
	private boolean mIsBatteryCharging, mIsPluggedInWithUSB, mIsPluggedInWithAC,
			mWifiIsConnected, mMobileIsConnected;
	/**
	 * mBatteryLevel is level divided by scale, for example 45 / 100 = 0.45.
	 */
	private float mBatteryLevel, mChangeInLocation;
	/**
	 * mActiveNetwork holds a ConnectivityManager network type, or -1 when there is no active
	 * network.
	 */
	private int mBatteryStatus, mActiveNetwork;
	
	private PendingIntent pIntent;
	
	static public FreshDataUtils getInstance() {
		if(instance == null) instance = new FreshDataUtils();
		return instance;
	}
	
	/**
	 * Both refreshes schedule an alarm. The first alarm is computed before the battery fields are
	 * read and is then replaced by the one from batteryStateChanged.
	 */
	private FreshDataUtils() {
		mContext = MubblApp.getApp().getAppContext();
		connectivityStateChanged();
		batteryStateChanged();
	}

	public void batteryStateChanged() {
		/*
		 * Following is the way to determine if the phone is charging and the
		 * battery level 1. AC Charge - Plugged into an AC outlet 2. Charged - 1
		 * full after charged by USB or AC charger 3. Charging - 1 Charging by
		 * USB or AC charger 4. Discharging - Using power from the phone's
		 * battery
		 */

		IntentFilter bFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		// Registering a null receiver for the sticky battery broadcast returns the last battery
		// Intent without subscribing to later ones.
		Intent batteryStatus = mContext.registerReceiver(null, bFilter);
		
		int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
		// A full battery also counts as charging, which lets the shorter alarm intervals apply.
		boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING
				|| status == BatteryManager.BATTERY_STATUS_FULL;

		int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
		int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

		// The float cast avoids integer division. If both extras are missing, -1 / -1 gives 1.0.
		float batteryLevel = level / (float) scale;

		// How are we charging?
		int chargePlug = batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
		// Only USB and AC are told apart; any other plug value leaves both flags false.
		boolean usbCharge = chargePlug == BatteryManager.BATTERY_PLUGGED_USB;
		boolean acCharge = chargePlug == BatteryManager.BATTERY_PLUGGED_AC;

		mIsPluggedInWithUSB = usbCharge;
		mIsPluggedInWithAC = acCharge;
		mIsBatteryCharging = isCharging;
		mBatteryStatus = status;
		mBatteryLevel = batteryLevel;
		scheduleNextAlarm();
	}

	public void connectivityStateChanged() {
		ConnectivityManager mConnectivityManager = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		// getNetworkInfo returns null for a network type the device does not support, which is why
		// both results are null-checked below.
		NetworkInfo myWifiInfo = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo myMobileInfo = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

		NetworkInfo activeNetwork = mConnectivityManager.getActiveNetworkInfo();

		boolean isWifiConnected = myWifiInfo != null ? myWifiInfo.isConnected() : false;
		boolean isMobileConnected = myMobileInfo != null ? myMobileInfo
				.isConnected() : false;

		mWifiIsConnected = isWifiConnected;
		mMobileIsConnected = isMobileConnected;
		if (activeNetwork != null) {
			mActiveNetwork = activeNetwork.getType();
		} else {
			mActiveNetwork = -1;
		}
		scheduleNextAlarm();
	}
	
	public void passiveLocationChanged(Location location) {
		mPassiveLocation = location;
		scheduleNextAlarm();
	}
	
	/**
	 * Explore events need a location. With no cached location, LocationMethods calls back
	 * receivedLocation or locationNotFound. The other two refreshes start at once and do not wait
	 * for the location.
	 */
	public void update() {
		if (mPassiveLocation == null)
			LocationMethods.getLocation(mContext, false, this);
		else
			receivedLocation(mPassiveLocation);
		
		updateFriendActivity();
		updateJoinedEvents();
	}
	
	private void updateFriendActivity() {
		GetFriendsActivityFeedRequest r = new GetFriendsActivityFeedRequest();
		
		Intent intent = new Intent(mContext, GetActivityFeedService.class);
		// The request object reaches the service as an Intent extra under this key.
		intent.putExtra("com.dorsator.mubbl.EXTRA_REQUEST", r);
		mContext.startService(intent);
	}
	
	private void updateExploreEvents(Location location) {
		// The search window runs from two weeks before now to two weeks after, four weeks in all.
		Calendar start = Calendar.getInstance();
		start.add(Calendar.WEEK_OF_YEAR, -2);
		Calendar end = Calendar.getInstance();
		end.add(Calendar.WEEK_OF_YEAR, 2);
		
		// Only the coordinates, the two window bounds and "explore" are given; every other
		// argument is null.
		GetEventCollectionRequest r = new GetEventCollectionRequest(
				null,
				location.getLatitude(),
				location.getLongitude(),
				null, null, null,
				DateTime.calendarToString(start),
				DateTime.calendarToString(end),
				null, "explore");
		
		Intent intent = new Intent(mContext, GetEventCollectionService.class);
		intent.putExtra("com.dorsator.mubbl.EXTRA_REQUEST", r);
		mContext.startService(intent);
	}
	
	private void updateJoinedEvents() {
		// The provider query runs on a background thread. Each joined event gets its own
		// GetEventService start.
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				String userId = PersistentStore.get("USER_MUBBL_ID", "", mContext);
				Cursor cursor = mContext.getContentResolver().query(
						Uri.withAppendedPath(JoinProvider.MEMBER_EVENTS_CONTENT_URI, userId),
						new String[] { "eventid" },
						null, null, null);
				
				// moveToFirst is false on an empty cursor, so no requests are sent when the user
				// has joined no events.
				if (cursor != null && cursor.moveToFirst()) {
					do {
						String eventId = cursor.getString(cursor.getColumnIndex("eventid"));
						
						Intent intent = new Intent(mContext, GetEventService.class);
						intent.putExtra("com.dorsator.mubbl.EXTRA_REQUEST", new GetEventRequest(eventId));
						mContext.startService(intent);
					} while (cursor.moveToNext());
				}
				if (cursor != null)
					cursor.close();
				
				return null;
			}
		}.execute();
	}

	@Override
	public void receivedLocation(Location loc) {
		updateExploreEvents(loc);
	}

	/**
	 * When no location is found nothing happens, so this update skips the explore refresh.
	 */
	@Override
	public void locationNotFound() {
		
	}
	
	/**
	 * RTC_WAKEUP fires at the wall-clock time even while the device sleeps and wakes it to deliver
	 * the broadcast.
	 */
	private void scheduleNextAlarm() {
		AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
		pIntent = PendingIntent.getBroadcast(mContext, FRESH_DATA_ID, new Intent(mContext, FreshDataReceiver.class),
				PendingIntent.FLAG_UPDATE_CURRENT);
		alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + getNextAlarmTime(), pIntent);
	}

	/**
	 * Java's && binds tighter than ||, so the second test reads charging OR (Wi-Fi AND battery
	 * above 40%). For example, on Wi-Fi at 0.3 and not charging, the first two tests fail and the
	 * third gives 10 minutes; charging on Wi-Fi gives 3; neither, at 0.3, gives 20.
	 */
	private int getNextAlarmTime() {
		if (mIsBatteryCharging && mWifiIsConnected)
			return MINUTE * 3;
		else if (mIsBatteryCharging || mWifiIsConnected && mBatteryLevel > .4)
			return MINUTE * 7;
		else if (mWifiIsConnected)
			return MINUTE * 10;
		else if (mBatteryLevel > .4)
			return MINUTE * 10;
		else
			return MINUTE * 20;
	}
	
	/**
	 * A location paired with a time, stored as one JSON string under the "LastUpdated" key.
	 */
	public static class LastUpdated {
		private Location location;
		private Calendar dateTime;
		
		public LastUpdated(Location location, Calendar dateTime) {
			setLocation(location);
			setDateTime(dateTime);
		}
		
		/**
		 * Overwrites any earlier saved value. JSONException comes from JSONObject.put.
		 */
		public void save(Context context) throws JSONException {
			JSONObject object = new JSONObject();
			object.put("location", LocationMethods.locationToString(location));
			object.put("dateTime", DateTime.calendarToString(dateTime));
			
			PersistentStore.set("LastUpdated", object.toString(), context);
		}
		
		/**
		 * Returns null when the stored text is not valid JSON or lacks either field.
		 */
		public static LastUpdated getLastUpdated(Context context) {
			String json = PersistentStore.get("LastUpdated", (String) null, context);
			
			try {
				JSONObject object = new JSONObject(json);
				
				return new LastUpdated(
						LocationMethods.getLocation(object.getString("location")),
						DateTime.stringToCalendar(object.getString("dateTime")));
			} catch (JSONException e) {
				return null;
			}
		}

		public Location getLocation() {
			return location;
		}

		public void setLocation(Location location) {
			this.location = location;
		}

		public Calendar getDateTime() {
			return dateTime;
		}

		public void setDateTime(Calendar dateTime) {
			this.dateTime = dateTime;
		}
	}
}
