/*
 * Fetches up to 1000 events for a single user by reusing GetEventCollectionRequest with only the
 * user filter set. The constructor passes the user id as a one-element filter and null for the
 * nine other parent arguments. initialize then sends a body with just user_filter and a fixed
 * limit to the /events path. Parcel handling comes entirely from the parent, because this class
 * adds no fields.
 */
package com.dorsator.mubbl.request;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.dorsator.mubbl.response.wrappers.EventCollectionResponseWrapper;

import java.net.URI;
import java.net.URISyntaxException;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonProperty;

public class UpdateAutoSyncEventsRequest extends GetEventCollectionRequest
{
    /**
     * Android rebuilds the request through this creator, and all restored state comes from the
     * parent constructor.
     */
    public static final Parcelable.Creator<UpdateAutoSyncEventsRequest> CREATOR = new Parcelable.Creator<UpdateAutoSyncEventsRequest>()
    {
        public UpdateAutoSyncEventsRequest createFromParcel(Parcel in)
        {
            return new UpdateAutoSyncEventsRequest(in);
        }

        public UpdateAutoSyncEventsRequest[] newArray(int size)
        {
            return new UpdateAutoSyncEventsRequest[size];
        }
    };

    public UpdateAutoSyncEventsRequest(Parcel parcel)
    {
        // Nothing else to read, since every field lives in the parent.
        super(parcel);
    }

    /**
     * Initializes a new instance with the given parameters
     */
    public UpdateAutoSyncEventsRequest(
            String userId)
    {
        // The user id becomes a one-element user filter array. For example, a user id of 7 gives a
        // filter of just 7, and the other nine parent arguments stay null.
        super(new String[] {
                userId
        }, null, null, null, null, null, null, null, null, null);
    }

    /*
     * (non-Javadoc)
     * @see com.dorsator.mubbl.request.MubblRequest#initialize(android.content.Context)
     */
    @Override
    @JsonIgnore
    public void initialize(
            Context context)
    {
        // Replaces whatever body the parent would send, so only user_filter and limit, plus the
        // base body's own fields, are serialized.
        setRequestBody(new MubblRequestBody(context)
        {
            @JsonProperty("user_filter")
            public String[] getUserFilter()
            {
                return mUserFilter;
            }

            @JsonProperty("limit")
            public String getLimit()
            {
                // The limit is a fixed string, not taken from any field, so each request asks for
                // at most 1000 events.
                return "1000";
            }
        });
    }

    /* (non-Javadoc)
     * @see com.dorsator.mubbl.request.MubblRequest#getRequestUri()
     */
    @Override
    public URI getRequestUri() throws URISyntaxException
    {
        return new URI(getMubblServerAddress() + "/events");
    }

    @Override
    public Class<EventCollectionResponseWrapper> getResponseType()
    {
        return EventCollectionResponseWrapper.class;
    }

}
