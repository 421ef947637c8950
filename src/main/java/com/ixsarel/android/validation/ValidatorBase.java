package com.ixsarel.android.validation;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import com.ixsarel.android.validation.trigger.OnFocusChangeTrigger;
import com.ixsarel.android.validation.trigger.ValidationTrigger;

import java.util.ArrayList;
import java.util.List;

/**
 * Base class that should be used when implementing additional custom
 * validators.
 *  
 */
public class ValidatorBase implements Validator {
	/**
	 * Validation error codes for all validation errors.
	 *
	 */
	public static enum ErrorCodes {
		/**  Field is required */
		REQUIRED
	}
	
	/**
	 * Constants for all digits that a string can contain.
	 */
	public static final String DECIMAL_DIGITS = "0123456789";
	
	/**
	 * Constants for all English alphabet characters in both
	 * upper and lower case. All characters are contained
	 * within Roman Unicode space.
	 */
	public static final String ROMAN_LETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";

	/**
	 * <p>Quick utility method for validating a list of {@link ValidatorBase} validators.</p>
	 * 
	 * <p>Each validator invokes {@link ValidatorBase#validate()} and results are packed
	 * into a list and returned.</p>
	 * 
	 * <p>Validators with validation results that passed are not added to the result list;
	 * therefore, only failures will be in the result list.</p>
	 * 
	 * @param validators list of validators to validate
	 * @return list of failed validation results
	 */
	public static List<ValidationResult> validateAll(List<Validator> validators) {
		// Disabled validators are skipped and passing results are dropped, so an empty list means
		// nothing failed. Each call is non-silent, so errors are also shown on TextView sources.
		final List<ValidationResult> results = new ArrayList<ValidationResult>();

		for(final Validator validator : validators) {
			if (!validator.isEnabled()) continue;
			
			final ValidationResult result = validator.validate();
			
			// validate() returns null for a disabled validator, and this check covers
			// implementations that do the same.
			if (result != null && !result.isValid()) {
				results.add(result);
			}
		}
		
		return results;
	}

	public static String valueToString(Object value) {
		// Null maps to an empty string, so the length and required checks never receive null.
		return value != null ? value.toString() : "";
	}

	private Context mContext;
	
	/** Boolean value indicating whether the validator is enabled; true by default */
	private boolean mEnabled = true;
	/** Boolean value indicating whether a field is required; false by default */
	private boolean mRequired = false;
	/** Error message to display when field is required; set to default in constructor */
	private CharSequence mRequiredError;
	
	private Object mSource;
	
	private ValidationTrigger mTrigger;
	private OnValidationListener mValidationListener;
	
	private SourceValueDelegate mValueDelegate;
	
	
	public ValidatorBase(Context context) {
		this(context, null, null);
	}
	
	public ValidatorBase(Context context, AttributeSet attrs, Object source) {
		this.mContext = context;
		this.mSource = source;

		// This is loaded before the attributes are read so that a requiredError attribute can
		// replace it.
		this.mRequiredError = context.getText(R.string.validation_required_error);

		// Values come from the layout, then from the validatorStyle theme style. getIndex yields
		// positions in R.styleable.Validator, matching the case labels.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Validator, R.attr.validatorStyle, 0);

        final int N = a.getIndexCount();
        for (int i = 0; i < N; ++i) {
            int attr = a.getIndex(i);
            
            switch(attr) {
            case R.styleable.Validator_enabled:
            	this.mEnabled = a.getBoolean(attr, this.mEnabled);
            	break;
            case R.styleable.Validator_required:
            	this.mRequired = a.getBoolean(attr, this.mRequired);
            	break;
            case R.styleable.Validator_requiredError:
            	this.mRequiredError = a.getString(attr);
            	break;
            }
        }
        // The TypedArray must be recycled once read, because the framework reuses it.
        a.recycle();
	}
	
	public ValidatorBase(Context context, Object source) {
		this(context, null, source);
	}
	
	public Context getContext() {
		return this.mContext;
	}

	@Override
	public boolean isEnabled() {
		return this.mEnabled;
	}

	@Override
	public void setEnabled(boolean enabled) {
		this.mEnabled = enabled;
	}

	@Override
	public boolean isRequired() {
		return this.mRequired;
	}
	
	@Override
	public void setRequired(boolean required) {
		this.mRequired = required;
	}

	@Override
	public void setRequiredError(CharSequence requiredError) {
		this.mRequiredError = requiredError;
	}

	@Override
	public CharSequence getRequiredError() {
		return this.mRequiredError;
	}
	
	/**
	 * Sets the source value that will be validated when the view focus state
	 * is changed; e.g. when the field is losing or gaining focus.
	 * 
	 * @param source source value to validate
	 */
	public void setSource(Object source) {
		this.mSource = source;
		
		if (this.mTrigger != null) {
			// This keeps an attached trigger validating the same source that validate() reads.
			this.mTrigger.setSource(source);
		}
	}
	
	/**
	 * Retrieves the source value that will be validated when the view focus state
	 * is changed.
	 * 
	 * @return source value to validate
	 */
	public Object getSource() {
		return this.mSource;
	}

	/**
	 * Sets a listener that will be invoked when validation completes.
	 * 
	 * @param listener listener to invoke with the validation result
	 */
	public void setOnValidationListener(OnValidationListener listener) {
		this.mValidationListener = listener;
	}
	
	/**
	 * Retrieves listener that will be invoked when validation completes.
	 * 
	 * @return the validation listener
	 */
	public OnValidationListener getOnValidationListener() {
		return this.mValidationListener;
	}
	
	/**
	 * Set the delegate that will be used to retrieve the underlying String from the source value.
	 * @param delegate retrieves the String source value
	 */
	public void setSourceValueDelegate(SourceValueDelegate delegate) {
		this.mValueDelegate = delegate;
	}
	
	/**
	 * Retrieves the delegate that will be used to retrieve the underlying String from the source value.
	 * @return delegate retrieves the String source value
	 */
	public SourceValueDelegate getSourceValueDelegate() {
		return this.mValueDelegate;
	}
	
	/**
	 * Assigns an event type where validation will automatically be triggered.
	 * 
	 * @param triggerType enumerated trigger type
	 */
	public void setValidationTriggerType(ValidationTriggerType triggerType) {
		// Each call builds a new focus trigger and replaces any trigger already attached.
		switch(triggerType) {
		case ON_FOCUS_IN:
			this.setValidationTrigger(new OnFocusChangeTrigger(true));
			break;
		case ON_FOCUS_OUT:
			this.setValidationTrigger(new OnFocusChangeTrigger(false));
			break;
		}
	}
	
	/**
	 * <p>Assigns a validation trigger which is responsible for running validation.</p>
	 * 
	 * <p>By default when a field is focused / unfocused the trigger will
	 * automatically invoke field validation. This can be overridden by
	 * implementing a custom trigger.</p>
	 * 
	 * <p>This method can be used to assign a trigger instead of
	 * calling {@link ValidatorBase#setValidationTriggerType(ValidationTriggerType)}.</p>
	 * 
	 * <p>When this method is used, the trigger will automatically have
	 * it's source assigned using {@link ValidationTrigger#setSource(Object)}.</p>
	 * 
	 * @param trigger custom trigger that will be responsible for raising validation events
	 */
	public void setValidationTrigger(ValidationTrigger trigger) {
		// The previous trigger is detached from both source and validator first, so it stops
		// validating through this instance.
		if (this.mTrigger != null) {
			this.mTrigger.setSource(null);
			this.mTrigger.setValidator(null);
		}
		
		this.mTrigger = trigger;
		// The new trigger takes the current source, and later setSource calls forward to it.
		this.mTrigger.setSource(this.mSource);
		this.mTrigger.setValidator(this);
	}
	
	/**
	 * Retrieves the validation trigger instance. 
	 * 
	 * @return trigger instance
	 */
	public ValidationTrigger getValidationTrigger() {
		return this.mTrigger;
	}
	
	
	/**
	 * Helper method for ignoring null objects.
	 * 
	 * @param source source value to check
	 * @return true for non-null objects; false for null objects
	 */
	protected boolean isRealValue(Object source) {
		// Overriding this changes which values let an optional field skip validation in
		// validate(Object, boolean).
		return source != null;
	}

	@Override
	public ValidationResult validate() {
		// Without a delegate, getValueFromSource never returns null because a null source becomes
		// an empty string. The null short-cut in validate(Object, boolean) is then skipped, and
		// the required check decides.
		return this.validate(this.getValueFromSource());
	}

	@Override
	public ValidationResult validate(Object value) {
		return this.validate(value, false);
	}

	@Override
	public ValidationResult validate(Object value, boolean silent) {
		// A null value on an optional field passes at once, even when the validator is disabled.
		// Empty strings are not null and still go through doValidation.
		if (!this.isRealValue(value) && !this.mRequired) {
			return new ValidationResult(true, new ArrayList<ValidationError>());
		}
		
		return this.processValidation(value, silent);
	}
	
	
	private ValidationResult processValidation(Object value, boolean silent) {
		final ValidationResult result;
		
		// A disabled validator returns null instead of a result, and nothing is shown in the UI.
		if (this.mEnabled) {
			final List<ValidationError> errors = this.doValidation(value);
			result = new ValidationResult(errors.size() == 0, errors);

			// Silent runs compute the result without calling the listener or touching the view.
			if(silent == false) { this.handleValidationResult(result); }
		}
		else {
			result = null;
		}
		
		return result;
	}
	
	/**
	 * <p>Template method that should be overridden by subclasses that need to implement custom
	 * validation functionality.</p>
	 * 
	 * <p>Subclasses can easily produce a list of errors by calling the super implementation,
	 * which runs {@link #validateRequired}, and adding any further errors they wish to report:</p>
	 * 
	 * <pre>
	 * &#64;Override
	 * protected List&lt;ValidationError&gt; doValidation(Object source) {
	 *     List&lt;ValidationError&gt; errors = super.doValidation(source);
	 *     
	 *     // run additional validations for source...
	 *     
	 *     return errors;
	 * }
	 * </pre>
	 * 
	 * <p>Subclasses must override this method instead of the {@link #validate()} method
	 * to ensure behavior is not unintentionally changed from {@link ValidatorBase}.</p>
	 * 
	 * @param source source value being validated
	 * @return list of generated errors during validation; if no errors, list count should be 0
	 */
	protected List<ValidationError> doValidation(Object source) {
		List<ValidationError> errors = new ArrayList<ValidationError>();
		
		final ValidationError requiredError = this.validateRequired(source);
		
		if (requiredError != null) {
			errors.add(requiredError);
		}
		
		return errors;
	}

	/**
	 * <p>Runs a check to see whether the field is required. If the field is required
	 * and the source is null or empty, will return an instance of {@link ValidationError}.</p>
	 * 
	 * <ul>
	 *   <li>{@link ErrorCodes#REQUIRED} signifies value is required.</li>
	 * </ul>
	 * 
	 * @param source source value being validated
	 * @return error instance for required or null if value not required
	 */
	public ValidationError validateRequired(Object source) {
		if (this.mRequired) {
			// The value is trimmed, so whitespace-only input such as "   " counts as missing.
			final String value = valueToString(source).trim();
			
			if (value.length() == 0) {
				return new ValidationError(ErrorCodes.REQUIRED, this.mRequiredError);
			}
		}
		
		return null;
	}
	
	/**
	 * Invoked when validation is complete and will typically display the result 
	 * of validation in the UI automatically.
	 *  
	 * @param result result data for the validation that was just run
	 */
	protected void handleValidationResult(ValidationResult result) {
		// allow external handling of the validation
		if (mValidationListener != null 
				&& mValidationListener.onValidation(result)) {
			// A listener that returns true takes over display entirely. Returning false lets the
			// default TextView handling run as well.
			return;
		}
		
		// default implementation should only apply text view results for now
		if (this.mSource instanceof TextView) {
			// Only TextView sources get default display; other sources rely on the listener.
			this.handleTextViewValidationResult((TextView) this.mSource, result);
		}
		
	}
	
	/**
	 * This method will retrieve the value from the backing {@link #mSource}.
	 * 
	 * If the source is a {@link TextView}, the text (CharSequence) will be retrieved
	 * and returned.
	 * 
	 * If potential subclasses require custom behavior, they should call super.getValueFromSource()
	 * and apply necessary manipulation to the value.
	 * 
	 * @return value of the source
	 */
	protected Object getValueFromSource() {
		if (mValueDelegate != null) {
			// A delegate takes precedence over the TextView and toString handling, and it may
			// return null.
			return mValueDelegate.getValueFromSource(mSource);
		}
		
		if (this.mSource instanceof TextView) {
			// The CharSequence is returned unconverted, so spans reach doValidation; valueToString
			// turns it into a String later.
			return ((TextView) this.mSource).getText();
		} else {
			return valueToString(this.mSource);
		}
	}
	
	/**
	 * <p>By default when source values are TextView objects, this method will
	 * be invoked when validation for that view is complete to present the result
	 * of validation in the UI.</p>
	 * 
	 * <p>The default behavior is to assign the first error message to the 
	 * {@link TextView#setError(CharSequence)} property.</p>
	 * 
	 * 
	 * @param view the view whose data was just validated
	 * @param result result data for the validation that was just run
	 */
	protected void handleTextViewValidationResult(TextView view, ValidationResult result) {
		if (result.isValid()) {
			view.setError(null);
		} else {
			// In this class a result is invalid only when its error list is non-empty, so index 0
			// exists. Errors after the first are not shown.
			ValidationError firstError = result.getErrors().get(0);
			view.setError(firstError.getErrorMessage());
		}
	}
	
	/**
	 * Listener invoked when validation completes. If this listener
	 * returns true, the default behavior of displaying errors in the UI
	 * will be suppressed.
	 * 
	 * @see ValidatorBase#setOnValidationListener(OnValidationListener)
	 */
	public static interface OnValidationListener {
		public boolean onValidation(ValidationResult result);
	}
	
	/**
	 * Validation Trigger Types that are supported by default implementations.
	 * 
	 * @see ValidatorBase#setValidationTriggerType(ValidationTriggerType)
	 */
	public static enum ValidationTriggerType {
		/** Validation will occur when field is focused; focus in */
		ON_FOCUS_IN,
		/** Validation will occur when the field is not focused; focus out */
		ON_FOCUS_OUT
	}
	
	/**
	 * Implement this interface in order to apply additional processing the finds a String representation of a value.
	 */
	public interface SourceValueDelegate {
		/**
		 * This method should return the String value contained in the source value (such as a TextView's text).
		 * @param source an object representation of a value (such as a TextView)
		 * @return a String representation of the value
		 */
		public Object getValueFromSource(Object source);
	}
}
