/*
 * Asks for the events inside a latitude/longitude box given by its four edges. The edges are kept
 * as primitive doubles, parcelled in the order north, south, east, west, and exposed to the
 * request body that initialize builds. The URI itself is fixed.
 */
package com.dorsator.mubbl.request;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.dorsator.mubbl.response.EventsByBoundsCollectionResponse;

import java.net.URI;
import java.net.URISyntaxException;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Request for the events inside the map's visible region
 */
public class GetEventsByBoundsRequest extends MubblRequest<EventsByBoundsCollectionResponse> {

    /**
     * Edges are stored as given, with no ordering or range check.
     */
    private double mNorth;
    private double mSouth;
    private double mEast;
    private double mWest;

    public static final Parcelable.Creator<GetEventsByBoundsRequest> CREATOR = new Parcelable.Creator<GetEventsByBoundsRequest>() {
        public GetEventsByBoundsRequest createFromParcel(Parcel in) {
            return new GetEventsByBoundsRequest(in);
        }

        public GetEventsByBoundsRequest[] newArray(int size) {
            return new GetEventsByBoundsRequest[size];
        }
    };

    public GetEventsByBoundsRequest(Parcel parcel) {
        super(parcel);
        // Reads must follow the same north, south, east, west order as writeToParcel, since the
        // four doubles carry no names in the parcel.
        mNorth = parcel.readDouble();
        mSouth = parcel.readDouble();
        mEast = parcel.readDouble();
        mWest = parcel.readDouble();
    }

    public GetEventsByBoundsRequest(double north, double south, double east, double west) {
        super(RequestType.Get);
        mNorth = north;
        mSouth = south;
        mEast = east;
        mWest = west;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
        parcel.writeDouble(mNorth);
        parcel.writeDouble(mSouth);
        parcel.writeDouble(mEast);
        parcel.writeDouble(mWest);
    }

    @JsonIgnore
    @Override
    public void initialize(Context context) {
        // Primitive doubles are never null, so getRequestParams always includes all four. For a
        // box of 52.5/52.4/13.5/13.3 the body contributes north=52.5, south=52.4, east=13.5 and
        // west=13.3 next to user_id and access_token.
        setRequestBody(new MubblRequestBody(context) {
            @JsonProperty("north")
            public double getNorth() {
                return mNorth;
            }

            @JsonProperty("south")
            public double getSouth() {
                return mSouth;
            }

            @JsonProperty("east")
            public double getEast() {
                return mEast;
            }

            @JsonProperty("west")
            public double getWest() {
                return mWest;
            }
        });
    }

    @Override
    public URI getRequestUri() throws URISyntaxException {
        // The bounds travel only in the body, never in the path.
        return new URI(getMubblServerAddress() + "/events/bounds");
    }

    @Override
    public Class<EventsByBoundsCollectionResponse> getResponseType() {
        return EventsByBoundsCollectionResponse.class;
    }
}
