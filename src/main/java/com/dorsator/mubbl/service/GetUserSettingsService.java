/*
 * For an OK status, copies the notification flags from the fetched user settings into Settings,
 * using the context the handler receives.
 */
package com.dorsator.mubbl.service;

import android.content.Context;

import com.dorsator.mubbl.request.GetUserSettingsRequest;
import com.dorsator.mubbl.response.UserSettingsResponse;
import com.dorsator.mubbl.response.wrappers.UserSettingsResponseWrapper;
import com.dorsator.mubbl.util.Settings;

import org.springframework.http.HttpStatus;

public class GetUserSettingsService extends MubblRequestService<GetUserSettingsRequest, UserSettingsResponseWrapper> {
    
    private static final String NAME = "GetUserSettingsService";

    public GetUserSettingsService() {
        super(NAME);
    }

    public static String getName() {
        return NAME;
    }

	@Override
	public void handleResponse(Context context, GetUserSettingsRequest request,
			HttpStatus status, UserSettingsResponseWrapper response) {
		// Only an OK status is handled. The wrapper and its data are then used without null
		// checks.
		if (status == HttpStatus.OK) {
		    UserSettingsResponse settings = response.getData();
		    
			// The event invitation flag maps to invitation notifications, and the event alert flag
			// maps to alert notifications.
			Settings.setSendNotifications(settings.getSendNotifications(), context);
			Settings.setSendInvitationNotifications(settings.getSendEventInvitations(), context);
			Settings.setSendAlertNotifications(settings.getSendEventAlerts(), context);
		}
	}

    @Override
	public Class<?> getServiceClass() {
		return getClass();
	}

}
