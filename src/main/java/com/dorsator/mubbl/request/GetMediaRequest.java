/*
 * Builds a GET request for a single media item at "/media/{mediaId}", decoded as a
 * MediaResponseWrapper. The media id is the only field. It is written to the Parcel after the
 * superclass fields. initialize sets no body, so the id reaches the server only through the path.
 */
package com.dorsator.mubbl.request;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.dorsator.mubbl.response.wrappers.MediaResponseWrapper;

import java.net.URI;
import java.net.URISyntaxException;

import org.codehaus.jackson.annotate.JsonIgnore;

public class GetMediaRequest extends MubblRequest<MediaResponseWrapper> {

	private String mMediaId;

    public static final Parcelable.Creator<GetMediaRequest> CREATOR
            = new Parcelable.Creator<GetMediaRequest>() {
        public GetMediaRequest createFromParcel(Parcel in) {
            return new GetMediaRequest(in);
        }

        public GetMediaRequest[] newArray(int size) {
            return new GetMediaRequest[size];
        }
    };
    
    public GetMediaRequest(Parcel parcel)
    {
    	super(parcel);
    	
    	mMediaId = parcel.readString();
    }
    
	public GetMediaRequest(String mediaId) {
		super(RequestType.Get);
		mMediaId = mediaId;
	}

	@Override
    public void writeToParcel(Parcel parcel, int flags) {
    	super.writeToParcel(parcel, flags);
    	
    	parcel.writeString(mMediaId);
    }

	@JsonIgnore
	@Override
	public void initialize(final Context context) 
	{
		// intentionally blank
	}

	/**
	 * String concatenation turns a null id into the text "null", which gives the path
	 * "/media/null".
	 */
	@Override
	public URI getRequestUri() throws URISyntaxException
	{
		// merge our server address with the base uri
		return new URI(this.getMubblServerAddress() + "/media/" + mMediaId);
	}

	@Override
	public Class<MediaResponseWrapper> getResponseType() {

		return MediaResponseWrapper.class;
	}
	
	public String getMediaId()
	{
		return mMediaId;
	}
}
