/*
 * Builds a partial update for one event. The constructor copies every editable field out of an
 * Event, but the JSON body sent to /events/<id> carries a value only when its key appears in the
 * caller's field list; every other key comes back as null. The request can move between Android
 * components as a Parcel, and the Parcel constructor must read fields in exactly the order
 * writeToParcel writes them, after the superclass's own data. initialize builds the body, and its
 * getters read the outer fields when the body is serialized, not when initialize runs.
 */
package com.dorsator.mubbl.request;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.dorsator.mubbl.model.Event;
import com.dorsator.mubbl.response.wrappers.EventResponseWrapper;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashSet;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonProperty;

public class PatchEventRequest extends MubblRequest<EventResponseWrapper> {
	public static final Parcelable.Creator<PatchEventRequest> CREATOR = new Creator<PatchEventRequest>() {
		public PatchEventRequest createFromParcel(Parcel in) {
			return new PatchEventRequest(in);
		}

		@Override
		public PatchEventRequest[] newArray(int size) {
			return new PatchEventRequest[size];
		}
	};

	private String mEventId;
	private String mTitle;
	private String mStart;
	private String mEnd;
	private Double mLatitude;
	private Double mLongitude;
	private String mHashtag;
	private String mPrivacy;
	private String mLocationName;
	/**
	 * Holds JSON keys, not Java field names. To send privacy the caller must pass "access", and to
	 * send the place name "location_name". A name that matches no key is never looked up, and
	 * duplicates collapse because this is a set.
	 */
	private HashSet<String> fieldsToSend;

	/**
	 * Every field is copied regardless of fieldsToSend, and the filter is applied only when the
	 * body's getters run. For fieldsToSend {"title"}, the body carries the event id and the title,
	 * and null for every other key.
	 */
	public PatchEventRequest(Event event, String[] fieldsToSend) {
		super(RequestType.Patch);

		mEventId = event.getEventID();
		mTitle = event.getTitle();
		mStart = event.getStart();
		mEnd = event.getEnd();
		mLatitude = event.getLatitude();
		mLongitude = event.getLongitude();
		mHashtag = event.getHashtag();
		mPrivacy = event.getPrivacy();
		mLocationName = event.getLocationName();

		this.fieldsToSend = new HashSet<String>();

		// fieldsToSend must not be null, because iterating a null array throws
		// NullPointerException. An empty array leaves only the event id populated in the body.
		for(String field : fieldsToSend) {
			this.fieldsToSend.add(field);
		}
	}

	public PatchEventRequest(Parcel parcel) {
		super(parcel);

		mEventId = parcel.readString();
		mTitle = parcel.readString();
		mStart = parcel.readString();
		mEnd = parcel.readString();
		mLatitude = parcel.readDouble();
		mLongitude = parcel.readDouble();
		mHashtag = parcel.readString();
		mPrivacy = parcel.readString();
		mLocationName = parcel.readString();

		// Read back through Java serialization, so the set round-trips as a HashSet rather than as
		// a list of strings.
		fieldsToSend = (HashSet<String>) parcel.readSerializable();
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		super.writeToParcel(parcel, flags);

		parcel.writeString(mEventId);
		parcel.writeString(mTitle);
		parcel.writeString(mStart);
		parcel.writeString(mEnd);
		parcel.writeDouble(mLatitude.doubleValue());
		parcel.writeDouble(mLongitude.doubleValue());
		parcel.writeString(mHashtag);
		parcel.writeString(mPrivacy);
		parcel.writeString(mLocationName);
		parcel.writeSerializable(fieldsToSend);
	}

	@Override
	@JsonIgnore
	public URI getRequestUri() throws URISyntaxException {
		// The event id is concatenated without encoding, so it must already be valid as a URI path
		// segment; otherwise the URI constructor throws URISyntaxException.
		return new URI(getMubblServerAddress() + "/events/" + mEventId);
	}

	@Override
	@JsonIgnore
	public void initialize(Context context) {
                setRequestBody(new MubblRequestBody(context){ 
                    @JsonProperty("eventid")
                    public String getEventId() {
                        return mEventId;
                    }

                    @JsonProperty("title")
                    public String getTitle() {
                            return fieldsToSend.contains("title") ? mTitle : null;
                    }

                    @JsonProperty("start")
                    public String getStart() {
                            return fieldsToSend.contains("start") ? mStart : null;
                    }

                    @JsonProperty("end")
                    public String getEnd() {
                            return fieldsToSend.contains("end") ? mEnd : null;
                    }

                    @JsonProperty("latitude")
                    public Double getLatitude() {
                            return fieldsToSend.contains("latitude") ? mLatitude : null;
                    }

                    @JsonProperty("longitude")
                    public Double getLongitude() {
                            return fieldsToSend.contains("longitude") ? mLongitude : null;
                    }

                    @JsonProperty("hashtag")
                    public String getHashtag() {
                            return fieldsToSend.contains("hashtag") ? mHashtag : null;
                    }

                    @JsonProperty("access")
                    public String getPrivacy() {
                            return fieldsToSend.contains("access") ? mPrivacy : null;
                    }

                    @JsonProperty("location_name")
                    public String getLocationName() {
                            return fieldsToSend.contains("location_name") ? mLocationName : null;
                    }                    
                });
	}

	@Override
	public Class<EventResponseWrapper> getResponseType() {
		return EventResponseWrapper.class;
	}
}
