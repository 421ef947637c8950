/*
 * Button whose three constructors each hand the view and its XML attributes, or null when built
 * from code, to FontedView.setFont to set the typeface.
 */
package com.dorsator.mubbl.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class FontButton extends Button {

	public FontButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		FontedView.setFont(this, attrs);
	}

	public FontButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		FontedView.setFont(this, attrs);
	}

	public FontButton(Context context) {
		super(context);
		FontedView.setFont(this, null);
	}
}
