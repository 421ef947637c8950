// Stand-in for com.astuetz.viewpager.extensions.ViewPagerTabButton of astuetz's ViewPagerExtensions (not
// served by any registry): a tab button with a coloured line along its bottom edge, thinner or thicker
// when the tab is selected.
package com.astuetz.viewpager.extensions;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.Button;

public class ViewPagerTabButton extends Button {
	private final Paint mLinePaint = new Paint();
	private int mLineHeight;
	private int mLineHeightSelected;

	public ViewPagerTabButton(Context context) {
		super(context);
	}

	public ViewPagerTabButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ViewPagerTabButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setLineColor(int lineColor) {
		mLinePaint.setColor(lineColor);
		invalidate();
	}

	public void setLineHeight(int lineHeight) {
		mLineHeight = lineHeight;
		invalidate();
	}

	public void setLineHeightSelected(int lineHeightSelected) {
		mLineHeightSelected = lineHeightSelected;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int lineHeight = isSelected() ? mLineHeightSelected : mLineHeight;
		canvas.drawRect(0, getHeight() - lineHeight, getWidth(), getHeight(), mLinePaint);
	}
}
