package com.dorsator.mubbl.response.wrappers;

import com.dorsator.mubbl.response.MediaCommentCollectionResponse;
import com.dorsator.mubbl.response.MubblResponse;

/**
 * The Results of a request for a Collection of Media Comments
 */
public class MediaCommentCollectionResponseWrapper extends MubblResponse<MediaCommentCollectionResponse> {
}
