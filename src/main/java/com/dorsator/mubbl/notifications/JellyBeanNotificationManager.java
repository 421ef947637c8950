/*
 * Posts the app's status bar notifications through Notification.Builder, mostly wrapped in
 * BigTextStyle so that the expanded view shows a longer text. The three event methods first query
 * the notification provider table through the inherited notificationExists checks, and do nothing
 * if a row already matches this event and action. If any row exists for that action, they post one
 * summary that opens MainActivity instead of a per-event notification. Event start, ending and
 * ended notifications each reuse a fixed id from the superclass, so a newer post replaces the one
 * on screen. Auto-sync photo and invitation notifications instead use ids hashed from the event ID
 * string.
 */
package com.dorsator.mubbl.notifications;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.Notification.BigTextStyle;
import android.app.Notification.Builder;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;

import com.dorsator.mubbl.AutoSyncPhotoListActivity;
import com.dorsator.mubbl.EventDetailsActivity;
import com.dorsator.mubbl.MainActivity;
import com.dorsator.mubbl.R;
import com.dorsator.mubbl.autosync.AutoSyncManager;
import com.dorsator.mubbl.contentprovider.Provider;
import com.dorsator.mubbl.model.Event;
import com.dorsator.mubbl.model.EventMethods;
import com.dorsator.mubbl.notifications.InAppNotificationUtils.NotificationType;
import com.dorsator.mubbl.receivers.AutoSyncReceiver;
import com.dorsator.mubbl.receivers.DeleteNotificationReceiver;
import com.dorsator.mubbl.receivers.ExtendEventReceiver;
import com.dorsator.mubbl.util.ImageUtils;

import java.util.ArrayList;

/**
 * Chosen by MubblNotificationManager.getInstance only when DeviceMethods.atLeastJellyBean() is
 * true; otherwise BasicNotificationManager is used.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class JellyBeanNotificationManager extends MubblNotificationManager {

    @Override
    public void addAutoSyncNotification(Context context) {
        Builder n = new Builder(context);
        // Tapping the notification opens MainActivity, using request code 0 and no flags.
        n.setContentIntent(PendingIntent.getActivity(context, 0, new Intent(context, MainActivity.class), 0));
        n.setSmallIcon(R.drawable.ic_stat_notification);
        n.setContentTitle(context.getResources().getString(R.string.AutoSyncIsOn));
        n.setContentText(context.getResources().getString(R.string.MubblWillGrabPhotos));
        // Ongoing means the user cannot swipe it away; it stays until something cancels
        // AUTO_SYNC_NOTIFICATION_ID.
        n.setOngoing(true);
        // The action button sends a broadcast with no extras to AutoSyncReceiver.
        n.addAction(R.drawable.ic_action_cancel,
                context.getString(R.string.turn_off_auto_sync),
                PendingIntent.getBroadcast(context, 0, new Intent(context, AutoSyncReceiver.class), 0));
        
        Notification notification = new BigTextStyle(n)
                .bigText(context.getResources().getString(R.string.WithAutoSyncOnLong))
                .build();

        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting again with the same AutoSyncManager id replaces the earlier auto-sync
        // notification rather than stacking a second one.
        mNotificationManager.notify(AutoSyncManager.AUTO_SYNC_NOTIFICATION_ID, notification);
    }

    @Override
    public void addEventEndingNotification(Event event, Context context) {
        String title;
        String message;
        PendingIntent intent;
        
        // Skips everything when the provider already has a row whose data2 is this event's ID and
        // whose action is the Ending alarm's notification action.
        if (!notificationExists(event, AlarmAction.Ending, context)) {
            Intent delIntent = new Intent(context, DeleteNotificationReceiver.class);
            delIntent.putExtra("action", NotificationType.EndingEvent.name());
            // The check above has already failed for this event, so true here means another event
            // has an Ending row, and a summary is shown instead.
            boolean multiple = notificationExists(AlarmAction.Ending, context);
            if (multiple) {
                Intent showIntent = new Intent(context, MainActivity.class);
                showIntent.putExtra("SHOW_MESSAGES", true);
                
                // The summary uses request code 0 while the single case uses EVENT_ENDING_ID, so
                // the two PendingIntents stay distinct. FLAG_UPDATE_CURRENT refreshes the extras
                // of an existing match.
                intent = PendingIntent.getActivity(context, 0, showIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                title = context.getString(R.string.EventsEnding);
                message = context.getString(R.string.EventEndingTextMultiple);
            } else {
                // Only the single-event delete broadcast carries the event ID; the summary's
                // carries just the action name.
                delIntent.putExtra("data2", event.getEventID());
                
                Intent i = new Intent(context, EventDetailsActivity.class);
                i.putExtra("eventid", event.getEventID());
                intent = PendingIntent.getActivity(context, EVENT_ENDING_ID, i, PendingIntent.FLAG_UPDATE_CURRENT);
                title = event.getTitle();
                message = context.getString(R.string.EventEndingText);
            }
            
            // Built every time, but it is attached only in the single-event branch below.
            Intent extendIntent = new Intent(context, ExtendEventReceiver.class);
            extendIntent.putExtra("eventid", event.getEventID());
            Notification notification;
            
            Builder n = new Builder(context);
            n.setContentIntent(intent);
            n.setSmallIcon(R.drawable.ic_stat_notification);
            n.setContentTitle(title);
            n.setTicker(message);
            n.setContentText(message);
            n.setAutoCancel(true);
            // The delete broadcast fires when the user dismisses the notification, and it shares
            // request code EVENT_ENDING_ID for both cases. With FLAG_UPDATE_CURRENT, a summary's
            // intent therefore replaces the extras of an earlier single-event one.
            n.setDeleteIntent(PendingIntent.getBroadcast(context, EVENT_ENDING_ID, delIntent, PendingIntent.FLAG_UPDATE_CURRENT));
            
            // The extend action carries one event ID, so it is offered only when a single event is
            // shown.
            if (!multiple) {
                n.addAction(R.drawable.ic_action_clock,
                        context.getResources().getString(R.string.ExtendEventRecording1hr),
                        PendingIntent.getBroadcast(context, 0, extendIntent, PendingIntent.FLAG_UPDATE_CURRENT));
                
                notification = new BigTextStyle(n)
                        .bigText(context.getString(R.string.EventEndingText))
                        .build();
            } else {
                notification = n.build();
            }
            
            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Every ending notification uses EVENT_ENDING_ID. For example, event A shows its own
            // notice, then event B's call finds A's row and replaces it with the summary.
            mNotificationManager.notify(EVENT_ENDING_ID, notification);
        }
    }

    @Override
    public void updateAutoSyncPhotoNotification(Context context) {
        // Clears any Binder caller's identity so the provider query and the NotificationManager
        // calls run as this process. The finally block restores it on every exit, including the
        // early return.
        long callingIdentity = Binder.clearCallingIdentity();
        try {
            String eventId = EventMethods.getCurrentAutoSyncEventId(context);
            // With no current auto-sync event ID there is nothing to update or cancel.
            if (eventId == null) {
                return;
            }
            
            Event event = EventMethods.getCurrentAutoSyncEvent(context);
            
            // An ID with no matching event cancels the notification keyed by that ID, so the stale
            // notice is removed.
            if (event == null) {
                NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                mNotificationManager.cancel((eventId + "_auto_sync").hashCode());
            } else {
                String title;
                // Reads this event's synced photos newest first, so the first bitmap loaded is the
                // most recent one.
                Cursor cursor = context.getContentResolver().query(Provider.AUTOSYNCPHOTO_CONTENT_URI,
                        new String[] { "_id", "uri", "eventtitle" },
                        "eventid=?",
                        new String[] { event.getEventID() },
                        "time DESC");
                if (cursor.moveToFirst()) {
                    ArrayList<Bitmap> images = new ArrayList<Bitmap>();
                    
                    // The row count picks the thumbnail size: the multiple-thumbnail dimension for
                    // two or more rows, the single one for exactly one.
                    int imageSize = context.getResources().getDimensionPixelSize(cursor.getCount() > 1 ?
                            R.dimen.notification_multiple_thumbnail_size : R.dimen.notification_single_thumbnail_size);
                    
                    do {
                        Uri image = Uri.parse(cursor.getString(cursor.getColumnIndex("uri")));
                        // Appends the chosen pixel size as a "size" query parameter to each photo
                        // URI before it is loaded.
                        image = image.buildUpon().appendQueryParameter("size", Integer.toString(imageSize)).build();
                        
                        try {
                            // A failed load is printed and skipped, so the list can be shorter
                            // than the row count.
                            images.add(ImageUtils.getBitmapFromUri(context, image));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } while (cursor.moveToNext());
                    cursor.close();
                    
                    Bitmap lastImage = images.get(0);
                    if (images.size() == 1) {
                        title = context.getString(R.string.a_photo_was_taken_);
                    } else {
                        // The count comes from loaded bitmaps, not rows: for example, 3 rows with
                        // one failed load gives a title built with 2.
                        title = context.getString(R.string._photos_were_taken_, images.size());
                    }
                    
                    Builder n = new Builder(context);
                    // Tapping opens the auto-sync photo list with request code 0 and no flags.
                    n.setContentIntent(PendingIntent.getActivity(context, 0, new Intent(context, AutoSyncPhotoListActivity.class), 0));
                    n.setSmallIcon(R.drawable.ic_stat_notification);
                    n.setLargeIcon(lastImage);
                    n.setContentTitle(title);
                    n.setTicker(title);
                    n.setContentText(context.getString(R.string.tap_here_to_manage_auto_sync_));
                    n.setAutoCancel(true);
                    
                    Notification notification = new BigTextStyle(n)
                            .bigText(context.getString(R.string.auto_sync_big_text, event.getTitle()))
                            .build();
                    
                    NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    // The id is the hash of the event ID plus "_auto_sync", the same key used by
                    // both cancel branches, so later updates replace this notification.
                    mNotificationManager.notify((event.getEventID() + "_auto_sync").hashCode(), notification);
                } else {
                    // No photos remain for the event, so its notification is removed.
                    cursor.close();
                    NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    mNotificationManager.cancel((event.getEventID() + "_auto_sync").hashCode());
                }
            }
        } catch (Exception e) {
            // Any exception, from the provider, parsing or building, is printed and swallowed; the
            // finally block still restores the calling identity.
            e.printStackTrace();
        } finally {
            Binder.restoreCallingIdentity(callingIdentity);
        }
    }

    /**
     * Follows the same existence, summary and delete-intent pattern as addEventEndingNotification,
     * using the Start action and EVENT_START_ID. It has no extra action button and always uses
     * BigTextStyle.
     */
    @Override
    public void addEventStartedNotification(Event event, Context context) {
        String title;
        String message;
        PendingIntent intent;
        
        if (!notificationExists(event, AlarmAction.Start, context)) {
            Intent delIntent = new Intent(context, DeleteNotificationReceiver.class);
            delIntent.putExtra("action", NotificationType.StartEvent.name());
            boolean multiple = notificationExists(AlarmAction.Start, context);
            if (multiple) {
                Intent showIntent = new Intent(context, MainActivity.class);
                showIntent.putExtra("SHOW_MESSAGES", true);
                
                intent = PendingIntent.getActivity(context, 0, showIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                title = context.getString(R.string.EventsStarted);
                message = context.getString(R.string.EventStartedTextMultiple);
            } else {
                delIntent.putExtra("data2", event.getEventID());
                
                Intent i = new Intent(context, EventDetailsActivity.class);
                i.putExtra("eventid", event.getEventID());
                intent = PendingIntent.getActivity(context, EVENT_START_ID, i, PendingIntent.FLAG_UPDATE_CURRENT);
                title = event.getTitle();
                message = context.getString(R.string.HasStartedRecording);
            }
            
            Builder n = new Builder(context);
            n.setContentIntent(intent);
            n.setSmallIcon(R.drawable.ic_stat_notification);
            n.setContentTitle(title);
            // The ticker joins the title and message with a space, e.g. the event title followed
            // by the started text.
            n.setTicker(title + " " + message);
            n.setContentText(message);
            n.setAutoCancel(true);
            n.setDeleteIntent(PendingIntent.getBroadcast(context, EVENT_START_ID, delIntent, PendingIntent.FLAG_UPDATE_CURRENT));
            
            // The expanded text is always the single-event started string, even when the summary
            // title is shown.
            Notification notification = new BigTextStyle(n)
                    .bigText(context.getString(R.string.HasStartedRecording))
                    .build();
            
            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.notify(EVENT_START_ID, notification);
        }
    }

    /**
     * Same pattern as the started notification, keyed by the Ended action and EVENT_ENDED_ID.
     */
    @Override
    public void addEventEndedNotification(Event event, Context context) {
        String title;
        String message;
        PendingIntent intent;
        
        if (!notificationExists(event, AlarmAction.Ended, context)) {
            Intent delIntent = new Intent(context, DeleteNotificationReceiver.class);
            delIntent.putExtra("action", NotificationType.EndEvent.name());
            boolean multiple = notificationExists(AlarmAction.Ended, context);
            if (multiple) {
                Intent showIntent = new Intent(context, MainActivity.class);
                showIntent.putExtra("SHOW_MESSAGES", true);
                intent = PendingIntent.getActivity(context, 0, showIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                title = context.getString(R.string.EventsEnded);
                message = context.getString(R.string.EventEndedTextMultiple);
            } else {
                delIntent.putExtra("data2", event.getEventID());
                
                Intent i = new Intent(context, EventDetailsActivity.class);
                i.putExtra("eventid", event.getEventID());
                intent = PendingIntent.getActivity(context, EVENT_ENDED_ID, i, PendingIntent.FLAG_UPDATE_CURRENT);
                title = event.getTitle();
                message = context.getString(R.string.EndedRecording);
            }
            
            Builder n = new Builder(context);
            n.setContentIntent(intent);
            n.setSmallIcon(R.drawable.ic_stat_notification);
            n.setContentTitle(title);
            n.setTicker(title + " " + message);
            n.setContentText(message);
            n.setAutoCancel(true);
            n.setDeleteIntent(PendingIntent.getBroadcast(context, EVENT_ENDED_ID, delIntent, PendingIntent.FLAG_UPDATE_CURRENT));
            
            Notification notification = new BigTextStyle(n)
                    .bigText(context.getString(R.string.EndedRecording))
                    .build();
            
            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.notify(EVENT_ENDED_ID, notification);
        }
    }

	@Override
	public void addInvitationNotification(Event event, String message, Context context) {
		Intent delIntent = new Intent(context, DeleteNotificationReceiver.class);
		delIntent.putExtra("data2", event.getEventID());
		delIntent.putExtra("action", InAppNotificationUtils.NotificationType.Invite.name());

		Intent showIntent = new Intent(context, EventDetailsActivity.class);
		showIntent.putExtra("eventid", event.getEventID());

		// Request code is the same per-event hash, so FLAG_UPDATE_CURRENT updates only this
		// event's open intent.
		PendingIntent intent = PendingIntent.getActivity(context, (event.getEventID() + "_invitation").hashCode(), showIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		Builder n = new Builder(context);
		n.setContentIntent(intent);
		n.setSmallIcon(R.drawable.ic_stat_notification);
		n.setContentTitle("mubbl event invitation!");
		n.setTicker(message);
		n.setContentText(message);
		n.setAutoCancel(true);
		// The delete broadcast carries the event ID and the Invite type name for
		// DeleteNotificationReceiver.
		n.setDeleteIntent(PendingIntent.getBroadcast(context, (event.getEventID() + "_invitation").hashCode(), delIntent, PendingIntent.FLAG_UPDATE_CURRENT));

		Notification notification = new BigTextStyle(n).bigText(message).build();
		
		// Uses the inherited helper, which fetches the same NOTIFICATION_SERVICE system service as
		// the other methods.
		NotificationManager mNotificationManager = getNotificationManager(context);
        mNotificationManager.notify((event.getEventID() + "_invitation").hashCode(), notification);
	}
}
