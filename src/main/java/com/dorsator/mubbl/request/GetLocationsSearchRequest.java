package com.dorsator.mubbl.request;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.dorsator.mubbl.response.wrappers.LocationsSearchResponseWrapper;

import java.net.URI;
import java.net.URISyntaxException;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Request for the event locations matching a search text (GetLocationsSearchService)
 */
public class GetLocationsSearchRequest extends MubblRequest<LocationsSearchResponseWrapper> {

    private String mSearch;

    public static final Parcelable.Creator<GetLocationsSearchRequest> CREATOR = new Parcelable.Creator<GetLocationsSearchRequest>() {
        public GetLocationsSearchRequest createFromParcel(Parcel in) {
            return new GetLocationsSearchRequest(in);
        }

        public GetLocationsSearchRequest[] newArray(int size) {
            return new GetLocationsSearchRequest[size];
        }
    };

    public GetLocationsSearchRequest(Parcel parcel) {
        super(parcel);
        mSearch = parcel.readString();
    }

    public GetLocationsSearchRequest(String search) {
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
    public Class<LocationsSearchResponseWrapper> getResponseType() {
        return LocationsSearchResponseWrapper.class;
    }
}
