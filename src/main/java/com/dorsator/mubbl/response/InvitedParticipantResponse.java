/*
 * Holds one invited participant as read from JSON; the three setters bind mubble_id, service_id
 * and service to plain strings, and any unknown keys are skipped.
 */
package com.dorsator.mubbl.response;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class InvitedParticipantResponse {
	
	// Fields
	/////////////////////////////////////////////////////////////////
	private String mUserId;
	private String mServiceId;
	private String mService;
	// Getters / Setters
	/////////////////////////////////////////////////////////////////
	public String getUserId() { return mUserId; }
	
	/**
	 * The id is read from mubble_id rather than the user_id key that ParticipantResponse and
	 * UserResponse read.
	 */
	@JsonProperty("mubble_id")
	public void setUserId(String value) { mUserId = value;}
	
	public String getServiceId() { return mServiceId; }
	
	@JsonProperty("service_id")
	public void setServiceId(String value) { mServiceId = value;}
	
	
	public String getService() { return mService; }
	
	@JsonProperty("service")
	public void setService(String value) { mService = value;}
}
