/*
 * Reacts to changes in the device's image store while auto sync is on: it records newly taken
 * photos against the current auto-sync event and prunes records whose images are gone. Each change
 * queues inserts and stale-row deletes, applies them as one batch, then advances the observation
 * time. A background thread then refreshes the system and in-app auto-sync notifications.
 * AutoSyncService creates, registers and unregisters it.
 */
package com.dorsator.mubbl.autosync;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;
import android.os.Looper;
import android.provider.MediaStore;

import com.dorsator.mubbl.contentprovider.Provider;
import com.dorsator.mubbl.methods.PersistentStore;
import com.dorsator.mubbl.model.Event;
import com.dorsator.mubbl.model.EventMethods;
import com.dorsator.mubbl.notifications.InAppNotificationUtils;
import com.dorsator.mubbl.notifications.MubblNotificationManager;
import com.dorsator.mubbl.timezone.TimeZone;
import com.dorsator.mubbl.util.DateTime;
import com.dorsator.mubbl.util.Settings;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class AutoSyncObserver extends ContentObserver {

	private Context mContext;
	private Date mLastObservation;
	/**
	 * Set by unregister, so callbacks that arrive after the service stops do nothing.
	 */
	private boolean mUnregistered = false;
	
	public AutoSyncObserver(Context context) {
		// With no handler, onChange runs directly on the thread that delivers the change
		// notification.
		super(null);
		mContext = context;
		// Photos taken before the observer was created are never picked up.
		mLastObservation = Calendar.getInstance().getTime();
	}
	
	@Override
	public void onChange(boolean selfChange) {
		super.onChange(selfChange);
		//Test if we have unregistered the auto sync stuff
		if (!mUnregistered && !PersistentStore.get("UPLOADING_PHOTO", false, mContext) && Settings.getAutoSyncIsOn(mContext)) {
			ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
			Calendar cal = Calendar.getInstance();
			
			// The provider calls run under this process's own identity; the finally block restores
			// the caller's identity even when a step throws.
			long token = Binder.clearCallingIdentity();
			try {
				Event currentAutoSyncEvent = EventMethods
						.getCurrentAutoSyncEvent(mContext);
				// The event start is converted from UTC by TimeZone before its millis are compared
				// with DATE_TAKEN.
				Calendar startCalendar = new TimeZone()
						.convertFromUtc(DateTime.stringToCalendar(currentAutoSyncEvent
								.getStart()));
				
				Date startDate = startCalendar.getTime();

				// Both bounds must hold, so the later one wins: if the last observation is 12:00
				// and the event began at 10:00, only photos taken after 12:00 are returned.
				Cursor c = mContext.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATE_TAKEN}, MediaStore.Images.Media.DATE_TAKEN + ">? AND " + MediaStore.Images.Media.DATE_TAKEN + ">?", new String[]{Long.toString(mLastObservation.getTime()), Long.toString(startDate.getTime())}, null);
				if (c.moveToFirst()) {
					do {
						String photoId = c.getString(c.getColumnIndex(MediaStore.Images.Media._ID));
						cal.setTimeInMillis(c.getLong(c.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN)));
						
						// Each record keeps the image's content URI built from its _id, the time
						// taken, and the event's ID and title.
						ops.add(ContentProviderOperation.newInsert(Provider.AUTOSYNCPHOTO_CONTENT_URI)		
								.withValue("uri", MediaStore.Images.Media.EXTERNAL_CONTENT_URI.buildUpon().appendPath(photoId).build().toString())
								.withValue("time", DateTime.calendarToString(cal))
								.withValue("eventid", currentAutoSyncEvent.getEventID())
								.withValue("eventtitle", currentAutoSyncEvent.getTitle())
							.build());
					} while (c.moveToNext());
				}
				c.close();
				
				// Second pass: any stored record whose image id no longer resolves in the media
				// store is queued for deletion.
				c = mContext.getContentResolver().query(Provider.AUTOSYNCPHOTO_CONTENT_URI, new String[]{"_id", "uri"}, null, null, null);
				if (c.moveToFirst()) {
					do {
						Cursor photoC = mContext.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, MediaStore.Images.Media._ID + "=?", new String[]{Uri.parse(c.getString(c.getColumnIndex("uri"))).getLastPathSegment()}, null);
						
						//Doesn't exist
						if (!photoC.moveToFirst()) {
							ops.add(ContentProviderOperation.newDelete(Provider.AUTOSYNCPHOTO_CONTENT_URI.buildUpon().appendPath(c.getString(c.getColumnIndex("_id"))).build()).build());
						}
						photoC.close();
					} while (c.moveToNext());
				}
				c.close();
				
				// Inserts and deletes reach the provider in a single applyBatch call.
				mContext.getContentResolver().applyBatch("com.dorsator.mubbl.provider.mubbl", ops);
				// Advanced only after the batch succeeds; if any step above throws, the window
				// stays put and the next change queries it again.
				mLastObservation = Calendar.getInstance().getTime();
				
				new Thread(){
					@Override
					public void run() {
						Looper.prepare();
						try {
							// The notifications are refreshed a second later on this separate
							// thread, so onChange does not wait for them.
							sleep(1000L);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						MubblNotificationManager
								.getInstance(mContext)
								.updateAutoSyncPhotoNotification(mContext);
						InAppNotificationUtils.getInstance()
						.addOrUpdateAutoSyncNotification(mContext);
					}
				}.start();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				Binder.restoreCallingIdentity(token);
			}
		}
	}
	
	public void unregister() {
		mUnregistered = true;
	}
}
