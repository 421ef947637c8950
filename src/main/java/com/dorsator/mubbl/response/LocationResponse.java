/*
 * Binds one location from JSON, and because getters and setters carry the same key names, it
 * writes those keys back out unchanged. toString supplies the display text, preferring the name
 * over the address.
 */
package com.dorsator.mubbl.response;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class LocationResponse {
	
	// Fields
	/////////////////////////////////////////////////////////////////
	
	private String mLocationId;
	private String mEventId;
	private String mName;
	private String mAddress;
	/**
	 * Coordinates are stored exactly as sent, with no range check, and a missing key leaves 0.0.
	 */
	private double mLatitude;
	private double mLongitude;
	private double mNumMedia;
	
	// Getters / Setters
	/////////////////////////////////////////////////////////////////
	@JsonProperty("location_id")
	public String getLocationId() { return mLocationId; }
	
	@JsonProperty("location_id")
	public void setLocationId(String LocationId) { mLocationId = LocationId;}
	
	@JsonProperty("event_id")
	public void setEventId(String eventId) { mEventId = eventId; }
	
	@JsonProperty("event_id")
	public String getEventId() { return mEventId; }
	
	@JsonProperty("location_name")
	public String getName() { return mName; }
	
	@JsonProperty("location_name")
	public void setName(String name) { mName = name; }

	@JsonProperty("address")
	public String getAddress() { return mAddress; }
	
	@JsonProperty("address")
	public void setAddress(String value) { mAddress = value; }
	
	@JsonProperty("latitude")
	public double getLatitude() { return mLatitude; }
	
	@JsonProperty("latitude")
	public void setLatitude(double value) { mLatitude = value; }
	
	@JsonProperty("longitude")
	public double getLongitude() { return mLongitude; }
	
	@JsonProperty("longitude")
	public void setLongitude(double value) { mLongitude = value; }
	
	@JsonProperty("num_media")
	public double getNumMedia() { return mNumMedia;	}
	
	@JsonProperty("num_media")
	public void setNumMedia(double value) { mNumMedia = value; }
	
	/**
	 * Returns the name only when it is non-null and non-empty, otherwise the address, which may
	 * itself be null; for example a name of "" falls through to whatever the address field holds.
	 */
	public String toString() {
		return mName != null && !mName.equals("")
			? mName
				 : mAddress;
	}
}
