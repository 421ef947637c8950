package com.dorsator.mubbl.response.wrappers;

import com.dorsator.mubbl.response.ActivityCollectionResponse;
import com.dorsator.mubbl.response.MubblResponse;

/**
 * The Results of a request for a Collection of Activities
 */
public class ActivityCollectionResponseWrapper extends MubblResponse<ActivityCollectionResponse> {
}
