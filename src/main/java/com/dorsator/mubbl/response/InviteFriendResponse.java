package com.dorsator.mubbl.response;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Response data
 * 
 * 
 */
public class InviteFriendResponse
{
    /**
     * Stays false when success is missing from the JSON.
     */
    private boolean mSuccess;

    /**
     * @return The success field
     */
    public boolean getSuccess()
    {
        return mSuccess;
    }

    /**
     * @param success - The success field
     */
    @JsonProperty("success")
    public void setSuccess(boolean success)
    {
        mSuccess = success;
    }
}
