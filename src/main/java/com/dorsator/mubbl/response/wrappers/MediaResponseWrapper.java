package com.dorsator.mubbl.response.wrappers;

import com.dorsator.mubbl.response.MediaResponse;
import com.dorsator.mubbl.response.MubblResponse;

/**
 * The Results of a request for a Media Item
 */
public class MediaResponseWrapper extends MubblResponse<MediaResponse> {
}
