/*
 * Builds a GET request for one page of comments on a single media item, at
 * "/media/{mediaId}/comments", decoded as a MediaCommentCollectionResponseWrapper. The media id
 * and page number survive a Parcel round trip, written and read in the same order after the
 * superclass fields. initialize attaches a body carrying the page and a limit of five.
 */
package com.dorsator.mubbl.request;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.dorsator.mubbl.response.wrappers.MediaCommentCollectionResponseWrapper;

import java.net.URI;
import java.net.URISyntaxException;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonProperty;

public class GetMediaCommentCollectionRequest extends
		MubblRequest<MediaCommentCollectionResponseWrapper> {

	private String mMediaId;
	private int mPage;

    public static final Parcelable.Creator<GetMediaCommentCollectionRequest> CREATOR
            = new Parcelable.Creator<GetMediaCommentCollectionRequest>() {
        public GetMediaCommentCollectionRequest createFromParcel(Parcel in) {
            return new GetMediaCommentCollectionRequest(in);
        }

        public GetMediaCommentCollectionRequest[] newArray(int size) {
            return new GetMediaCommentCollectionRequest[size];
        }
    };
    
    public GetMediaCommentCollectionRequest(Parcel parcel)
    {
    	super(parcel);
    	
    	// The order must match writeToParcel exactly, or the page int would be read from the wrong
    	// position.
    	mMediaId = parcel.readString();
    	mPage = parcel.readInt();
    }
    
	public GetMediaCommentCollectionRequest(String mediaId, int page) {
		super(RequestType.Get);
		
		mMediaId = mediaId;
		mPage = page;
	}

	@Override
    public void writeToParcel(Parcel parcel, int flags) {
    	super.writeToParcel(parcel, flags);
    	
    	parcel.writeString(mMediaId);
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
			public String getLimit()
			{
				return "5";
			}
		};
		
		// build request body
		this.setRequestBody(body);
	}

	@Override
	public URI getRequestUri() throws URISyntaxException {
		
		// merge our server address with the base uri
		return new URI(this.getMubblServerAddress() + "/media/" + mMediaId + "/comments");
	}

	@Override
	public Class<MediaCommentCollectionResponseWrapper> getResponseType() {

		return MediaCommentCollectionResponseWrapper.class;
	}
	
	public String getMediaId()
	{
		return mMediaId;
	}

}
