/*
 * Builds a GET request for a user's settings at "/users/{userId}/settings", decoded as a
 * UserSettingsResponseWrapper. initialize is empty, so no body is set and the id travels only in
 * the path. The user id is the only field written to the Parcel after the superclass fields.
 */
package com.dorsator.mubbl.request;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.dorsator.mubbl.response.wrappers.UserSettingsResponseWrapper;

import java.net.URI;
import java.net.URISyntaxException;

import org.codehaus.jackson.annotate.JsonIgnore;

public class GetUserSettingsRequest extends MubblRequest<UserSettingsResponseWrapper> {

	private String mUserId;
	
    public static final Parcelable.Creator<GetUserSettingsRequest> CREATOR
            = new Parcelable.Creator<GetUserSettingsRequest>() {
        public GetUserSettingsRequest createFromParcel(Parcel in) {
            return new GetUserSettingsRequest(in);
        }

        public GetUserSettingsRequest[] newArray(int size) {
            return new GetUserSettingsRequest[size];
        }
    };
    
    public GetUserSettingsRequest(Parcel parcel)
    {
    	super(parcel);    	
    	// The id must be read after super(parcel) has consumed the superclass fields, matching the
    	// write order in writeToParcel.
    	mUserId = parcel.readString();
    }
    
	public GetUserSettingsRequest(String userId) {
		super(RequestType.Get);		
		mUserId = userId;
	}

	@Override
    public void writeToParcel(Parcel parcel, int flags) {
    	super.writeToParcel(parcel, flags);    	
    	parcel.writeString(mUserId);
    }

	@JsonIgnore
	@Override
	public void initialize(final Context context) 
	{
		// intentionally blank
	}

	/**
	 * A null id is concatenated as "null", which produces "/users/null/settings".
	 */
	@Override
	public URI getRequestUri() throws URISyntaxException {
		
		// merge our server address with the base uri
		return new URI(this.getMubblServerAddress() + "/users/" + mUserId + "/settings");
	}

	@Override
	public Class<UserSettingsResponseWrapper> getResponseType() {

		return UserSettingsResponseWrapper.class;
	}

	@JsonIgnore
	public String getUserId()
	{
		return mUserId;
	}	
}
