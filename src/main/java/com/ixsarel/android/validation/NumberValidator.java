/*
 * Validates a text value as a number. doValidation runs the base checks, then the static
 * validateNumber parses the trimmed string with the NumberFormat that getFormat picks. On a
 * successful parse it applies the optional min/max bounds, then the negativity rule, and collects
 * ValidationError entries in a list. The domain type decides whether bounds and sign are compared
 * as long or double. Limits and messages live in fields set through setters, which the nested
 * Builder fills, copying only the messages that are non-null.
 */
package com.ixsarel.android.validation;

import android.content.Context;
import android.text.TextUtils;

import java.text.Format;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class NumberValidator extends ValidatorBase {

	private boolean mAllowNegative;

	private String mDecimalSeparator;

	private CharSequence mDecimalSeparatorCountError;

	/**
	 * Stays null unless set; isAllowFractions then returns true, so comparisons use doubles.
	 */
	private NumberValidatorDomainType mDomain;

	/**
	 * Chooses which NumberFormat factory getFormat uses; STANDARD until changed.
	 */
	private FormatType mFormat = FormatType.STANDARD;

	private int mFractionalDigits;

	private CharSequence mFractionalDigitsError;

	private CharSequence mGreaterThanMaxError;

	private String mGroupingSeparator;

	private CharSequence mInvalidCharError;

	private CharSequence mInvalidFormatCharError;

	private CharSequence mLessThanMinError;

	/**
	 * NaN means no upper bound; validateNumberRange skips the max check while the double value is
	 * NaN.
	 */
	private Number mMaxValue = Double.NaN;

	/**
	 * NaN means no lower bound, following the same rule as mMaxValue.
	 */
	private Number mMinValue = Double.NaN;

	private CharSequence mNegativeError;

	private String mNegativeSymbol;

	private CharSequence mNegativeSymbolError;

	private CharSequence mNotAnIntegerError;

	private CharSequence mParseError;

	public NumberValidator(Context context, Object source) {
		super(context, source);
	}

	/**
	 * Number checks run only when the base validator reported nothing, and then only for a
	 * non-empty string or a required field; otherwise the base list is returned as it is. A blank
	 * string also yields an empty list from validateNumber, so a required blank value gets no
	 * number error from this path.
	 */
	@Override
	protected List<ValidationError> doValidation(Object value) {

		List<ValidationError> errors = super.doValidation(value);
		String stringToValidate = valueToString(value);

		if ((errors.size() <= 0) && (!TextUtils.isEmpty(stringToValidate) || isRequired())) {
			errors = validateNumber(this, stringToValidate);
		}

		return errors;
	}

	public CharSequence getDecimalSeparatorCountError() {
		return this.mDecimalSeparatorCountError;
	}

	public String getDecimalSeparator() {
		return this.mDecimalSeparator;
	}

	public NumberValidatorDomainType getDomain() {
		return this.mDomain;
	}

	public int getFractionalDigits() {
		return this.mFractionalDigits;
	}

	public CharSequence getFractionalDigitsError() {
		return this.mFractionalDigitsError;
	}

	public CharSequence getGreaterThanMaxError() {
		return this.mGreaterThanMaxError;
	}

	public String getGroupingSeparator() {
		return this.mGroupingSeparator;
	}

	public CharSequence getInvalidCharError() {
		return this.mInvalidCharError;
	}

	public CharSequence getInvalidFormatCharError() {
		return this.mInvalidFormatCharError;
	}

	public CharSequence getLessThanMinError() {
		return this.mLessThanMinError;
	}

	public Number getMaxValue() {
		return this.mMaxValue;
	}

	public Number getMinValue() {
		return this.mMinValue;
	}

	public CharSequence getNegativeError() {
		return this.mNegativeError;
	}

	public String getNegativeSymbol() {
		return this.mNegativeSymbol;
	}

	public CharSequence getNegativeSymbolError() {
		return this.mNegativeSymbolError;
	}

	public CharSequence getNotAnIntegerError() {
		return this.mNotAnIntegerError;
	}

	public CharSequence getParseError() {
		return this.mParseError;
	}

	/**
	 * A null domain matches none of the three integer types, so it counts as fractional; only
	 * SHORT, INTEGER and LONG return false.
	 */
	public boolean isAllowFractions() {
		NumberValidatorDomainType domain = getDomain();
		return (domain != NumberValidatorDomainType.SHORT) && (domain != NumberValidatorDomainType.INTEGER)
				&& (domain != NumberValidatorDomainType.LONG);
	}

	public boolean getAllowNegative() {
		return this.mAllowNegative;
	}

	public void setAllowNegative(boolean value) {
		this.mAllowNegative = value;
	}

	public void setDecimalSeparator(String value) {
		this.mDecimalSeparator = value;
	}

	public void setDecimalSeparatorCountError(CharSequence value) {
		this.mDecimalSeparatorCountError = value;
	}

	public void setDomain(NumberValidatorDomainType value) {
		this.mDomain = value;
	}

	public void setFractionalDigits(int value) {
		this.mFractionalDigits = value;
	}

	public void setFractionalDigitsError(CharSequence value) {
		this.mFractionalDigitsError = value;
	}

	public void setGreaterThanMaxError(CharSequence value) {
		this.mGreaterThanMaxError = value;
	}

	public void setGroupingSeparator(String value) {
		this.mGroupingSeparator = value;
	}

	public void setInvalidCharError(CharSequence value) {
		this.mInvalidCharError = value;
	}

	public void setInvalidFormatCharError(CharSequence value) {
		this.mInvalidFormatCharError = value;
	}

	public void setLessThanMinError(CharSequence value) {
		this.mLessThanMinError = value;
	}

	public void setMaxValue(Number value) {
		this.mMaxValue = value;
	}

	public void setMinValue(Number value) {
		this.mMinValue = value;
	}

	public void setNegativeError(CharSequence value) {
		this.mNegativeError = value;
	}

	public void setNegativeSymbol(String value) {
		this.mNegativeSymbol = value;
	}

	public void setNegativeSymbolError(CharSequence value) {
		this.mNegativeSymbolError = value;
	}

	public void setNotAnIntegerError(CharSequence value) {
		this.mNotAnIntegerError = value;
	}

	public void setParseError(CharSequence value) {
		this.mParseError = value;
	}

	/**
	 * The min check runs first and, through the else, hides the max check: with min 10, max 20 and
	 * value 5, only LESS_THAN_MIN is added and false is returned.
	 */
	private boolean validateNumberRange(Number value, List<ValidationError> validationErrors) {
		boolean isValid = true;

		if (!Double.isNaN(mMinValue.doubleValue()) && !minValue(value, mMinValue)) {
			isValid = false;
			validationErrors.add(new ValidationError(NumberValidatorErrorCodes.LESS_THAN_MIN, getLessThanMinError()));
		} else if (!Double.isNaN(mMaxValue.doubleValue()) && !maxValue(value, mMaxValue)) {
			// the max error is recorded, but the result stays valid
			validationErrors.add(new ValidationError(NumberValidatorErrorCodes.GREATER_THAN_MAX,
					getGreaterThanMaxError()));
		}

		return isValid;
	}

	/**
	 * For integer domains both sides are truncated by longValue, so min 1.5 in INTEGER becomes 1
	 * and a value of 1 passes; fractional domains compare the doubles directly.
	 */
	private boolean minValue(Number value, Number min) {
		boolean isValid = true;

		if (isAllowFractions()) {
			if (!(value.doubleValue() >= min.doubleValue())) {
				isValid = false;
			}
		} else {
			if (!(value.longValue() >= min.longValue())) {
				isValid = false;
			}
		}

		return isValid;
	}

	/**
	 * Adds NEGATIVE_ERROR only when the value is below zero and negatives are not allowed; zero
	 * counts as non-negative.
	 */
	private boolean validateValueNegativity(Number value, List<ValidationError> validationErrors) {
		boolean isValid = true;

		if (isNumberValueNegative(value)) {
			if (!mAllowNegative) {
				isValid = false;
				validationErrors.add((new ValidationError(NumberValidatorErrorCodes.NEGATIVE_ERROR, mNegativeError)));
			}
		}

		return isValid;
	}

	/**
	 * Starts from true and clears the flag when the value is not below zero; integer domains
	 * truncate first, so -0.5 in LONG becomes 0 and is not negative.
	 */
	private boolean isNumberValueNegative(Number value) {
		boolean isNegative = true;

		if (isAllowFractions()) {
			if (!(value.doubleValue() < 0.0d)) {
				isNegative = false;
			}
		} else if (!(value.longValue() < 0.0d)) {
			isNegative = false;
		}

		return isNegative;
	}

	/**
	 * Mirrors minValue: in LONG a max of 9.9 truncates to 9, so 9 passes and 10 fails.
	 */
	private boolean maxValue(Number value, Number max) {
		boolean isValid = true;

		if (isAllowFractions()) {
			if (!(value.doubleValue() <= max.doubleValue())) {
				isValid = false;
			}
		} else {
			if (!(value.longValue() <= max.longValue())) {
				isValid = false;
			}
		}

		return isValid;
	}

	/**
	 * A null locale selects the default-locale factory. A percent instance reads "50%" as 0.5, so
	 * bounds then apply to the fraction.
	 */
	protected Format getFormat(Locale locale) {
		Format format = null;

		switch (this.mFormat) {
		case PERCENT:
			format = (locale == null) ? NumberFormat.getPercentInstance() : NumberFormat.getPercentInstance(locale);
		break;
		case CURRENCY:
			format = (locale == null) ? NumberFormat.getCurrencyInstance() : NumberFormat.getCurrencyInstance(locale);
		break;
		case STANDARD:
		default:
			format = (locale == null) ? NumberFormat.getInstance() : NumberFormat.getInstance(locale);
		break;
		}

		return format;
	}

	public static List<ValidationError> validateNumber(NumberValidator validator, Object input) {

		List<ValidationError> validationErrors = new ArrayList<ValidationError>();
		// Trimming lets surrounding spaces through, since any characters left after the parse
		// would fail the index check below.
		String inputStr = (valueToString(input)).trim();

		if (inputStr == null || inputStr.length() == 0) {
			return validationErrors;
		}

		// Null locale, so the device default locale decides the decimal and grouping characters;
		// "1.5" and "1,5" can parse differently across locales.
		Format format = validator.getFormat(null);
		Number numberValue = null;
		try {
			ParsePosition position = new ParsePosition(0);
			// parseObject with a ParsePosition does not throw; on failure it leaves the index at
			// 0, which the check below turns into a ParseException. "12abc" parses 12 and stops at
			// index 2 of 5, so it is rejected too; only a fully consumed string passes.
			numberValue = (Number) format.parseObject(inputStr, position);
			if (position.getIndex() < inputStr.length()) {
				throw new ParseException(inputStr, position.getIndex());
			}
		} catch (ParseException e) {
			// A parse failure returns at once with PARSE_ERROR as the only entry; no range or sign
			// check runs.
			validationErrors.add((new ValidationError(NumberValidatorErrorCodes.PARSE_ERROR, validator
					.getParseError())));
			return validationErrors;
		}

		// negativity is only checked when the range check passed
		if (validator.validateNumberRange(numberValue, validationErrors)) {
			validator.validateValueNegativity(numberValue, validationErrors);
		}

		return validationErrors;
	}

	/**
	 * Collects settings through chained setters and hands them to a new NumberValidator in
	 * build(). Setters taking a resource id resolve the text at once through the Context, so the
	 * Context must be non-null by then.
	 */
	public static class Builder {

		private CharSequence mRequiredError;
		
		private boolean mEnabled = true;
		
		private boolean mRequired = false;

		private boolean mAllowNegative;

		private Context mContext;

		private CharSequence mGreaterThanMaxError;

		private CharSequence mLessThanMinError;

		/**
		 * NaN until set, matching the validator's no-bound default.
		 */
		private Number mMaxValue = Double.NaN;

		private Number mMinValue = Double.NaN;

		private CharSequence mNegativeError;

		private CharSequence mParseError;

		private Object mSource;

		private ValidationTriggerType mTriggerType;

		public Builder(Context context) {
			this(context, null);
		}

		public Builder(Context context, Object source) {
			mContext = context;
			mSource = source;
		}

		public Builder setEnabled(boolean value) {
			mEnabled = value;
			return this;
		}
		
		public Builder setRequired(boolean value) {
			mRequired = value;
			return this;
		}
		
		/**
		 * Uses getString, which returns plain text without styling spans, unlike the getText calls
		 * in the other resource-id setters.
		 */
		public Builder setRequiredError(int requiredErrorId){
			mRequiredError = mContext.getString(requiredErrorId);
			return this;
		}
		
		public Builder setRequiredError(CharSequence value){
			mRequiredError = value;
			return this;
		}
		
		public Builder setValidationTriggerType(ValidationTriggerType value){
			mTriggerType = value;
			return this;
		}
		
		public Builder setAllowNegative(boolean value) {
			mAllowNegative = value;
			return this;
		}

		public Builder setMaxValue(Number value) {
			mMaxValue = value;
			return this;
		}

		public Builder setMinValue(Number value) {
			mMinValue = value;
			return this;
		}

		public Builder setNegativeError(int resourceId) {
			return setNegativeError(mContext.getText(resourceId));
		}

		public Builder setNegativeError(CharSequence value) {
			mNegativeError = value;
			return this;
		}

		public Builder setGreaterThanMaxError(int resourceId) {
			return setGreaterThanMaxError(mContext.getText(resourceId));
		}

		public Builder setGreaterThanMaxError(CharSequence value) {
			mGreaterThanMaxError = value;
			return this;
		}

		public Builder setLessThanMinError(int resourceId) {
			return setLessThanMinError(mContext.getText(resourceId));
		}

		public Builder setLessThanMinError(CharSequence value) {
			mLessThanMinError = value;
			return this;
		}

		public Builder setParseError(int resourceId) {
			return setParseError(mContext.getText(resourceId));
		}

		public Builder setParseError(CharSequence value) {
			mParseError = value;
			return this;
		}

		/**
		 * Required, trigger and message values are copied only when non-null, so unset ones keep
		 * the validator's own values; enabled, required and allow-negative are copied every time.
		 */
		public NumberValidator build() {
			NumberValidator validator = new NumberValidator(mContext, mSource);
			validator.setEnabled(mEnabled);
			validator.setRequired(mRequired);
			if(mRequiredError != null){
				validator.setRequiredError(mRequiredError);
			}
			if (mTriggerType != null){
				validator.setValidationTriggerType(mTriggerType);;
			}
			
			validator.setAllowNegative(mAllowNegative);
			if (mMaxValue.doubleValue() != Double.NaN){
				validator.setMaxValue(mMaxValue);
			}
			if (mMinValue.doubleValue() != Double.NaN){
				validator.setMinValue(mMinValue);
			}
			if (mNegativeError != null){
				validator.setNegativeError(mNegativeError);
			}
			if (mParseError != null){
				validator.setParseError(mParseError);
			}
			
			if (mGreaterThanMaxError != null){
				validator.setGreaterThanMaxError(mGreaterThanMaxError);
			}
			if (mLessThanMinError != null){
				validator.setLessThanMinError(mLessThanMinError);
			}
			
			
			return validator;
		}

	}

	/**
	 * Each value maps to one NumberFormat factory in getFormat: number, percent or currency.
	 */
	public static enum FormatType {
		STANDARD, PERCENT, CURRENCY
	}

	/**
	 * SHORT, INTEGER and LONG make isAllowFractions false, so bounds and sign compare as long;
	 * FLOAT and DOUBLE compare as double.
	 */
	public static enum NumberValidatorDomainType {
		SHORT, INTEGER, LONG, FLOAT, DOUBLE
	}

	/**
	 * Within this class only LESS_THAN_MIN, GREATER_THAN_MAX, NEGATIVE_ERROR and PARSE_ERROR are
	 * ever added to an error list.
	 */
	public static enum NumberValidatorErrorCodes {
		LESS_THAN_MIN, GREATER_THAN_MAX, NEGATIVE_ERROR, NEGATIVE_SYMBOL_ERROR, INVALID_FORMAT_CHAR, INVALID_CHAR, PARSE_ERROR, NOT_AN_INTEGER, FRACTIONAL_DIGITS
	}
}
