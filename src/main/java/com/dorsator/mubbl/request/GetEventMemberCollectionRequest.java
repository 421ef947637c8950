/*
 * Asks the server for the participants of one event, one page at a time and optionally narrowed by
 * a search text. The event id goes into the URI path, while page, search and a fixed limit go into
 * the body that initialize builds. The three fields are parcelled in the same order they are read
 * back.
 */
package com.dorsator.mubbl.request;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.dorsator.mubbl.response.wrappers.UserCollectionResponseWrapper;

import java.net.URI;
import java.net.URISyntaxException;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonProperty;

public class GetEventMemberCollectionRequest extends MubblRequest<UserCollectionResponseWrapper> {

    protected String mEventId;
    /**
     * A primitive int, so the page is always sent; getRequestParams skips only null or empty
     * values.
     */
    protected int mPage;
    protected String mSearch;

    public static final Parcelable.Creator<GetEventMemberCollectionRequest> CREATOR = new Parcelable.Creator<GetEventMemberCollectionRequest>() {
        public GetEventMemberCollectionRequest createFromParcel(Parcel in) {
            return new GetEventMemberCollectionRequest(in);
        }

        public GetEventMemberCollectionRequest[] newArray(int size) {
            return new GetEventMemberCollectionRequest[size];
        }
    };

    public GetEventMemberCollectionRequest(Parcel parcel) {
        super(parcel);
        mEventId = parcel.readString();
        mPage = parcel.readInt();
        mSearch = parcel.readString();
    }

    public GetEventMemberCollectionRequest(String eventId) {
        // Defaults to page 1 with no search text, and the null search is then left out of the
        // query string.
        this(eventId, 1, null);
    }

    public GetEventMemberCollectionRequest(String eventId, int page, String search) {
        super(RequestType.Get);
        mEventId = eventId;
        mPage = page;
        mSearch = search;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
        parcel.writeString(mEventId);
        parcel.writeInt(mPage);
        parcel.writeString(mSearch);
    }

    @JsonIgnore
    @Override
    public void initialize(Context context) {
        setRequestBody(new MubblRequestBody(context) {
            @JsonProperty("page")
            public int getPage() {
                return mPage;
            }

            @JsonProperty("search")
            public String getSearch() {
                return mSearch;
            }

            // Fixed at 100 per page. It is not a field, so it is neither parcelled nor settable by
            // callers.
            @JsonProperty("limit")
            public int getLimit() {
                return 100;
            }
        });
    }

    @Override
    public URI getRequestUri() throws URISyntaxException {
        // For event id "42" this ends in "/events/42/participants".
        return new URI(getMubblServerAddress() + "/events/" + mEventId + "/participants");
    }

    @Override
    public Class<UserCollectionResponseWrapper> getResponseType() {
        return UserCollectionResponseWrapper.class;
    }

    @JsonIgnore
    public String getEventId() {
        return mEventId;
    }
}
