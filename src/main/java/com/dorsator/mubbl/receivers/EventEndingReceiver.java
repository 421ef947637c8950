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

public class EventEndingReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// Unlike the ended receiver, this one does not touch auto sync, so with notifications off
		// it does nothing.
		if (Settings.getSendNotifications(context) || Settings.getSendAlertNotifications(context)) {

			try {
				Event event = EventMethods.getEvent(intent.getStringExtra("eventid"), context);

				//Only notify for events created by me
				if (EventMethods.wasCreatedByMe(event, context)) {
					// The order matters. The start notice is cleared from the bar and the in-app
					// database before the ending notice is added, so only one stage shows at a
					// time.
					MubblNotificationManager notificationManager = MubblNotificationManager.getInstance(context);

					//first cancel any start notifications
					notificationManager.cancelNotification(event.getEventID().hashCode(), context);


					//then add the event ending notification to the notification bar
					notificationManager.addEventEndingNotification(event, context);

					//then remove the start notification from the in-app database
					context.getContentResolver().delete(Provider.NOTIFICATION_CONTENT_URI,
							"data2=? AND action=?",
							new String[] {
									String.valueOf(event.getEventID()),
									InAppNotificationUtils.NotificationType.StartEvent.name()
							});

					//then add to in-app database
					InAppNotificationUtils.getInstance().addNotification(event, null, InAppNotificationUtils.NotificationType.EndingEvent, context);
				}
			} catch (Exception e) {
				// A missing event or any other failure is only logged, and no notice is added.
				e.printStackTrace();
			}
		}
	}

}
