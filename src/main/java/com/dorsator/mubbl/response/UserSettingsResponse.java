/*
 * Holds a user's three notification preferences as a Jackson 1.x bean, mapping each boolean to a
 * snake_case JSON key through annotated getter/setter pairs that share one backing field.
 */
package com.dorsator.mubbl.response;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Unknown keys in the payload are skipped, and a key that is absent leaves its flag at the default
 * false.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UserSettingsResponse {

	@JsonProperty("send_notifications")
	public boolean getSendNotifications() {
		return mSendNotifications;
	}

	@JsonProperty("send_notifications")
	public void setSendNotifications(boolean value) {
		mSendNotifications = value;
	}

	private boolean mSendNotifications;

	
	@JsonProperty("event_invitations")
	public boolean getSendEventInvitations() {
		return mSendEventInvitations;
	}

	@JsonProperty("event_invitations")
	public void setSendEventInvitations(boolean value) {
		mSendEventInvitations = value;
	}

	private boolean mSendEventInvitations;
	
	
	@JsonProperty("event_alerts")
	public boolean getSendEventAlerts() {
		return mSendEventAlerts;
	}

	@JsonProperty("event_alerts")
	public void setSendEventAlerts(boolean value) {
		mSendEventAlerts = value;
	}

	private boolean mSendEventAlerts;
}
