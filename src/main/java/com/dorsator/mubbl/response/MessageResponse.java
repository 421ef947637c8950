/*
 * Reads a reply that holds one text under the message key; other keys are dropped, and a missing
 * key leaves the message null.
 */
package com.dorsator.mubbl.response;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown=true)
public class MessageResponse {
	
	// Fields
	/////////////////////////////////////////////////////////////////
	private String mMessage;
	
	// Getters / Setters
	/////////////////////////////////////////////////////////////////
	
	@JsonProperty("message")
	public void setMessage(String value) {mMessage = value;}
	public String getMessage() { return mMessage; }
}
