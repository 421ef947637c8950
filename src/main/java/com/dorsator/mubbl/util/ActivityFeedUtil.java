package com.dorsator.mubbl.util;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.dorsator.mubbl.EventDetailsActivity;
import com.dorsator.mubbl.MediaPagerActivity;
import com.dorsator.mubbl.contentprovider.Provider;
import com.dorsator.mubbl.enums.ActivityFeedEnums;
import com.dorsator.mubbl.model.Activity;

/**
 * Text and destination of an activity feed item.
 */
public class ActivityFeedUtil {

	/**
	 * "Ann added a photo to Party". inEvent: the item is shown on the event's own page, so the
	 * event is not named.
	 */
	public static String generateActivityFeedString(Context context, Activity activity, boolean inEvent) {
		String type = activity.getActivityType();
		String model = activity.getModelType();
		String what;
		if (is(type, ActivityFeedEnums.ActivityType.Joined.toString())) {
			what = inEvent ? "joined the event" : "joined %s";
		} else if (is(type, ActivityFeedEnums.ActivityType.Created.toString())) {
			what = inEvent ? "created the event" : "created %s";
		} else {
			String media = is(model, ActivityFeedEnums.ModelType.Note.toString()) ? "a note" : "a photo";
			if (is(type, ActivityFeedEnums.ActivityType.Commented.toString())) {
				what = "commented on " + media + (inEvent ? "" : " in %s");
			} else {
				what = "added " + media + (inEvent ? "" : " to %s");
			}
		}
		return activity.getUserName() + " " + String.format(what, activity.getEventTitle());
	}

	/**
	 * Opens what the item is about: the photo or note in the event's media pager, or the event.
	 * Null when the item names no media.
	 */
	public static Intent generateIntentFromActivity(Context context, Activity activity) {
		String hashtag = "";
		String ownerId = "";
		Cursor cursor = context.getContentResolver().query(Provider.EVENT_CONTENT_URI,
				new String[] { "hashtag", "eventownerid" }, "eventid=?",
				new String[] { activity.getEventId() }, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				hashtag = cursor.getString(0);
				ownerId = cursor.getString(1);
			}
			cursor.close();
		}

		Intent intent;
		if (is(activity.getModelType(), ActivityFeedEnums.ModelType.Event.toString())) {
			intent = new Intent(context, EventDetailsActivity.class);
		} else if (activity.getModelId() != null && activity.getModelId().length() > 0) {
			intent = new Intent(context, MediaPagerActivity.class);
			intent.putExtra("hashtag", hashtag);
			intent.putExtra("modelsns", activity.getModelSNS());
			intent.putExtra("mediaid", activity.getModelId());
		} else {
			return null;
		}
		intent.putExtra("eventid", activity.getEventId());
		intent.putExtra("title", activity.getEventTitle());
		intent.putExtra("eventownerid", ownerId);
		return intent;
	}

	private static boolean is(String value, String name) {
		return value != null && value.equalsIgnoreCase(name);
	}
}
