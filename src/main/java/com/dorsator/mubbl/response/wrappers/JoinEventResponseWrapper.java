package com.dorsator.mubbl.response.wrappers;

import com.dorsator.mubbl.response.JoinEventResponse;
import com.dorsator.mubbl.response.MubblResponse;

/**
 * The Results of a request to join an Event
 */
public class JoinEventResponseWrapper extends MubblResponse<JoinEventResponse> {
}
