package com.ixsarel.android.validation;

/**
 * Generic interface for creating a validator for a source value.
 * 
 */
public interface Validator {
	/**
	 * Indicates whether the validator is enabled.
	 * 
	 * @return true if validator is enabled; false otherwise
	 * 
	 * @see #setEnabled(boolean)
	 */
	public boolean isEnabled();
	
	/**
	 * Indicates whether the validator is enabled.
	 * 
	 * @param enabled true to enable the validator; false otherwise
	 */
	public void setEnabled(boolean enabled);
	
	/**
	 * Indicates whether the field is required.
	 * @return true if field is required; false otherwise
	 * 
	 * @see #setRequired(boolean)
	 */
	public boolean isRequired();
	
	/**
	 * Indicates whether the field is required.
	 * 
	 * @param required true if field is required; false otherwise
	 */
	public void setRequired(boolean required);
	
	/**
	 * Indicates the error message to display when the field is required
	 * and validation fails.
	 * 
	 * @param requiredError error message
	 * 
	 * @see #getRequiredError()
	 */
	public void setRequiredError(CharSequence requiredError);
	
	/**
	 * Retrieves the error message to display when the field is required and
	 * validation fails.
	 * 
	 * @return error message to display when field is required and validation fails
	 * 
	 * @see #setRequiredError(CharSequence)
	 */
	public CharSequence getRequiredError();
	
	/**
	 * Validates the source value and displays errors in the UI.
	 * 
	 * @return result containing validation status and any errors that occurred
	 */
	public ValidationResult validate();
	
	/**
	 * Validates arbitrary source value and displays errors in the UI.
	 * 
	 * @param source source value to validate
	 * @return result containing validation status and any errors that occurred
	 */
	public ValidationResult validate(Object source);
	
	/**
	 * Validates arbitrary source value and displays errors in the UI.
	 * 
	 * @param source source value to validate
	 * @param silent true if no errors should be displayed; false otherwise
	 * @return result containing validation status and any errors that occurred
	 */
	public ValidationResult validate(Object source, boolean silent);
}
