/*
 * Base for progress events: each instance records whether it marks the start or the end of a
 * request and, for the end, the HTTP status, which stays null for Start.
 */
package com.dorsator.mubbl.service.progress;

import org.springframework.http.HttpStatus;

public abstract class RequestServiceProgress {

    private ProgressType mProgressType;
    private HttpStatus mStatus;

    public enum ProgressType {
        Start,
        End
    }

    public void setProgressTypeAndStatus(ProgressType progressType, HttpStatus status) {
        mProgressType = progressType;
        mStatus = status;
    }
    
    public ProgressType getProgressType() {
        return mProgressType;
    }
    
    public HttpStatus getStatus() {
        return mStatus;
    }
}
