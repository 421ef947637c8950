/*
 * Creates a new event by POSTing to /events a JSON body with the title, times, coordinates,
 * hashtag, privacy and place name taken from an Event. Unlike the patch request, every key is
 * sent, and no event id goes into either the body or the URI. Values are copied at construction,
 * survive a Parcel round trip in a fixed order, and are read by the body's getters when the body
 * is serialized.
 */
package com.dorsator.mubbl.request;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.dorsator.mubbl.model.Event;
import com.dorsator.mubbl.response.wrappers.EventResponseWrapper;

import java.net.URI;
import java.net.URISyntaxException;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonProperty;

public class PostEventRequest extends MubblRequest<EventResponseWrapper> {
	public static final Parcelable.Creator<PostEventRequest> CREATOR = new Creator<PostEventRequest>() {
		public PostEventRequest createFromParcel(Parcel in) {
			return new PostEventRequest(in);
		}

		@Override
		public PostEventRequest[] newArray(int size) {
			return new PostEventRequest[size];
		}
	};

	private String	mTitle;
	private String	mStart;
	private String	mEnd;
	/**
	 * Primitive doubles, so the body always carries numeric latitude and longitude and never null.
	 * A missing coordinate cannot be represented in these fields.
	 */
	private double	mLatitude;
	private double	mLongitude;
	private String	mHashtag;
	private String	mPrivacy;
	private String	mLocationName;

	public PostEventRequest(Event event) {
		super(RequestType.Post);

		mTitle = event.getTitle();
		mStart = event.getStart();
		mEnd = event.getEnd();
		mLatitude = event.getLatitude();
		mLongitude = event.getLongitude();
		mHashtag = event.getHashtag();
		mPrivacy = event.getPrivacy();
		mLocationName = event.getLocationName();
	}

	/**
	 * Reads in the same order writeToParcel writes: superclass data, three strings, two doubles,
	 * then three strings. Inserting a field in one method without the other misaligns everything
	 * after it.
	 */
	public PostEventRequest(Parcel parcel) {
		super(parcel);

		mTitle = parcel.readString();
		mStart = parcel.readString();
		mEnd = parcel.readString();
                mLatitude = parcel.readDouble();
                mLongitude = parcel.readDouble();
		mHashtag = parcel.readString();
		mPrivacy = parcel.readString();
		mLocationName = parcel.readString();
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		super.writeToParcel(parcel, flags);

		parcel.writeString(mTitle);
		parcel.writeString(mStart);
		parcel.writeString(mEnd);
                parcel.writeDouble(mLatitude);
                parcel.writeDouble(mLongitude);
		parcel.writeString(mHashtag);
		parcel.writeString(mPrivacy);
		parcel.writeString(mLocationName);
	}

	@Override
	@JsonIgnore
	public URI getRequestUri() throws URISyntaxException {
		return new URI(getMubblServerAddress() + "/events");
	}

	@Override
	@JsonIgnore
	public void initialize(Context context) {
            setRequestBody(new MubblRequestBody(context){ 
   
                    // Each getter reads the enclosing request's field at serialization time,
                    // because the anonymous body keeps a reference to this request.
                    @JsonProperty("title")
                    public String getTitle() {
                            return mTitle;
                    }

                    @JsonProperty("start")
                    public String getStart() {
                            return mStart;
                    }

                    @JsonProperty("end")
                    public String getEnd() {
                            return mEnd;
                    }

                    @JsonProperty("latitude")
                    public double getLatitude() {
                            return mLatitude;
                    }

                    @JsonProperty("longitude")
                    public double getLongitude() {
                            return mLongitude;
                    }

                    @JsonProperty("hashtag")
                    public String getHashtag() {
                            return mHashtag;
                    }

                    // The privacy value goes out under the key "access", the same key the patch
                    // request uses for this field.
                    @JsonProperty("access")
                    public String getPrivacy() {
                            return mPrivacy;
                    }

                    @JsonProperty("location_name")
                    public String getLocationName() {
                            return mLocationName;
                    }
            }); 
	}

	@Override
	public Class<EventResponseWrapper> getResponseType() {
		return EventResponseWrapper.class;
	}

	@JsonIgnore 
	public String getTitle() {
		return mTitle;
	}

	@JsonIgnore 
	public String getStart() {
		return mStart;
	}

	@JsonIgnore 
	public String getEnd() {
		return mEnd;
	}

	@JsonIgnore 
	public double getLatitude() {
		return mLatitude;
	}

	@JsonIgnore 
	public double getLongitude() {
		return mLongitude;
	}

	@JsonIgnore 
	public String getHashtag() {
		return mHashtag;
	}

	@JsonIgnore 
	public String getPrivacy() {
		return mPrivacy;
	}
}
