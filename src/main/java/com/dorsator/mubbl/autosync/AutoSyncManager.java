/*
 * Process-wide singleton that follows Settings changes and keeps the auto-sync notification and
 * AutoSyncService in step with the auto-sync setting. On an "AUTO_SYNC" or "POST_IN" update it
 * reads the setting, then either shows the notification and starts the service, or cancels the
 * notification and stops the service.
 */
package com.dorsator.mubbl.autosync;

import android.content.Context;
import android.content.Intent;

import com.dorsator.mubbl.notifications.MubblNotificationManager;
import com.dorsator.mubbl.util.Settings;

import java.util.Observable;
import java.util.Observer;

public class AutoSyncManager implements Observer {

	private Context context;
	
	/**
	 * The notification to allow cancelling in the future. 
	 */
	public static final int AUTO_SYNC_NOTIFICATION_ID = "AUTO_SYNC_NOTIFICATION_ID".hashCode();
	/**
	 * Like the ID above, this comes from String.hashCode, which the Java language fixes, so the
	 * same value is produced on every run.
	 */
	public static final int AUTO_SYNC_PHOTO_NOTIFICATION_ID = "AUTO_SYNC_PHOTO_NOTIFICATION_ID".hashCode();

	private static AutoSyncManager instance;

	private AutoSyncManager(Context context) {
		// Registering with Settings is what makes update below run whenever Settings notifies its
		// observers.
		Settings.getInstance().addObserver(this);
		this.context = context;
	}

	/**
	 * Only the first call's context is kept; contexts passed in later calls are ignored.
	 */
	public static AutoSyncManager getInstance(Context context) {
		if (instance == null) {
			instance = new AutoSyncManager(context);
		}
		return instance;
	}

	@Override
	public void update(Observable observable, Object data) {
		// Other keys, and null data, are ignored.
		if (data != null && data.equals("AUTO_SYNC")) {
			if (Settings.getAutoSyncIsOn(context)) {
				enableAutoSyncNotification();
			} else {
				disableAutoSyncNotification();
			}
		} else if (data != null && data.equals("POST_IN")) {
			//Re-add or remove notification
			modifyAutoSyncNotification();
		}
	}

	private void modifyAutoSyncNotification() {
		if (Settings.getAutoSyncIsOn(context)) {
			enableAutoSyncNotification();
		} else {
			disableAutoSyncNotification();
		}		
	}

	private void disableAutoSyncNotification() {
		MubblNotificationManager.getInstance(context)
				.cancelNotification(AUTO_SYNC_NOTIFICATION_ID, context);
		context.stopService(new Intent(context, AutoSyncService.class));
	}

	private void enableAutoSyncNotification() {
		MubblNotificationManager.getInstance(context).addAutoSyncNotification(
				context);
		context.startService(new Intent(context, AutoSyncService.class));
	}
}
