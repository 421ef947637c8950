/*
 * Describes a user-removal request sent as a Post to /users/<id>/remove, which carries the base
 * request body and expects an EmptyResponse. The user id follows the base fields in the parcel.
 */
package com.dorsator.mubbl.request;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.dorsator.mubbl.response.EmptyResponse;

import java.net.URI;
import java.net.URISyntaxException;

import org.codehaus.jackson.annotate.JsonIgnore;

public class DeleteUserRequest extends MubblRequest<EmptyResponse> {

    String mUserId;

    public DeleteUserRequest(String userId) {
        // The type is Post; removal is expressed by the /remove suffix that getRequestUri adds.
        super(RequestType.Post);

        mUserId = userId;
    }

    public DeleteUserRequest(Parcel parcel) {
        super(parcel);
        // Read order must match writeToParcel: base fields first, then the user id.
        mUserId = parcel.readString();
    }

    public static final Parcelable.Creator<DeleteUserRequest> CREATOR = new Parcelable.Creator<DeleteUserRequest>() {
        public DeleteUserRequest createFromParcel(Parcel in) {
            return new DeleteUserRequest(in);
        }

        public DeleteUserRequest[] newArray(int size) {
            return new DeleteUserRequest[size];
        }
    };

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
        parcel.writeString(mUserId);
    }

    @Override
    public URI getRequestUri() throws URISyntaxException {
        // Example: user "7" gives <server>/users/7/remove.
        return new URI(getMubblServerAddress() + "/users/" + mUserId + "/remove");
    }

    @JsonIgnore
    @Override
    public void initialize(Context context) {
        setRequestBody(new MubblRequestBody(context) {
        });
    }

    @Override
    public Class<EmptyResponse> getResponseType() {
        return EmptyResponse.class;
    }
}
