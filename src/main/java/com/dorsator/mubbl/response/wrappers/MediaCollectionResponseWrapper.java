package com.dorsator.mubbl.response.wrappers;

import com.dorsator.mubbl.response.MediaCollectionResponse;
import com.dorsator.mubbl.response.MubblResponse;

/**
 * The Results of a request for a Collection of Media Items
 */
public class MediaCollectionResponseWrapper extends MubblResponse<MediaCollectionResponse> {
}
