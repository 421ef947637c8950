/*
 * Describes a filtered search for events: user ids, a point with a radius, title text, hashtag, a
 * time period and a page, plus a client-side view name. The filters live in fields that survive
 * parcelling, and initialize wraps them in an anonymous body whose getters read those fields when
 * Jackson serializes it. The URI is the same for every filter, so the filters reach the server
 * only through that body; for a GET that is the query string MubblRequest.getRequestParams builds.
 */
package com.dorsator.mubbl.request;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.dorsator.mubbl.response.wrappers.EventCollectionResponseWrapper;

import java.net.URI;
import java.net.URISyntaxException;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Request for the events matching a filter; the events are stored under the view name
 * (client side only, e.g. "explore" or "me:&lt;user id&gt;").
 */
public class GetEventCollectionRequest extends MubblRequest<EventCollectionResponseWrapper> {

    /**
     * Sent as "user_filter". getRequestParams joins the list Jackson makes of it with commas, so
     * {"u1", "u2"} becomes "u1,u2" before URL-encoding.
     */
    protected String[] mUserFilter;
    /**
     * Boxed so an unset filter stays null. getRequestParams leaves null values out of the query
     * instead of sending a zero.
     */
    private Double mLatitude;
    private Double mLongitude;
    private Double mDistance;
    private String mSearch;
    private String mHashtag;
    private String mStart;
    private String mEnd;
    private Integer mPage;
    /**
     * Kept for the client only: it is parcelled and returned by getViewName but has no getter in
     * the body, so the server never sees it.
     */
    private String mViewName;

    public static final Parcelable.Creator<GetEventCollectionRequest> CREATOR = new Parcelable.Creator<GetEventCollectionRequest>() {
        public GetEventCollectionRequest createFromParcel(Parcel in) {
            return new GetEventCollectionRequest(in);
        }

        public GetEventCollectionRequest[] newArray(int size) {
            return new GetEventCollectionRequest[size];
        }
    };

    public GetEventCollectionRequest(Parcel parcel) {
        super(parcel);
        mUserFilter = parcel.createStringArray();
        // readValue with a null class loader is enough for boxed Double and Integer, and it brings
        // back any null that writeValue stored. Every read must stay in the same order as
        // writeToParcel.
        mLatitude = (Double) parcel.readValue(null);
        mLongitude = (Double) parcel.readValue(null);
        mDistance = (Double) parcel.readValue(null);
        mSearch = parcel.readString();
        mHashtag = parcel.readString();
        mStart = parcel.readString();
        mEnd = parcel.readString();
        mPage = (Integer) parcel.readValue(null);
        mViewName = parcel.readString();
    }

    /**
     * @param userFilter - only events of these users
     * @param latitude, longitude - events around this place
     * @param distance - how far around it (km)
     * @param search - text in the title
     * @param hashtag - the event hashtag
     * @param start, end - events overlapping this period (DateTime strings)
     * @param page - page of the collection
     * @param viewName - where the events are shown
     */
    public GetEventCollectionRequest(String[] userFilter, Double latitude, Double longitude,
            Double distance, String search, String hashtag, String start, String end,
            Integer page, String viewName) {
        super(RequestType.Get);
        mUserFilter = userFilter;
        mLatitude = latitude;
        mLongitude = longitude;
        mDistance = distance;
        mSearch = search;
        mHashtag = hashtag;
        mStart = start;
        mEnd = end;
        mPage = page;
        mViewName = viewName;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
        parcel.writeStringArray(mUserFilter);
        parcel.writeValue(mLatitude);
        parcel.writeValue(mLongitude);
        parcel.writeValue(mDistance);
        parcel.writeString(mSearch);
        parcel.writeString(mHashtag);
        parcel.writeString(mStart);
        parcel.writeString(mEnd);
        parcel.writeValue(mPage);
        parcel.writeString(mViewName);
    }

    @JsonIgnore
    @Override
    public void initialize(Context context) {
        // The body holds no copies: each getter returns the enclosing request's field when Jackson
        // serializes it, next to the caller's user_id and access_token from MubblRequestBody.
        setRequestBody(new MubblRequestBody(context) {
            @JsonProperty("user_filter")
            public String[] getUserFilter() {
                return mUserFilter;
            }

            @JsonProperty("latitude")
            public Double getLatitude() {
                return mLatitude;
            }

            @JsonProperty("longitude")
            public Double getLongitude() {
                return mLongitude;
            }

            @JsonProperty("distance")
            public Double getDistance() {
                return mDistance;
            }

            @JsonProperty("search")
            public String getSearch() {
                return mSearch;
            }

            @JsonProperty("hashtag")
            public String getHashtag() {
                return mHashtag;
            }

            @JsonProperty("start")
            public String getStart() {
                return mStart;
            }

            @JsonProperty("end")
            public String getEnd() {
                return mEnd;
            }

            // A null page is dropped from the query string like the other unset filters.
            @JsonProperty("page")
            public Integer getPage() {
                return mPage;
            }
        });
    }

    @Override
    public URI getRequestUri() throws URISyntaxException {
        return new URI(getMubblServerAddress() + "/events");
    }

    @Override
    public Class<EventCollectionResponseWrapper> getResponseType() {
        return EventCollectionResponseWrapper.class;
    }

    /**
     * Returns the same array the body sends as "user_filter", not a copy.
     */
    @JsonIgnore
    public String[] getUserIds() {
        return mUserFilter;
    }

    @JsonIgnore
    public String getViewName() {
        return mViewName;
    }
}
