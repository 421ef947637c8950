/*
 * For every event row, counts the media rows and location rows that share its eventid and writes
 * both counts back into that event row.
 */
package com.dorsator.mubbl.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.dorsator.mubbl.contentprovider.Provider;

public class ModelUtilities {
	
	public static void updateMediaAndLocationCounts(Context context) {
		Cursor events = context.getContentResolver().query(
				Provider.EVENT_CONTENT_URI,
				new String[] { "_id", "eventid" },
				null, null, null);

		// An empty events table means no updates are made.
		if (events.moveToFirst()) {
			do {
				String rowId = events.getString(events.getColumnIndex("_id"));
				String eventId = events.getString(events.getColumnIndex("eventid"));

				int numMedia = 0, numLocations = 0;

				// Two extra queries run for each event, so the work grows with the number of
				// events.
				Cursor media = context.getContentResolver().query(
						Provider.MEDIA_CONTENT_URI,
						null, "eventid=?",
						new String[] { eventId }, null);

				// moveToFirst is false only for zero rows, in which case the count stays 0.
				if (media.moveToFirst()) {
					numMedia = media.getCount();
				}

				media.close();

				Cursor locations = context.getContentResolver().query(
						Provider.LOCATION_CONTENT_URI, null,
						"eventid=?",
						new String[] { eventId }, null);

				if (locations.moveToFirst()) {
					numLocations = locations.getCount();
				}

				locations.close();

				ContentValues values = new ContentValues();
				values.put("nummedia", numMedia);
				values.put("numlocations", numLocations);

				// The row is addressed by its _id appended to the event URI, not by eventid.
				context.getContentResolver().update(
						Provider.EVENT_CONTENT_URI.buildUpon().appendPath(rowId).build(),
						values, null,
						null);

			} while (events.moveToNext());
		}
		events.close();
	}
}
