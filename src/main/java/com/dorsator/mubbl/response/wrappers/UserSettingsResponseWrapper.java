/*
 * Types the MubblResponse payload as a UserSettingsResponse, the notification flags bean.
 */
package com.dorsator.mubbl.response.wrappers;

import com.dorsator.mubbl.response.MubblResponse;
import com.dorsator.mubbl.response.UserSettingsResponse;

public class UserSettingsResponseWrapper extends MubblResponse<UserSettingsResponse> {
}
