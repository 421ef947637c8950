package com.dorsator.mubbl.response.wrappers;

import com.dorsator.mubbl.response.MediaUploadResponse;
import com.dorsator.mubbl.response.MubblResponse;

/**
 * The Results of a request for an Upload Item
 */
public class UploadResponseWrapper extends MubblResponse<MediaUploadResponse> {
}
