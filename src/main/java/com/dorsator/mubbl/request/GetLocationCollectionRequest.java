/*
 * Holds a place search text and carries it through a Parcel and into a request body under
 * "search". The URI and response type are fixed, and getSearch also exposes the text directly,
 * outside the body.
 */
package com.dorsator.mubbl.request;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.dorsator.mubbl.response.wrappers.LocationCollectionResponseWrapper;

import java.net.URI;
import java.net.URISyntaxException;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Request for the places matching a search text. GetLocationCollectionService answers it
 * with the device's geocoder instead of the server.
 */
public class GetLocationCollectionRequest extends MubblRequest<LocationCollectionResponseWrapper> {

    private String mSearch;

    public static final Parcelable.Creator<GetLocationCollectionRequest> CREATOR = new Parcelable.Creator<GetLocationCollectionRequest>() {
        public GetLocationCollectionRequest createFromParcel(Parcel in) {
            return new GetLocationCollectionRequest(in);
        }

        public GetLocationCollectionRequest[] newArray(int size) {
            return new GetLocationCollectionRequest[size];
        }
    };

    /**
     * Reads the parent's fields first and then the text, in the order writeToParcel writes them.
     */
    public GetLocationCollectionRequest(Parcel parcel) {
        super(parcel);
        mSearch = parcel.readString();
    }

    public GetLocationCollectionRequest(String search) {
        super(RequestType.Get);
        mSearch = search;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
        parcel.writeString(mSearch);
    }

    @JsonIgnore
    @Override
    public void initialize(Context context) {
        // The body sends the text next to user_id and access_token. getRequestParams drops a null
        // or empty text, leaving only those two.
        setRequestBody(new MubblRequestBody(context) {
            @JsonProperty("search")
            public String getSearch() {
                return mSearch;
            }
        });
    }

    @Override
    public URI getRequestUri() throws URISyntaxException {
        return new URI(getMubblServerAddress() + "/events/locations");
    }

    @Override
    public Class<LocationCollectionResponseWrapper> getResponseType() {
        return LocationCollectionResponseWrapper.class;
    }

    @JsonIgnore
    public String getSearch() {
        return mSearch;
    }
}
