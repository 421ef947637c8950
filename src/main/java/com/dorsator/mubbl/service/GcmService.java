/*
 * Sends a GcmRequest through MubblRequestService expecting an empty reply, and adds no response
 * handling of its own.
 */
package com.dorsator.mubbl.service;

import com.dorsator.mubbl.request.GcmRequest;
import com.dorsator.mubbl.response.EmptyResponse;

public class GcmService extends MubblRequestService<GcmRequest, EmptyResponse> {
    public GcmService() {
        super("GcmService");
    }

    @Override
    public Class<?> getServiceClass() {
        return getClass();
    }
}
