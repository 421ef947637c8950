/*
 * EditText whose constructors each call FontedView.setFont with the layout attributes, or with
 * null when it is constructed directly in code.
 */
package com.dorsator.mubbl.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class FontEditText extends EditText {

	public FontEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		FontedView.setFont(this, attrs);
	}

	public FontEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		FontedView.setFont(this, attrs);
	}

	public FontEditText(Context context) {
		super(context);
		FontedView.setFont(this, null);
	}
}
