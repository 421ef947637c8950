/*
 * Holds one place from a location search as Jackson maps it from JSON: id, name and address as
 * flat fields, and the coordinates as a nested "location" object. Unknown JSON fields are skipped.
 */
package com.dorsator.mubbl.response;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * A place found by a location search; its coordinates come nested as "location"
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LocationsSearchResponse {
	
	// Fields
	/////////////////////////////////////////////////////////////////
	
	private String mLocationId;
	private String mName;
	private String mAddress;
	/**
	 * Set only through setLocation and has no getter of its own, so the coordinates are read
	 * through getLatitude and getLongitude.
	 */
	private LocationSearchLocation mLocation;
	
	// Getters / Setters
	/////////////////////////////////////////////////////////////////
	@JsonProperty("location_id")
	public String getLocationId() { return mLocationId; }
	
	@JsonProperty("location_id")
	public void setLocationId(String value) { mLocationId = value; }
	
	@JsonProperty("location_name")
	public String getName() { return mName; }
	
	@JsonProperty("location_name")
	public void setName(String value) { mName = value; }

	@JsonProperty("address")
	public String getAddress() { return mAddress; }
	
	@JsonProperty("address")
	public void setAddress(String value) { mAddress = value; }
	
	@JsonProperty("location")
	public void setLocation(LocationSearchLocation value) { mLocation = value; }
	
	/**
	 * Requires that "location" was present in the JSON. The result is a primitive double, so an
	 * unknown coordinate cannot come back as null.
	 */
	public double getLatitude() { return mLocation.getLatitude(); }
	
	public double getLongitude() { return mLocation.getLongitude(); }
}
