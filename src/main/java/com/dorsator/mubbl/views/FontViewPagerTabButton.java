/*
 * ViewPagerTabButton that applies the app's typeface by passing itself and its XML attributes, or
 * null when built from code, to FontedView.setFont in each constructor.
 */
package com.dorsator.mubbl.views;

import android.content.Context;
import android.util.AttributeSet;

import com.astuetz.viewpager.extensions.ViewPagerTabButton;

public class FontViewPagerTabButton extends ViewPagerTabButton {

	public FontViewPagerTabButton(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		FontedView.setFont(this, attrs);
	}

	public FontViewPagerTabButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		FontedView.setFont(this, attrs);
	}

	public FontViewPagerTabButton(Context context) {
		super(context);
		FontedView.setFont(this, null);
	}

}
