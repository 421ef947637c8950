/*
 * Declares the service that sends a user-settings patch request and reports progress through
 * UserSettingsProgress, overriding no response handling of its own.
 */
package com.dorsator.mubbl.service;

import com.dorsator.mubbl.request.PatchUserSettingsRequest;
import com.dorsator.mubbl.response.wrappers.UserSettingsResponseWrapper;
import com.dorsator.mubbl.service.progress.ProgressService;
import com.dorsator.mubbl.service.progress.UserSettingsProgress;

/**
 * Provides an asynchronous service used to update user setting.
 */
public class PatchUserSettingsService extends ProgressService<PatchUserSettingsRequest, UserSettingsResponseWrapper, UserSettingsProgress> {
    /**
     * This string is handed to the base class and is also what getName returns.
     */
    private static final String NAME = "GetUserSettingsService";
    public PatchUserSettingsService() { super(NAME, UserSettingsProgress.class); }
    public static String getName() { return NAME; }
    @Override
    public Class<?> getServiceClass() {
        return getClass();
    }
}
