/*
 * Sends a DeleteUserRequest through ProgressService, reporting DeleteUserProgress, and overrides
 * no response handling, so replies are handled only by the superclass. getName returns the same
 * constant used as the service name.
 */
package com.dorsator.mubbl.service;

import com.dorsator.mubbl.request.DeleteUserRequest;
import com.dorsator.mubbl.response.EmptyResponse;
import com.dorsator.mubbl.service.progress.DeleteUserProgress;
import com.dorsator.mubbl.service.progress.ProgressService;

public class DeleteUserService
        extends ProgressService<DeleteUserRequest, EmptyResponse, DeleteUserProgress> {

    private static final String NAME = "DeleteUserService";

    public DeleteUserService() {
        super(NAME, DeleteUserProgress.class);
    }

    @Override
    public Class<?> getServiceClass() {
        return getClass();
    }

    public static String getName() {
        return NAME;
    }
}
