/*
 * Specializes the generic search service for event results, passing its simple class name.
 */
package com.dorsator.mubbl.service;

import com.dorsator.mubbl.response.EventResponse;

public class GetEventsSearchService extends GetSearchService<EventResponse> {

	public GetEventsSearchService() {
		super(GetEventsSearchService.class.getSimpleName());
	}

}
