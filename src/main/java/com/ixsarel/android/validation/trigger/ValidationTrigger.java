package com.ixsarel.android.validation.trigger;

import com.ixsarel.android.validation.ValidatorBase;

/**
 * Raises validation for a source value when some event happens on it.
 */
public interface ValidationTrigger {
	/**
	 * The object whose events raise validation.
	 */
	public void setSource(Object source);

	/**
	 * Its validate() runs on each such event.
	 */
	public void setValidator(ValidatorBase validator);
}
