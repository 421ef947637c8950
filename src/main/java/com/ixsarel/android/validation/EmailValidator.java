package com.ixsarel.android.validation;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>Performs validation of email addresses. Note that this does not test whether
 * the email exists or not, just whether or not the format of the email is correct.</p>
 * 
 * <p>In general, this will test for proper formatting of emails. The following rules
 * are used to validate emails:</p>
 * 
 * <ul>
 * <li>Have an @ sign</li>
 * <li>Have a username before the @</li>
 * <li>Username cannot have invalid characters in it</li>
 * <li>Have a domain after the @ OR an IP address</li>
 * <li>Valid domains have a period in them</li>
 * <li>Valid domains does not end with period</li>
 * <li>Valid domains have 2, 3, 4, or 6 characters after the last period</li>
 * <li>IPs must include the delimiters [ and ]</li>
 * <li>Email with invalid IP addresses will be denied</li>
 * </ul>
 * 
 * <p>For example, all of the following emails fail:</p>
 * 
 * <ul>
 * <li>user@@mail.com // too many @ signs</li>
 * <li>user@ // no domain</li>
 * <li>@mail.com // no username</li>
 * <li>us(e}@mail.com // invalid character</li>
 * <li>us,er@mail.com // invalid character</li>
 * <li>puns@all..out.com // double period in domain</li>
 * <li>pun.@all..out.com // double period in domain</li>
 * <li>surely.not@fork.. // double period in domain</li>
 * <li>q@.co. // invalid domain</li>
 * <li>user@amazon.m // too few characters at end of domain</li>
 * </ul>
 * 
 * <p>The options that you can set for this view are:</p>
 * 
 * <ul>
 * <li>invalidCharsError - error for invalid characters in the email</li>
 * <li>invalidDomainError - error for invalid domain (after @)</li>
 * <li>invalidIpDomainError - error for invalid IP address listed in email</li>
 * <li>invalidPeriodsInDomainError - error for if domain has adjacent periods e.g. ..</li>
 * <li>missingAtSignError - error to display if there is no @ sign in the email</li>
 * <li>missingPeriodInDomainError - error to show if there is no period in domain</li>
 * <li>missingUsernameError - error to display if there is no username before @</li>
 * <li>tooManyAtSignsError - error to display if there is more than one @ sign in the email</li>
 * </ul>
 * 
 * @attr ref com.ixsarel.android.validation.R.styleable#EmailValidator_invalidDomainError
 * @attr ref com.ixsarel.android.validation.R.styleable#EmailValidator_invalidIpDomainError
 * @attr ref com.ixsarel.android.validation.R.styleable#EmailValidator_invalidPeriodsInDomainError
 * @attr ref com.ixsarel.android.validation.R.styleable#EmailValidator_missingAtSignError
 * @attr ref com.ixsarel.android.validation.R.styleable#EmailValidator_missingPeriodInDomainError
 * @attr ref com.ixsarel.android.validation.R.styleable#EmailValidator_missingUsernameError
 * @attr ref com.ixsarel.android.validation.R.styleable#EmailValidator_tooManyAtSignsError
 * @attr ref com.ixsarel.android.validation.R.styleable#CommonValidationErrors_invalidCharsError
 */
public class EmailValidator
	extends ValidatorBase {

	/** Characters not allowed in the domain */
	private final static String INVALID_DOMAIN_CHARS = "()<>,;:\\\\\\\"[] `~!#$%^&*+={}|/?'";
	/** Characters not allowed in the account name */
	private final static String INVALID_USERNAME_CHARS = "()<>,;:\\\\\\\"[] `~!#$%^&*={}|/?'";
	
	/**
	 * Each message starts from a string resource, may be replaced by a styled attribute in the
	 * constructor, and may be replaced again through a setter or the Builder.
	 */
	private CharSequence mInvalidCharError;
	private CharSequence mInvalidDomainError;
	private CharSequence mInvalidIpDomainError;
	private CharSequence mInvalidPeriodsInDomainError;
	private CharSequence mMissingAtSignError;
	private CharSequence mMissingPeriodInDomainError;
	private CharSequence mMissingUsernameError;
	private CharSequence mTooManyAtSignsError;
	
	/**
	 * Checks run in a fixed order and stop at the first failure, so the list holds zero or one
	 * error. The order decides which code is reported. For example, "us,er@mail" gets
	 * INVALID_CHAR, not MISSING_PERIOD_IN_DOMAIN, because the username is checked first.
	 */
	public static List<ValidationError> validateEmail(EmailValidator validator, Object input) {
		List<ValidationError> errors = new ArrayList<ValidationError>();
		String email = valueToString(input);
		// define vars
		int ampPos;
		String username;
		String domain;
		int i;
		int usernameLen;
		int domainLen;
		int nextPeriodPos;
		
		// first, check for email with no @ sign
		ampPos = email.indexOf("@");
		if(ampPos == -1) {
			errors.add(new ValidationError(EmailErrorCodes.MISSING_AT_SIGN, validator.getMissingAtSignError()));
			return errors;
		}
		
		// next, check for email with too many @ signs
		if(email.indexOf("@", ampPos + 1) != -1) {
			errors.add(new ValidationError(EmailErrorCodes.TOO_MANY_AT_SIGNS, validator.getTooManyAtSignsError()));
			return errors;
		}
		
		// get the username and domain parts of the email
		username = email.substring(0, ampPos);
		domain = email.substring(ampPos + 1);
		
		// reject emails with no username
		usernameLen = username.length();
		if(usernameLen == 0) {
			errors.add(new ValidationError(EmailErrorCodes.MISSING_USERNAME, validator.getMissingUsernameError()));
			return errors;
		}
		
		// validate account name
		for(i = 0; i < usernameLen; i++) {
			if(INVALID_USERNAME_CHARS.indexOf(username.charAt(i)) != -1) {
				errors.add(new ValidationError(EmailErrorCodes.INVALID_CHAR, validator.getInvalidCharError()));
				return errors;
			}
		}
		
		// test for numeric domain
		domainLen = domain.length();
		// A domain wrapped in [ and ] is treated as an IP literal and returns here whether it is
		// valid or not, skipping the period, top-level and character checks below. The length test
		// guards charAt. "[]" gives an empty address, which is rejected.
		if(domainLen > 0 && domain.charAt(0) == '[' &&
				domain.charAt(domainLen - 1) == ']') {
			if(!isValidIPAddress(domain.substring(1, domainLen - 1))) {
				errors.add(new ValidationError(EmailErrorCodes.INVALID_IP_DOMAIN, validator.getInvalidIpDomainError()));
			}
			return errors;
		}

		// validate domain name
		nextPeriodPos = domain.indexOf(".");
		// forbid no period
		if(nextPeriodPos == -1) {
			// An empty domain such as "user@" also lands here, since it has no period. This
			// guarantees the domain is non-empty by the time charAt(0) runs further down.
			errors.add(new ValidationError(EmailErrorCodes.MISSING_PERIOD_IN_DOMAIN,
					validator.getMissingPeriodInDomainError()));
			return errors;
		}
		// forbid adjacent periods
		while(true) {
			// Walks from period to period and leaves nextPeriodPos on the last period. In
			// "all..out.com" the periods sit at 3 and 4, so they count as adjacent.
			int newPeriodPos = domain.indexOf(".", nextPeriodPos + 1);
			if(newPeriodPos == -1) {
				break;
			} else {
                if(newPeriodPos == nextPeriodPos + 1) {
                        errors.add(new ValidationError(EmailErrorCodes.INVALID_PERIODS_IN_DOMAIN,
                                validator.getInvalidPeriodsInDomainError()));
                        return errors;
                }
                nextPeriodPos = newPeriodPos;
			}
		}
		// This is the text after the last period. "mail.com" gives "com" (3, accepted), "amazon.m"
		// gives "m" (1), and a trailing period as in "fork." gives "" (0). Both of the last two
		// get INVALID_DOMAIN.
		String topLevelDomain = domain.substring(nextPeriodPos + 1);
		if(topLevelDomain.length() != 3 && topLevelDomain.length() != 2 && topLevelDomain.length() != 4 && topLevelDomain.length() != 6) {
			errors.add(new ValidationError(EmailErrorCodes.INVALID_DOMAIN,
					validator.getInvalidDomainError()));
			return errors;
		}
		// make sure domain doesn't have invalid characters
		for(i = 0; i < domainLen; i++) {
			if(INVALID_DOMAIN_CHARS.indexOf(domain.charAt(i)) != -1) {
				errors.add(new ValidationError(EmailErrorCodes.INVALID_CHAR, validator.getInvalidCharError()));
				return errors;
			}
		}
		
		// check for a period as the first character in the domain
		if(domain.charAt(0) == '.') {
			errors.add(new ValidationError(EmailErrorCodes.INVALID_DOMAIN,
					validator.getInvalidDomainError()));
			return errors;
		}
		
		// everything passed. The email must be ok
		return errors;
	}
	
	/**
	 * Checks to make sure the IP has a valid format
	 * @param ipAddr IP address without delimeters
	 * @return True if IP address is valid.
	 */
	private static boolean isValidIPAddress(String ipAddr) {
		List<String> ipArray = new ArrayList<String>();
		int pos;
		
		// put ip address into vector
		if(ipAddr.indexOf(":") != -1) {
			
			boolean hasUnlimitedZeros = ipAddr.indexOf("::") != -1;
			if(hasUnlimitedZeros) {
				// replace :: with : since we'll be using split on : to check the ip
				ipAddr = ipAddr.replaceAll("^::", "");
				ipAddr = ipAddr.replaceAll("::", ":");
			}
			
			// break into vector
			pos = 0;
			int newPos;
			while(true) {
				newPos = ipAddr.indexOf(":", pos);
				if(newPos == -1)
					break;
				
				ipArray.add(ipAddr.substring(pos, newPos));
				pos = newPos + 1;
			}
			ipArray.add(ipAddr.substring(pos));
			
			// all ipv6 except x:x:x:x:x:xxx:v6.v6.v6.v6
			int l = ipArray.size();
			boolean lastIsV4 = ipArray.get(l - 1).indexOf(".") != -1;
			
			if(!lastIsV4) {
				// && binds tighter than ||. Without "::" exactly 8 pieces are required; with it,
				// at most 8.
				if(ipArray.size() != 8 && !hasUnlimitedZeros || ipArray.size() > 8) {
					return false; // must have 8 pieces unless fewer are allowed via ::
				}
 
				for(int i = 0; i < l; i++) {
					try {
						// Parsed as base 16. "10000" is 65536 and fails the upper bound, "-1"
						// parses to -1 and fails the lower bound, and more than eight hex digits
						// overflow int and throw.
						int item = Integer.valueOf(ipArray.get(i), 16);

						if(item < 0x0 || item > 0xFFFF) {
							return false; // fail if number is out of range
						}
					} catch(NumberFormatException e) {
						return false; // fails if value is not hex
					}
				}
				return true;
			} else {
				// The IPv4 tail stands for two 16-bit groups, so the limits drop to 7.
				if(ipArray.size() != 7 && !hasUnlimitedZeros || ipArray.size() > 7) {
					return false;
				}
				
				for(int i = 0; i < l; i++) {
					if(i == l - 1) {
						// The last piece contains '.' and cannot contain ':', so the recursive
						// call always takes the IPv4 branch. All earlier pieces have already
						// passed the hex check by the time the loop reaches this index.
						return isValidIPAddress(ipArray.get(i));
					}
					
					try {
						int item = Integer.parseInt(ipArray.get(i), 16);

						if(item < 0x0 || item > 0xFFFF) {
							return false;
						}
					} catch(NumberFormatException e) {
						return false;
					}
				}
				return true;
			}
		} else if(ipAddr.indexOf(".") != -1) {
			pos = 0;
			int newPos;
			while(true) {
				newPos = ipAddr.indexOf(".", pos);
				if(newPos == -1)
					break;
				
				ipArray.add(ipAddr.substring(pos, newPos));
				pos = newPos + 1;
			}
			ipArray.add(ipAddr.substring(pos));
			
			// "1.2.3" fails here. "1..2.3" has 4 pieces but fails below, because its empty piece
			// does not parse.
			if(ipArray.size() != 4)
				return false;
			
			// check each piece for validity
			for(int i = 0, l = ipArray.size(); i < l; i++) {
				try {
					// Parsed as decimal, so "010" is accepted as 10.
					int item = Integer.parseInt(ipArray.get(i));

					if(item < 0 || item > 255) {
						return false;
					}
				} catch(NumberFormatException e) {
					return false;
				}
			}
			return true;
		}

		// Input with neither ':' nor '.', including the empty string, is never an address.
		return false;
	}

	public EmailValidator(Context context) {
		this(context, null, null);
	}
	
	public EmailValidator(Context context, Object source) {
		this(context, null, source);
	}
	
	public EmailValidator(Context context, AttributeSet attrs) {
		this(context, attrs, null);
	}
	
	/**
	 * Order matters here. Resource defaults are loaded first so that any attribute found below
	 * overrides them, and attributes that are absent leave the defaults in place.
	 */
	public EmailValidator(Context context, AttributeSet attrs, Object source) {
		super(context, attrs, source);
		
		mInvalidCharError = context.getText(R.string.email_invalid_char_error);
		mInvalidDomainError = context.getText(R.string.email_invalid_domain_error);
		mInvalidIpDomainError = context.getText(R.string.email_invalid_ip_domain_error);
		mInvalidPeriodsInDomainError = context.getText(R.string.email_invalid_periods_in_domain_error);
		mMissingAtSignError = context.getText(R.string.email_missing_at_sign_error);
		mMissingPeriodInDomainError = context.getText(R.string.email_missing_period_in_domain_error);
		mMissingUsernameError = context.getText(R.string.email_missing_username_error);
		mTooManyAtSignsError = context.getText(R.string.email_too_many_at_signs_error);
		
		// R.attr.emailValidatorStyle lets a theme supply these messages. invalidCharError comes
		// from the shared CommonValidationErrors styleable, and the other messages come from the
		// EmailValidator styleable.
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.CommonValidationErrors, R.attr.emailValidatorStyle, 0);
		
		int n = a.getIndexCount();
		for(int i = 0; i < n; i++) {
			int attr = a.getIndex(i);
			switch(attr) {
			case R.styleable.CommonValidationErrors_invalidCharError:
				mInvalidCharError = a.getText(attr);
				break;
			}
		}
		
		// The TypedArray must be recycled before the variable is reused for the second lookup.
		a.recycle();
		
		a = context.obtainStyledAttributes(attrs,
				R.styleable.EmailValidator, R.attr.emailValidatorStyle, 0);
		
		n = a.getIndexCount();
		for(int i = 0; i < n; i++) {
			int attr = a.getIndex(i);
			switch (attr)
			{
			case R.styleable.EmailValidator_invalidDomainError:
				mInvalidDomainError = a.getText(attr);
				break;
			
			case R.styleable.EmailValidator_invalidIPDomainError:
				mInvalidIpDomainError = a.getText(attr);
				break;
				
			case R.styleable.EmailValidator_invalidPeriodsInDomainError:
				mInvalidPeriodsInDomainError = a.getText(attr);
				break;
				
			case R.styleable.EmailValidator_missingAtSignError:
				mMissingAtSignError = a.getText(attr);
				break;
				
			case R.styleable.EmailValidator_missingPeriodInDomainError:
				mMissingPeriodInDomainError = a.getText(attr);
				break;
				
			case R.styleable.EmailValidator_missingUsernameError:
				mMissingUsernameError = a.getText(attr);
				break;
				
			case R.styleable.EmailValidator_tooManyAtSignsError:
				mTooManyAtSignsError = a.getText(attr);
				break;
			}
		}
		
		a.recycle();
	}
	
	@Override
	protected List<ValidationError> doValidation(Object source) {
		List<ValidationError> errors = super.doValidation(source);
		String text = valueToString(source);
		
		// The email rules run only when the base validation reported nothing. An empty,
		// non-required value skips them and passes. An empty string reaches validateEmail only
		// when required, where it yields MISSING_AT_SIGN.
		if(errors.size() <= 0 && (!TextUtils.isEmpty(text) || isRequired())) {
			errors = validateEmail(this, text);
		}
		
		return errors;
	}

	/**
	 * Sets the error message when the email has invalid characters.
	 * @param invalidCharError the error message.
	 */
	public void setInvalidCharError(CharSequence invalidCharError) {
		mInvalidCharError = invalidCharError;
	}

	/**
	 * Gets the error message used when the email has invalid characters.
	 * @return the error message.
	 */
	public CharSequence getInvalidCharError() {
		return mInvalidCharError;
	}

	/**
	 * Sets the error message to show when the domain is not a valid domain.
	 * @param invalidDomainError the error message.
	 */
	public void setInvalidDomainError(CharSequence invalidDomainError) {
		mInvalidDomainError = invalidDomainError;
	}

	/**
	 * Gets the error message used when the domain is not a valid domain.
	 * @return the error message.
	 */
	public CharSequence getInvalidDomainError() {
		return mInvalidDomainError;
	}

	/**
	 * Sets the error message used if an invalid IP address was entered.
	 * @param invalidIpDomainError the error message.
	 */
	public void setInvalidIpDomainError(CharSequence invalidIpDomainError) {
		mInvalidIpDomainError = invalidIpDomainError;
	}

	/**
	 * Gets the error message used if an invalid IP address was entered.
	 * @return the error message.
	 */
	public CharSequence getInvalidIpDomainError() {
		return mInvalidIpDomainError;
	}

	/**
	 * Sets the message to show when the domain has invalid periods, such as adjacent periods e.g. ..
	 * @param invalidPeriodsInDomainError the error message to show.
	 */
	public void setInvalidPeriodsInDomainError(CharSequence invalidPeriodsInDomainError) {
		mInvalidPeriodsInDomainError = invalidPeriodsInDomainError;
	}

	/**
	 * Gets the message shown when the domain has invalid periods, such as adjacent periods e.g. ..
	 * @return the error message to show.
	 */
	public CharSequence getInvalidPeriodsInDomainError() {
		return mInvalidPeriodsInDomainError;
	}

	/**
	 * Sets the error message to display for when there is no @ sign in the email.
	 * @param missingAtSignError the error message.
	 */
	public void setMissingAtSignError(CharSequence missingAtSignError) {
		mMissingAtSignError = missingAtSignError;
	}

	/**
	 * Retrieves the error message to display if there is no @ sign in the email.
	 * @return the error message.
	 */
	public CharSequence getMissingAtSignError() {
		return mMissingAtSignError;
	}

	/**
	 * Sets the error message to display if there is no period in the domain.
	 * @param missingPeriodInDomainError the error message.
	 */
	public void setMissingPeriodInDomainError(CharSequence missingPeriodInDomainError) {
		mMissingPeriodInDomainError = missingPeriodInDomainError;
	}

	/**
	 * Gets the error message to display if there is no period in the domain.
	 * @return the error message.
	 */
	public CharSequence getMissingPeriodInDomainError() {
		return mMissingPeriodInDomainError;
	}

	/**
	 * Sets the error message to display if there is no username before the @ sign.
	 * @param missingUsernameError the error message.
	 */
	public void setMissingUsernameError(CharSequence missingUsernameError) {
		mMissingUsernameError = missingUsernameError;
	}

	/**
	 * Gets the error message to display if there is no username before the @ sign.
	 * @return the error message.
	 */
	public CharSequence getMissingUsernameError() {
		return mMissingUsernameError;
	}

	/**
	 * Sets the error message to display if there is more than one @ sign in the email.
	 * @param tooManyAtSignsError the error message.
	 */
	public void setTooManyAtSignsError(CharSequence tooManyAtSignsError) {
		mTooManyAtSignsError = tooManyAtSignsError;
	}

	/**
	 * Gets the error message to display if there is more than one @ sign in the email.
	 * @return the error message.
	 */
	public CharSequence getTooManyAtSignsError() {
		return mTooManyAtSignsError;
	}
	
	/**
	 * An enum with codes for dictating the type of error that explains
	 * the validation failure.
	 */
	public enum EmailErrorCodes {
		/** There is an invalid character in the email. */
		INVALID_CHAR,
		/** The domain of the email is invalid. */
		INVALID_DOMAIN,
		/** The IP address list in the email is invalid. */
		INVALID_IP_DOMAIN,
		/** The periods in the domain are invalid such as adjacent periods. */
		INVALID_PERIODS_IN_DOMAIN,
		/** There is no @ sign in the email. */
		MISSING_AT_SIGN,
		/** There is no period in the email domain. */
		MISSING_PERIOD_IN_DOMAIN,
		/** The email has no username before the @ sign. */
		MISSING_USERNAME,
		/** The email has more than one @ sign. */
		TOO_MANY_AT_SIGNS
	}
	
	public static class Builder {
		
		private Context mContext;
		private Object mSource;
		
		private boolean mEnabled = true;
		private boolean mRequired = false;
		private CharSequence mRequiredError;
		private ValidationTriggerType mTriggerType;
		private CharSequence mInvalidCharError;
		private CharSequence mInvalidDomainError;
		private CharSequence mInvalidIpDomainError;
		private CharSequence mInvalidPeriodsInDomainError;
		private CharSequence mMissingAtSignError;
		private CharSequence mMissingPeriodInDomainError;
		private CharSequence mMissingUsernameError;
		private CharSequence mTooManyAtSignsError;
		
		public Builder(Context context) {
			this(context, null);
		}
		
		/**
		 * The int setters below resolve resource ids through this context, so it must be set
		 * before any of them is called.
		 */
		public Builder(Context context, Object source) {
			this.mContext = context;
			this.mSource = source;
		}
		
		public Builder setEnabled(boolean enabled) {
			mEnabled = enabled;
			return this;
		}
		
		public Builder setRequired(boolean required) {
			mRequired = required;
			return this;
		}
		
		public Builder setRequiredError(int requiredError) {
			this.mRequiredError = mContext.getString(requiredError);
			return this;
		}
		
		public Builder setRequiredError(CharSequence requiredError) {
			this.mRequiredError = requiredError;
			return this;
		}
		
		public Builder setValidationTriggerType(ValidationTriggerType triggerType) {
			this.mTriggerType = triggerType;
			return this;
		}
		
		public Builder setInvalidCharError(int invalidCharError) {
			this.mInvalidCharError = mContext.getText(invalidCharError);
			return this;
		}
		
		public Builder setInvalidCharError(CharSequence invalidCharError) {
			this.mInvalidCharError = invalidCharError;
			return this;
		}
		
		public Builder setInvalidDomainError(int invalidDomainError) {
			this.mInvalidDomainError = mContext.getText(invalidDomainError);
			return this;
		}
		
		public Builder setInvalidDomainError(CharSequence invalidDomainError) {
			this.mInvalidDomainError = invalidDomainError;
			return this;
		}
		
		public Builder setInvalidIpDomainError(int invalidIpDomainError) {
			this.mInvalidIpDomainError = mContext.getText(invalidIpDomainError);
			return this;
		}
		
		public Builder setInvalidIpDomainError(CharSequence invalidIpDomainError) {
			this.mInvalidIpDomainError = invalidIpDomainError;
			return this;
		}
		
		public Builder setInvalidPeriodsInDomainError(int invalidPeriodsInDomainError) {
			this.mInvalidPeriodsInDomainError = mContext.getText(invalidPeriodsInDomainError);
			return this;
		}
		
		public Builder setMissingAtSignError(int missingAtSignError) {
			this.mMissingAtSignError = mContext.getText(missingAtSignError);
			return this;
		}
		
		public Builder setMissingAtSignError(CharSequence missingAtSignError) {
			this.mMissingAtSignError = missingAtSignError;
			return this;
		}
		
		public Builder setMissingPeriodInDomainError(int missingPeriodInDomainError) {
			this.mMissingPeriodInDomainError = mContext.getText(missingPeriodInDomainError);
			return this;
		}
		
		public Builder setMissingPeriodInDomainError(CharSequence missingPeriodInDomainError) {
			this.mMissingPeriodInDomainError = missingPeriodInDomainError;
			return this;
		}
		
		public Builder setMissingUsernameError(int missingUsernameError) {
			this.mMissingUsernameError = mContext.getText(missingUsernameError);
			return this;
		}
		
		public Builder setMissingUsernameError(CharSequence missingUsernameError) {
			this.mMissingUsernameError = missingUsernameError;
			return this;
		}
		
		public Builder setTooManyAtSignsError(int tooManyAtSignsError) {
			this.mTooManyAtSignsError = mContext.getText(tooManyAtSignsError);
			return this;
		}
		
		public Builder setTooManyAtSignsError(CharSequence tooManyAtSignsError) {
			this.mTooManyAtSignsError = tooManyAtSignsError;
			return this;
		}
		
		/**
		 * The constructor has already applied resource and attribute defaults. Only non-null
		 * Builder values override them, so messages never set on the Builder keep their defaults.
		 * Enabled and required are always applied, defaulting to true and false.
		 */
		public EmailValidator build() {
			EmailValidator validator = new EmailValidator(mContext, mSource);

			validator.setEnabled(mEnabled);
			validator.setRequired(mRequired);
			
			if(mRequiredError != null) validator.setRequiredError(mRequiredError);
			if(mTriggerType != null) validator.setValidationTriggerType(mTriggerType);
			
			if(mInvalidCharError != null) validator.setInvalidCharError(mInvalidCharError);
			if(mInvalidDomainError != null) validator.setInvalidDomainError(mInvalidDomainError);
			if(mInvalidIpDomainError != null) validator.setInvalidIpDomainError(mInvalidIpDomainError);
			if(mInvalidPeriodsInDomainError != null) {
				validator.setInvalidPeriodsInDomainError(mInvalidPeriodsInDomainError);
			}
			if(mMissingAtSignError != null) validator.setMissingAtSignError(mMissingAtSignError);
			if(mMissingPeriodInDomainError != null) {
				validator.setMissingPeriodInDomainError(mMissingPeriodInDomainError);
			}
			if(mMissingUsernameError != null) validator.setMissingUsernameError(mMissingUsernameError);
			if(mTooManyAtSignsError != null) validator.setTooManyAtSignsError(mTooManyAtSignsError);
			
			return validator;
		}
		
	}
	
}
