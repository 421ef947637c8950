/*
 * A POST request that sends a push registration id. The parcel constructor and writeToParcel keep
 * the id after the superclass's fields. initialize builds the JSON body with a registration_id
 * property, and the response type is EmptyResponse.
 */
package com.dorsator.mubbl.request;

import android.content.Context;
import android.os.Parcel;

import com.dorsator.mubbl.response.EmptyResponse;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Sends the device's push registration id to the server (subclasses give the path)
 */
public abstract class GcmRequest extends MubblRequest<EmptyResponse> {

    private String mRegistrationId;

    public GcmRequest(String registrationId) {
        super(RequestType.Post);
        mRegistrationId = registrationId;
    }

    public GcmRequest(Parcel parcel) {
        super(parcel);
        // Must be read in the same order that writeToParcel writes it: after the superclass's
        // fields.
        mRegistrationId = parcel.readString();
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
        parcel.writeString(mRegistrationId);
    }

    @JsonIgnore
    @Override
    public void initialize(Context context) {
        // The anonymous body reads mRegistrationId when it is serialized, under the JSON name
        // registration_id.
        setRequestBody(new MubblRequestBody(context) {
            @JsonProperty("registration_id")
            public String getRegistrationId() {
                return mRegistrationId;
            }
        });
    }

    @Override
    public Class<EmptyResponse> getResponseType() {
        return EmptyResponse.class;
    }
}
