package com.dorsator.mubbl.response.wrappers;

import com.dorsator.mubbl.response.MubblResponse;

/**
 * The Results of a request for a wrapped Collection of Events
 */
public class EventCollectionResponseWrapperWrapper extends MubblResponse<EventCollectionResponseWrapper> {
}
