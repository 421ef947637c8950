/*
 * AutoCompleteTextView that applies the app's typeface from each constructor by passing its XML
 * attributes, or null when built in code, to FontedView.setFont.
 */
package com.dorsator.mubbl.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

public class FontAutoCompleteTextView extends AutoCompleteTextView {

	public FontAutoCompleteTextView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		FontedView.setFont(this, attrs);
	}

	public FontAutoCompleteTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		FontedView.setFont(this, attrs);
	}

	public FontAutoCompleteTextView(Context context) {
		super(context);
		FontedView.setFont(this, null);
	}

}
