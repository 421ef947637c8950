/*
 * Asks for the participants of one event at /events/<id>/participants and expects a
 * UserCollectionResponseWrapper. The body's limit is set to the member count passed in. The event
 * id comes from the GetEventMemberCollectionRequest base, and the count is parcelled after that
 * base's fields.
 */
package com.dorsator.mubbl.request;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.dorsator.mubbl.response.wrappers.UserCollectionResponseWrapper;

import java.net.URI;
import java.net.URISyntaxException;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonProperty;

public class GetAllEventMembersRequest extends GetEventMemberCollectionRequest {

    protected int mMemberCount;

    public GetAllEventMembersRequest(Parcel parcel) {
        super(parcel);
        // Reads the count after super to match writeToParcel's order.
        mMemberCount = parcel.readInt();
    }

    public GetAllEventMembersRequest(String eventId, int memberCount) {
        super(eventId);
        // Example: new GetAllEventMembersRequest("e1", 35) sends limit 35 to
        // <server>/events/e1/participants.
        mMemberCount = memberCount;
   }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
        parcel.writeInt(mMemberCount);
    }

    public static final Parcelable.Creator<GetAllEventMembersRequest> CREATOR = new Parcelable.Creator<GetAllEventMembersRequest>() {
        public GetAllEventMembersRequest createFromParcel(Parcel in) {
            return new GetAllEventMembersRequest(in);
        }

        public GetAllEventMembersRequest[] newArray(int size) {
            return new GetAllEventMembersRequest[size];
        }
    };

    @JsonIgnore
    @Override
    public void initialize(Context context) {
        // Overrides initialize, so the body set for this request is this one with the limit field.
        setRequestBody(new MubblRequestBody(context) {

            @JsonProperty("limit")
            public int getLimit() {
                // The count is sent exactly as given: 0 sends limit 0, and no minimum or maximum
                // is applied here.
                return GetAllEventMembersRequest.this.mMemberCount;
            }
        });
    }

    @Override
    public URI getRequestUri() throws URISyntaxException {
        return new URI(getMubblServerAddress() + "/events/" + mEventId + "/participants");
    }

    @Override
    public Class<UserCollectionResponseWrapper> getResponseType() {
        return UserCollectionResponseWrapper.class;
    }
}
