/*
 * Holds one event participant read from JSON: the user_id and thumbnail keys fill two strings,
 * unknown keys are skipped, and a missing key leaves its field null.
 */
package com.dorsator.mubbl.response;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ParticipantResponse {
		
	// Fields
	/////////////////////////////////////////////////////////////////
	private String mUserId;
	private String mThumbnail;
		
	// Getters / Setters
	/////////////////////////////////////////////////////////////////
	
	public String getUserId() { return mUserId; }
	
	@JsonProperty("user_id")
	public void setUserId(String userId) { mUserId = userId; }

	public String getThumbnail() { return mThumbnail; }
	
	@JsonProperty("thumbnail")
	public void setThumbnail(String value) { mThumbnail = value; }
}
