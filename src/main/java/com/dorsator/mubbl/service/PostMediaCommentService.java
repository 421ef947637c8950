/*
 * Stores a comment that the server accepted and raises the comment count on its media. On 200 OK,
 * handleResponse inserts the comment row built from the reply. It then finds the media row by the
 * request's media id and writes back numcomments plus one through that row's own URI.
 */
package com.dorsator.mubbl.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import com.dorsator.mubbl.contentprovider.Provider;
import com.dorsator.mubbl.request.PostMediaCommentRequest;
import com.dorsator.mubbl.response.MediaCommentResponse;
import com.dorsator.mubbl.response.wrappers.MediaCommentResponseWrapper;
import com.dorsator.mubbl.service.progress.PostMediaCommentProgress;
import com.dorsator.mubbl.service.progress.ProgressService;

import org.springframework.http.HttpStatus;

/**
 * Provides an asynchronous service used to create comment for a media.
 */
public class PostMediaCommentService extends ProgressService<PostMediaCommentRequest, MediaCommentResponseWrapper, PostMediaCommentProgress> {
    private static final String NAME = "PostMediaCommentService";
    public PostMediaCommentService() {
        super(NAME, PostMediaCommentProgress.class);
    }
    public static String getName() { return NAME; }
    @Override
    public Class<?> getServiceClass() {
        return getClass();
    }
    @Override
    public void handleResponse(Context context, PostMediaCommentRequest request, HttpStatus statusCode, MediaCommentResponseWrapper responseWrapper) {
        // Other statuses change nothing locally.
        if(statusCode == HttpStatus.OK){
            MediaCommentResponse mediaComment = responseWrapper.getData();
            ContentValues values = new ContentValues();
            values.put("userid", mediaComment.getUserId());
            values.put("mediaid", mediaComment.getMediaId());
            values.put("comment", mediaComment.getComment());
            values.put("name", mediaComment.getName());
            values.put("picture", mediaComment.getPicture());
            values.put("time", mediaComment.getTime());
            // The comment row is inserted on its own, before the lookup; if the lookup below finds
            // no media row, the comment stays but no count changes.
            getContentResolver().insert(Provider.MEDIACOMMENT_CONTENT_URI, values);

            // The lookup uses the media id from the request, while the inserted comment row used
            // the one from the reply.
            Cursor cursor = getContentResolver().query(Provider.MEDIA_CONTENT_URI, new String[] { BaseColumns._ID, "numcomments" }, "mediaid" + "=?", new String[] { request.getMediaId() }, null);

            if (cursor.moveToFirst()) {
                String mediaId = cursor.getString(cursor.getColumnIndex(BaseColumns._ID));
                int numComments = cursor.getInt(cursor.getColumnIndex("numcomments"));

                values = new ContentValues();
                // The count is read and then written in two separate steps, so a stored 3 becomes
                // 4.
                values.put("numcomments", numComments + 1);

                // The update targets one row by appending its local _ID to the media URI, so no
                // selection is needed.
                Uri mediaUri = Provider.MEDIA_CONTENT_URI.buildUpon().appendPath(mediaId).build();
                getContentResolver().update(mediaUri, values, null, null);
            }

            // The cursor is closed whether or not a row was found.
            cursor.close();
        }
    }
}
