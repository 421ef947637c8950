package com.ixsarel.android.validation;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

/**
 * Accepts a string made only of decimal digits and the allowed format chars, with a digit count
 * inside [min, max] inclusive. Settings come from resources, then XML or theme attributes, then
 * setters or the Builder.
 */
public class PhoneNumberValidator extends ValidatorBase {

    public enum PhoneNumberErrorCodes {
        INVALID_CHAR,
        INVALID_LENGTH
    }

    /**
     * Both default to 10, so exactly ten digits are required unless changed.
     */
    private static final int DEFAULT_MIN_DIGITS = 10;
    private static final int DEFAULT_MAX_DIGITS = 10;

    private String mAllowedFormatChars;
    private CharSequence mInvalidCharError;
    private int mMinDigits = DEFAULT_MIN_DIGITS;
    private int mMaxDigits = DEFAULT_MAX_DIGITS;
    private CharSequence mInvalidLengthError;

    /**
     * @param validator The validator supplying the settings.
     * @param value The value to validate.
     * @return The validation errors found; empty if the value is a valid phone number.
     */
    public static List<ValidationError> validatePhoneNumber(PhoneNumberValidator validator, String value) {
        // value must be non-null, since length() is called before any check.
        List<ValidationError> errors = new ArrayList<ValidationError>();
        int len = value.length();
        int minDigits = validator.getMinDigits();
        int maxDigits = validator.getMaxDigits();
        // Digits are counted by their position in this set, so DECIMAL_DIGITS must occupy exactly
        // positions 0 to 9.
        String validCharacterSet = DECIMAL_DIGITS + validator.getAllowedFormatChars();
        int charCount = 0;

        for (int i = 0; i < len; i++) {
            char c = value.charAt(i);
            // The first char outside the set returns at once with only INVALID_CHAR, and the
            // length is then not checked.
            if (validCharacterSet.indexOf(c) == -1) {
                errors.add(new ValidationError(PhoneNumberErrorCodes.INVALID_CHAR, validator.getInvalidCharError()));
                return errors;
            }
            // indexOf finds the first position, so a format char that repeats a digit still counts
            // as a digit.
            if (validCharacterSet.indexOf(c) <= 9) {
                charCount++;
            }
        }

        // Both bounds are inclusive. If '(', ')', ' ' and '-' are allowed, "(555) 123-4567" has 10
        // digits and passes the defaults, while "555-1234" has 7 and gets INVALID_LENGTH. An empty
        // string counts 0 digits and fails whenever minDigits is above 0.
        if (charCount < minDigits || charCount > maxDigits) {
            errors.add(new ValidationError(PhoneNumberErrorCodes.INVALID_LENGTH, validator.getInvalidLengthError()));
        }

        return errors;
    }

    public PhoneNumberValidator(Context context) {
        this(context, null, null);
    }

    public PhoneNumberValidator(Context context, Object tag) {
        this(context, null, tag);
    }

    public PhoneNumberValidator(Context context, AttributeSet attrs) {
        this(context, attrs, null);
    }

    public PhoneNumberValidator(Context context, AttributeSet attrs, Object tag) {
        super(context, attrs, tag);

        // Resource defaults are set first, so the styled attributes read below can override them.
        mAllowedFormatChars = context.getString(R.string.phone_allowed_format_chars);
        mInvalidCharError = context.getText(R.string.phone_invalid_char_error);
        mInvalidLengthError = context.getText(R.string.phone_invalid_length_error);

        // Values come from the XML attribute set, then the phoneNumberValidatorStyle theme
        // attribute. Only attributes actually present are listed by getIndexCount, so absent ones
        // keep the resource defaults.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.CommonValidationErrors, R.attr.phoneNumberValidatorStyle, 0);
        for (int i = 0, len = array.getIndexCount(); i < len; i++) {
            int attr = array.getIndex(i);
            switch (attr) {
                case R.styleable.CommonValidationErrors_allowedFormatChars:
                    mAllowedFormatChars = array.getString(attr);
                    break;
                case R.styleable.CommonValidationErrors_invalidCharError:
                    mInvalidCharError = array.getText(attr);
                    break;
                case R.styleable.CommonValidationErrors_invalidLengthError:
                    mInvalidLengthError = array.getText(attr);
                    break;
            }
        }
        // The TypedArray must be recycled before the variable is reused for the second styleable.
        array.recycle();

        array = context.obtainStyledAttributes(attrs, R.styleable.PhoneNumberValidator, R.attr.phoneNumberValidatorStyle, 0);
        for (int i = 0, len = array.getIndexCount(); i < len; i++) {
            int attr = array.getIndex(i);
            switch (attr) {
                case R.styleable.PhoneNumberValidator_minDigits:
                    mMinDigits = array.getInt(attr, mMinDigits);
                    break;
                case R.styleable.PhoneNumberValidator_maxDigits:
                    mMaxDigits = array.getInt(attr, mMaxDigits);
                    break;
            }
        }
        array.recycle();
    }

    @Override
    protected List<ValidationError> doValidation(Object value) {

        // Base checks run first. The phone rules run only if the base checks found nothing and the
        // value is non-empty or the field is required. The phone result then replaces the empty
        // base list.
        List<ValidationError> errors = super.doValidation(value);
        String stringValue = valueToString(value);
        if (errors.size() <= 0) {
            if (!TextUtils.isEmpty(stringValue) || isRequired()) {
                errors = validatePhoneNumber(this, stringValue);
            }
        }

        return errors;
    }

    public void setAllowedFormatChars(String allowedFormatChars) {
        mAllowedFormatChars = allowedFormatChars;
    }

    public String getAllowedFormatChars() {
        return mAllowedFormatChars;
    }

    public void setInvalidCharError(CharSequence invalidCharError) {
        mInvalidCharError = invalidCharError;
    }

    public CharSequence getInvalidCharError() {
        return mInvalidCharError;
    }

    public void setMinDigits(int minDigits) {
        mMinDigits = minDigits;
    }

    public int getMinDigits() {
        return mMinDigits;
    }

    public void setMaxDigits(int maxDigits) {
        mMaxDigits = maxDigits;
    }

    public int getMaxDigits() {
        return mMaxDigits;
    }

    public void setInvalidLengthError(CharSequence invalidLengthError) {
        mInvalidLengthError = invalidLengthError;
    }

    public CharSequence getInvalidLengthError() {
        return mInvalidLengthError;
    }

    /**
     * Unset fields keep the sentinels null and -1, so build() leaves the validator's resource and
     * style defaults in place.
     */
    public static class Builder {
        private Context mContext;
        private Object mTag;
        private boolean mEnabled = true;
        private boolean mRequired = false;
        private CharSequence mRequiredError;
        private ValidatorBase.ValidationTriggerType mTriggerType;
        private String mAllowedFormatChars;
        private CharSequence mInvalidCharError;
        /**
         * -1 means not set. build() applies any value above -1, so 0 is accepted.
         */
        private int mMinDigits = -1;
        private int mMaxDigits = -1;
        private CharSequence mInvalidLengthError;

        public Builder(Context context) {
            this(context, null);
        }

        /**
         * Creates a Builder with the required Application Context.
         * @param context Application context
         */
        public Builder(Context context, Object tag) {
            mContext = context;
            mTag = tag;
        }

        /**
         * Set the starting enabled state; defaults to true.
         * @param enabled Determines if the validator starts in an enabled state.
         * @return Builder.
         */
        public Builder setEnabled(boolean enabled) {
            mEnabled = enabled;
            return this;
        }

        /**
         * Set whether the field is required; defaults to false.
         * @param required Determines if the associated field is required.
         * @return Builder.
         */
        public Builder setRequired(boolean required) {
            mRequired = required;
            return this;
        }

        /**
         * Set the string resource used as the error message if the field is required.
         * @param requiredError String resource
         * @return Builder.
         */
        public Builder setRequiredError(int requiredError) {
            // getString returns plain text, so any styling in the resource is dropped. The int
            // overloads for the other error messages use getText and keep it.
            mRequiredError = mContext.getString(requiredError);
            return this;
        }

        /**
         * Set the CharSequence used as the error message if the field is required.
         * @param requiredError CharSequence.
         * @return Builder.
         */
        public Builder setRequiredError(CharSequence requiredError) {
            mRequiredError = requiredError;
            return this;
        }

        /**
         * Set the type of events that will trigger validation.
         * @param triggerType Value of ValidationTriggerType;
         * @return Builder.
         */
        public Builder setValidationTriggerType(ValidatorBase.ValidationTriggerType triggerType) {
            mTriggerType = triggerType;
            return this;
        }

        /**
         * Set the string resource used to determine what characters are allowed to be
         * used in the formatting of the string.
         * @param allowedFormatChars String resource id containing all of the allowed formatting characters.
         * @return Builder.
         */
        public Builder setAllowedFormatChars(int allowedFormatChars) {
            mAllowedFormatChars = mContext.getString(allowedFormatChars);
            return this;
        }

        public Builder setAllowedFormatChars(String allowedFormatChars) {
            mAllowedFormatChars = allowedFormatChars;
            return this;
        }

        /**
         * Set the error string resource for an invalid character.
         * @param invalidCharError String resource id for the invalid character error
         * @return Builder.
         */
        public Builder setInvalidCharError(int invalidCharError) {
            mInvalidCharError = mContext.getText(invalidCharError);
            return this;
        }

        /**
         * Set the error message for an invalid character.
         * @param invalidCharError Message for the invalid character error
         * @return Builder.
         */
        public Builder setInvalidCharError(CharSequence invalidCharError) {
            mInvalidCharError = invalidCharError;
            return this;
        }

        /**
         * If the minimum number of digits has to be different than the default 10.
         * @param minDigits Minimum number of digits contains within a phone number.
         * @return Builder.
         */
        public Builder setMinDigits(int minDigits) {
            mMinDigits = minDigits;
            return this;
        }

        /**
         * If the maximum number of digits has to be different than the default 10.
         * @param maxDigits Maximum number of digits contains within a phone number.
         * @return Builder.
         */
        public Builder setMaxDigits(int maxDigits) {
            mMaxDigits = maxDigits;
            return this;
        }

        /**
         * Set the error string resource for the phone number length error.
         * @param invalidLengthError String resource id for the phone number length error
         * @return Builder.
         */
        public Builder setInvalidLengthError(int invalidLengthError) {
            mInvalidLengthError = mContext.getText(invalidLengthError);
            return this;
        }

        /**
         * Set the error message for the phone number length error.
         * @param invalidLengthError Message for the phone number length error
         * @return Builder.
         */
        public Builder setInvalidLengthError(CharSequence invalidLengthError) {
            mInvalidLengthError = invalidLengthError;
            return this;
        }

        /**
         * Creates a phone number validator using the properties specified by the builder's
         * factors and settings.
         * @return PhoneNumberValidator object
         */
        public PhoneNumberValidator build() {

            // The constructor loads resource and style defaults first, and the builder values
            // applied afterwards win.
            PhoneNumberValidator validator = new PhoneNumberValidator(mContext, mTag);
            validator.setEnabled(mEnabled);
            validator.setRequired(mRequired);
            if (mRequiredError != null) {
                validator.setRequiredError(mRequiredError);
            }
            if (mTriggerType != null) {
                validator.setValidationTriggerType(mTriggerType);
            }
            if (mAllowedFormatChars != null) {
                validator.setAllowedFormatChars(mAllowedFormatChars);
            }
            if (mInvalidCharError != null) {
                validator.setInvalidCharError(mInvalidCharError);
            }
            if (mMinDigits > -1) {
                validator.setMinDigits(mMinDigits);
            }
            if (mMaxDigits > -1) {
                validator.setMaxDigits(mMaxDigits);
            }
            if (mInvalidLengthError != null) {
                validator.setInvalidLengthError(mInvalidLengthError);
            }

            return validator;
        }
    }
}
