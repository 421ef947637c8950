package com.dorsator.mubbl.notifications;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import com.dorsator.mubbl.UserSettingsActivity;
import com.dorsator.mubbl.contentprovider.Provider;
import com.dorsator.mubbl.methods.DeviceMethods;
import com.dorsator.mubbl.model.Event;
import com.dorsator.mubbl.util.LoaderHint;

import java.util.Observable;

/**
 * Builds notifications to be shown to the user. Also, provides some convenience
 * methods like cancelling a notification and getting a reference to the
 * NotificationManager.
 */
public abstract class MubblNotificationManager extends Observable implements LoaderManager.LoaderCallbacks<Cursor> {

	/**
	 * String.hashCode is fixed by the Java spec, so this id and the ones below are the same on
	 * every run. An id posted before a restart can still be cancelled by the constant.
	 */
	public final static int LOADER_ID = "MubblNotificationManager".hashCode();

	private static MubblNotificationManager instance;

	/**
	 * Convenience constant for the start event notification.
	 */
	public static final int EVENT_START_ID = "EVENT_START_ID".hashCode();

	/**
	 * Convenience constant for the ending event notification.
	 */
	public static final int EVENT_ENDING_ID = "EVENT_ENDING_ID".hashCode();

	public static final int EVENT_ENDED_ID = "EVENT_ENDED_ID".hashCode();

	/**
	 * Retrieve an instance of MubblNotificationManager. If one does not exist,
	 * the appropriate version of a MubblNotificationManager is created based
	 * on the device.
	 * 
	 * @param context
	 *            - the context kept by the instance for loading notifications.
	 * 
	 * @return An instance of MubblNotificationManager.
	 */
	public static MubblNotificationManager getInstance(Context context) {
		// The instance is created lazily, the first time it is needed, and there is no
		// synchronization. The subclass is picked once by platform level.
		if (instance == null) {
			if (DeviceMethods.atLeastJellyBean()) {
				instance = new JellyBeanNotificationManager();
			} else {
				instance = new BasicNotificationManager();
			}

			// Only the first caller's context is stored. Later calls return the same instance and
			// ignore their context argument.
			instance.setContext(context);
		}

		return instance;
	}

	private void setContext(Context context) {
		mContext = context;
	}

	private Context getContext() {
		return mContext;
	}

	/**
	 * Cancels any notifications that are currently displaying for a particular
	 * ID.
	 * 
	 * @param notificaitonId
	 *            - The id to cancel.
	 * @param context
	 *            - The current context.
	 */
	public void cancelNotification(int notificaitonId, Context context) {
		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.cancel(notificaitonId);
	}

	private Context mContext;

	/**
	 * Retrieves a pending intent that can be used in notifications.
	 * 
	 * @param context
	 *            - The current context.
	 * 
	 * @return A PendingIntent object.
	 */
	public PendingIntent getPendingIntent(Context context) {
		return PendingIntent.getActivity(context, 0, new Intent(context, UserSettingsActivity.class), 0);
	}

	/**
	 * Retrieves a reference to the NotificationManager system service.
	 * 
	 * @param context
	 *            - The current context.
	 * 
	 * @return A NotificationManager object.
	 */
	public NotificationManager getNotificationManager(Context context) {
		return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/**
	 * True only if a stored row has this event's id in data2 and this action's name. A null cursor
	 * counts as no row.
	 */
	protected boolean notificationExists(Event event, AlarmAction alarmAction, Context context) {
		Cursor c = context.getContentResolver().query(Provider.NOTIFICATION_CONTENT_URI,
				new String[] { "_id" },
				"data2=? AND action=?",
				new String[] { event.getEventID(), alarmAction.getNotificationAction().name() }, null);
		if (c != null) {
			boolean exists = c.moveToFirst();
			c.close();
			if (exists) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Matches the action for any event. Callers use this to decide between a single and a summary
	 * notification.
	 */
	protected boolean notificationExists(AlarmAction alarmAction, Context context) {
		Cursor c = context.getContentResolver().query(Provider.NOTIFICATION_CONTENT_URI,
				new String[] { "_id" }, "action=?",
				new String[] { alarmAction.getNotificationAction().name() }, null);
		if (c != null) {
			boolean exists = c.moveToFirst();
			c.close();
			if (exists) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Builds and shows the notification when auto-sync is running.
	 * 
	 * @param context
	 *            - The current context.
	 */
	public abstract void addAutoSyncNotification(Context context);

	public abstract void addEventEndingNotification(Event event, Context context);

	public abstract void updateAutoSyncPhotoNotification(Context context);

	public abstract void addEventStartedNotification(Event event, Context context);

	public abstract void addEventEndedNotification(Event event, Context context);
	
	public abstract void addInvitationNotification(Event event, String message, Context context);

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        // Observers get a Start hint before the loader exists. Finish carries the loaded cursor,
        // and Restart carries null because the previous cursor is no longer valid.
        setChanged();
        notifyObservers(new LoaderHint(null, LoaderHint.Action.Start));

        // Uses the context stored by getInstance. Rows come newest "start" first.
        return new CursorLoader(getContext(), Provider.NOTIFICATION_CONTENT_URI, null, null, null, "start DESC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        setChanged();
        notifyObservers(new LoaderHint(cursor, LoaderHint.Action.Finish));
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        setChanged();
        notifyObservers(new LoaderHint(null, LoaderHint.Action.Restart));
    }
}
