/*
 * Fetches the members of one event and records each as a userid/eventid pair in the local
 * event-member table. handleResponse lets the superclass handle the reply first, then on OK queues
 * one insert per returned user and applies them as a single batch.
 */
package com.dorsator.mubbl.service;

import android.content.ContentProviderOperation;
import android.content.ContentProviderOperation.Builder;
import android.content.Context;

import com.dorsator.mubbl.contentprovider.Provider;
import com.dorsator.mubbl.request.GetAllEventMembersRequest;
import com.dorsator.mubbl.response.UserResponse;
import com.dorsator.mubbl.response.wrappers.UserCollectionResponseWrapper;

import java.util.ArrayList;

import org.springframework.http.HttpStatus;

public class GetAllEventMembersService
        extends MubblRequestService<GetAllEventMembersRequest, UserCollectionResponseWrapper> {

    private static final String NAME = "GetAllEventMembersService";
    public GetAllEventMembersService() {
        super(NAME);
    }

    @Override
    public Class<?> getServiceClass() {
        return getClass();
    }


    public static String getName() {
        return NAME;
    }

    @Override
    public void handleResponse(Context context, GetAllEventMembersRequest request, HttpStatus status, UserCollectionResponseWrapper response) {

        // The superclass runs before the null checks, so it sees every reply, including empty
        // ones.
        super.handleResponse(context,request,status,response);

        // A missing body or missing data ends handling here, whatever the status.
        if (response == null || response.getData() == null) {
            return;
        }

        if (status == HttpStatus.OK) {
            ArrayList<UserResponse> members = response.getData().getItems();
            ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();
            String eventId = request.getEventId();

            // No delete precedes the inserts, so rows already stored for this event are not
            // cleared here, and an empty member list gives an empty batch.
            for (UserResponse member : members) {
                String userId = member.getUserId();

                Builder builder = ContentProviderOperation.newInsert(Provider.EVENTMEMBER_CONTENT_URI);
                builder.withValue("userid", userId);
                builder.withValue("eventid", eventId);
                batch.add(builder.build());
            }

            try {
                getContentResolver().applyBatch("com.dorsator.mubbl.provider.mubbl", batch);
            } catch (Exception e) {
                // Failures are only logged by message, and nothing is retried.
                System.out.println(e.getMessage());
            }
        }
    }
}
