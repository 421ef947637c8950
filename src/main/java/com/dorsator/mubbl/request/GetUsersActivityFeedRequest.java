/*
 * Fetches the activity feed of one given user by extending GetActivityFeedRequest and replacing
 * only the URI and the tag. Paging comes from the superclass constructors. The user id is appended
 * to the Parcel after whatever the superclass writes, and it is read back at that same position.
 */
package com.dorsator.mubbl.request;

import android.os.Parcel;
import android.os.Parcelable;

import java.net.URI;
import java.net.URISyntaxException;

public class GetUsersActivityFeedRequest extends GetActivityFeedRequest {
	
	/**
	 * getTag returns this value, which is the class's simple name.
	 */
	public static String TAG = GetUsersActivityFeedRequest.class.getSimpleName();

	private String mUserId;
	
	public GetUsersActivityFeedRequest(String userId)
	{
		super();
		mUserId = userId;
	}
	
	public GetUsersActivityFeedRequest(String userId, int page)
	{
		super(page);
		mUserId = userId;
	}
	
    public static final Parcelable.Creator<GetUsersActivityFeedRequest> CREATOR
    = new Parcelable.Creator<GetUsersActivityFeedRequest>() {
       public GetUsersActivityFeedRequest createFromParcel(Parcel in) {
           return new GetUsersActivityFeedRequest(in);
       }

       public GetUsersActivityFeedRequest[] newArray(int size) {
           return new GetUsersActivityFeedRequest[size];
       }
    };

    public GetUsersActivityFeedRequest(Parcel parcel)
    {
    	// The superclass must consume its own fields first, so that the next string in the Parcel
    	// is the user id.
    	super (parcel);
    	mUserId = parcel.readString();
    }
    
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
    	super.writeToParcel(parcel, flags);
    	
    	parcel.writeString(mUserId);
    }
	
	@Override
	public URI getRequestUri() throws URISyntaxException
	{
		// merge our server address with the base uri
		return new URI(this.getMubblServerAddress() + "/users/" + mUserId + "/activity");
	}

	@Override
	public String getTag() {
		return TAG;
	}

	public String getUserId()
	{
		return mUserId;
	}
}
