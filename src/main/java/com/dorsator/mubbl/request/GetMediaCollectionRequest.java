/*
 * Builds a GET request for one page of an event's media items, sent to "/media/event/{eventId}"
 * and decoded as a MediaCollectionResponseWrapper. The event id and page number are the only state
 * it carries. Both are written to a Parcel after the superclass fields and read back in the same
 * order, so the request can be rebuilt from a Parcel. The body holding the page and a fixed limit
 * of 50 is attached only when initialize runs with a Context.
 */
package com.dorsator.mubbl.request;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.dorsator.mubbl.response.wrappers.MediaCollectionResponseWrapper;

import java.net.URI;
import java.net.URISyntaxException;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonProperty;

public class GetMediaCollectionRequest extends MubblRequest<MediaCollectionResponseWrapper>{

	private String mEventId;
	private int mPage;

    public static final Parcelable.Creator<GetMediaCollectionRequest> CREATOR
            = new Parcelable.Creator<GetMediaCollectionRequest>() {
        public GetMediaCollectionRequest createFromParcel(Parcel in) {
            return new GetMediaCollectionRequest(in);
        }

        public GetMediaCollectionRequest[] newArray(int size) {
            return new GetMediaCollectionRequest[size];
        }
    };
    
    public GetMediaCollectionRequest(Parcel parcel)
    {
    	super(parcel);
    	
    	// Reads must mirror writeToParcel: superclass fields first, then the event id string, then
    	// the page int. Swapping these would misread every later value.
    	mEventId = parcel.readString();
    	mPage = parcel.readInt();
    }
    
	public GetMediaCollectionRequest(String eventId, int page) {
		super(RequestType.Get);
		
		mEventId = eventId;
		mPage = page;
	}

	@Override
    public void writeToParcel(Parcel parcel, int flags) {
    	super.writeToParcel(parcel, flags);
    	
    	parcel.writeString(mEventId);
    	parcel.writeInt(mPage);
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
			
			@JsonProperty("limit")
			public int getLimit()
			{
				// The page size is fixed here, so callers can only change which page is fetched,
				// not how many items it holds.
				return 50; 
			}
		};
		
		// build request body
		this.setRequestBody(body);
	}

	@Override
	public URI getRequestUri() throws URISyntaxException
	{
		// merge our server address with the base uri
		return new URI(this.getMubblServerAddress() + "/media/event/" + mEventId);
	}

	@Override
	public Class<MediaCollectionResponseWrapper> getResponseType() {

		return MediaCollectionResponseWrapper.class;
	}
	
	public String getEventId()
	{
		return mEventId;
	}
}
