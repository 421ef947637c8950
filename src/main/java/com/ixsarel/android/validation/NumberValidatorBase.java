/*
 * Checks the format of numeric text against configurable settings: whether negatives are allowed,
 * decimal and grouping separators, numeric domain, a limit on fractional digits, min and max
 * bounds and a negative symbol, each paired with an error message. Settings and messages are plain
 * getter and setter fields. validateNumberFormat runs its checks in a fixed order and stops at the
 * first failure. A failure adds one ValidationError to the caller's list and returns false. The
 * private helpers scan strings character by character and read the same separator and symbol
 * fields, so those fields must be non-null before the checks that use them run.
 */
package com.ixsarel.android.validation;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public abstract class NumberValidatorBase extends ValidatorBase {
    /**
     * Codes are shared between checks: INVALID_FORMAT_CHAR covers both unbalanced parentheses and
     * equal separators, and PARSE_ERROR covers both text with no digits and too many negative
     * signs.
     */
    public enum NumberValidatorErrorCodes {
        NEGATIVE_ERROR,
        NEGATIVE_SYMBOL_ERROR,
        INVALID_FORMAT_CHAR,
        INVALID_CHAR,
        PARSE_ERROR,
        NOT_AN_INTEGER,
        FRACTIONAL_DIGITS
    }

    /**
     * Of these, only INTEGER changes an outcome: validateFractionPart rejects a digit right after
     * the decimal separator only for that domain.
     */
    public enum NumberValidatorDomainType {
        SHORT,
        INTEGER,
        LONG,
        FLOAT,
        DOUBLE
    }

    /**
     * Characters accepted as negative signs in addition to mNegativeSymbol: hyphen-minus, Unicode
     * minus sign, small hyphen-minus and fullwidth hyphen-minus. Each is matched as a single char.
     */
    private static final String NEGATIVE_SYMBOLS = "-\u2212\uFE63\uFF0D";

    @SuppressWarnings("ConstantConditions")
    private static boolean isNumberValueNegative(Number value) {
        if (value instanceof Short) {
            return isShortValueNegative(value.shortValue());
        }
        if (value instanceof Integer) {
            return isIntValueNegative(value.intValue());
        }
        if (value instanceof Long) {
            return isLongValueNegative(value.longValue());
        }
        if (value instanceof Float) {
            return isFloatValueNegative(value.floatValue());
        }
        // A Number of some other class, such as BigDecimal, throws ClassCastException here, and
        // null reaches this cast too because instanceof is false for null.
        return isDoubleValueNegative(((Double) value).doubleValue());
    }

    private static boolean isShortValueNegative(short value) {
        return value < 0;
    }

    private static boolean isIntValueNegative(int value) {
        return value < 0;
    }

    private static boolean isFloatValueNegative(float value) {
        // NaN compares false, so a NaN value counts as non-negative; negative zero is not below
        // zero either.
        return value < 0.0f;
    }

    private static boolean isDoubleValueNegative(double value) {
        return value < 0.0;
    }

    private static boolean isLongValueNegative(long value) {
        return value < 0;
    }

    /**
     * Defaults to false, so validateValueNegativity rejects every negative value until this is
     * set.
     */
    private boolean mAllowNegative;
    private String mDecimalSeparator;
    private NumberValidatorDomainType mDomain;
    /**
     * Read by validateFractionPart, where -1 turns the limit off; the default 0 rejects the first
     * fractional digit, since the count 1 already exceeds 0.
     */
    private int mFractionalDigits;
    private String mGroupingSeparator;
    /**
     * The bounds start as Double.NaN rather than null, so the getters return a Number even when no
     * bound was set.
     */
    private Number mMaxValue = Double.NaN;
    private Number mMinValue = Double.NaN;
    private String mNegativeSymbol;

    private CharSequence mDecimalSeparatorCountError;
    private CharSequence mFractionalDigitsError;
    private CharSequence mGreaterThanMaxError;
    private CharSequence mLessThanMinError;
    private CharSequence mInvalidCharError;
    private CharSequence mInvalidFormatCharError;
    private CharSequence mNegativeError;
    private CharSequence mNegativeSymbolError;
    private CharSequence mNotAnIntegerError;
    private CharSequence mParseError;

    public NumberValidatorBase(Context context) {
        super(context);
    }

    public void setAllowNegative(boolean allowNegative) {
        mAllowNegative = allowNegative;
    }

    public boolean getAllowNegative() {
        return mAllowNegative;
    }

    public void setDecimalSeparator(String separator) {
        mDecimalSeparator = separator;
    }

    public String getDecimalSeparator() {
        return mDecimalSeparator;
    }

    public void setDomain(NumberValidatorDomainType domain) {
        mDomain = domain;
    }

    public NumberValidatorDomainType getDomain() {
        return mDomain;
    }

    public void setFractionalDigits(int digits) {
        mFractionalDigits = digits;
    }

    public int getFractionalDigits() {
        return mFractionalDigits;
    }

    public void setGroupingSeparator(String separator) {
        mGroupingSeparator = separator;
    }

    public String getGroupingSeparator() {
        return mGroupingSeparator;
    }

    public void setMaxValue(Number value) {
        mMaxValue = value;
    }

    public Number getMaxValue() {
        return mMaxValue;
    }

    public void setMinValue(Number value) {
        mMinValue = value;
    }

    public Number getMinValue() {
        return mMinValue;
    }

    public void setNegativeSymbol(String symbol) {
        mNegativeSymbol = symbol;
    }

    public String getNegativeSymbol() {
        return mNegativeSymbol;
    }

    public CharSequence getDecimalSeparatorCountError() {
        return mDecimalSeparatorCountError;
    }

    public void setDecimalSeparatorCountError(CharSequence error) {
        mDecimalSeparatorCountError = error;
    }


    public CharSequence getFractionalDigitsError() {
        return mFractionalDigitsError;
    }

    public void setFractionalDigitsError(CharSequence error) {
        mFractionalDigitsError = error;
    }

    public CharSequence getGreaterThanMaxError() {
        return mGreaterThanMaxError;
    }

    public void setGreaterThanMaxError(CharSequence error) {
        mGreaterThanMaxError = error;
    }

    public CharSequence getLessThanMinError() {
        return mLessThanMinError;
    }

    public void setLessThanMinError(CharSequence error) {
        mLessThanMinError = error;
    }

    public CharSequence getInvalidCharError() {
        return mInvalidCharError;
    }

    public void setInvalidCharError(CharSequence error) {
        mInvalidCharError = error;
    }

    public CharSequence getInvalidFormatCharError() {
        return mInvalidFormatCharError;
    }

    public void setInvalidFormatCharError(CharSequence error) {
        mInvalidFormatCharError = error;
    }

    public CharSequence getNegativeError() {
        return mNegativeError;
    }

    public void setNegativeError(CharSequence error) {
        mNegativeError = error;
    }

    public CharSequence getNegativeSymbolError() {
        return mNegativeSymbolError;
    }

    public void setNegativeSymbolError(CharSequence error) {
        mNegativeSymbolError = error;
    }

    public CharSequence getNotAnIntegerError() {
        return mNotAnIntegerError;
    }

    public void setNotAnIntegerError(CharSequence error) {
        mNotAnIntegerError = error;
    }

    public CharSequence getParseError() {
        return mParseError;
    }

    public void setParseError(CharSequence error) {
        mParseError = error;
    }

    private int indexOfFirstDigit(String value, int len) {
        return indexOfFirstDigit(value, len, 0);
    }

    /**
     * Returns the char index of the first digit at or after startIndex and before len, or -1. For
     * example, "ab3" with len 3 gives 2. len may be shorter than the string and so limits the
     * search.
     */
    private int indexOfFirstDigit(String value, int len, int startIndex) {
        if (value == null || value.isEmpty()) {
            return -1;
        }
        int i = startIndex;
        while (i < len) {
            int cp = value.codePointAt(i);
            int codePoint = processSurrogates(value, cp, i, len);
            if (codePoint == -1) {
                return -1;
            } else if (Character.isDigit(codePoint)) {
                return i;
            }
            // An extra step past the low surrogate is taken only when processSurrogates has
            // combined a pair, which it does when it returns a value different from cp.
            if (cp != codePoint) {
                i++;
            }
            i++;
        }
        return -1;
    }

    /**
     * Walks backward from startIndex down to 0, so startIndex must be a valid index; codePointAt
     * would throw at value.length().
     */
    private int indexOfLastDigit(String value, int len, int startIndex) {
        if (value == null || value.isEmpty()) {
            return -1;
        }
        int i = startIndex;
        while (i >= 0) {
            int cp = value.codePointAt(i);
            int codePoint = processSurrogates(value, cp, i, len);
            if (codePoint == -1) {
                return -1;
            }
            // The index is moved back before the digit test, so a combined pair would return the
            // index where it starts.
            if (cp != codePoint) {
                i--;
            }
            if (Character.isDigit(codePoint)) {
                return i;
            }
            i--;
        }
        return -1;
    }

    /**
     * Null or empty input returns false, so emptiness is not reported as having no digits. "+-,"
     * returns true.
     */
    private boolean valueHasNoDigits(String value) {
        if (value == null || value.isEmpty()) {
            return false;
        }
        int len = value.length();
        int i = 0;
        while (i < len) {
            // The scan reads single chars, so a digit outside the Basic Multilingual Plane is seen
            // as two surrogate halves, and neither passes Character.isDigit.
            int cp = value.charAt(i);
            int codePoint = processSurrogates(value, cp, i, len);
            if (codePoint != -1) {
                if (cp != codePoint) {
                    i++;
                }
                if (Character.isDigit(codePoint)) {
                    return false;
                }
            }
            i++;
        }
        return true;
    }

    // Surrogate pairs are not combined; the given character code is returned unchanged.
    private int processSurrogates(String value, int charCode, int i, int len) {
        return charCode;
    }

    /**
     * The checks run in this order: parenthesis balance, distinct separators, at least one digit,
     * and at most the allowed number of negative signs. The first failure records its error and
     * returns false.
     */
    protected boolean validateNumberFormat(String value, List<ValidationError> errors) {

        // Null or empty text passes without touching any setting.
        if (value == null || value.isEmpty()) {
            return true;
        }

        int len = value.length();
        // Parentheses must wrap the whole value. "(12)" passes while "(12" and "12)" fail. A lone
        // "(" also fails, because its last character is the same "(".
        if (value.charAt(0) == '(') {
            if (value.charAt(len - 1) != ')') {
                errors.add(new ValidationError(NumberValidatorErrorCodes.INVALID_FORMAT_CHAR, mInvalidFormatCharError));
                return false;
            }
        } else if (value.charAt(len - 1) == ')' && value.charAt(0) != '(') {
            errors.add(new ValidationError(NumberValidatorErrorCodes.INVALID_FORMAT_CHAR, mInvalidFormatCharError));
            return false;
        }

        // Throws NullPointerException if mDecimalSeparator is unset. Equal separators fail every
        // non-empty value, because a character cannot serve as both.
        if (mDecimalSeparator.equals(mGroupingSeparator)) {
            errors.add(new ValidationError(NumberValidatorErrorCodes.INVALID_FORMAT_CHAR, mInvalidFormatCharError));
            return false;
        }

        if (valueHasNoDigits(value)) {
            errors.add(new ValidationError(NumberValidatorErrorCodes.PARSE_ERROR, mParseError));
            return false;
        }

        if (valueHasMultipleNegativeSymbols(value)) {
            errors.add(new ValidationError(NumberValidatorErrorCodes.PARSE_ERROR, mParseError));
            return false;
        }

        return true;
    }

    /**
     * Returns true when the value holds more negative signs than allowed. A sign counts as allowed
     * when it may also stand for a separator: the configured symbol, or any char of
     * NEGATIVE_SYMBOLS, may equal the decimal or grouping separator.
     */
    private boolean valueHasMultipleNegativeSymbols(String value) {

        if (value == null || value.isEmpty()) {
            return false;
        }

        boolean negSymbolUsedAsDecimal = false;
        boolean negSymbolUsedAsGrouping = false;

        // Separator overlap is detected either by equality with mNegativeSymbol or by the
        // separator being exactly one char of NEGATIVE_SYMBOLS. The same test is repeated below
        // for the grouping separator.
        if (!mNegativeSymbol.equals(mDecimalSeparator)) {
            int i = 0;
            int len = NEGATIVE_SYMBOLS.length();
            while (i < len) {
                char c = NEGATIVE_SYMBOLS.charAt(i);
                if (mDecimalSeparator.equals(String.valueOf(c))) {
                    negSymbolUsedAsDecimal = true;
                    break;
                }
                i++;
            }
        } else {
            negSymbolUsedAsDecimal = true;
        }

        if (!mNegativeSymbol.equals(mGroupingSeparator)) {
            int i = 0;
            int len = NEGATIVE_SYMBOLS.length();
            while (i < len) {
                char c = NEGATIVE_SYMBOLS.charAt(i);
                if (mGroupingSeparator.equals(String.valueOf(c))) {
                    negSymbolUsedAsGrouping = true;
                    break;
                }
                i++;
            }
        } else {
            negSymbolUsedAsGrouping = true;
        }

        // Counting happens only when a separator overlaps or mNegativeSymbol occurs at most once.
        // Otherwise the configured symbol appears at least twice and the result is true at once.
        // For example, with "-" as the symbol and "." and "," as separators, "--5" returns true
        // here.
        if (negSymbolUsedAsDecimal || negSymbolUsedAsGrouping || value.indexOf(mNegativeSymbol) == value.lastIndexOf(mNegativeSymbol)) {

            int negativeCount = 0;

            // Each char of the value is tested for membership, so a char appearing in both strings
            // is still counted once. Two U+2212 signs in "5−−" give a count of 2, and the result
            // is true.
            String negSymbols = NEGATIVE_SYMBOLS + mNegativeSymbol;

            int len = value.length();
            int i = 0;
            while (i < len) {
                char c = value.charAt(i);
                if (negSymbols.indexOf(c) != -1) {
                    negativeCount++;
                }
                i++;
            }

            // When a negative sign can be the grouping separator, any number of signs is accepted.
            if (negSymbolUsedAsGrouping) {
                return false;
            }

            // One sign is allowed normally. Two are allowed when one may be the decimal separator,
            // so with "-" as both symbol and separator, "-1-5" has a count of 2 and passes.
            if (!negSymbolUsedAsDecimal) {
                return negativeCount > 1;
            } else {
                return negativeCount > 2;
            }
        }

        return true;
    }

    /**
     * True when mNegativeSymbol occurs as a substring, or when any char from NEGATIVE_SYMBOLS
     * appears anywhere in the value.
     */
    private boolean valueHasNegativeSymbol(String value) {

        if (value == null || value.isEmpty()) {
            return false;
        }

        boolean result = false;
        if (value.indexOf(mNegativeSymbol) == -1) {
            int i = 0;
            int len = value.length();
            while (i < len) {
                char c = value.charAt(i);
                if (NEGATIVE_SYMBOLS.indexOf(c) != -1) {
                    return true;
                }
                i++;
            }
        } else {
            result = true;
        }

        return result;
    }

    /**
     * For example, -3 with the default mAllowNegative adds a NEGATIVE_ERROR and returns false.
     * Zero and positive values always pass.
     */
    private boolean validateValueNegativity(Number value, ArrayList<ValidationError> errors) {

        boolean result = true;
        if (isNumberValueNegative(value) && !mAllowNegative) {
            errors.add(new ValidationError(NumberValidatorErrorCodes.NEGATIVE_ERROR, mNegativeError));
            result = false;
        }

        return result;
    }

    // No range comparison is performed; every value passes.
    private boolean validateNumberRange(Number value, ArrayList<ValidationError> errors) {

        if (mDomain != NumberValidatorDomainType.SHORT && mDomain != NumberValidatorDomainType.INTEGER) {
            NumberValidatorDomainType type = NumberValidatorDomainType.LONG;
        }

        return true;
    }

    /**
     * Only a whole-string match counts, so "-" and the configured symbol are true while "--" or
     * "-1" are false.
     */
    private boolean isNegativeSymbol(String value) {

        if (value == null || value.isEmpty()) {
            return false;
        }

        if (value.equals(mNegativeSymbol)) {
            return true;
        } else {
            int i = 0;
            int len = NEGATIVE_SYMBOLS.length();
            while (i < len) {
                char c = NEGATIVE_SYMBOLS.charAt(i);
                if (value.equals(String.valueOf(c))) return true;
                i++;
            }
        }

        return false;
    }

    /**
     * isReversed selects the last occurrence of the decimal separator instead of the first. Text
     * without a separator passes.
     */
    private boolean validateDecimalString(String value, ArrayList<ValidationError> errors, boolean isReversed) {

        if (value == null || value.isEmpty()) {
            return true;
        }

        int i = 0;
        int decimalIndex = -1;
        if (isReversed) {
            decimalIndex = value.lastIndexOf(mDecimalSeparator);
        } else {
            decimalIndex = value.indexOf(mDecimalSeparator);
        }

        if (decimalIndex == -1) {
            return true;
        }
        int len = value.length();
        i = len;

        while (i > decimalIndex) {
            // Walk back from the end to the last digit after the separator.
            int cp = value.charAt(i);
            int codePoint = processSurrogates(value, cp, i, decimalIndex);
            if (codePoint == -1) return false;
            if (Character.isDigit(codePoint)) {
                break;
            }
            if (cp != codePoint) i--;
            i--;
        }
        // From here, len marks the end found by the backward walk, and the forward check stops
        // there.
        len = i;

        // Every character from just past the separator up to len must be a digit. The first one
        // that is not a digit adds INVALID_CHAR.
        i = decimalIndex + mDecimalSeparator.length();
        while (i < len) {
            int cp = value.charAt(i);
            int codePoint = processSurrogates(value, cp, i, len);
            if (codePoint == -1 || !Character.isDigit(codePoint)) {
                errors.add(new ValidationError(NumberValidatorErrorCodes.INVALID_CHAR, mInvalidCharError));
                return false;
            }
            if (cp != codePoint) i++;
            i++;
        }

        return true;
    }

    /**
     * decimalPartIndex is where the decimal separator starts, and -1 means there is no fractional
     * part. A value made of the separator alone is an INVALID_CHAR error.
     */
    private boolean validateFractionPart(String value, int decimalPartIndex, ArrayList<ValidationError> errors) {

        if (value == null || value.isEmpty()) {
            return true;
        }

        int len = value.length();

        if (decimalPartIndex == -1) return true;

        int charCount = 0;
        if (value.equals(mDecimalSeparator)) {
            errors.add(new ValidationError(NumberValidatorErrorCodes.INVALID_CHAR, mInvalidCharError));
            return false;
        }

        int i = decimalPartIndex + mDecimalSeparator.length();
        // At least one character must follow the separator, because charAt(i) is read before any i
        // < len test.
        int cp = value.charAt(i);
        int codePoint = processSurrogates(value, cp, i, len);
        if (codePoint == -1) {
            errors.add(new ValidationError(NumberValidatorErrorCodes.NOT_AN_INTEGER, mNotAnIntegerError));
            return false;
        } else if (i < len && Character.isDigit(codePoint) && mDomain == NumberValidatorDomainType.INTEGER) {
            errors.add(new ValidationError(NumberValidatorErrorCodes.NOT_AN_INTEGER, mNotAnIntegerError));
            return false;
        }

        // Counts digits after the separator and stops at the first non-digit. With a limit of 2,
        // "1.234" fails at the third digit, while "1.2x" passes, because 'x' breaks the loop
        // before the limit test.
        while (i < len) {
            cp = value.charAt(i);
            codePoint = processSurrogates(value, cp, i, len);
            if (codePoint == -1) {
                errors.add(new ValidationError(NumberValidatorErrorCodes.INVALID_CHAR, mInvalidCharError));
                return false;
            } else {
                if (cp != codePoint) i++;
            }
            // The count also grows for the non-digit that ends the loop, but the break comes
            // before the limit is compared.
            charCount++;

            if (!Character.isDigit(codePoint)) {
                break;
            } else if (mFractionalDigits != -1 && charCount > mFractionalDigits) {
                errors.add(new ValidationError(NumberValidatorErrorCodes.FRACTIONAL_DIGITS, mFractionalDigitsError));
                return false;
            }

            i++;
        }
        return true;
    }

    // Returns true when a character outside validCharacterSet fails the digit and whitespace checks.
    private boolean validateValueCharacters(String value, int len, String validCharacterSet) {
        if (value == null || value.isEmpty()) {
            return true;
        }

        int i = 0;
        while (i < len) {
            char c = value.charAt(i);
            if (validCharacterSet.indexOf(c) == -1) {
                int cp = Character.getNumericValue(c);
                int codePoint = processSurrogates(value, cp, i, len);
                // getNumericValue gives -1 for a character with no numeric value, and
                // processSurrogates returns it unchanged, so such a character, for example '!',
                // makes the method return true here.
                if (codePoint == -1) return true;
                else if (cp != codePoint) i++;

                if (!Character.isDigit(cp) && !Character.isWhitespace(cp)) {
                    return true;
                }
            }
            i++;
        }
        // False means every character was either in the set or passed the numeric-value tests.
        return false;
    }
}
