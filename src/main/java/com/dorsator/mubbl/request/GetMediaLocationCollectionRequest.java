/*
 * Builds a GET request for the locations attached to one event, at "/events/{eventId}/locations",
 * decoded as a LocationCollectionResponseWrapper. The event id and page are carried through a
 * Parcel after the superclass fields and read back in that order. The body built by initialize
 * sends the page with a fixed limit of "1000".
 */
package com.dorsator.mubbl.request;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.dorsator.mubbl.response.wrappers.LocationCollectionResponseWrapper;

import java.net.URI;
import java.net.URISyntaxException;

import org.codehaus.jackson.annotate.JsonProperty;

public class GetMediaLocationCollectionRequest extends
		MubblRequest<LocationCollectionResponseWrapper> {

	private String mEventId;
	private int mPage;
	/**
	 * Returns the id given to the constructor, or the one read back from the Parcel.
	 */
	public String getEventId() {
		return mEventId;
	}

    public static final Parcelable.Creator<GetMediaLocationCollectionRequest> CREATOR
            = new Parcelable.Creator<GetMediaLocationCollectionRequest>() {
        public GetMediaLocationCollectionRequest createFromParcel(Parcel in) {
            return new GetMediaLocationCollectionRequest(in);
        }

        public GetMediaLocationCollectionRequest[] newArray(int size) {
            return new GetMediaLocationCollectionRequest[size];
        }
    };

    public GetMediaLocationCollectionRequest(Parcel parcel)
    {
    	super(parcel);
    	
    	// This order mirrors writeToParcel: the event id string, then the page int.
    	mEventId = parcel.readString();
    	mPage = parcel.readInt();
    }
    
	public GetMediaLocationCollectionRequest(String eventId, int page) {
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

	@Override
	public void initialize(final Context context) 
	{
		// build request body
		MubblRequestBody body = new MubblRequestBody(context)
		{
			// The limit is a String, so Jackson serializes it as the JSON string "1000" rather
			// than a number.
			@JsonProperty("limit")
			public String getLimit()
			{
				return "1000";
			}
			
			@JsonProperty("page")
			public int getPage()
			{
				return mPage;
			}
		};
		
		// build request body
		this.setRequestBody(body);
	}

	@Override
	public URI getRequestUri() throws URISyntaxException
	{
		// merge our server address with the base uri
		return new URI(this.getMubblServerAddress() + "/events/" + mEventId + "/locations");
	}

	@Override
	public Class<LocationCollectionResponseWrapper> getResponseType() {

		return LocationCollectionResponseWrapper.class;
	}
	
}
