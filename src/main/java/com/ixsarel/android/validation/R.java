package com.ixsarel.android.validation;

public final class R {
    public static final class attr {
        public static final int emailValidatorStyle = 0x7f01002a;
        public static final int enabled = 0x7f01002e;
        public static final int required = 0x7f01002f;
        public static final int requiredError = 0x7f010030;
        public static final int allowedFormatChars = 0x7f010031;
        public static final int invalidCharError = 0x7f010032;
        public static final int invalidLengthError = 0x7f010033;
        public static final int invalidDomainError = 0x7f010034;
        public static final int invalidIPDomainError = 0x7f010035;
        public static final int invalidPeriodsInDomainError = 0x7f010036;
        public static final int missingAtSignError = 0x7f010037;
        public static final int missingPeriodInDomainError = 0x7f010038;
        public static final int missingUsernameError = 0x7f010039;
        public static final int tooManyAtSignsError = 0x7f01003a;
        public static final int maxLength = 0x7f01003d;
        public static final int minLength = 0x7f01003e;
        public static final int tooLongError = 0x7f01003f;
        public static final int tooShortError = 0x7f010040;
        public static final int minDigits = 0x7f01003b;
        public static final int maxDigits = 0x7f01003c;
        public static final int invalidCAFormat = 0x7f010041;
        public static final int invalidUSFormat = 0x7f010042;
        public static final int validatorStyle = 0x7f010029;
        public static final int phoneNumberValidatorStyle = 0x7f01002b;
        public static final int stringValidatorStyle = 0x7f01002c;
        public static final int zipCodeValidatorStyle = 0x7f01002d;
    }
    public static final class string {
        public static final int validation_required_error = 0x7f060013;
        public static final int email_invalid_char_error = 0x7f060014;
        public static final int email_invalid_domain_error = 0x7f060015;
        public static final int email_invalid_ip_domain_error = 0x7f060016;
        public static final int email_invalid_periods_in_domain_error = 0x7f060017;
        public static final int email_missing_at_sign_error = 0x7f060018;
        public static final int email_missing_period_in_domain_error = 0x7f060019;
        public static final int email_missing_username_error = 0x7f06001a;
        public static final int email_too_many_at_signs_error = 0x7f06001b;
        public static final int phone_allowed_format_chars = 0x7f06001c;
        public static final int phone_invalid_char_error = 0x7f06001d;
        public static final int phone_invalid_length_error = 0x7f06001e;
		public static final int string_too_long_error = 0x7f06001f;
		public static final int string_too_short_error = 0x7f060020;
        public static final int zip_allowed_format_chars = 0x7f060021;
        public static final int zip_invalid_char_error = 0x7f060022;
        public static final int zip_invalid_ca_format_error = 0x7f060023;
        public static final int zip_invalid_us_format_error = 0x7f060024;
        public static final int zip_invalid_length_error = 0x7f060025;
    }
    public static final class style {
        public static final int Validator = 0x7f070004;
        public static final int EmailValidator = 0x7f070005;
        public static final int StringValidator = 0x7f070006;
    }
    public static final class styleable {
        public static final int[] Validator = { 0x7f01002e, 0x7f01002f, 0x7f010030 };
        public static final int Validator_enabled = 0;
        public static final int Validator_required = 1;
        public static final int Validator_requiredError = 2;

        public static final int[] CommonValidationErrors = { 0x7f010031, 0x7f010032, 0x7f010033 };
        public static final int CommonValidationErrors_allowedFormatChars = 0;
        public static final int CommonValidationErrors_invalidCharError = 1;
        public static final int CommonValidationErrors_invalidLengthError = 2;

        public static final int[] EmailValidator = { 0x7f010034, 0x7f010035, 0x7f010036, 0x7f010037, 0x7f010038, 0x7f010039, 0x7f01003a };
        public static final int EmailValidator_invalidDomainError = 0;
        public static final int EmailValidator_invalidIPDomainError = 1;
        public static final int EmailValidator_invalidPeriodsInDomainError = 2;
        public static final int EmailValidator_missingAtSignError = 3;
        public static final int EmailValidator_missingPeriodInDomainError = 4;
        public static final int EmailValidator_missingUsernameError = 5;
        public static final int EmailValidator_tooManyAtSignsError = 6;
		
		public static final int[] StringValidator = { 0x7f01003d, 0x7f01003e, 0x7f01003f, 0x7f010040 };
		public static final int StringValidator_maxLength = 0;
		public static final int StringValidator_minLength = 1;
		public static final int StringValidator_tooLongError = 2;
		public static final int StringValidator_tooShortError = 3;
		
        public static final int[] PhoneNumberValidator = { 0x7f01003b, 0x7f01003c };
        public static final int PhoneNumberValidator_minDigits = 0;
        public static final int PhoneNumberValidator_maxDigits = 1;

        public static final int[] ZipCodeValidator = { 0x7f010041, 0x7f010042 };
        public static final int ZipCodeValidator_invalidCAFormat = 0;
        public static final int ZipCodeValidator_invalidUSFormat = 1;
    }
}
