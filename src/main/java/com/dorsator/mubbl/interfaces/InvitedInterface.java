/*
 * Lets callers check whether a user is invited, and invite one.
 */
package com.dorsator.mubbl.interfaces;

import com.dorsator.mubbl.model.User;

public interface InvitedInterface {
	boolean isInvited(User user);
	void invite(User user);
}
