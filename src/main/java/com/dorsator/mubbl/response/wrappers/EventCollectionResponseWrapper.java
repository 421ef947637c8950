package com.dorsator.mubbl.response.wrappers;

import com.dorsator.mubbl.response.EventCollectionResponse;
import com.dorsator.mubbl.response.MubblResponse;

/**
 * The Results of a request for a Collection of Events
 */
public class EventCollectionResponseWrapper extends MubblResponse<EventCollectionResponse> {
}
