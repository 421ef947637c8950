package com.dorsator.mubbl.response.wrappers;

import com.dorsator.mubbl.response.MubblResponse;
import com.dorsator.mubbl.response.UserCollectionResponse;

/**
 * The Results of a request for a Collection of Users
 */
public class UserCollectionResponseWrapper extends MubblResponse<UserCollectionResponse> {
}
