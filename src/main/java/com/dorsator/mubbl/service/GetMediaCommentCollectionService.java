/*
 * Stores one page of a media item's comments and posts it. For an OK status, handleResponse builds
 * a batch. On page 1 the batch first deletes the stored comments for the request's media id. It
 * then adds one insert per comment. The batch is applied and the page's data is posted to the
 * default EventBus. No change notification is sent here.
 */
package com.dorsator.mubbl.service;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;

import com.dorsator.mubbl.contentprovider.Provider;
import com.dorsator.mubbl.request.GetMediaCommentCollectionRequest;
import com.dorsator.mubbl.response.MediaCommentCollectionResponse;
import com.dorsator.mubbl.response.MediaCommentResponse;
import com.dorsator.mubbl.response.wrappers.MediaCommentCollectionResponseWrapper;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.springframework.http.HttpStatus;

public class GetMediaCommentCollectionService
		extends
		MubblRequestService<GetMediaCommentCollectionRequest, MediaCommentCollectionResponseWrapper> {

	private static final String NAME = "GetMediaCommentCollectionService";

	public GetMediaCommentCollectionService() {
		super(NAME);
	}

	public static String getName() {
		return NAME;
	}

	@Override
	public void handleResponse(Context context,
			GetMediaCommentCollectionRequest request, HttpStatus status,
			MediaCommentCollectionResponseWrapper wrapper) {
		if (status == HttpStatus.OK) {
			String mediaId = request.getMediaId();
			MediaCommentCollectionResponse response = wrapper.getData();
			List<MediaCommentResponse> items = response.getItems();

			ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();

			// Example: page 1 with 10 comments gives 11 operations, one delete and then 10
			// inserts. Any other page gives just the 10 inserts.
			boolean start = response.getCurrentPage() == 1;

			// The first page replaces the media's stored comments.
			if (start) {
				operations
						.add(ContentProviderOperation
								.newDelete(Provider.MEDIACOMMENT_CONTENT_URI)
								.withSelection(
										"mediaid=?",
										new String[] { mediaId }).build());
			}

			// Each insert takes its media id from the item itself, while the delete above uses the
			// request's media id.
			for (MediaCommentResponse item : items) {

				ContentValues values = new ContentValues();
				values.put("userid", item.getUserId());
				values.put("mediaid", item.getMediaId());
				values.put("comment",
						item.getComment());
				values.put("name", item.getName());
				values.put("picture", item.getPicture());
				values.put("time", item.getTime());

				ContentProviderOperation.Builder builder = ContentProviderOperation
						.newInsert(Provider.MEDIACOMMENT_CONTENT_URI)
						.withValues(values);

				operations.add(builder.build());
			}

			try {
				// The delete and the inserts run in list order. A failure is only printed.
				getContentResolver().applyBatch("com.dorsator.mubbl.provider.mubbl", operations);
			} catch (Exception exception) {
				exception.printStackTrace();
			}

			// Posted for every OK response, whether or not the batch was stored.
			EventBus.getDefault().post(wrapper.getData());

		}
	}

    @Override
	public Class<?> getServiceClass() {
		return getClass();
	}
}
