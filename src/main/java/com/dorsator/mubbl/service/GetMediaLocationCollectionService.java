/*
 * Stores one page of an event's locations and posts it. For an OK status, handleResponse builds a
 * batch. On page 1 the batch first deletes the stored locations for the request's event id. It
 * then inserts each item that has a location id, tagging it with the request's event id. The batch
 * is applied and the page's data is posted to the default EventBus.
 */
package com.dorsator.mubbl.service;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;

import com.dorsator.mubbl.contentprovider.Provider;
import com.dorsator.mubbl.request.GetMediaLocationCollectionRequest;
import com.dorsator.mubbl.response.LocationCollectionResponse;
import com.dorsator.mubbl.response.LocationResponse;
import com.dorsator.mubbl.response.wrappers.LocationCollectionResponseWrapper;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.springframework.http.HttpStatus;

public class GetMediaLocationCollectionService
		extends
		MubblRequestService<GetMediaLocationCollectionRequest, LocationCollectionResponseWrapper> {

	public GetMediaLocationCollectionService() {
		super("GetMediaLocationCollectionService");
	}

    @Override
    public Class<?> getServiceClass() {
        return getClass();
    }

	@Override
	public void handleResponse(Context context,
			GetMediaLocationCollectionRequest request, HttpStatus status,
			LocationCollectionResponseWrapper wrapper) {
		if (status == HttpStatus.OK) {
			String eventId = request.getEventId();
			LocationCollectionResponse response = wrapper.getData();
			List<LocationResponse> items = response.getItems();

			ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();

			// Example: page 1 with 5 items gives one delete plus up to 5 inserts. Page 3 gives
			// only the inserts.
			boolean start = response.getCurrentPage() == 1;

			// The first page replaces the event's stored locations.
			if (start) {
				operations
						.add(ContentProviderOperation
								.newDelete(Provider.LOCATION_CONTENT_URI)
								.withSelection(
										"eventid=?",
										new String[] { eventId }).build());
			}

			for (LocationResponse item : items) {

                // Items without a location id are skipped. For example, 5 items of which 2 have
                // null ids give 3 inserts.
                if(item.getLocationId() != null){
                    ContentValues values = new ContentValues();
                    values.put("locationid", item.getLocationId());
					// The event id comes from the request, not from the item.
					values.put("eventid", eventId);
					values.put("name", item.getName());
					values.put("address", item.getAddress());
					values.put("latitude", item.getLatitude());
					values.put("longitude", item.getLongitude());
					// The media count is stored as a Double.
					values.put("nummedia", Double.valueOf(item.getNumMedia()));

					ContentProviderOperation.Builder builder = ContentProviderOperation
							.newInsert(Provider.LOCATION_CONTENT_URI)
							.withValues(values);

					operations.add(builder.build());
                }
			}

			try {
				// Operations run in list order, so the delete precedes the inserts. A failure is
				// only printed.
				getContentResolver().applyBatch("com.dorsator.mubbl.provider.mubbl", operations);
			} catch (Exception exception) {
				exception.printStackTrace();
			}
			
			// Posted for every OK response, including one whose items were all skipped.
			EventBus.getDefault().post(wrapper.getData());

		}
	}
}
