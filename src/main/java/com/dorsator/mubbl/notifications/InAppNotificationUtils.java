/*
 * Stores in-app notification rows in the app's content provider at
 * Provider.NOTIFICATION_CONTENT_URI. Callers pick a NotificationType through one of three
 * addNotification overloads; each accepts only certain types and throws
 * UnsupportedOperationException for the rest. Event types insert a row with title, text, photo,
 * start and end strings, a data1 key and the event id in data2. The auto-sync type inserts or
 * updates one row per event, built from the auto-sync photo table. Other methods read a row back
 * into a Notification, or delete rows by id, by selection, or all but the auto-sync ones.
 */
package com.dorsator.mubbl.notifications;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;

import com.dorsator.mubbl.R;
import com.dorsator.mubbl.contentprovider.Provider;
import com.dorsator.mubbl.model.Event;
import com.dorsator.mubbl.model.EventMethods;
import com.dorsator.mubbl.model.Media;
import com.dorsator.mubbl.model.Notification;
import com.dorsator.mubbl.util.DateTime;

import java.util.ArrayList;
import java.util.Calendar;

public class InAppNotificationUtils {
	/**
	 * Created lazily by getInstance; the class holds no other state.
	 */
	private static InAppNotificationUtils instance;

	/**
	 * The name() of each constant is stored in the action column, and the auto-sync lookup and
	 * deleteAllNotifications match on that string.
	 */
	public enum NotificationType {
		StartEvent, EndingEvent, EndEvent, Invite, Comment, Add, AutoSyncMediaReady
	}

	private InAppNotificationUtils() {

	}

	public static InAppNotificationUtils getInstance() {
		if (instance == null) {
			instance = new InAppNotificationUtils();
		}
		return instance;
	}

	/**
	 * Handles StartEvent, EndingEvent, EndEvent and Invite; the message is only used for Invite.
	 */
	public void addNotification(Event event, String message, NotificationType type, Context context) {
		switch (type) {
			case StartEvent:
				addStartEventNotification(event, context);
				break;
			case EndingEvent:
				addEndingEventNotification(event, context);
				break;
			case EndEvent:
				addEndEventNotification(event, context);
				break;
			case Invite:
				addInviteNotification(event, message, context);
				break;

			default:
				throw new UnsupportedOperationException("Notifications for " + type.name() + " are not allowed in this method.");
		}
	}

	private void addInviteNotification(Event event, String message, Context context) {
		// data1 matches the id under which BasicNotificationManager posts the invitation, and
		// start and end are the event's own times.
		addNotification("mubbl event invitation!", message, event.getThumbnailURL(), event.getStart(), event.getEnd(), Integer.toString(
				(event.getEventID() + "_invitation").hashCode()), event.getEventID(), NotificationType.Invite.name(), context);
	}

	private void addEndEventNotification(Event event, Context context) {
		// The row's start is the event end and its end is one day later; Calendar.add rolls over
		// into the next month or year when needed.
		Calendar notEnd = DateTime.stringToCalendar(event.getEnd());
		notEnd.add(Calendar.DAY_OF_MONTH, 1);

		// data1 holds the stage's fixed system notification id, so all ended rows share it and
		// only data2 tells them apart.
		addNotification(event.getTitle(), context.getString(R.string.EndedRecording), event.getThumbnailURL(), event.getEnd(), DateTime.calendarToString(notEnd),
				Integer.toString(MubblNotificationManager.EVENT_ENDED_ID), event.getEventID(), NotificationType.EndEvent.name(), context);
	}

	private void addEndingEventNotification(Event event, Context context) {
		Calendar notEnd = DateTime.stringToCalendar(event.getEnd());
		notEnd.add(Calendar.DAY_OF_MONTH, 1);

		// Same window and data1 rule as the ended row, using EVENT_ENDING_ID.
		addNotification(event.getTitle(), context.getString(R.string.EventEndingText), event.getThumbnailURL(), event.getEnd(), DateTime.calendarToString(notEnd),
				Integer.toString(MubblNotificationManager.EVENT_ENDING_ID), event.getEventID(), NotificationType.EndingEvent.name(), context);
	}

	private void addStartEventNotification(Event event, Context context) {
		// A start row spans the event's own start and end.
		addNotification(event.getTitle(), context.getString(R.string.HasStartedRecording), event.getThumbnailURL(), event.getStart(), event.getEnd(),
				Integer.toString(MubblNotificationManager.EVENT_START_ID), event.getEventID(), NotificationType.StartEvent.name(), context);
	}

	/**
	 * Accepts only Comment and Add for media; any other type throws.
	 */
	public void addNotification(Media media, NotificationType type, Context context) {
		switch (type) {
			case Comment:
				addCommentNotification(media, context);
				break;
			case Add:
				addAddNotification(media, context);
				break;

			default:
				throw new UnsupportedOperationException("Notifications for " + type.name() + " are not allowed in this method.");
		}
	}

	/**
	 * Only AutoSyncMediaReady is accepted here.
	 */
	public void addNotification(NotificationType type, Context context) {
		switch (type) {
			case AutoSyncMediaReady:
				addOrUpdateAutoSyncNotification(context);
				break;

			default:
				throw new UnsupportedOperationException("Notifications for " + type.name() + " are not allowed in this method.");
		}
	}

	/**
	 * Keeps one row per auto-sync event in step with its photos: the title comes from the photo
	 * count and the picture from the newest photo.
	 */
	public void addOrUpdateAutoSyncNotification(Context context) {
		final long identity = Binder.clearCallingIdentity();

		try {

			String[] projection = new String[] { "_id", "uri", "eventtitle", "eventid" };

			// A null current event throws inside the try and ends in the catch, which only prints
			// it.
			Event event = EventMethods.getCurrentAutoSyncEvent(context);
			ContentResolver cr = context.getContentResolver();

			Cursor c = cr.query(Provider.AUTOSYNCPHOTO_CONTENT_URI, projection, "eventid=?", new String[] { event.getEventID() }, "time DESC");

			// With no photos nothing is written, and any existing row is left as it is.
			boolean hasData = c.moveToFirst();
			if (hasData) {
				int photoCount = c.getCount();
				// With time DESC the cursor sits on the newest photo, so both the picture and the
				// target URI (that photo's row) come from it.
				Uri mediaUri = Uri.parse(c.getString(c.getColumnIndex("uri")));
				Uri notificationTargetUri = Provider.AUTOSYNCPHOTO_CONTENT_URI.buildUpon().appendPath(c.getString(c.getColumnIndex("_id"))).build();

				// The row is keyed by the hash of the event id string in data1 together with the
				// AutoSyncMediaReady action.
				Notification notification = getNotification("data1=? AND action=?",
						new String[] { Integer.toString(event.getEventID().hashCode()), NotificationType.AutoSyncMediaReady.name() }, context);

				if (notification != null) {
					updateAutoSyncNotification(photoCount, mediaUri.toString(), event, context);
				} else {
					// Example: five photos give the plural title formatted with 5. Here data2
					// holds the photo row URI rather than an event id.
					addNotification(getAutoSyncPhotoTitle(photoCount, context), context.getString(R.string.tap_here_to_manage_auto_sync_), mediaUri.toString(),
							event.getStart(), event.getEnd(), Integer.toString(event.getEventID().hashCode()), notificationTargetUri.toString(),
							NotificationType.AutoSyncMediaReady.name(), context);
				}
			}
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			Binder.restoreCallingIdentity(identity);
		}
	}

	private String getAutoSyncPhotoTitle(int photoCount, Context context) {
		if (photoCount == 1) {
			return context.getString(R.string.a_photo_was_taken_);
		} else {
			return context.getString(R.string._photos_were_taken_, photoCount);
		}
	}

	private void updateAutoSyncNotification(int photoCount, String photoURL, Event event, Context context) {
		ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
		ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(Provider.NOTIFICATION_CONTENT_URI);
		// Uses the same selection as the lookup, so it updates the row found there. Only title and
		// photo change; text and dates keep their inserted values.
		builder.withSelection("data1=? AND action=?", new String[] { Integer.toString(event.getEventID().hashCode()), NotificationType.AutoSyncMediaReady.name() });

		builder.withValue("title", getAutoSyncPhotoTitle(photoCount, context));
		builder.withValue("photo", photoURL);

		operations.add(builder.build());
		try {
			ContentResolver resolver = context.getContentResolver();
			// Applied as a one-operation batch on the provider authority; a failure only prints
			// its message.
			resolver.applyBatch("com.dorsator.mubbl.provider.mubbl", operations);
		} catch (Exception exp) {
			System.out.println(exp.getMessage());
		}
	}

	private void addAddNotification(Media media, Context context) {

	}

	private void addCommentNotification(Media media, Context context) {

	}

	/**
	 * Returns the first row matching the selection, or null when nothing matches or the query
	 * throws.
	 */
	public Notification getNotification(String selection, String[] selectionArgs, Context context) {
		Notification notification = null;

		try {
			Cursor c = context.getContentResolver().query(Provider.NOTIFICATION_CONTENT_URI, null, selection, selectionArgs, null);

			if (c.moveToFirst())
				notification = new Notification(c);
			c.close();
		} catch (Exception e) {
			notification = null;
		}

		return notification;
	}

	public void deleteNotification(long notificaitonId, Context context) {
		ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();

		// Deletes the single row whose id is appended to the notification URI.
		ContentProviderOperation.Builder builder = ContentProviderOperation.newDelete(Uri.withAppendedPath(Provider.NOTIFICATION_CONTENT_URI, String.valueOf(notificaitonId)));

		operations.add(builder.build());

		try {
			ContentResolver resolver = context.getContentResolver();
			resolver.applyBatch("com.dorsator.mubbl.provider.mubbl", operations);
		} catch (Exception exp) {
			System.out.println(exp.getMessage());
		}
	}

	/**
	 * Inserts one row with all eight columns as given; on failure the exception is printed and no
	 * row is written.
	 */
	private void addNotification(String title, String text, String picture, String start, String end, String data1, String data2, String action, Context context) {
		ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
		ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(Provider.NOTIFICATION_CONTENT_URI);

		builder.withValue("title", title);
		builder.withValue("text", text);
		builder.withValue("photo", picture);
		builder.withValue("start", start);
		builder.withValue("end", end);
		builder.withValue("data1", data1);
		builder.withValue("data2", data2);
		builder.withValue("action", action);

		operations.add(builder.build());

		try {
			ContentResolver resolver = context.getContentResolver();
			resolver.applyBatch("com.dorsator.mubbl.provider.mubbl", operations);
		} catch (Exception exp) {
			exp.printStackTrace();
		}
	}

	/**
	 * Deletes every row matching the selection; errors are printed.
	 */
	public void deleteNotification(String selection, String[] selectionArgs, Context context) {
		try {
			ContentResolver cr = context.getContentResolver();
			cr.delete(Provider.NOTIFICATION_CONTENT_URI, selection, selectionArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Removes every row whose action is not AutoSyncMediaReady, so the auto-sync rows survive.
	 */
	public void deleteAllNotifications(Notification[] messages, Context context) {
		try {
			ContentResolver cr = context.getContentResolver();
			cr.delete(Provider.NOTIFICATION_CONTENT_URI, "action!=?", new String[] { NotificationType.AutoSyncMediaReady.name() });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
