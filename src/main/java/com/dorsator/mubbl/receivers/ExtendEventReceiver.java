/*
 * Handles an extend action for the event named by the eventid extra. It cancels the event-ending
 * notification, tries to extend the event and shows a long toast with the outcome.
 */
package com.dorsator.mubbl.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.dorsator.mubbl.R;
import com.dorsator.mubbl.model.Event;
import com.dorsator.mubbl.model.EventMethods;
import com.dorsator.mubbl.notifications.MubblNotificationManager;

public class ExtendEventReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			Event event = EventMethods.getEvent(intent.getStringExtra("eventid"), context);
			
			MubblNotificationManager manager = MubblNotificationManager.getInstance(context);

			//cancel event ending notification
			manager.cancelNotification(MubblNotificationManager.EVENT_ENDING_ID, context);
			
			//Show result of extension attempt
			if(EventMethods.extendEvent(event, context))
				Toast.makeText(context, 
						event.getTitle() + " " + context.getResources().getString(R.string.was_extended_by_one_hour),
						Toast.LENGTH_LONG).show();
			else
				Toast.makeText(context,
						context.getResources().getString(R.string.YouEditThisEventItIsOver),
						Toast.LENGTH_LONG).show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
