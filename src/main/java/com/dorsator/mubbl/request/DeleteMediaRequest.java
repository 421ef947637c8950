/*
 * Describes a Delete request for a media item at /media/<id> that expects an EmptyResponse. Unlike
 * the event and user requests shown, initialize sets no request body here. The media id is
 * parcelled after the base fields and restored in that order.
 */
package com.dorsator.mubbl.request;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.dorsator.mubbl.response.EmptyResponse;

import java.net.URI;
import java.net.URISyntaxException;

import org.codehaus.jackson.annotate.JsonIgnore;

public class DeleteMediaRequest extends MubblRequest<EmptyResponse> {

    public static final Parcelable.Creator<DeleteMediaRequest> CREATOR = new Parcelable.Creator<DeleteMediaRequest>() {
        public DeleteMediaRequest createFromParcel(Parcel in) {
            return new DeleteMediaRequest(in);
        }

        public DeleteMediaRequest[] newArray(int size) {
            return new DeleteMediaRequest[size];
        }
    };
    String mMediaId;


    public DeleteMediaRequest(String mediaId) {
        super(RequestType.Delete);
        mMediaId = mediaId;
    }

    public DeleteMediaRequest(Parcel parcel) {
        super(parcel);
        // Reads after super to mirror writeToParcel, which writes the id after the base fields.
        mMediaId = parcel.readString();
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
        parcel.writeString(mMediaId);
    }

    @Override
    public URI getRequestUri() throws URISyntaxException {
        // The id is appended as is; a null id produces the path /media/null.
        return new URI(getMubblServerAddress() + "/media/" + mMediaId);
    }

    @JsonIgnore
    @Override
    public void initialize(Context context) {

    }

    @Override
    public Class<EmptyResponse> getResponseType() {
        return EmptyResponse.class;
    }

    public String getMediaId() {
        return mMediaId;
    }
}
