/*
 * Asks the server for the activity feed of friends. GetActivityFeedRequest supplies the paging and
 * parcelling, and this class supplies only the fixed URI and its own tag.
 */
package com.dorsator.mubbl.request;

import android.os.Parcel;
import android.os.Parcelable;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * Request for the activity of the user's friends
 */
public class GetFriendsActivityFeedRequest extends GetActivityFeedRequest {

	public static String TAG = GetFriendsActivityFeedRequest.class.getSimpleName();

	public GetFriendsActivityFeedRequest()
	{
		super();
	}

	public GetFriendsActivityFeedRequest(int page)
	{
		super(page);
	}

    public static final Parcelable.Creator<GetFriendsActivityFeedRequest> CREATOR
    = new Parcelable.Creator<GetFriendsActivityFeedRequest>() {
       public GetFriendsActivityFeedRequest createFromParcel(Parcel in) {
           return new GetFriendsActivityFeedRequest(in);
       }

       public GetFriendsActivityFeedRequest[] newArray(int size) {
           return new GetFriendsActivityFeedRequest[size];
       }
    };

    public GetFriendsActivityFeedRequest(Parcel parcel)
    {
    	// Adds no fields, so the parcel holds only what the parent writes.
    	super(parcel);
    }

	@Override
	public URI getRequestUri() throws URISyntaxException
	{
		// The URI names no user; it is the same for every request of this type.
		return new URI(this.getMubblServerAddress() + "/users/friends/activity");
	}

	@Override
	public String getTag() {
		return TAG;
	}
}
