/*
 * Searches for events by a query text, optionally on a given page. GetSearchRequest does the work,
 * and this class only fixes SearchType.Events and provides the Parcelable CREATOR.
 */
package com.dorsator.mubbl.request;

import android.os.Parcel;
import android.os.Parcelable;

import com.dorsator.mubbl.response.EventResponse;

public class GetEventSearchRequest extends GetSearchRequest<EventResponse> {

    public static final Parcelable.Creator<GetEventSearchRequest> CREATOR = new Parcelable.Creator<GetEventSearchRequest>() {
        public GetEventSearchRequest createFromParcel(Parcel in) {
            return new GetEventSearchRequest(in);
        }

        public GetEventSearchRequest[] newArray(int size) {
            return new GetEventSearchRequest[size];
        }
    };

    /**
     * Has no fields of its own, so the parent reads the whole parcel.
     */
    public GetEventSearchRequest(Parcel parcel) {
        super(parcel);
    }

    public GetEventSearchRequest(String searchQuery) {
        super(searchQuery, SearchType.Events);
    }

    public GetEventSearchRequest(String searchQuery, int page) {
        super(searchQuery, SearchType.Events, page);
    }
}
