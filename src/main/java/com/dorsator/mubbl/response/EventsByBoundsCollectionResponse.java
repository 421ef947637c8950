/*
 * Response whose data is a plain list of events, with no paging counters.
 */
package com.dorsator.mubbl.response;

import java.util.ArrayList;

public class EventsByBoundsCollectionResponse extends MubblResponse<ArrayList<EventResponse>>
{

}
