/*
 * Finishes a media post after the base request service has created it on the server. For images,
 * it streams the file up in fixed-size chunks, and it then records the new media locally.
 * handleResponse drives the whole flow. It uses the upload link and last-chunk position from each
 * server reply to address the next chunk, and it posts each upload status on the event bus as
 * progress. The shared mCancelled flag can be set by connection loss, timeouts, bad replies,
 * exceptions or a bus-delivered UploadCancelEvent. Once set, it stops the loop and skips the local
 * insert.
 */
package com.dorsator.mubbl.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.dorsator.mubbl.R;
import com.dorsator.mubbl.contentprovider.Provider;
import com.dorsator.mubbl.methods.DeviceMethods;
import com.dorsator.mubbl.methods.PersistentStore;
import com.dorsator.mubbl.request.MediaUploadRequest;
import com.dorsator.mubbl.request.MubblAuthentication;
import com.dorsator.mubbl.request.MubblRequest;
import com.dorsator.mubbl.response.MediaUploadResponse;
import com.dorsator.mubbl.response.MediaUploadStatus;
import com.dorsator.mubbl.response.wrappers.UploadResponseWrapper;
import com.dorsator.mubbl.service.progress.ProgressService;
import com.dorsator.mubbl.service.progress.UploadProgress;
import com.dorsator.mubbl.util.Json;
import com.dorsator.mubbl.util.ModelUtilities;
import com.dorsator.mubbl.util.UploadUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.net.SocketTimeoutException;
import java.net.URI;

import org.apache.commons.lang3.RandomStringUtils;
import org.apache.http.HttpResponse;
import org.apache.http.NoHttpResponseException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.FormBodyPart;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.codehaus.jackson.type.TypeReference;
import org.springframework.http.HttpStatus;

public class MediaUploadService extends
        ProgressService<MediaUploadRequest, UploadResponseWrapper, UploadProgress> {

    private static final String NAME = "MediaUploadService";

    public MediaUploadService() {
        super(NAME, UploadProgress.class);
        // Registering lets the bus deliver UploadCancelEvent to onEvent while an upload runs;
        // onDestroy unregisters to match.
        mEventBus.register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mEventBus.unregister(this);
    }

    public static String getName() {
        return NAME;
    }

    @Override
    public void handleResponse(final Context context, final MediaUploadRequest request,
            HttpStatus httpStatus, UploadResponseWrapper wrapper) {
        // A missing wrapper or any status but 200 skips both the upload and the local insert.
        if ((wrapper == null) || (httpStatus != HttpStatus.OK)) {
            return;
        }

        MediaUploadResponse uploadResponse = wrapper.getData();

        // Only images send file bytes; any other type, such as a note, goes straight to the local
        // insert below.
        if (request.getType().equals("image")) {
            // The first progress update comes from the creating reply, before any chunk is sent.
            postProgress(uploadResponse.getUploadStatus());
            try {
                String filename = UploadUtils
                        .getFileFromUri(getContentResolver(), request.getUri()).getPath();
                RandomAccessFile f = new RandomAccessFile(filename, "r");

                int length = (int) f.length();
                byte[] data = new byte[request.getChunkSize()];
                // Upload the file chunk by chunk until the server reports it as created
                do {
                    // Losing the connection only sets the flag. The rest of this iteration is
                    // skipped, and the loop condition then ends the upload.
                    if (!DeviceMethods.haveInternet(getContext())) {
                        mCancelled = true;
                        mEventBus
                                .post(new RequestServiceStatus(
                                        MediaUploadService.NAME,
                                        RequestServiceStatus.RequestServiceStatusType.Error,
                                        "Lost internet connection.  Please try again when your connection is restored."));
                    }

                    if (!mCancelled) {
                        // Reads what remains, up to one chunk. For example, a 2500-byte file with
                        // 1000-byte chunks is sent as 1000, 1000 and 500 bytes, and the buffer is
                        // reallocated to 500 bytes for the last read.
                        int readLength = Math.min(length, request.getChunkSize());
                        if (readLength != data.length) {
                            data = new byte[readLength];
                        }
                        f.readFully(data, 0, readLength);
                        length -= readLength;

                        String url = uploadResponse.getUploadLink();
                        // Each chunk goes to server address + upload link + "/" + the last-chunk
                        // value from the most recent reply, so the address advances only as
                        // replies replace uploadResponse.
                        URI uri = new URI(MubblRequest.getMubblServerAddress() + url + "/"
                                + uploadResponse.getUploadStatus().getLastChunk());
                        uri = MubblAuthentication.appendQueryParams(this, uri);

                        MultipartEntity multipart = new MultipartEntity(
                                HttpMultipartMode.BROWSER_COMPATIBLE);
                        multipart.addPart(new FormBodyPart("content", new ByteArrayBody(data,
                                "image.jpg")));
                        HttpParams httpParams = new BasicHttpParams();
                        // Allows 15 seconds to connect and 30 seconds of socket inactivity per
                        // chunk request.
                        int connectionTimeoutMillis = 15000;
                        int socketTimeoutMillis = 30000;
                        HttpConnectionParams.setConnectionTimeout(httpParams, connectionTimeoutMillis);
                        HttpConnectionParams.setSoTimeout(httpParams, socketTimeoutMillis);

                        HttpClient httpClient = new DefaultHttpClient(httpParams);
                        HttpPost httpPost = new HttpPost(uri);
                        httpPost.setEntity(multipart);
                        HttpResponse httpResponse = null;
                        // Both timeout kinds cancel and post an error, leaving httpResponse null
                        // so the break below ends the loop; any other exception from execute goes
                        // to the outer catch.
                        try {
                            httpResponse = httpClient.execute(httpPost);
                        } catch (NoHttpResponseException exp) {
                            mCancelled = true;
                            mEventBus.post(new RequestServiceStatus(MediaUploadService.NAME,
                                    RequestServiceStatus.RequestServiceStatusType.Error,
                                    "Request timed out.  Please try again later."));
                        } catch (SocketTimeoutException exp) {
                            mCancelled = true;
                            mEventBus.post(new RequestServiceStatus(MediaUploadService.NAME,
                                    RequestServiceStatus.RequestServiceStatusType.Error,
                                    "Request timed out.  Please try again later."));
                        }
                        if (httpResponse == null) {
                            break;
                        }
                        // The chunk's status is also stored on the rest template, so the base
                        // service's getLastStatus, used in its final Completed status, reflects
                        // the last chunk rather than the creating request. A code unknown to
                        // HttpStatus throws, and the outer catch handles it.
                        httpStatus = HttpStatus.valueOf(httpResponse.getStatusLine().getStatusCode());
                        ((StatusRestTemplate) mRestTemplate).setHttpStatus(httpStatus);
                        String responseString = convertStreamToString(httpResponse.getEntity()
                                .getContent());

                        UploadResponseWrapper chunkWrapper = Json.parse(responseString,
                                new TypeReference<UploadResponseWrapper>() {
                                });

                        if (chunkWrapper != null) {
                            uploadResponse = chunkWrapper.getData();
                            // A 202 means more chunks are expected and a 201 means the file is
                            // complete. Both post progress, and 201 also ends the loop through the
                            // while condition. Any other status cancels the upload.
                            if ((httpStatus == HttpStatus.ACCEPTED)
                                    || (httpStatus == HttpStatus.CREATED)) {
                                postProgress(chunkWrapper.getData().getUploadStatus());
                            } else {
                                cancel();
                                break;
                            }
                        } else {
                            // An unparseable reply cancels without breaking; the loop condition
                            // ends it.
                            mCancelled = true;
                            mEventBus.post(new RequestServiceStatus(MediaUploadService.NAME,
                                    RequestServiceStatus.RequestServiceStatusType.Error,
                                    R.string.something_went_wrong));
                        }
                    }
                } while (!mCancelled && (httpStatus != HttpStatus.CREATED));
                f.close();
            } catch (Exception exp) {
                // Any other failure, such as an unreadable file, cancels the upload and reports a
                // generic error.
                cancel();
                mEventBus.post(new RequestServiceStatus(MediaUploadService.NAME,
                        RequestServiceStatus.RequestServiceStatusType.Error,
                        R.string.something_went_wrong));
                exp.printStackTrace();
            }
        }

        // Reached for every type, so a cancelled image upload stores nothing locally.
        if (!mCancelled) {
            String userDatabaseId = PersistentStore.get("USER_DATABASE_ID", "", this);
            String mubblUserId = PersistentStore.get("USER_MUBBL_ID", "", this);

            // The event row supplies the title and its local _id. The user row, looked up by the
            // stored database id, supplies the creator's name and picture.
            Cursor eventCursor = getContentResolver().query(Provider.EVENT_CONTENT_URI,
                    new String[] {
                            "_id", "title", "nummedia"
                    }, "eventid=?", new String[] {
                        request.getEventId()
                    }, null);
            Cursor userCursor = getContentResolver().query(Provider.USER_CONTENT_URI,
                    new String[] {
                            "name", "picture"
                    }, "_id=?", new String[] {
                        userDatabaseId
                    }, null);

            // The media row is written only when both rows exist; otherwise nothing is inserted
            // and the counts are not refreshed.
            if (eventCursor.moveToFirst() && userCursor.moveToFirst()) {
                // The media id is generated locally as 16 random alphanumeric characters rather
                // than taken from a server reply.
                String mediaId = RandomStringUtils.randomAlphanumeric(16);

                ContentValues cv = new ContentValues();
                cv.put("creatorid", mubblUserId);
                cv.put("eventid", request.getEventId());
                cv.put("mediaid", mediaId);
                cv.put("eventtitle",
                        eventCursor.getString(eventCursor.getColumnIndex("title")));
                cv.put("mediatype", request.getType());
                if (request.getType().equals("image")) {
                    // This is the file URL from the last reply that was parsed, which for a
                    // finished upload is the 201 reply.
                    cv.put("photourl", uploadResponse.getFileUrl());
                } else {
                    cv.put("notecontent", request.getNoteContent());
                }
                cv.put("creatorsns", request.getPostToFacebook() ? "facebook"
                        : "twitter");
                cv.put("creatorname",
                        userCursor.getString(userCursor.getColumnIndex("name")));
                cv.put("createtime", request.getDate());
                cv.put("creatorthumbnailurl",
                        userCursor.getString(userCursor.getColumnIndex("picture")));
                cv.put("numcomments", 0);

                getContentResolver().insert(Provider.MEDIA_CONTENT_URI, cv);

                // The uploaded image becomes the event's thumbnail, addressed by appending the
                // event row's _id to the event URI.
                if (request.getType().equals("image")) {
                    ContentValues cve = new ContentValues();
                    cve.put("thumbnailurl", uploadResponse.getFileUrl());

                    getContentResolver().update(
                            Provider.EVENT_CONTENT_URI.buildUpon()
                                    .appendPath(eventCursor.getString(eventCursor.getColumnIndex("_id"))).build(),
                            cve, null, null);
                }
                ModelUtilities.updateMediaAndLocationCounts(this);
            }
            eventCursor.close();
            userCursor.close();
        }
    }

    /**
     * Reads the whole reply with the platform default charset and joins its lines with no
     * separators.
     */
    private static String convertStreamToString(InputStream is) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        while ((line = reader.readLine()) != null) {
            sb.append(line);
        }
        return sb.toString();
    }

    /**
     * The event bus calls this for each posted UploadCancelEvent while the service is registered.
     * The chunk already in flight finishes, and the loop then ends on the mCancelled check.
     */
    public void onEvent(UploadCancelEvent event) {
        cancel();
    }

    /**
     * Progress listeners receive the server's MediaUploadStatus objects on the same bus.
     */
    private void postProgress(MediaUploadStatus status) {
        mEventBus.post(status);
    }

    @Override
    public Class<?> getServiceClass() {
        return getClass();
    }
}
