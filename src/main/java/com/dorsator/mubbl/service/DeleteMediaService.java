/*
 * Runs a DeleteMediaRequest with progress reporting and, on an OK reply, removes the media item
 * from the local store. It first reads the item's location to keep that location's media count
 * right. It then deletes the media row, its activity entries and its comments, and finally has
 * ModelUtilities recompute media and location counts.
 */
package com.dorsator.mubbl.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.dorsator.mubbl.contentprovider.Provider;
import com.dorsator.mubbl.request.DeleteMediaRequest;
import com.dorsator.mubbl.response.EmptyResponse;
import com.dorsator.mubbl.service.progress.DeleteMediaProgress;
import com.dorsator.mubbl.service.progress.ProgressService;
import com.dorsator.mubbl.util.ModelUtilities;

import org.springframework.http.HttpStatus;

public class DeleteMediaService
        extends ProgressService<DeleteMediaRequest, EmptyResponse, DeleteMediaProgress> {
    private static final String NAME = "DeleteMediaService";

    public DeleteMediaService() {
        super(NAME, DeleteMediaProgress.class);
    }

    @Override
    public Class<?> getServiceClass() {
        return getClass();
    }


    public static String getName() {
        return NAME;
    }

    @Override
    public void handleResponse(Context context, DeleteMediaRequest request, HttpStatus status, EmptyResponse response) {
        if (status == HttpStatus.OK) {

            // handle locations
            Cursor cursor = getContentResolver().query(Provider.MEDIA_CONTENT_URI, new String[]{"locationid"}, "mediaid=? AND locationid is not NULL", new String[]{request.getMediaId()}, null);
            // The location must be read before the media row is deleted below, since the
            // locationid comes from that row, and media with no location skips straight to the
            // deletes.
            if (cursor.moveToFirst()) {
                String locationId = cursor.getString(cursor.getColumnIndex("locationid"));
                cursor.close();
                
                cursor = getContentResolver().query(Provider.LOCATION_CONTENT_URI, new String[]{"nummedia"}, "locationid=?", new String[]{locationId}, null);
                if (cursor.moveToFirst()) {
                    int numMedia = cursor.getInt(cursor.getColumnIndex("nummedia"));
                    cursor.close();
                    // A count of 1 means this media was the location's last, so the location row
                    // is dropped. For example, nummedia 3 is instead written back as 2.
                    if (numMedia == 1) {
                        getContentResolver().delete(Provider.LOCATION_CONTENT_URI, "locationid=?", new String[]{locationId});
                    } else {
                        ContentValues values = new ContentValues();
                        values.put("nummedia", numMedia - 1);
                        getContentResolver().update(Provider.LOCATION_CONTENT_URI, values, "locationid=?", new String[]{locationId});
                    }
                } else {
                    cursor.close();
                }
            } else {
                cursor.close();
            }

            // Activity rows refer to the media through modelid, so entries about this item are
            // removed with it.
            getContentResolver().delete(Provider.ACTIVITY_CONTENT_URI, "modelid=?", new String[]{request.getMediaId()});
            getContentResolver().delete(Provider.MEDIA_CONTENT_URI, "mediaid=?", new String[]{request.getMediaId()});
            getContentResolver().delete(Provider.MEDIACOMMENT_CONTENT_URI, "mediaid=?", new String[]{request.getMediaId()});

            // Runs after all the deletes so the recount works on the already trimmed tables.
            ModelUtilities.updateMediaAndLocationCounts(this);
        }
    }
}
