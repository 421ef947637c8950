/*
 * Invites a person to an event by POSTing to /events/<id>/participants/invite/. The JSON body has
 * a single key "user" holding a nested object with the person's app id and their external service
 * name and service id. The invitee may be identified by the app id, by service plus service id, or
 * by both, and nulls are passed through. getUserId returns one identifier for either case.
 */
package com.dorsator.mubbl.request;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.dorsator.mubbl.response.wrappers.InviteFriendResponseWrapper;

import java.net.URI;
import java.net.URISyntaxException;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonProperty;

public class PostInviteFriendRequest extends MubblRequest<InviteFriendResponseWrapper> {
	public static final Parcelable.Creator<PostInviteFriendRequest> CREATOR = new Creator<PostInviteFriendRequest>() {
		public PostInviteFriendRequest createFromParcel(Parcel in) {
			return new PostInviteFriendRequest(in);
		}

		@Override
		public PostInviteFriendRequest[] newArray(int size) {
			return new PostInviteFriendRequest[size];
		}
	};

	private String mEventId;
	private String mUserId;
	private String mService;
	private String mServiceId;

	public PostInviteFriendRequest(String eventId, String userId, String service, String serviceId) {
		super(RequestType.Post);

		mEventId = eventId;
		mUserId = userId;
		mService = service;
		mServiceId = serviceId;
	}

	public PostInviteFriendRequest(Parcel parcel) {
		super(parcel);

		mEventId = parcel.readString();
		mUserId = parcel.readString();
		mService = parcel.readString();
		mServiceId = parcel.readString();
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		super.writeToParcel(parcel, flags);

		parcel.writeString(mEventId);
		parcel.writeString(mUserId);
		parcel.writeString(mService);
		parcel.writeString(mServiceId);
	}

	@Override
	@JsonIgnore
	public URI getRequestUri() throws URISyntaxException {
		return new URI(getMubblServerAddress() + "/events/" + mEventId
				+ "/participants/invite/");
	}

	@Override
	@JsonIgnore
	public void initialize(Context context) {
            setRequestBody(new MubblRequestBody(context){ 
                @JsonProperty("user")
                public Object getUser() {
                        // A fresh anonymous object is built on every call, and its getters become
                        // the nested fields. The result has the shape {"user": {"mubble_id": ...,
                        // "service_id": ..., "service": ...}}.
                        return new Object()
                        {
                                @JsonProperty("mubble_id")
                                public String getMubblId() {
                                        return mUserId;
                                }

                                @JsonProperty("service_id")
                                public String getServiceId() {
                                        return mServiceId;
                                }

                                @JsonProperty("service")
                                public String getServiceName() {
                                        return mService;
                                }
                        };
                }                                
            });
	}

	@Override
	public Class<InviteFriendResponseWrapper> getResponseType() {
		return InviteFriendResponseWrapper.class;
	}

	public String getEventId(){
		return mEventId;
	}

	public String getUserId(){
		// Falls back to the service and service id joined by a colon when there is no app id. For
		// example, service "svc" and id "42" give "svc:42". If those are null too, Java string
		// concatenation puts the text "null" into the result.
		return mUserId != null ? mUserId : mService + ":" + mServiceId;
	}
}
