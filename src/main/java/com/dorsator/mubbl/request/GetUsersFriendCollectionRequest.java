/*
 * Builds a GET request for a page of friends at the fixed path "/users/friends", optionally
 * filtered by search text, decoded as a UserCollectionResponseWrapper. No user id is carried. The
 * body built by initialize sends the page, the search text and a limit of 100. The one-argument
 * constructor starts at page 1. The Parcel holds the page and then the search text after the
 * superclass fields.
 */
package com.dorsator.mubbl.request;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.dorsator.mubbl.response.wrappers.UserCollectionResponseWrapper;

import java.net.URI;
import java.net.URISyntaxException;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonProperty;

public class GetUsersFriendCollectionRequest extends MubblRequest<UserCollectionResponseWrapper> {

	protected int mPage; 
	protected String mSearch;
	
    public static final Parcelable.Creator<GetUsersFriendCollectionRequest> CREATOR
            = new Parcelable.Creator<GetUsersFriendCollectionRequest>() {
        public GetUsersFriendCollectionRequest createFromParcel(Parcel in) {
            return new GetUsersFriendCollectionRequest(in);
        }

        public GetUsersFriendCollectionRequest[] newArray(int size) {
            return new GetUsersFriendCollectionRequest[size];
        }
    };

    public GetUsersFriendCollectionRequest(Parcel parcel)
    {
    	super(parcel);
    	// Here the page is read before the search string, mirroring writeToParcel. This is the
    	// reverse of the id-then-page order used in the media requests.
    	mPage = parcel.readInt();
    	mSearch = parcel.readString();
    }

	public GetUsersFriendCollectionRequest(String searchText) {
		super(RequestType.Get);
		
		mPage = 1;
		mSearch = searchText;
	}
	
	public GetUsersFriendCollectionRequest(int page, String searchText) {
		super(RequestType.Get);
		
		mPage = page;
		mSearch = searchText;
	}

	    @Override
    public void writeToParcel(Parcel parcel, int flags) {
    	super.writeToParcel(parcel, flags);

    	// This write order must stay in step with the Parcel constructor above.
    	parcel.writeInt(mPage);
    	parcel.writeString(mSearch);
    }
	    
	@JsonIgnore
	@Override
	public void initialize(final Context context) 
	{
		// build request body
		MubblRequestBody body = new MubblRequestBody(context)
		{
			@JsonProperty("page")
			public int getPage()
			{
				return mPage;
			}	
			
			@JsonProperty("search")
			public String getSearch()
			{
				return mSearch;
			}
			
			@JsonProperty("limit")
			public int getLimit()
			{
				// Each page holds up to 100 friends, so page 2 covers the next 100 after page 1.
				return 100;
			}
		};
		
		// build request body
		this.setRequestBody(body);
	}

	@Override
	public URI getRequestUri() throws URISyntaxException
	{
		// merge our server address with the base uri
		return new URI(this.getMubblServerAddress() + "/users/friends");
	}

	@Override
	public Class<UserCollectionResponseWrapper> getResponseType() {

		return UserCollectionResponseWrapper.class;
	}
	
	@JsonIgnore
	public int getPage() {
		return mPage;
	}
}
