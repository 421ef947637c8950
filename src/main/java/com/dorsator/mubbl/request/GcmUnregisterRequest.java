/*
 * Targets /notifications/unregister with a registration id that GcmRequest holds and parcels. This
 * subclass only fixes the URI and supplies the CREATOR.
 */
package com.dorsator.mubbl.request;

import android.os.Parcel;
import android.os.Parcelable;

import java.net.URI;
import java.net.URISyntaxException;

import org.codehaus.jackson.annotate.JsonIgnore;

public class GcmUnregisterRequest extends GcmRequest {

    public GcmUnregisterRequest(String registrationId) {
        super(registrationId);
    }

    public GcmUnregisterRequest(Parcel parcel) {
        super(parcel);
    }

    public static final Parcelable.Creator<GcmUnregisterRequest> CREATOR = new Parcelable.Creator<GcmUnregisterRequest>() {
        public GcmUnregisterRequest createFromParcel(Parcel in) {
            return new GcmUnregisterRequest(in);
        }

        public GcmUnregisterRequest[] newArray(int size) {
            return new GcmUnregisterRequest[size];
        }
    };

    @JsonIgnore
    @Override
    public URI getRequestUri() throws URISyntaxException {
        return new URI(getMubblServerAddress() + "/notifications/unregister");
    }
}
