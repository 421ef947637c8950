package com.ixsarel.android.validation;

import java.util.List;

/**
 * Encapsulates all information related to the validation pass or fail
 * status.
 * 
 */
public class ValidationResult {
	
	/**
	 * Boolean validation status. True if field passed, false if one or more
	 * errors occurred.
	 */
	private final boolean mIsValid;
	
	/**
	 * List of validation errors that occurred for this field.
	 */
	private final List<ValidationError> mErrors;
	
	/**
	 * Constructor for a {@link ValidationResult} given a validation status and a list of errors.
	 * 
	 * @param isValid true if field passed validation (no error occurred), false otherwise
	 * @param errors list of {@link ValidationError}s that occurred for this field; may be null
	 */
	public ValidationResult(boolean isValid, List<ValidationError> errors) {
		// Validity is stored as given and not derived from the list. ValidatorBase passes
		// errors.size() == 0, so an invalid result built there always carries at least one error.
		this.mIsValid = isValid;
		this.mErrors = errors;
	}

	/**
	 * Boolean validation status. True if field passed, false if one or more
	 * errors occurred.
	 * @return validation status
	 */
	public boolean isValid() {
		return this.mIsValid;
	}
	
	/**
	 * List of validation errors that occurred for this field.
	 * @return list of errors; may be null
	 */
	public List<ValidationError> getErrors() {
		return this.mErrors;
	}
}
