/*
 * Describes a DELETE call on an event's participants resource, keyed by one event id taken from an
 * Event or restored from a Parcel. The id is this class's only state. writeToParcel and the Parcel
 * constructor must keep the same field order after the superclass data, and getRequestUri builds
 * the path from the id. initialize attaches a body with no fields of its own, and the reply is
 * read as EmptyResponse.
 */
package com.dorsator.mubbl.request;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.dorsator.mubbl.model.Event;
import com.dorsator.mubbl.response.EmptyResponse;

import java.net.URI;
import java.net.URISyntaxException;

import org.codehaus.jackson.annotate.JsonIgnore;

/**
 * Request object for unjoining an event.
 * 
 * 
 */
public class PostUnJoinEventRequest extends MubblRequest<EmptyResponse>
{

    /**
     * Android uses this creator to rebuild the request from a Parcel, so it must call the Parcel
     * constructor, which reads in the same order writeToParcel writes.
     */
    public static final Parcelable.Creator<PostUnJoinEventRequest> CREATOR = new Parcelable.Creator<PostUnJoinEventRequest>()
    {
        public PostUnJoinEventRequest createFromParcel(Parcel in)
        {
            return new PostUnJoinEventRequest(in);
        }

        public PostUnJoinEventRequest[] newArray(int size)
        {
            return new PostUnJoinEventRequest[size];
        }
    };
    private String mEventId;

    /**
     * Constructor that uses a parcel to initialize values
     * 
     * @param parcel
     */
    public PostUnJoinEventRequest(Parcel parcel)
    {
        // The superclass fields must be read first because writeToParcel writes them before
        // mEventId; reversing the order would mix up the values.
        super(parcel);

        mEventId = parcel.readString();
    }

    public PostUnJoinEventRequest(Event event)
    {
        // Sent as a DELETE, and only the id string is kept, so the Event object itself is not
        // stored.
        super(RequestType.Delete);

        mEventId = event.getEventID();
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags)
    {
        super.writeToParcel(parcel, flags);

        // Written last, matching the read in the Parcel constructor.
        parcel.writeString(mEventId);
    }

    @Override
    @JsonIgnore
    public URI getRequestUri() throws URISyntaxException
    {
        // For an id of 42 this gives the server address followed by /events/42/participants; a
        // null id becomes the text null in the path.
        return new URI(getMubblServerAddress() + "/events/" + mEventId + "/participants");
    }

    /*
     * (non-Javadoc)
     * @see com.dorsator.mubbl.request.MubblRequest#initialize(android.content.Context)
     */
    @Override
    @JsonIgnore
    public void initialize(Context context)
    {
        // This anonymous body adds no properties, so only what MubblRequestBody itself serializes
        // is sent.
        setRequestBody(new MubblRequestBody(context)
        {
        });
    }

    /*
     * (non-Javadoc)
     * @see com.dorsator.mubbl.request.MubblRequest#getResponseType()
     */
    @Override
    public Class<EmptyResponse> getResponseType()
    {
        return EmptyResponse.class;
    }

    public String getEventId()
    {
        return mEventId;
    }
}
