package com.dorsator.mubbl.response.wrappers;

import com.dorsator.mubbl.response.MubblResponse;
import com.dorsator.mubbl.response.UserResponse;

/**
 * The Results of a request for a User
 */
public class UserResponseWrapper extends MubblResponse<UserResponse> {
}
