package com.ixsarel.android.validation;

/**
 * An error raised when validation did not pass.
 *
 */
public class ValidationError {
	/**
	 * Error code associated with the failure type.
	 */
	private Enum mErrorCode;
	
	/**
	 * Error message to display in UI.
	 */
	private CharSequence mErrorMessage;
	
	/**
	 * Constructor.
	 * 
	 * @param errorCode error code associated with the failure type
	 * @param errorMessage error message to display in the UI
	 */
	public ValidationError(Enum errorCode, CharSequence errorMessage) {
		// The raw Enum type lets codes from different enums, such as ErrorCodes.REQUIRED and
		// StringErrorCodes.TOO_LONG, sit in one error list.
		this.mErrorCode = errorCode;
		this.mErrorMessage = errorMessage;
	}
	
	/**
	 * Error code associated with the failure type.
	 * @return error code
	 */
	public Enum getErrorCode() {
		return this.mErrorCode;
	}
	
	/**
	 * Error message to display in UI.
	 * @return error message
	 */
	public CharSequence getErrorMessage() {
		return this.mErrorMessage;
	}
}
