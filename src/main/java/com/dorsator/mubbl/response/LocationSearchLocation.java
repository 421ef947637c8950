/*
 * Carries a latitude and longitude pair, read from and written to JSON under the same two keys,
 * with any other input keys ignored.
 */
package com.dorsator.mubbl.response;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class LocationSearchLocation {
	
	// Fields
	/////////////////////////////////////////////////////////////////
	
	private double mLatitude;
	private double mLongitude;
	
	// Getters / Setters
	/////////////////////////////////////////////////////////////////
	@JsonProperty("latitude")
	public double getLatitude() { return mLatitude; }
	
	@JsonProperty("latitude")
	public void setLatitude(double value) { mLatitude = value;}
	
	@JsonProperty("longitude")
	public double getLongitude() { return mLongitude; }
	
	@JsonProperty("longitude")
	public void setLongitude(double value) { mLongitude = value;}
}
