/*
 * Posts and cancels the app's status-bar notifications through the Android NotificationManager.
 * The three event alarm methods share one pattern. They post nothing when the per-event
 * notificationExists check is true. Otherwise they build a single-event notification, or a summary
 * that opens MainActivity with SHOW_MESSAGES when the stage-only check is true. Each stage posts
 * under its own fixed id (EVENT_START_ID, EVENT_ENDING_ID, EVENT_ENDED_ID), so a newer post
 * replaces the older one for that stage. Dismissing a stage or invitation notification sends its
 * NotificationType name to DeleteNotificationReceiver, plus the event id for single ones.
 * Auto-sync and invitation notifications use ids derived from string hash codes.
 */
package com.dorsator.mubbl.notifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Binder;
import android.support.v4.app.NotificationCompat;

import com.dorsator.mubbl.AutoSyncPhotoListActivity;
import com.dorsator.mubbl.EventDetailsActivity;
import com.dorsator.mubbl.MainActivity;
import com.dorsator.mubbl.R;
import com.dorsator.mubbl.autosync.AutoSyncManager;
import com.dorsator.mubbl.contentprovider.Provider;
import com.dorsator.mubbl.model.Event;
import com.dorsator.mubbl.model.EventMethods;
import com.dorsator.mubbl.notifications.InAppNotificationUtils.NotificationType;
import com.dorsator.mubbl.receivers.DeleteNotificationReceiver;
import com.dorsator.mubbl.receivers.ExtendEventReceiver;

/**
 * Concrete MubblNotificationManager whose methods each build a notification with
 * NotificationCompat and post or cancel it at once; the class declares no fields, so nothing is
 * kept between calls.
 */
public class BasicNotificationManager extends MubblNotificationManager {

	// This will add a notification to the notifications bar, and define what
	// happens when the notification is clicked
	@Override
	public void addAutoSyncNotification(Context context) {
		// Tapping opens MainActivity with SHOW_SETTINGS set. The notification is marked ongoing,
		// so the user cannot swipe it away; it stays until AUTO_SYNC_NOTIFICATION_ID is cancelled.
		Intent resultIntent = new Intent(context, MainActivity.class);
		resultIntent.putExtra("SHOW_SETTINGS", true);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context).setSmallIcon(R.drawable.ic_stat_notification)
				.setContentTitle(context.getString(R.string.AutoSyncIsOn))
				.setContentText(context.getString(R.string.MubblWillGrabPhotos)).setOngoing(true);

		// Request code 0 with FLAG_UPDATE_CURRENT keeps any matching existing PendingIntent but
		// replaces its extras with the ones in this intent.
		PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 0, resultIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		builder.setContentIntent(resultPendingIntent);
		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = builder.build();
		mNotificationManager.notify(AutoSyncManager.AUTO_SYNC_NOTIFICATION_ID, notification);
	}

	@Override
	public void addEventEndingNotification(Event e, Context context) {
		// Nothing is posted when the per-event check says this event already has an Ending
		// notification.
		if(!notificationExists(e, AlarmAction.Ending, context)) {
			PendingIntent intent = null;
			String title = "";
			String text = "";
	
			// Dismissal tells DeleteNotificationReceiver which stage was removed; the event id
			// goes in data2 only for a single-event notification.
			Intent deleteIntent = new Intent(context, DeleteNotificationReceiver.class);
			deleteIntent.putExtra("action",NotificationType.EndingEvent.name());			
			
			// When another Ending notification is already showing, post a summary that opens the
			// message list instead of naming one event. Because it uses EVENT_ENDING_ID, it
			// replaces the earlier single notification.
			if(notificationExists(AlarmAction.Ending, context)) {			
				Intent resultIntent = new Intent(context, MainActivity.class);
				resultIntent.putExtra("SHOW_MESSAGES", true);
				intent = PendingIntent.getActivity(context, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);										
				title = context.getString(R.string.EventsEnding);
				text = context.getString(R.string.EventEndingTextMultiple);
			} else {
				deleteIntent.putExtra("data2",e.getEventID());			
			
				// Tapping a single ending notification broadcasts the event id to
				// ExtendEventReceiver instead of opening an activity.
				Intent resultIntent = new Intent(context, ExtendEventReceiver.class);
				resultIntent.putExtra("eventid", e.getEventID());
				intent = PendingIntent.getBroadcast(context, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);						
				title = e.getTitle();
				text = context.getString(R.string.EventEndingText);			
			}
			
			// The delete PendingIntent uses EVENT_ENDING_ID as its request code, which keeps it
			// apart from the other stages' delete intents. FLAG_UPDATE_CURRENT gives it the extras
			// of the latest post.
			NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
					.setSmallIcon(R.drawable.ic_stat_notification)
					.setContentTitle(title)
					.setContentText(text)
					.setDeleteIntent(PendingIntent.getBroadcast(context, EVENT_ENDING_ID, deleteIntent, PendingIntent.FLAG_UPDATE_CURRENT));
	
			builder.setContentIntent(intent);
			NotificationManager mNotificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			
			Notification notification = builder.build();
			// FLAG_AUTO_CANCEL removes the notification once it is tapped.
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			mNotificationManager.notify(EVENT_ENDING_ID, notification);
		}
	}

	@Override
	public void addEventStartedNotification(Event e, Context context) {		
		// Same pattern as the ending case, for the Start stage.
		if(!notificationExists(e, AlarmAction.Start, context)) {
			PendingIntent intent = null;
			String title = "";
			String text = "";
	 	
			Intent deleteIntent = new Intent(context, DeleteNotificationReceiver.class);
			deleteIntent.putExtra("action",NotificationType.StartEvent.name());			
			
			if(notificationExists(AlarmAction.Start, context)) {			
				Intent resultIntent = new Intent(context, MainActivity.class);
				resultIntent.putExtra("SHOW_MESSAGES", true);
				intent = PendingIntent.getActivity(context, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);										
				title = context.getString(R.string.EventsStarted);
				text = context.getString(R.string.EventStartedTextMultiple);
			} else {
				deleteIntent.putExtra("data2",e.getEventID());			
			
				// A single started notification opens EventDetailsActivity for the event. Request
				// code EVENT_START_ID keeps this PendingIntent separate from the ended one, which
				// targets the same activity with different extras.
				Intent resultIntent = new Intent(context, EventDetailsActivity.class);
				resultIntent.putExtra("eventid", e.getEventID());
				intent = PendingIntent.getActivity(context, EVENT_START_ID, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);						
				title = e.getTitle();
				text = context.getString(R.string.HasStartedRecording);			
			}	    	
	 	 

				    	    	
	    	NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
					.setSmallIcon(R.drawable.ic_stat_notification)
					.setContentTitle(title)
					.setContentText(text)
					.setDeleteIntent(PendingIntent.getBroadcast(context, EVENT_START_ID, deleteIntent, PendingIntent.FLAG_UPDATE_CURRENT));
	
			builder.setContentIntent(intent);
			NotificationManager mNotificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			
			Notification notification = builder.build();
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			// Posting under EVENT_START_ID replaces whatever start notification is already
			// showing.
			mNotificationManager.notify(EVENT_START_ID, notification);
		}
	}

	@Override
	public void addEventEndedNotification(Event e, Context context) {
		// Same pattern again for Ended; nothing is posted if this event already has one.
		if(!notificationExists(e, AlarmAction.Ended, context)) {
			PendingIntent intent = null;
			String title = "";
			String text = "";
	    	
			Intent deleteIntent = new Intent(context, DeleteNotificationReceiver.class);
			deleteIntent.putExtra("action",NotificationType.EndEvent.name());			
			
			if(notificationExists(AlarmAction.Ended, context)) {			
				Intent resultIntent = new Intent(context, MainActivity.class);
				resultIntent.putExtra("SHOW_MESSAGES", true);
				intent = PendingIntent.getActivity(context, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);										
				title = context.getString(R.string.EventsEnded);
				text = context.getString(R.string.EventEndedTextMultiple);
			} else {
				deleteIntent.putExtra("data2",e.getEventID());			
			
				Intent resultIntent = new Intent(context, EventDetailsActivity.class);
				resultIntent.putExtra("eventid", e.getEventID());
				// EVENT_ENDED_ID as the request code keeps this apart from the start
				// notification's PendingIntent to the same activity.
				intent = PendingIntent.getActivity(context, EVENT_ENDED_ID, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);						
				title = e.getTitle();
				text = context.getString(R.string.EndedRecording);			
			}
	    	
	    	NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
					.setSmallIcon(R.drawable.ic_stat_notification)
					.setContentTitle(title)
					.setContentText(text)
					.setDeleteIntent(PendingIntent.getBroadcast(context, EVENT_ENDED_ID, deleteIntent, PendingIntent.FLAG_UPDATE_CURRENT));

			builder.setContentIntent(intent);
			NotificationManager mNotificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			
			Notification notification = builder.build();
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			mNotificationManager.notify(EVENT_ENDED_ID, notification);
		}
	}

	/**
	 * Keeps one notification in step with the photo count of the current auto-sync event, or
	 * cancels it when there is nothing to show.
	 */
	@Override
	public void updateAutoSyncPhotoNotification(Context context) {		
		// Run the provider queries with this app's own identity instead of the caller's
		final long identity = Binder.clearCallingIdentity();		

		try {			
			// Only the current auto sync event gets a notification
			String autosyncID = EventMethods.getCurrentAutoSyncEventId(context);

			// Without a current auto-sync id there is no notification id to update or cancel, so
			// nothing happens.
			if(autosyncID == null)
				return;
			
			Event autosyncEvent = EventMethods.getCurrentAutoSyncEvent(context);			
			
			// An id whose event cannot be loaded leaves the notification stale, so it is cancelled
			// under the same derived id.
			if(autosyncEvent == null) {
				NotificationManager notificationManager= ((NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE)); 
				notificationManager.cancel((autosyncID + "_auto_sync").hashCode());				
				return;
			}
			
			String[] projection = new String[] {"_id",
				 								"uri",
				 								"eventtitle" };
			
			ContentResolver cr = context.getContentResolver();			
			String where = "eventid=?";			
			
			// Fetches this event's auto-sync photos, newest first; only the row count feeds the
			// text.
			Cursor c = cr.query(Provider.AUTOSYNCPHOTO_CONTENT_URI, projection, where, new String[] {autosyncEvent.getEventID()}, "time DESC");
			
			boolean hasData = c.moveToFirst();
			if (hasData) {			
				String body = "";				
				// Example: one row gives the singular string, and three rows give the plural
				// string formatted with 3.
				if(c.getCount() == 1)
				{
					body = context.getString(R.string.a_photo_was_taken_);
				}
				else
				{
					body = context.getString(R.string._photos_were_taken_, c.getCount());
				}				
				
				// The notification id is the event id with an "_auto_sync" suffix
				do {					
					// Every row posts identical content under the same id, so each pass replaces
					// the previous one and a single notification remains. Tapping it opens
					// AutoSyncPhotoListActivity, and auto-cancel then removes it.
					NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
							.setSmallIcon(R.drawable.ic_stat_notification)
							.setContentTitle(body)
							.setTicker(body)
							.setContentText(context.getResources().getString(R.string.tap_here_to_manage_auto_sync_))
							.setAutoCancel(true)
							.setContentIntent(PendingIntent.getActivity(context, 0, new Intent(context, AutoSyncPhotoListActivity.class), 0));
					
					NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
					Notification notification = builder.build();
					mNotificationManager.notify((autosyncEvent.getEventID() + "_auto_sync").hashCode(), notification);		
				} while(c.moveToNext());
			}
			else {
				// The event has no photos left, so its notification is removed.
				NotificationManager notificationManager= ((NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE)); 
				notificationManager.cancel((autosyncID + "_auto_sync").hashCode());
			}
			
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Restored in finally so the caller's identity comes back even when a query throws.
			Binder.restoreCallingIdentity(identity);
		}
	}	
	
	/**
	 * Posts one invitation per event, with the message as both ticker and text.
	 */
	@Override
	public void addInvitationNotification(Event e, String m, Context context) {
		Intent deleteIntent = new Intent(context, DeleteNotificationReceiver.class);
		deleteIntent.putExtra("data2", e.getEventID());
		deleteIntent.putExtra("action", NotificationType.Invite.name());
		
		Intent resultIntent = new Intent(context, EventDetailsActivity.class);
		resultIntent.putExtra("eventid", e.getEventID());
		// The hash of the event id plus "_invitation" serves as the request code of both
		// PendingIntents and as the notification id. So invitations for different events neither
		// replace each other nor share intent extras. A repeat for the same event replaces the old
		// one.
		PendingIntent intent = PendingIntent.getActivity(context, (e.getEventID() + "_invitation").hashCode(), resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		
		builder.setContentIntent(intent);
		builder.setSmallIcon(R.drawable.ic_stat_notification);
		builder.setContentTitle("mubbl event invitation!");
		builder.setTicker(m);
		builder.setContentText(m);
		builder.setDeleteIntent(PendingIntent.getBroadcast(context, (e.getEventID() + "_invitation").hashCode(), deleteIntent, PendingIntent.FLAG_UPDATE_CURRENT));
		
		Notification notification = builder.build();
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		
		NotificationManager notificationManager = ((NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE));
		notificationManager.notify((e.getEventID() + "_invitation").hashCode(),
				notification);
	}

}
