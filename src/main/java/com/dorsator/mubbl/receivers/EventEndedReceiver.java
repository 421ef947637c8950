package com.dorsator.mubbl.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dorsator.mubbl.contentprovider.Provider;
import com.dorsator.mubbl.model.Event;
import com.dorsator.mubbl.model.EventMethods;
import com.dorsator.mubbl.notifications.InAppNotificationUtils;
import com.dorsator.mubbl.notifications.MubblNotificationManager;
import com.dorsator.mubbl.util.Settings;

/**
 * Handles an event's end. It updates auto sync first, then replaces the ending notice with an
 * ended one in both the bar and the in-app list.
 */
public class EventEndedReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		//remove event from auto sync list.
		//Have to do this no matter whether we have notifications enabled or not.
		try {
			String eventId = intent.getStringExtra("eventid");

			Settings.removeEventFromAutoSync(eventId, context);

			//Get new auto sync status
			boolean autoSyncOn = Settings.getAutoSyncEnabled(context)
					&& Settings.getAutoSyncEvents(context).size() > 0;

			//update auto sync
			Settings.setAutoSyncIsOn(autoSyncOn, context);

			//Only notify if notifications are enabled
			if (Settings.getSendNotifications(context) || Settings.getSendAlertNotifications(context)) {

				// This runs after the auto sync update, so a missing event still leaves the auto
				// sync state correct. A null event skips all notification work.
				Event event = EventMethods.getEvent(eventId, context);

				if (event != null) {
					// Start notifications are keyed by the event id's hashCode, so the cancel must
					// use the same key.
					MubblNotificationManager notificationManager = MubblNotificationManager.getInstance(context);

					//Cancel any start notifications for this event
					notificationManager.cancelNotification(event.getEventID().hashCode(), context);

					//add to notification bar
					notificationManager.addEventEndedNotification(event, context);

					//remove event ending record from notification database

					context.getContentResolver().delete(Provider.NOTIFICATION_CONTENT_URI,
							"data2=? AND action=?",
							new String[] {
									String.valueOf(event.getEventID()),
									InAppNotificationUtils.NotificationType.EndingEvent.name()
							});

					//add to in-app database
					InAppNotificationUtils.getInstance().addNotification(event, null, InAppNotificationUtils.NotificationType.EndEvent, context);
				}
			}
		} catch (Exception e) {
			// Any failure, including one in the settings steps, is only logged, and the remaining
			// steps are skipped.
			e.printStackTrace();
		}
	}

}
