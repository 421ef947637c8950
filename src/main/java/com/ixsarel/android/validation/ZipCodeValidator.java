/*
 * Checks a value as a US zip code or Canadian postal code and returns a list of validation errors.
 * Separator characters and error messages come from string resources, can be overridden by XML or
 * theme attributes in the constructor, and can be replaced through the setters or the Builder.
 * doValidation runs the base-class checks first and hands non-empty values to the static
 * validateZipCode. That method checks the characters, then the length, and then the format for the
 * chosen domain, adding at most one error.
 */
package com.ixsarel.android.validation;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

/**
 * Validates US and Canadian postal/zip codes.
 * 
 * <h3>XML Attributes</h3>
 * <p>
 * See {@link R.styleable#CommonValidationErrors CommonValidationErrors Attributes}, {@link R.styleable#StringValidator StringValidator Attributes}
 * </p>
 */
public class ZipCodeValidator extends ValidatorBase {

	/**
	 * Defines if and how a ZipCodeValidator should validate postal codes.
	 */
	public enum ZipCodeDomain {
		UNITED_STATES,
		CANADA,
		/**
		 * Picks the check by length: 5, 9 or 10 characters go to the US check, and 6 or 7 go to
		 * the Canadian one.
		 */
		UNITED_STATES_OR_CANADA
	}
	
	/**
	 * Possible error codes for ZipCodeValidator
	 */
	public enum ZipCodeValidationErrorCodes {
		/**
		 * Reported for the first character that is not an ASCII letter, a digit or an allowed
		 * format character; no length or format check follows it.
		 */
		INVALID_CHARS,
		WRONG_LENGTH,
		WRONG_US_FORMAT,
		WRONG_CA_FORMAT,
	}
	
	/**
	 * Only ASCII letters count, in either case, so the Canadian check also accepts lowercase codes
	 * such as "k1a0b1".
	 */
	private static final String LETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
	private static final String NUMBERS = "0123456789";
	
	/**
	 * Separators accepted at index 5 of a 10-character US code or index 3 of a 7-character
	 * Canadian code; the character scan also lets them through at any position.
	 */
	private String mAllowedFormatChars;
	private CharSequence mInvalidCharError;
	private CharSequence mInvalidLengthError;
	private CharSequence mInvalidCAFormatError;
	private CharSequence mInvalidUSFormatError;
	/**
	 * US-only checking applies unless the builder or a caller sets another domain.
	 */
	private ZipCodeDomain mDomain = ZipCodeDomain.UNITED_STATES;
	
	public static class Builder {
		private Context mContext;
		private Object mSource;
		private boolean mEnabled = true;
		private boolean mRequired = false;
		private CharSequence mRequiredError;
		private ValidationTriggerType mTriggerType;
		
		/**
		 * Stays null unless setDomain is called, so build() keeps the validator's own default
		 * domain.
		 */
		private ZipCodeDomain mDomain;
		private String mAllowedFormatChars;
		private CharSequence mInvalidCharError;
		private CharSequence mInvalidLengthError;
		private CharSequence mInvalidCAFormatError;
		private CharSequence mInvalidUSFormatError;

		public Builder(Context pContext, Object pSource) {
			mContext = pContext;
			mSource = pSource;
		}
		
		public Builder(Context pContext) {
			this(pContext, null);
		}
		
		public Builder setEnabled(boolean pEnabled) {
			mEnabled = pEnabled;
			return this;
		}
		
		public Builder setRequired(boolean pRequired) {
			mRequired = pRequired;
			return this;
		}
		
		/**
		 * Resolved immediately with the builder's context, so that context must be non-null before
		 * any int overload is called.
		 */
		public Builder setRequiredError(int pRequiredErrorId) {
			mRequiredError = mContext.getString(pRequiredErrorId);
			return this;
		}
		
		public Builder setRequiredError(CharSequence pRequiredError) {
			mRequiredError = pRequiredError;
			return this;
		}
		
		public Builder setValidationTriggerType(ValidationTriggerType pTriggerType) {
			mTriggerType = pTriggerType;
			return this;
		}
		
		public Builder setDomain(ZipCodeDomain pDomain) {
			mDomain = pDomain;
			return this;
		}
		
		public Builder setAllowedFormatChars(int pAllowedFormatChars) {
			mAllowedFormatChars = mContext.getString(pAllowedFormatChars);
			return this;
		}
		
		public Builder setAllowedFormatChars(String pAllowedFormatChars) {
			mAllowedFormatChars = pAllowedFormatChars;
			return this;
		}
		
		/**
		 * getText keeps any styling in the resource text, while the format-chars and
		 * required-error overloads use getString, which returns plain text.
		 */
		public Builder setInvalidCharError(int pErrorId) {
			mInvalidCharError = mContext.getText(pErrorId);
			return this;
		}
		
		public Builder setInvalidCharError(CharSequence pError) {
			mInvalidCharError = pError;
			return this;
		}
		
		public Builder setInvalidLengthError(int pErrorId) {
			mInvalidLengthError = mContext.getText(pErrorId);
			return this;
		}
		
		public Builder setInvalidLengthError(CharSequence pError) {
			mInvalidLengthError = pError;
			return this;
		}
		
		public Builder setInvalidCAFormatError(int pErrorId) {
			mInvalidCAFormatError = mContext.getText(pErrorId);
			return this;
		}
		
		public Builder setInvalidCAFormatError(CharSequence pError) {
			mInvalidCAFormatError = pError;
			return this;
		}
		
		public Builder setInvalidUSFormatError(int pErrorId) {
			mInvalidUSFormatError = mContext.getText(pErrorId);
			return this;
		}
		
		public Builder setInvalidUSFormatError(CharSequence pError) {
			mInvalidUSFormatError = pError;
			return this;
		}
		
		/**
		 * Enabled and required are always applied; every other setting is copied only when
		 * non-null, so unset values keep the defaults the constructor loaded.
		 */
		public ZipCodeValidator build() {
			ZipCodeValidator validator = new ZipCodeValidator(mContext, mSource);
			
			validator.setEnabled(mEnabled);
			validator.setRequired(mRequired);
			if (mRequiredError != null) validator.setRequiredError(mRequiredError);
			if (mTriggerType != null) validator.setValidationTriggerType(mTriggerType);
			if (mDomain != null) validator.setDomain(mDomain);
			if (mAllowedFormatChars != null) validator.setAllowedFormatChars(mAllowedFormatChars);
			if (mInvalidCharError != null) validator.setInvalidCharError(mInvalidCharError);
			if (mInvalidLengthError != null) validator.setInvalidLengthError(mInvalidLengthError);
			if (mInvalidCAFormatError != null) validator.setInvalidCAFormatError(mInvalidCAFormatError);
			if (mInvalidUSFormatError != null) validator.setInvalidUSFormatError(mInvalidUSFormatError);
			
			return validator;
		}
	}

	public ZipCodeValidator(Context pContext) {
		this(pContext, null, null);       
	}
	
	public ZipCodeValidator(Context pContext, Object pSource) {
		this(pContext, null, pSource);
	}
	
	public ZipCodeValidator(Context pContext, AttributeSet pAttrs) {
		this(pContext, pAttrs, null);
	}

	/**
	 * Resource defaults load first, then XML attributes or the zipCodeValidatorStyle and
	 * stringValidatorStyle theme styles override them; Builder or setter calls made afterwards
	 * override both.
	 */
	public ZipCodeValidator(Context pContext, AttributeSet pAttrs, Object pSource) {
		super(pContext, pAttrs, pSource);

		mAllowedFormatChars = pContext.getString(R.string.zip_allowed_format_chars);
		mInvalidCharError = pContext.getText(R.string.zip_invalid_char_error);
		mInvalidLengthError = pContext.getText(R.string.zip_invalid_length_error);
		mInvalidCAFormatError = pContext.getText(R.string.zip_invalid_ca_format_error);
		mInvalidUSFormatError = pContext.getText(R.string.zip_invalid_us_format_error);
		
		TypedArray a = pContext.obtainStyledAttributes(pAttrs, R.styleable.CommonValidationErrors, R.attr.zipCodeValidatorStyle, 0);

        // getIndexCount covers only the attributes actually present, so absent ones keep the
        // resource defaults.
        int count = a.getIndexCount();
        for (int i = 0; i < count; ++i) {
            int attr = a.getIndex(i);

            // Indices into R.styleable.CommonValidationErrors
            switch (attr) {
                case R.styleable.CommonValidationErrors_allowedFormatChars:
                    mAllowedFormatChars = a.getString(attr);
                    break;
                case R.styleable.CommonValidationErrors_invalidCharError:
                	mInvalidCharError = a.getText(attr);
                    break;
                case R.styleable.CommonValidationErrors_invalidLengthError:
                	mInvalidLengthError = a.getText(attr);
                    break;
                default:
                	break;
            }
        }

        // The array is recycled here, before the variable is reused for the second lookup, because
        // a TypedArray must be recycled once it has been read.
        a.recycle();
        
        a = pContext.obtainStyledAttributes(pAttrs, R.styleable.StringValidator, R.attr.stringValidatorStyle, 0);
        
        count = a.getIndexCount();
        for (int i = 0; i < count; ++i) {
            int attr = a.getIndex(i);

            // Indices into R.styleable.StringValidator
            switch (attr) {
                // In this set, index 0 supplies the Canadian format error and index 1 the US
                // format error.
                case 0:
                	mInvalidCAFormatError = a.getText(attr);
                    break;
                case 1:
                	mInvalidUSFormatError = a.getText(attr);
                    break;
            }
        }

        a.recycle();
	}
	
	@Override
	protected List<ValidationError> doValidation(Object pValue) {
		// When the base class reports any error, that list is returned unchanged and no zip checks
		// run.
		List<ValidationError> errors = super.doValidation(pValue);
		String zipString = valueToString(pValue);
		
		if (errors.size() > 0 || (!isRequired() && TextUtils.isEmpty(zipString))) {
			// Do nothing, it's not validatable or it's null or empty and not required.
		} else {
			// This replaces the base list instead of adding to it, which is safe because that list
			// is empty on this branch.
			errors = validateZipCode(this, zipString);
		}
		
		return errors;
	}
	
	public void setDomain(ZipCodeDomain pDomain) {
		mDomain = pDomain;
	}
	
	public ZipCodeDomain getDomain() {
		return mDomain;
	}
	
	public void setAllowedFormatChars(String pAllowedFormatChars) {
		mAllowedFormatChars = pAllowedFormatChars;
	}
	
	public String getAllowedFormatChars() {
		return mAllowedFormatChars;
	}
	
	public void setInvalidCharError(CharSequence pInvalidCharError) {
		mInvalidCharError = pInvalidCharError;
	}
	
	public CharSequence getInvalidCharError() {
		return mInvalidCharError;
	}
	
	public void setInvalidLengthError(CharSequence pInvalidLengthError) {
		mInvalidLengthError = pInvalidLengthError;
	}
	
	public CharSequence getInvalidLengthError() {
		return mInvalidLengthError;
	}
	
	public void setInvalidCAFormatError(CharSequence pInvalidCAFormatError) {
		mInvalidCAFormatError = pInvalidCAFormatError;
	}
	
	public CharSequence getInvalidCAFormatError() {
		return mInvalidCAFormatError;
	}
	
	public void setInvalidUSFormatError(CharSequence pInvalidUSFormatError) {
		mInvalidUSFormatError = pInvalidUSFormatError;
	}
	
	public CharSequence getInvalidUSFormatError() {
		return mInvalidUSFormatError;
	}
	
	/**
	 * The caller has already ruled out lengths below 5, above 10, 8, and digit-only 6 or 7, so the
	 * first five charAt calls stay in range. Any letter fails the check. Example "12345-6789":
	 * indices 0–4 are digits, '-' at index 5 must be an allowed format char, and indices 6–9 are
	 * digits, so the result is true. A 5-digit code skips the second block.
	 */
	private boolean validateUSCode(String pCode, boolean containsLetters) {
		boolean valid = false;
		int length = pCode.length();
		
		if (!containsLetters) {
			int i = 0;
			
			for (; i < 5; ++i) {
				if (NUMBERS.indexOf(pCode.charAt(i)) == -1) {
					return valid;
				}
			}
			
			if (length == 9 || length == 10) {
				if (length == 10) {
					if (mAllowedFormatChars.indexOf(pCode.charAt(i++)) == -1) {
						return valid;
					}
				}
				
				for (; i < length; ++i) {
					if (NUMBERS.indexOf(pCode.charAt(i)) == -1) {
						return valid;
					}
				}
			}
			
			valid = true;
		}
		
		return valid;
	}
	
	/**
	 * Needs letters and a length of 6 or 7 and checks letter, digit, letter, an optional
	 * separator, then digit, letter, digit. Example "K1A 0B1": K, 1 and A pass, the space at index
	 * 3 must be an allowed format char, then 0, B and 1 pass, so the result is true. "K1A0B1"
	 * passes without the separator step.
	 */
	private boolean validateCACode(String pCode, boolean containsLetters) {
		boolean valid = false;
		int length = pCode.length();
		
		if (containsLetters && (length == 6 || length == 7)) {
			int i = 0;
			
			if (LETTERS.indexOf(pCode.charAt(i++)) != -1) {
				if (NUMBERS.indexOf(pCode.charAt(i++)) != -1) {
					if (LETTERS.indexOf(pCode.charAt(i++)) != -1) {
						if (length == 7) {
							if (mAllowedFormatChars.indexOf(pCode.charAt(i++)) == -1) {
								return valid;
							}
						}
						if (NUMBERS.indexOf(pCode.charAt(i++)) != -1) {
							if (LETTERS.indexOf(pCode.charAt(i++)) != -1) {
								if (NUMBERS.indexOf(pCode.charAt(i++)) != -1) {
									valid = true;
								}
							}
						}
					}
				}
			}
		}
				
		return valid;
	}
	
	/**
	 * Validate a postal/zip code string (static method).
	 * @param v The ZipCodeValidator instance to base validation on.
	 * @param pContent The value to validate.
	 * @return List of any validation errors that occurred.
	 */
	public static List<ValidationError> validateZipCode(ZipCodeValidator v, Object pContent) {
		List<ValidationError> errors = new ArrayList<ValidationError>();
		
		String allowedFormatChars = v.getAllowedFormatChars();
		String zipString = valueToString(pContent);

		int i = 0;
		boolean valid = true;
		int length = zipString.length();

		// The scan stops at the first bad character, so at most one INVALID_CHARS error is added
		// and the later checks are skipped.
		for ( ; i < length; ++i) {
			char c = zipString.charAt(i);
			if (LETTERS.indexOf(c) == -1 && NUMBERS.indexOf(c) == -1 && allowedFormatChars.indexOf(c) == -1) {
				errors.add(new ValidationError(ZipCodeValidationErrorCodes.INVALID_CHARS, v.getInvalidCharError()));
				valid = false;
				break;
			}
		}
		
		if (valid) {
			boolean containsLetters = false;
			
			// Finding any letter marks the code as possibly Canadian; both format checks use this
			// flag.
			for (i = 0; i < length; ++i) {
				if (LETTERS.indexOf(zipString.charAt(i)) != -1) {
					containsLetters = true;
					break;
				}
			}
		
			// Accepted lengths are 5, 9 and 10, plus 6 or 7 when a letter is present. "1234" and
			// "123456" fail here, "A1B2C3" passes on to the format check, and an empty required
			// value fails with length 0.
			if (length < 5 || length > 10 || length == 8 || (!containsLetters && (length == 6 || length == 7))) {
				errors.add(new ValidationError(ZipCodeValidationErrorCodes.WRONG_LENGTH, v.getInvalidLengthError()));
			} else {
				// With a single-country domain, a code of the other country's shape still gets
				// that country's format error; for example, "K1A 0B1" under UNITED_STATES gives
				// WRONG_US_FORMAT.
				switch (v.getDomain()) {
					case UNITED_STATES:
						if (!v.validateUSCode(zipString, containsLetters)) {
							errors.add(new ValidationError(ZipCodeValidationErrorCodes.WRONG_US_FORMAT, v.getInvalidUSFormatError()));
						}	
						break;
					case CANADA:
						if (!v.validateCACode(zipString, containsLetters)) {
							errors.add(new ValidationError(ZipCodeValidationErrorCodes.WRONG_CA_FORMAT, v.getInvalidCAFormatError()));
						}
						break;
					case UNITED_STATES_OR_CANADA:
						valid = true;
						ValidationError error = null;
						
						// Length decides which format is tested; lengths 6 and 7 reach the
						// Canadian branch only when letters are present, because of the length
						// check above.
						if (length == 5 || length == 9 || length == 10) {
							if (!v.validateUSCode(zipString, containsLetters)) {
								error = new ValidationError(ZipCodeValidationErrorCodes.WRONG_US_FORMAT, v.getInvalidUSFormatError());
								valid = false;
							}
						} else if (!v.validateCACode(zipString, containsLetters)) {
							error = new ValidationError(ZipCodeValidationErrorCodes.WRONG_CA_FORMAT, v.getInvalidCAFormatError());
							valid = false;
						}
						
						if (!valid) {
							errors.add(error);
						}
						break;
				}
			}
		}
		
		// An empty list means the code is valid; the checks above add at most one error.
		return errors;
	}

}
