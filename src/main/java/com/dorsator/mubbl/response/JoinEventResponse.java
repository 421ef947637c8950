/*
 * Reads the single success flag of a join reply; other keys are dropped, and a missing flag leaves
 * the value false.
 */
package com.dorsator.mubbl.response;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class JoinEventResponse {
	
	// Fields
	/////////////////////////////////////////////////////////////////
	
	private boolean mSuccess;
	
	// Getters / Setters
	/////////////////////////////////////////////////////////////////
	public boolean getSuccess() { return mSuccess; }
	
	@JsonProperty("success")
	public void setSuccess(boolean value) { mSuccess = value; }
}
