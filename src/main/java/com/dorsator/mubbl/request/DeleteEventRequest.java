/*
 * Describes a Delete request for one event at /events/<id> on the mubbl server, which sends only
 * the base request body and expects an EmptyResponse. The event id is written after the base class
 * fields when parcelled and read back in the same order by the Parcel constructor, so the request
 * can travel as a Parcelable.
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

public class DeleteEventRequest extends MubblRequest<EmptyResponse> {

    private String mEventId;

    public DeleteEventRequest(Parcel parcel) {
        super(parcel);
        // Must come after super so that the read order matches writeToParcel, which writes the id
        // after the base fields.
        mEventId = parcel.readString();
    }

    public DeleteEventRequest(Event event) {
        super(RequestType.Delete);
        mEventId = event.getEventID();
    }

    public String getEventId() {
        return mEventId;
    }


    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
        parcel.writeString(mEventId);
    }

    public static final Parcelable.Creator<DeleteEventRequest> CREATOR = new Parcelable.Creator<DeleteEventRequest>() {
        public DeleteEventRequest createFromParcel(Parcel in) {
            return new DeleteEventRequest(in);
        }

        public DeleteEventRequest[] newArray(int size) {
            return new DeleteEventRequest[size];
        }
    };

    @JsonIgnore
    @Override
    public URI getRequestUri() throws URISyntaxException {
        // Example: id "42" gives <server>/events/42. The id is appended as is, so characters not
        // allowed in a URI make this throw URISyntaxException.
        return new URI(getMubblServerAddress() + "/events/" + mEventId);
    }

    @JsonIgnore
    @Override
    public void initialize(Context context) {
        // An empty anonymous subclass, so the body holds only what MubblRequestBody builds from
        // the context.
        setRequestBody(new MubblRequestBody(context) {
        });
    }

    @Override
    public Class<EmptyResponse> getResponseType() {
        return EmptyResponse.class;
    }
}
