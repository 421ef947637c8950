package com.dorsator.mubbl.response.wrappers;

import com.dorsator.mubbl.response.InviteFriendResponse;
import com.dorsator.mubbl.response.MubblResponse;

/**
 * The Results of a request to invite a Friend
 */
public class InviteFriendResponseWrapper extends MubblResponse<InviteFriendResponse> {
}
