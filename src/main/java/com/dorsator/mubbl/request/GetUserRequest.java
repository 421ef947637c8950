/*
 * Builds a GET request for one user's profile at "/users/{userId}", decoded as a
 * UserResponseWrapper. The user id is its only state and the only value added to the Parcel after
 * the superclass fields. The id is sent twice: once in the path and once in the body built by
 * initialize.
 */
package com.dorsator.mubbl.request;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.dorsator.mubbl.response.wrappers.UserResponseWrapper;

import java.net.URI;
import java.net.URISyntaxException;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonProperty;

public class GetUserRequest extends MubblRequest<UserResponseWrapper> {

	private String mUserId;
	
    public static final Parcelable.Creator<GetUserRequest> CREATOR
            = new Parcelable.Creator<GetUserRequest>() {
        public GetUserRequest createFromParcel(Parcel in) {
            return new GetUserRequest(in);
        }

        public GetUserRequest[] newArray(int size) {
            return new GetUserRequest[size];
        }
    };
    
    public GetUserRequest(Parcel parcel)
    {
    	super(parcel);
    	
    	mUserId = parcel.readString();    	
    }
    
	public GetUserRequest(String userId) {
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
		// build request body
		MubblRequestBody body = new MubblRequestBody(context)
		{
			// The body repeats the id under "id", even though getRequestUri already puts it in the
			// path.
			@JsonProperty("id")
			public String getUserId()
			{
				return mUserId;
			}			
		};
		
		// build request body
		this.setRequestBody(body);
	}

	@Override
	public URI getRequestUri() throws URISyntaxException {
		
		// merge our server address with the base uri
		return new URI(this.getMubblServerAddress() + "/users/" + mUserId);
	}

	@Override
	public Class<UserResponseWrapper> getResponseType() {

		return UserResponseWrapper.class;
	}
	
	@JsonIgnore
	public String getUserId()
	{
		return mUserId;
	}
}
