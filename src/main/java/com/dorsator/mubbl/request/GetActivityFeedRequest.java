/*
 * Base class for paged activity-feed Get requests; subclasses supply getTag. It sends the page
 * number and a fixed limit of 20 in the body and expects an ActivityCollectionResponseWrapper. The
 * page is parcelled after the base fields.
 */
package com.dorsator.mubbl.request;

import android.content.Context;
import android.os.Parcel;

import com.dorsator.mubbl.response.wrappers.ActivityCollectionResponseWrapper;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonProperty;

public abstract class GetActivityFeedRequest extends MubblRequest<ActivityCollectionResponseWrapper> {

    protected int mPage;

    public GetActivityFeedRequest(Parcel parcel) {
        super(parcel);
        mPage = parcel.readInt();
    }

    public GetActivityFeedRequest() {
        super(RequestType.Get);
        // Pages start at 1, so the no-arg constructor asks for the first page.
        mPage = 1;
    }

    public GetActivityFeedRequest(int page) {
        super(RequestType.Get);
        mPage = page;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
        parcel.writeInt(mPage);
    }

    /**
     * Unlike the other constructors, this one accepts any request type and leaves mPage at its
     * default of 0.
     */
    public GetActivityFeedRequest(RequestType requestType) {
        super(requestType);
    }

    @Override
    public void initialize(Context context) {
        setRequestBody(new MubblRequestBody(context) {

            // Reads the outer field when the body is serialized rather than copying it at
            // initialize.
            @JsonProperty("page")
            public int getPage() {
                return GetActivityFeedRequest.this.mPage;
            }

            @JsonProperty("limit")
            public String getLimit() {
                // The limit is sent as the string "20", not as a number.
                return "20";
            }
        });
    }

    @Override
    public Class<ActivityCollectionResponseWrapper> getResponseType() {
        return ActivityCollectionResponseWrapper.class;
    }

    @JsonIgnore
    public int getPage() {
        return mPage;
    }

    public abstract String getTag();
}
