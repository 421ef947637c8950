package com.dorsator.mubbl.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager whose swiping can be turned off (while a pop-up over its page is open).
 */
public class DisableableViewPager extends ViewPager {

	private boolean mPagingEnabled = true;

	public DisableableViewPager(Context context) {
		super(context);
	}

	public DisableableViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPagingEnabled(boolean enabled) {
		mPagingEnabled = enabled;
	}

	/**
	 * While paging is off, super is never called, so the pager neither intercepts nor handles
	 * touches: no drag starts, and the page's children get every event.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return mPagingEnabled && super.onInterceptTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return mPagingEnabled && super.onTouchEvent(event);
	}
}
