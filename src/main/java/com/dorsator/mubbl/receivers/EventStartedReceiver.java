/*
 * Handles an event-start broadcast. It loads the event named by the eventid extra, adds it to the
 * auto-sync list and turns auto sync on if that setting is enabled. Then, only when general or
 * alert notifications are allowed, it posts a status-bar notification and records an in-app
 * StartEvent entry. Any exception is printed and swallowed.
 */
package com.dorsator.mubbl.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dorsator.mubbl.model.Event;
import com.dorsator.mubbl.model.EventMethods;
import com.dorsator.mubbl.notifications.InAppNotificationUtils;
import com.dorsator.mubbl.notifications.MubblNotificationManager;
import com.dorsator.mubbl.util.Settings;

public class EventStartedReceiver extends BroadcastReceiver {

	/**
	 * Lock for the notification block; as a static constant it is the same object for every
	 * receiver instance.
	 */
	private static final String ADD_START_NOTIFICATION = "ADD_START_NOTIFICATION";

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			// If getEvent returns null, the getEventID call below throws a NullPointerException
			// that the catch absorbs, so no auto-sync or notification work is done.
			Event event = EventMethods.getEvent(intent.getStringExtra("eventid"), context);

			//Have to do this no matter whether we have notifications enabled or not.
			Settings.addAddEventToAutoSync(event.getEventID(), context);

			// Auto sync is only ever switched on here; when the setting is disabled, the current
			// on state is left as it is.
			if (Settings.getAutoSyncEnabled(context))
				Settings.setAutoSyncIsOn(true, context);

			if (!Settings.getSendNotifications(context) && !Settings.getSendAlertNotifications(context))
				return;

			// Keeps the status-bar post and the in-app record together, so concurrent start
			// broadcasts cannot interleave them.
			synchronized (ADD_START_NOTIFICATION) {
				MubblNotificationManager notificationManager = MubblNotificationManager.getInstance(context);

				//show notification on notification bar
				notificationManager.addEventStartedNotification(event, context);

				//create notification to save in separate in-app database
				InAppNotificationUtils.getInstance().addNotification(event, null, InAppNotificationUtils.NotificationType.StartEvent, context);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
