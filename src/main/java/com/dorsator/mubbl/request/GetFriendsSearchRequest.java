/*
 * Searches friends by a query text, optionally on a given page. GetSearchRequest does the work,
 * and this class only fixes SearchType.Friends and provides the Parcelable CREATOR.
 */
package com.dorsator.mubbl.request;

import android.os.Parcel;
import android.os.Parcelable;

import com.dorsator.mubbl.response.UserResponse;

public class GetFriendsSearchRequest extends GetSearchRequest<UserResponse> {

    public static final Parcelable.Creator<GetFriendsSearchRequest> CREATOR = new Parcelable.Creator<GetFriendsSearchRequest>() {
        public GetFriendsSearchRequest createFromParcel(Parcel in) {
            return new GetFriendsSearchRequest(in);
        }

        public GetFriendsSearchRequest[] newArray(int size) {
            return new GetFriendsSearchRequest[size];
        }
    };

    /**
     * Has no fields of its own, so the parent reads the whole parcel.
     */
    public GetFriendsSearchRequest(Parcel parcel) {
        super(parcel);
    }

    public GetFriendsSearchRequest(String searchQuery) {
        super(searchQuery, SearchType.Friends);
    }

    public GetFriendsSearchRequest(String searchQuery, int page) {
        super(searchQuery, SearchType.Friends, page);
    }
}
