/*
 * Sends a PATCH to /users/<id> carrying a user's name, first name and last name as JSON, and can
 * be passed between Android components as a Parcel. Unlike the event patch, there is no field
 * filter: all three values are sent as given, including nulls. The user id goes only into the URI,
 * not the body.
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

public class PatchUserRequest extends MubblRequest<UserResponseWrapper> {
	public static final Parcelable.Creator<PatchUserRequest> CREATOR = new Creator<PatchUserRequest>() {
		public PatchUserRequest createFromParcel(Parcel in) {
			return new PatchUserRequest(in);
		}

		@Override
		public PatchUserRequest[] newArray(int size) {
			return new PatchUserRequest[size];
		}
	};

	private String mUserId;
	private String mName;
	private String mFirstName;
	private String mLastName;

	public PatchUserRequest(String userId, String name, String firstName, String lastName) {
		super(RequestType.Patch);

		mUserId = userId;
		mName = name;
		mFirstName = firstName;
		mLastName = lastName;
	}

	/**
	 * Reads the superclass's data first and then the four strings in the same order writeToParcel
	 * writes them. Changing one order without the other shifts every value into the wrong field.
	 */
	public PatchUserRequest(Parcel parcel) {
		super(parcel);

		mUserId = parcel.readString();
		mName = parcel.readString();
		mFirstName = parcel.readString();
		mLastName = parcel.readString();
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		super.writeToParcel(parcel, flags);

		parcel.writeString(mUserId);
		parcel.writeString(mName);
		parcel.writeString(mFirstName);
		parcel.writeString(mLastName);
	}

	@Override
	@JsonIgnore
	public URI getRequestUri() throws URISyntaxException {
		return new URI(getMubblServerAddress() + "/users/" + mUserId);
	}

	@Override
	@JsonIgnore
	public void initialize(Context context) {
            // The body declares its own getName, getFirstName and getLastName under the keys name,
            // first_name and last_name. The outer getters with the same names are @JsonIgnore, so
            // Jackson leaves them out of any JSON made from the request object itself.
            setRequestBody(new MubblRequestBody(context){ 
                @JsonProperty("name")
                public String getName() {
                        return mName;
                }

                @JsonProperty("first_name")
                public String getFirstName() {
                        return mFirstName;
                }

                @JsonProperty("last_name")
                public String getLastName() {
                        return mLastName;
                }
            }); 
	}

	@Override
	public Class<UserResponseWrapper> getResponseType() {
		return UserResponseWrapper.class;
	}

	@JsonIgnore 
	public String getUserId() {
		return mUserId;
	}

	@JsonIgnore 
	public String getName() {
		return mName;
	}

	@JsonIgnore 
	public String getFirstName() {
		return mFirstName;
	}

	@JsonIgnore 
	public String getLastName() {
		return mLastName;
	}
}
