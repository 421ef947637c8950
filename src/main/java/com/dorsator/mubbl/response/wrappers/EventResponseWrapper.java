package com.dorsator.mubbl.response.wrappers;

import com.dorsator.mubbl.response.EventResponse;
import com.dorsator.mubbl.response.MubblResponse;

/**
 * The Results of a request for an Event
 */
public class EventResponseWrapper extends MubblResponse<EventResponse> {
}
