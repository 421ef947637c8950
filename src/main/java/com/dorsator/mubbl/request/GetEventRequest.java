/*
 * Fetches a single event by its id, which is the only state the request carries and parcels; the
 * answer is parsed as an EventResponseWrapper.
 */
package com.dorsator.mubbl.request;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.dorsator.mubbl.response.wrappers.EventResponseWrapper;

import java.net.URI;
import java.net.URISyntaxException;

import org.codehaus.jackson.annotate.JsonIgnore;

public class GetEventRequest extends MubblRequest<EventResponseWrapper> {

    private String mEventId;

    public static final Parcelable.Creator<GetEventRequest> CREATOR = new Parcelable.Creator<GetEventRequest>() {
        public GetEventRequest createFromParcel(Parcel in) {
            return new GetEventRequest(in);
        }

        public GetEventRequest[] newArray(int size) {
            return new GetEventRequest[size];
        }
    };

    public GetEventRequest(Parcel parcel) {
        super(parcel);
        mEventId = parcel.readString();
    }

    public GetEventRequest(String eventId) {
        super(RequestType.Get);
        mEventId = eventId;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
        parcel.writeString(mEventId);
    }

    /**
     * Leaves the body null, so getRequestParams returns an empty string and only the URI path
     * identifies the event.
     */
    @JsonIgnore
    @Override
    public void initialize(Context context) {
        // intentionally blank
    }

    @Override
    public URI getRequestUri() throws URISyntaxException {
        // The id is appended without encoding, so for id "42" the path ends in "/events/42".
        return new URI(getMubblServerAddress() + "/events/" + mEventId);
    }

    @Override
    public Class<EventResponseWrapper> getResponseType() {
        return EventResponseWrapper.class;
    }

    public String getEventId() {
        return mEventId;
    }
}
