/*
 * Lets callers ask whether a given user is attending.
 */
package com.dorsator.mubbl.interfaces;

import com.dorsator.mubbl.model.User;

public interface AttendingInterface {
	boolean isAttending(User user);
}
