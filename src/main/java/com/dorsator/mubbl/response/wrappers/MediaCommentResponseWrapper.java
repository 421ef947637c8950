package com.dorsator.mubbl.response.wrappers;

import com.dorsator.mubbl.response.MediaCommentResponse;
import com.dorsator.mubbl.response.MubblResponse;

/**
 * The Results of a request for a Media Comment
 */
public class MediaCommentResponseWrapper extends MubblResponse<MediaCommentResponse> {
}
