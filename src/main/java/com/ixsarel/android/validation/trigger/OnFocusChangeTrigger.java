/*
 * Runs a validator when its source view's focus changes in one chosen direction. setSource makes
 * this object the view's focus listener, and onFocusChange validates on gaining focus when built
 * with onFocusIn true, or on losing it otherwise.
 */
package com.ixsarel.android.validation.trigger;

import android.view.View;

import com.ixsarel.android.validation.ValidatorBase;

/**
 * Validates the source view when it gains focus (onFocusIn) or loses it.
 */
public class OnFocusChangeTrigger implements ValidationTrigger, View.OnFocusChangeListener {
	private final boolean mOnFocusIn;
	private View mSource;
	private ValidatorBase mValidator;

	public OnFocusChangeTrigger(boolean onFocusIn) {
		this.mOnFocusIn = onFocusIn;
	}

	@Override
	public void setSource(Object source) {
		// Detaches from the previous view so a replaced source stops triggering. A non-View source
		// leaves no view attached.
		if (this.mSource != null) {
			this.mSource.setOnFocusChangeListener(null);
		}
		this.mSource = source instanceof View ? (View) source : null;
		if (this.mSource != null) {
			this.mSource.setOnFocusChangeListener(this);
		}
	}

	@Override
	public void setValidator(ValidatorBase validator) {
		this.mValidator = validator;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Does nothing until setValidator has been called.
		if (this.mValidator != null && hasFocus == this.mOnFocusIn) {
			this.mValidator.validate();
		}
	}
}
