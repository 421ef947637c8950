/*
 * Specializes the generic search service for user results, passing its simple class name.
 */
package com.dorsator.mubbl.service;

import com.dorsator.mubbl.response.UserResponse;

public class GetFriendsSearchService extends GetSearchService<UserResponse> {

	public GetFriendsSearchService() {
		super(GetFriendsSearchService.class.getSimpleName());
	}

}
