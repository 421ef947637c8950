/*
 * Targets /notifications/register with a registration id that GcmRequest holds and parcels. This
 * subclass only fixes the URI and supplies the CREATOR.
 */
package com.dorsator.mubbl.request;

import android.os.Parcel;
import android.os.Parcelable;

import java.net.URI;
import java.net.URISyntaxException;

import org.codehaus.jackson.annotate.JsonIgnore;

public class GcmRegisterRequest extends GcmRequest {

    public GcmRegisterRequest(String registrationId) {
        super(registrationId);
    }

    public GcmRegisterRequest(Parcel parcel) {
        super(parcel);
    }

    public static final Parcelable.Creator<GcmRegisterRequest> CREATOR = new Parcelable.Creator<GcmRegisterRequest>() {
        public GcmRegisterRequest createFromParcel(Parcel in) {
            return new GcmRegisterRequest(in);
        }

        public GcmRegisterRequest[] newArray(int size) {
            return new GcmRegisterRequest[size];
        }
    };

    @JsonIgnore
    @Override
    public URI getRequestUri() throws URISyntaxException {
        return new URI(getMubblServerAddress() + "/notifications/register");
    }
}
