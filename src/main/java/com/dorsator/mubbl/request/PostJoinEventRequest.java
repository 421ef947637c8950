/*
 * Joins the current user to an event by POSTing to /events/<id>/participants. Only the event id is
 * kept, taken from an Event, and it travels in the URI rather than the body.
 */
package com.dorsator.mubbl.request;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.dorsator.mubbl.model.Event;
import com.dorsator.mubbl.response.wrappers.JoinEventResponseWrapper;

import java.net.URI;
import java.net.URISyntaxException;

import org.codehaus.jackson.annotate.JsonIgnore;

public class PostJoinEventRequest extends MubblRequest<JoinEventResponseWrapper> {
	public static final Parcelable.Creator<PostJoinEventRequest> CREATOR = new Creator<PostJoinEventRequest>() {
		public PostJoinEventRequest createFromParcel(Parcel in) {
			return new PostJoinEventRequest(in);
		}

		@Override
		public PostJoinEventRequest[] newArray(int size) {
			return new PostJoinEventRequest[size];
		}
	};

	private String mEventId;

	public PostJoinEventRequest(Event event) {
		super(RequestType.Post);

		mEventId = event.getEventID();
	}

	/**
	 * Must read the id after the superclass's data, matching the order in writeToParcel.
	 */
	public PostJoinEventRequest(Parcel parcel) {
		super(parcel);

		mEventId = parcel.readString();
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		super.writeToParcel(parcel, flags);

		parcel.writeString(mEventId);
	}

	@Override
	@JsonIgnore
	public URI getRequestUri() throws URISyntaxException {
		return new URI(getMubblServerAddress() + "/events/" + mEventId + "/participants");
	}

	@Override
	@JsonIgnore
	public void initialize(Context context) {
            // The empty subclass still calls setRequestBody, so the body holds whatever
            // MubblRequestBody itself serializes and adds no fields of its own.
            setRequestBody(new MubblRequestBody(context){});
	}

	@Override
	public Class<JoinEventResponseWrapper> getResponseType() {
		return JoinEventResponseWrapper.class;
	}

	public String getEventId(){
		return mEventId;
	}                
}
