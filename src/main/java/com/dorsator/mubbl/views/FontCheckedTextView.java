/*
 * CheckedTextView that sets its typeface through FontedView.setFont in every constructor, using
 * the inflating attributes or null when created from code.
 */
package com.dorsator.mubbl.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckedTextView;

public class FontCheckedTextView extends CheckedTextView {

	public FontCheckedTextView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		FontedView.setFont(this, attrs);
	}

	public FontCheckedTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		FontedView.setFont(this, attrs);
	}

	public FontCheckedTextView(Context context) {
		super(context);
		FontedView.setFont(this, null);
	}

}
