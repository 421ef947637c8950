/*
 * Sends a PATCH to /users/<id>/settings carrying three notification switches as JSON booleans. The
 * values are fixed at construction and can cross Android component boundaries as a Parcel. The
 * user id appears only in the URI.
 */
package com.dorsator.mubbl.request;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.dorsator.mubbl.response.wrappers.UserSettingsResponseWrapper;

import java.net.URI;
import java.net.URISyntaxException;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonProperty;

public class PatchUserSettingsRequest extends MubblRequest<UserSettingsResponseWrapper> {
	public static final Parcelable.Creator<PatchUserSettingsRequest> CREATOR = new Creator<PatchUserSettingsRequest>() {
		public PatchUserSettingsRequest createFromParcel(Parcel in) {
			return new PatchUserSettingsRequest(in);
		}

		@Override
		public PatchUserSettingsRequest[] newArray(int size) {
			return new PatchUserSettingsRequest[size];
		}
	};

	private String 	mUserId;
	private boolean mSendNotifications;
	private boolean mSendEventInvitations;
	private boolean mSendEventAlerts;
	
	public PatchUserSettingsRequest(String userId, boolean sendNotifications, 
			boolean sendEventInvitations, boolean sendEventAlerts) {
		super(RequestType.Patch);

		mUserId 		 		= userId;
		mSendNotifications 		= sendNotifications;
		mSendEventInvitations 	= sendEventInvitations;
		mSendEventAlerts 	 	= sendEventAlerts;
	}

	/**
	 * Each flag is stored as an int, and any value other than 1 reads back as false, so the writer
	 * must emit exactly 1 for true. The read order after the superclass's data must mirror
	 * writeToParcel.
	 */
	public PatchUserSettingsRequest(Parcel parcel) {
		super(parcel);

		mUserId 				= parcel.readString();
		mSendNotifications 		= parcel.readInt() == 1;
		mSendEventInvitations 	= parcel.readInt() == 1;
		mSendEventAlerts 		= parcel.readInt() == 1;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		super.writeToParcel(parcel, flags);

		parcel.writeString(mUserId);
		// Booleans are written as 1 or 0 ints. For example, true, false, true becomes 1, 0, 1,
		// which the Parcel constructor turns back into the same three flags.
		parcel.writeInt(mSendNotifications ? 1 : 0);
		parcel.writeInt(mSendEventInvitations ? 1 : 0);
		parcel.writeInt(mSendEventAlerts ? 1 : 0);
	}  
        
	@Override
	@JsonIgnore 
	public void initialize(Context context) {
            setRequestBody(new MubblRequestBody(context){ 
                // The body holds only the three flags. Each getter returns the outer field as a
                // primitive boolean, so none of these keys can be null.
                @JsonProperty("send_notifications")
                public boolean getSendNotifications() {
                        return mSendNotifications;
                }

                @JsonProperty("event_invitations")
                public boolean getSendEventInvitations() {
                        return mSendEventInvitations;
                }

                @JsonProperty("event_alerts")
                public boolean getSendEventAlerts() {
                        return mSendEventAlerts;
                }
            });  
	}

	@Override
	public URI getRequestUri() throws URISyntaxException {
		return new URI(getMubblServerAddress() + "/users/" + mUserId + "/settings");
	}

	@Override
	public Class<UserSettingsResponseWrapper> getResponseType() {
		return UserSettingsResponseWrapper.class;
	}

	@JsonIgnore 
	public String getUserId() {
		return mUserId;
	}
}
