package com.dorsator.mubbl.request;

/**
 * The HTTP method a MubblRequest is sent with (see MubblRequestService.executeRequest)
 */
public enum RequestType {
    /**
     * MubblRequest parcels the ordinal, so add new constants only at the end.
     */
    Get,
    Post,
    Put,
    Patch,
    Delete
}
