/*
 * Asks the server for the activity feed of one event. GetActivityFeedRequest supplies the paging
 * and the rest of the request, and this class adds only the event id, which is parcelled after the
 * parent's fields and becomes a path segment of the URI.
 */
package com.dorsator.mubbl.request;

import android.os.Parcel;
import android.os.Parcelable;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * Request for the activity in an event
 */
public class GetEventActivityFeedRequest extends GetActivityFeedRequest {

	public static String TAG = GetEventActivityFeedRequest.class.getSimpleName();

	private String mEventId;

	public GetEventActivityFeedRequest(String eventId)
	{
		super();
		mEventId = eventId;
	}

	public GetEventActivityFeedRequest(String eventId, int page)
	{
		super(page);
		mEventId = eventId;
	}

    public static final Parcelable.Creator<GetEventActivityFeedRequest> CREATOR
    = new Parcelable.Creator<GetEventActivityFeedRequest>() {
       public GetEventActivityFeedRequest createFromParcel(Parcel in) {
           return new GetEventActivityFeedRequest(in);
       }

       public GetEventActivityFeedRequest[] newArray(int size) {
           return new GetEventActivityFeedRequest[size];
       }
    };

    public GetEventActivityFeedRequest(Parcel parcel)
    {
    	super(parcel);
    	// Read after super(parcel) so the order matches writeToParcel, which writes the parent's
    	// fields before the id.
    	mEventId = parcel.readString();
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
    	super.writeToParcel(parcel, flags);
    	parcel.writeString(mEventId);
    }

	@Override
	public URI getRequestUri() throws URISyntaxException
	{
		// For event id "42" the path ends in "/events/42/activity". The id is not encoded, so a
		// character not allowed in a URI makes this throw URISyntaxException.
		return new URI(this.getMubblServerAddress() + "/events/" + mEventId + "/activity");
	}

	@Override
	public String getTag() {
		return TAG;
	}

	public String getEventId()
	{
		return mEventId;
	}
}
