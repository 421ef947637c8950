/*
 * Holds the access token that Jackson parses from a JSON token reply, skipping any fields this
 * class does not declare.
 */
package com.dorsator.mubbl.instagram;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AccessTokenResponse {
	private String mAccessToken;
	@JsonIgnore
	public String getAccessToken() {
		return mAccessToken;
	}
	
	/**
	 * The JSON key access_token binds to this setter, while the getter is marked ignored so it
	 * plays no part in binding.
	 */
	@JsonProperty("access_token")
	public void setAccessToken(String accessToken) {
		mAccessToken = accessToken;
	}	
}
