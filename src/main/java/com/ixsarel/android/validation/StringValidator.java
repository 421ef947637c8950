package com.ixsarel.android.validation;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

/**
 * Validates source value against arbitrary string validation. At the moment this is
 * limited to a minimum and maximum string length.
 * 
 * @see Builder
 * @see StringErrorCodes
 *
 */
public class StringValidator extends ValidatorBase {
	/**
	 * Validation error codes for validation failures when using this validator.
	 * In addition to the codes listed here, all error codes listed with {@link ValidatorBase}
	 * are applicable.
	 *
	 */
	public static enum StringErrorCodes {
		/** String length is too long */
		TOO_LONG,
		/** String length is too short */
		TOO_SHORT
	}
	
	public StringValidator(Context context) {
		// A bare null resolves to the AttributeSet overload because it is more specific than
		// Object, so this validator starts with no source and no layout attributes.
		this(context, null);
	}
	
	public StringValidator(Context context, Object source) {
		this(context, null, source);
	}
	
	public StringValidator(Context context, AttributeSet attrs) {
		this(context, attrs, null);
	}
	
	/**
	 * The default messages are loaded before the attributes are read, so a tooLongError or
	 * tooShortError from XML or from the theme replaces them.
	 */
	public StringValidator(Context context, AttributeSet attrs, Object source) {
		super(context, attrs, source);
		
		mMaxLengthError = context.getText(R.string.string_too_long_error);
		mMinLengthError = context.getText(R.string.string_too_short_error);

        // Values come from the layout, then from the style referenced by stringValidatorStyle.
        // getIndex yields positions in R.styleable.StringValidator, which is why the case labels
        // use those indices.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.StringValidator, R.attr.stringValidatorStyle, 0);
        final int N = a.getIndexCount();
        for (int i = 0; i < N; ++i) {
            int attr = a.getIndex(i);
            
            switch(attr) {
            case R.styleable.StringValidator_maxLength:
            	// The current value is the fallback, so an absent attribute leaves the bound at
            	// -1, which means disabled.
            	mMaxLength = a.getInt(attr, mMaxLength);
            	break;
            case R.styleable.StringValidator_minLength:
            	mMinLength = a.getInt(attr, mMinLength);
            	break;
            		
            case R.styleable.StringValidator_tooLongError:
            	mMaxLengthError = a.getText(attr);
            	break;
            case R.styleable.StringValidator_tooShortError:
            	mMinLengthError = a.getText(attr);
            	break;
            }
        }
        // The TypedArray must be recycled once read, because the framework reuses it.
        a.recycle();
	}
	
	
	
	
	@Override
	protected List<ValidationError> doValidation(Object source) {
		// The required check runs first. If it failed, or the value is empty on an optional field,
		// length is never checked, so an empty optional field never reports TOO_SHORT.
		List<ValidationError> errors = super.doValidation(source);
		
		String value = valueToString(source);
		
		// TextUtils.isEmpty does not trim, unlike validateRequired. With minLength 3, an optional
		// field holding two spaces passes the required check and then fails as TOO_SHORT.
		if (errors.size() > 0 || (TextUtils.isEmpty(value) && !isRequired())) {
			return errors;
		}
		
		// The list from super is empty at this point, so replacing it drops nothing.
		errors = validateString(this, source);
		
		return errors;
	}
	
	/**
	 * This is static so the length rules can be applied using any validator's settings. A null
	 * source is measured as an empty string.
	 */
	public static List<ValidationError> validateString(StringValidator validator, Object source) {
		List<ValidationError> errors = new ArrayList<ValidationError>();

		int maxLength = validator.getMaxLength();
		int minLength = validator.getMinLength();
		
		String value = valueToString(source);
		
		// A value of -1 disables a bound. The maximum is tested first and at most one error is
		// added: with min 3 and max 5, "abcdef" gives TOO_LONG, "ab" gives TOO_SHORT, and "abcd"
		// passes. Length is counted in UTF-16 chars by String.length().
		if (maxLength != -1 && value.length() > maxLength) {
			errors.add(new ValidationError(StringErrorCodes.TOO_LONG, validator.getMaxLengthError()));
		} else if (minLength != -1 && value.length() < minLength) {
			errors.add(new ValidationError(StringErrorCodes.TOO_SHORT, validator.getMinLengthError()));
		}
		
		return errors;
	}

	/** Maximum length after which string is invalid */
	private int mMaxLength = -1;
	/** Minimum length below which string is invalid */
	private int mMinLength = -1;
	/** Error message to display when string is too long */
	private CharSequence mMaxLengthError;
	/** Error message to display when string is too short */
	private CharSequence mMinLengthError;

	/**
	 * Sets maximum length after which string is invalid. This
	 * value must be equal to or greater than the minimum length.
	 *  
	 * @param length maximum length of string
	 */
	public void setMaxLength(int length) {
		mMaxLength = length;
	}

	/**
	 * Retrieves maximum length of string.
	 * 
	 * @return maximum length of string
	 */
	public int getMaxLength() {
		return mMaxLength;
	}
	
	/**
	 * Sets minimum length below which string is invalid. This
	 * value must be equal to or less than the maximum length.
	 *  
	 * @param length minimum length of string
	 */
	public void setMinLength(int length) {
		mMinLength = length;
	}

	/**
	 * Retrieves minimum length of string.
	 * 
	 * @return minimum length of string
	 */
	public int getMinLength() {
		return mMinLength;
	}
	
	/**
	 * Sets error message to display when string has too many characters
	 * 
	 * @param maxLengthError maximum length error
	 */
	public void setMaxLengthError(CharSequence maxLengthError) {
		mMaxLengthError = maxLengthError;
	}
	
	/**
	 * Retrieves error message to display when string has too many characters
	 * 
	 * @return maximum length error
	 */
	public CharSequence getMaxLengthError() {
		return mMaxLengthError;
	}
	
	/**
	 * Sets error message to display when string has too few characters
	 * 
	 * @param minLengthError minimum length error
	 */
	public void setMinLengthError(CharSequence minLengthError) {
		mMinLengthError = minLengthError;
	}
	
	/**
	 * Retrieves error message to display when string has too few characters
	 * 
	 * @return minimum length error
	 */
	public CharSequence getMinLengthError() {
		return mMinLengthError;
	}
	
	/**
	 * Simple builder class for constructing a StringValidator. 
	 *
	 */
	public static class Builder {
		private boolean mEnabled = true;
		private boolean mRequired = false;
		
		private CharSequence mRequiredError;
		
		private ValidationTriggerType mTriggerType;
		
		/** Maximum length after which string is invalid (not set by default) */
		private int mMaxLength = -1;
		/** Minimum length below which string is invalid (not set by default) */
		private int mMinLength = -1;
		/** Error message to display when string is too long */
		private CharSequence mMaxLengthError;
		/** Error message to display when string is too short */
		private CharSequence mMinLengthError;

		private Context mContext;
		private Object mSource;

		public Builder(Context context, Object source) {
			mContext = context;
			mSource = source;
		}

		public Builder(Context context) {
			this(context, null);
		}

		/**
		 * (optional) Sets whether the validator is enabled. Default is true.
		 *  
		 * @param enabled true to enable validation, false otherwise
		 * @return this instance of {@code Builder}
		 */
		public Builder setEnabled(boolean enabled) {
			mEnabled = enabled;
			return this;
		}

		/**
		 * (optional) Sets whether the field is required. Default is false.
		 * 
		 * @param required true if field is required, false otherwise
		 * @return this instance of {@code Builder}
		 */
		public Builder setRequired(boolean required) {
			mRequired = required;
			return this;
		}

		/**
		 * (optional) Sets the error message to display when field marked as required
		 * fails validation.
		 * 
		 * @param requiredErrorId string resource ID to display when field marked as required
		 * @return this instance of {@code Builder}
		 * 
		 * @see #setRequired(boolean)
		 * @see ErrorCodes#REQUIRED
		 */
		public Builder setRequiredError(int requiredErrorId) {
			mRequiredError = mContext.getString(requiredErrorId);
			return this;
		}
		
		/**
		 * (optional) Sets the error message to display when field marked as required
		 * fails validation.
		 * 
		 * @param requiredError message to display when field marked as required
		 * @return this instance of {@code Builder}
		 * 
		 * @see #setRequired(boolean)
		 * @see ErrorCodes#REQUIRED
		 */
		public Builder setRequiredError(CharSequence requiredError) {
			mRequiredError = requiredError;
			return this;
		}

		/**
		 * (optional) Sets the validation trigger type. 
		 * 
		 * @param triggerType event type that triggers validation
		 * @return this instance of {@code Builder}
		 */
		public Builder setValidationTriggerType(ValidationTriggerType triggerType) {
			mTriggerType = triggerType;
			return this;
		}

		/**
		 * (optional) Sets the maximum length after which string is invalid. This
		 * value must be equal to or greater than the minimum.
		 *  
		 * @param maxLength maximum length of string
		 * @return this instance of {@code Builder}
		 */
		public Builder setMaxLength(int maxLength) {
			mMaxLength = maxLength;
			return this;
		}

		/**
		 * (optional) Sets the error message to display when string is too long.
		 * 
		 * @param maxLengthErrorId string resource ID to display when string is too long
		 * @return this instance of {@code Builder}
		 */
		public Builder setMaxLengthError(int maxLengthErrorId) {
			return setMaxLengthError(mContext.getText(maxLengthErrorId));
		}
		
		/**
		 * (optional) Sets the error message to display when string is too long.
		 * 
		 * @param maxLengthError message to display when string is too long
		 * @return this instance of {@code Builder}
		 */
		public Builder setMaxLengthError(CharSequence maxLengthError) {
			mMaxLengthError = maxLengthError;
			return this;
		}

		/**
		 * (optional) Sets the minimum length below which string is invalid. This
		 * value must be equal to or less than the maximum.
		 *  
		 * @param minLength minimum length of string
		 * @return this instance of {@code Builder}
		 */
		public Builder setMinLength(int minLength) {
			mMinLength = minLength;
			return this;
		}

		/**
		 * (optional) Sets the error message to display when string is too short.
		 * 
		 * @param minLengthErrorId string resource ID to display when string is too short
		 * @return this instance of {@code Builder}
		 */
		public Builder setMinLengthError(int minLengthErrorId) {
			return setMinLengthError(mContext.getText(minLengthErrorId));
		}
		
		/**
		 * (optional) Sets the error message to display when string is too short.
		 * 
		 * @param minLengthError message to display when string is too short
		 * @return this instance of {@code Builder}
		 */
		public Builder setMinLengthError(CharSequence minLengthError) {
			mMinLengthError = minLengthError;
			return this;
		}

		/**
		 * The validator's constructor supplies the resource defaults. Only values the caller
		 * changed are copied over, so unset messages keep the built-in text.
		 */
		public StringValidator build() {
			final StringValidator validator = new StringValidator(mContext, mSource);

			// Enabled and required are always applied, overriding anything the validator read from
			// the theme style.
			validator.setEnabled(mEnabled);
			validator.setRequired(mRequired);
			
			if (mRequiredError != null) {
				validator.setRequiredError(mRequiredError);
			}
			
			// Setting a type attaches a new focus trigger bound to the source given to the
			// builder.
			if (mTriggerType != null) {
				validator.setValidationTriggerType(mTriggerType);
			}
			
			// Negative builder values count as unset and are not applied, so the validator keeps
			// -1 and that bound stays disabled.
			if (mMaxLength > -1) {
				validator.setMaxLength(mMaxLength);
			}
			
			if (mMaxLengthError != null) {
				validator.setMaxLengthError(mMaxLengthError);
			}

			if (mMinLength > -1) {
				validator.setMinLength(mMinLength);
			}
			
			if (mMinLengthError != null) {
				validator.setMinLengthError(mMinLengthError);
			}
			
			return validator;
		}
	}
}
