package com.dorsator.mubbl.service;

import org.springframework.http.HttpStatus;

/**
 * Exposes a settable HTTP status, the server message and the response type.
 */
public interface StatusRestTemplate {
	public abstract HttpStatus getHttpStatus();

	public abstract void setHttpStatus(HttpStatus httpStatus);

	/**
	 * Returns the response message from the server
     */
	public abstract String getMessage();

	public abstract Class<?> getResponseType();
}
