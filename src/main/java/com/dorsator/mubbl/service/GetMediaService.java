/*
 * Stores a single media item in the content provider. For an OK status, handleResponse builds a
 * two-step batch. First it deletes the media rows of the item's event. Then it inserts the item
 * with an event title read from the event table. After the batch is applied, the media-users join
 * URI is notified. Nothing is posted on the event bus.
 */
package com.dorsator.mubbl.service;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.dorsator.mubbl.contentprovider.Provider;
import com.dorsator.mubbl.model.JoinProvider;
import com.dorsator.mubbl.request.GetMediaRequest;
import com.dorsator.mubbl.response.MediaResponse;
import com.dorsator.mubbl.response.wrappers.MediaResponseWrapper;

import java.util.ArrayList;

import org.springframework.http.HttpStatus;

public class GetMediaService extends
		MubblRequestService<GetMediaRequest, MediaResponseWrapper> {

	private static final String NAME = "GetMediaService";

	public GetMediaService() {
		super(NAME);
	}

	public static String getName() {
		return NAME;
	}

	@Override
	public void handleResponse(Context context, GetMediaRequest request,
			HttpStatus status, MediaResponseWrapper wrapper) {
		if (status == HttpStatus.OK) {
			ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();

			// The selection matches every media row of the item's event, not only this media id.
			// For example, an event with 12 stored rows is left with just this one row after the
			// batch.
			operations
					.add(ContentProviderOperation
							.newDelete(Provider.MEDIA_CONTENT_URI)
							.withSelection("eventid=?", new String[] { wrapper.getData().getEventId() })
							.build());

			MediaResponse item = wrapper.getData();

			// The title stays empty when the event has no local row.
			String eventTitle = "";

			// The title is read before the batch runs, from the event table as it currently
			// stands.
			Cursor cursor = getContentResolver().query(
					Provider.EVENT_CONTENT_URI,
					new String[] { "title" },
					"eventid=?",
					new String[] { item.getEventId() }, null);

			if (cursor.moveToFirst()) {
				eventTitle = cursor.getString(cursor
						.getColumnIndex("title"));
			}
			cursor.close();

			ContentValues values = new ContentValues();
			values.put("eventid", item.getEventId());
			values.put("mediaid", item.getMediaId());
			values.put("eventtitle", eventTitle);
			values.put("mediatype", item.getMediaType());
			values.put("notecontent", item.getNoteContent());
			values.put("photourl", item.getPhotoUrl());
			values.put("creatorsns", item.getCreatorSns());
			values.put("creatorname", item.getCreatorName());
			values.put("createtime", item.getCreatedTime());
			values.put("creatorthumbnailurl", item
					.getCreatorThumbnail());
			values.put("numcomments", item.getCommentCount());
			values.put("numlikes", item.getLikesCount());
			values.put("numretweets", item.getRetweetsCount());
			values.put("creatorid", item.getCreatorId());

			// Unlike GetMediaCollectionService, no location id is written for this row.
			ContentProviderOperation.Builder builder = ContentProviderOperation
					.newInsert(Provider.MEDIA_CONTENT_URI).withValues(values);

			operations.add(builder.build());

			try {
				// The delete runs before the insert because operations run in list order. The
				// notification is reached only if the batch succeeds.
				getContentResolver().applyBatch("com.dorsator.mubbl.provider.mubbl", operations);
				getContentResolver().notifyChange(JoinProvider.MEDIA_USERS_CONTENT_URI, null);
			} catch (Exception exception) {
				// A failure is only printed, and the caller gets no signal.
				exception.printStackTrace();
			}
		}
	}

    @Override
	public Class<?> getServiceClass() {
		return getClass();
	}

}
