/*
 * Scroll helpers for list screens. pinnedAdapterOnScroll places a PinnedHeaderListView's pinned
 * header using the tallest visible child. The other two methods slide a top bar by changing its
 * top margin, clamped to the range from -barInitialHeight to barTopLimit.
 * scrollTopBarWithPinnedHeader also moves the list header so it follows the bar's bottom edge.
 */
package com.dorsator.mubbl.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.dorsator.mubbl.views.PinnedHeaderListView;

public class ObservableListScrollUtil {

	/**
	 * Treats the tallest visible child after the first as the next section. Fewer than two visible
	 * items hides the header. Any exception is printed and swallowed.
	 */
	public static void pinnedAdapterOnScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (view instanceof PinnedHeaderListView) {
			try {
				
				PinnedHeaderListView pview = (PinnedHeaderListView) view;
 				
				if(pview.getHeaderView() == null) return;
				
				int sectionHeight = pview.getHeaderView().getMeasuredHeight();
				// sectionPos starts at 1, so with no taller child the second child is used.
				int top = -1, biggest = 0, sectionPos = 1;
				int sectionViewTopMargin = ((PinnedHeaderListView)view).getHeaderViewBaseTopMargin();
				pview.getHeaderView().setVisibility(View.VISIBLE);
				boolean resetSection = true;

				if (visibleItemCount > 1) {
					// Start at 1 to skip the first child of the list
					for (int x = 1; x < pview.getChildCount(); x++) {
						View temp = pview.getChildAt(x);
						if (temp.getMeasuredHeight() > biggest) {
							biggest = temp.getMeasuredHeight();
							sectionPos = x;
						}
					}

					View v = pview.getChildAt(sectionPos);

					if (v != null) {
						top = v.getTop();
						// Header is in 'transition'
						if (top <= sectionHeight + sectionViewTopMargin && top >= sectionViewTopMargin
								// Last item is visible, no need for the 'transition' effect
								&& firstVisibleItem + sectionPos < totalItemCount) {
							resetSection = true;
							// A child top of exactly 0 passes false as the reset flag.
							if (top == 0)
								resetSection = false;
							pview.configureHeaderView(firstVisibleItem + sectionPos, resetSection,
									sectionPos - 1);

						} else if (top >= sectionViewTopMargin) {
							pview.configureHeaderView(firstVisibleItem, false,
									sectionPos - 1);
						}
					}

				} else {
					pview.getHeaderView().setVisibility(View.GONE);
				}
			} catch (Exception exp) {
				exp.printStackTrace();
			}
		}
	}

	/**
	 * Adds distanceScrolled to the bar's top margin. Returns true only when the result lies within
	 * the limits without clamping. For example, with barInitialHeight 100, barTopLimit 0, margin
	 * -20 and a scroll of -50, the margin becomes -70, the header bottom is 30, and the method
	 * returns true. A scroll of -100 gives -120, which is clamped to -100 and returns false.
	 */
	public static boolean scrollTopBarWithPinnedHeader(int distanceScrolled, View bar,
			View header, PinnedHeaderListView list,
			int barTopLimit, int barInitialHeight) {
		
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) bar.getLayoutParams();
		
		int topLimit = barTopLimit;
		int bottomLimit = -barInitialHeight;

		
		// getLayoutParams returns the bar's own params object, so this changes it in place;
		// setLayoutParams below is what applies the change to the layout.
		params.topMargin += distanceScrolled;
		
		int topCheck = params.topMargin;

		boolean value = false;

		if (params.topMargin >= bottomLimit && params.topMargin <= topLimit) {
			int bottom = barInitialHeight + params.topMargin;

			list.setMoveUpHeaderProperties(true, bottom);
			// When the list's top offset is 0, only the header margin is moved and setLayoutParams
			// is not called on the bar.
			if (list.getCurrentTopOffset() == 0) {
				UIUtils.setMarginTop(header, bottom);
			} else {
				bar.setLayoutParams(params);
			}
			value = true;

		} else if (params.topMargin < bottomLimit){
			params.topMargin = bottomLimit;
	
			bar.setLayoutParams(params);

			int bottom = barInitialHeight + params.topMargin;
			if (topCheck != bottomLimit) {
				list.setMoveUpHeaderProperties(true, bottom);
				if (list.getCurrentTopOffset() == 0) {
					UIUtils.setMarginTop(header, bottom);
				}
			}

		} else if (params.topMargin > topLimit) {
			params.topMargin = topLimit;
		
			bar.setLayoutParams(params);

			int bottom = barInitialHeight + params.topMargin;
			if (topCheck != topLimit) {
				list.setMoveUpHeaderProperties(true, bottom);
				if (list.getCurrentTopOffset() == 0) {
					UIUtils.setMarginTop(header, bottom);
				}
			}

		}

		return value;
	}
	
	
	/**
	 * Same clamping as scrollTopBarWithPinnedHeader, but without any header. With limits -100 and
	 * 0, a margin of -90 scrolled by +30 becomes 20, which is clamped to 0 and returns false.
	 */
	public static boolean scrollTopBar(int distanceScrolled, View bar,
			int barTopLimit, int barInitialHeight) {

		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) bar
				.getLayoutParams();

		int topLimit = barTopLimit;
		int bottomLimit = -barInitialHeight;

		boolean value = false;
		params.topMargin += distanceScrolled;

		if (params.topMargin >= bottomLimit && params.topMargin <= topLimit) {
			bar.setLayoutParams(params);
			value = true;

		} else if (params.topMargin < bottomLimit) {
			params.topMargin = bottomLimit;
			bar.setLayoutParams(params);

		} else if (params.topMargin > topLimit) {
			params.topMargin = topLimit;
			bar.setLayoutParams(params);

		}

		return value;
	}

}
