/*
 * Records a successful friend invitation locally by adding one invited-friend row for the
 * request's event and user. On 200 OK, handleResponse serializes the request body and checks that
 * it parses as JSON. It then applies a one-operation batch, and JSON, remote and batch failures
 * are caught and printed.
 */
package com.dorsator.mubbl.service;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.OperationApplicationException;
import android.net.Uri;
import android.os.RemoteException;

import com.dorsator.mubbl.contentprovider.Provider;
import com.dorsator.mubbl.request.MubblRequestBody;
import com.dorsator.mubbl.request.PostInviteFriendRequest;
import com.dorsator.mubbl.response.wrappers.InviteFriendResponseWrapper;
import com.dorsator.mubbl.util.Json;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.http.HttpStatus;

/**
 * Provides an asynchronous service used to invite friends to an event.
 */
public class PostInviteFriendService extends MubblRequestService<PostInviteFriendRequest, InviteFriendResponseWrapper> {
    private Uri mInsertedEventId = null;
    public PostInviteFriendService() {
        super("PostInviteFriendService");
    }
    @Override
    public Class<?> getServiceClass() {
        return getClass();
    }
    @Override
    public void handleResponse(Context context, PostInviteFriendRequest request, HttpStatus statusCode, InviteFriendResponseWrapper responseWrapper) {
        if (statusCode == HttpStatus.OK) {
            MubblRequestBody bodyObject = request.getRequestBodyObject();
            // The body is serialized to a string. Parsing it into a JSONObject below keeps no
            // result and only throws JSONException when the string is not a JSON object, which
            // skips the insert.
            String jsonBody = Json.toString(bodyObject);
            try {
                new JSONObject(jsonBody);
                ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();

                // Both ids come from the request, not from the response wrapper, which is never
                // read.
                String eventId = request.getEventId();
                String userId = request.getUserId();


                ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(Provider.INVITEDFRIENDS_CONTENT_URI);
                builder.withValue("eventid", eventId);
                builder.withValue("userid", userId);
                operations.add(builder.build());

                // A single insert is sent through applyBatch, so provider failures surface as
                // RemoteException or OperationApplicationException and are only logged.
                getContentResolver().applyBatch("com.dorsator.mubbl.provider.mubbl", operations);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (OperationApplicationException e) {
                e.printStackTrace();
            }
        }
    }
}
