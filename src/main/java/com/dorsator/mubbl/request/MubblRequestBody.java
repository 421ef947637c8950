package com.dorsator.mubbl.request;

import android.content.Context;

import com.dorsator.mubbl.methods.PersistentStore;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Body of a request, serialized with Jackson through the @JsonProperty getters of its
 * subclasses. Every body carries who the caller is: "user_id" and "access_token".
 */
public class MubblRequestBody {

    private String mCallerId;
    private String mCallerToken;

    /**
     * Reads the caller id and token once, when the body is built; a missing value becomes "". A
     * body built before a login keeps the old values.
     */
    public MubblRequestBody(Context context) {
        mCallerId = PersistentStore.get("USER_MUBBL_ID", "", context);
        mCallerToken = PersistentStore.get("ACCESS_TOKEN", "", context);
    }

    @JsonProperty("user_id")
    public String getCallerId() {
        return mCallerId;
    }

    @JsonProperty("access_token")
    public String getCallerToken() {
        return mCallerToken;
    }
}
