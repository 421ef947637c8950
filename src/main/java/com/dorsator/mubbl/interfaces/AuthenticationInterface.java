/*
 * Callback taking a result type, result code and mubblName string.
 */
package com.dorsator.mubbl.interfaces;

public interface AuthenticationInterface {
	void onResult(int resultType, int resultCode, String mubblName);
}
