package com.dorsator.mubbl.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import com.dorsator.mubbl.util.ObservableListScrollUtil;

/**
 * A list whose section header stays pinned over its top. The header is a view of the screen's
 * layout laid over the list; the list sets its text through the adapter and moves it with its top
 * margin: at the base top margin, or pushed up by the next section.
 */
public class PinnedHeaderListView extends ObservableListView {

	/** Adapters of a PinnedHeaderListView tell it where their sections start. */
	public interface PinnedHeaderAdapter {
		/** 0: no header, 1: header shown, 2: a section starts at this position (it pushes the header up). */
		int getPinnedHeaderState(int position);

		/**
		 * alpha runs from 255, with the header fully in place, down to 0 as the next section
		 * pushes it off.
		 */
		void configurePinnedHeader(View header, int position, int alpha);
	}

	private static final int MAX_ALPHA = 255;

	private PinnedHeaderAdapter mAdapter;
	private View mHeaderView;
	private boolean mManageHeaderView = false;
	private boolean mMoveUpHeader = true;
	private int mBaseTopMargin;
	private int mCurrentTopOffset;

	public PinnedHeaderListView(Context context) {
		super(context);
	}

	public PinnedHeaderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PinnedHeaderListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		// An adapter that is not a PinnedHeaderAdapter leaves mAdapter null, and
		// configureHeaderView then does nothing.
		mAdapter = adapter instanceof PinnedHeaderAdapter ? (PinnedHeaderAdapter) adapter : null;
	}

	public void setPinnedHeaderView(View view) {
		mHeaderView = view;
		// A new header starts unpushed. Its own top margin becomes the base only when its params
		// carry margins; otherwise the previous base stays.
		mCurrentTopOffset = 0;
		if (view != null && view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
			mBaseTopMargin = ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).topMargin;
		}
	}

	public View getHeaderView() {
		return mHeaderView;
	}

	/** true: the list updates the header as it scrolls; false: its screen does (through ObservableListScrollUtil). */
	public void setManageHeaderView(boolean manage) {
		mManageHeaderView = manage;
	}

	/** Whether the next section pushes the header up, and the header's top margin when it is not pushed. */
	public void setMoveUpHeaderProperties(boolean moveUp, int baseTopMargin) {
		mMoveUpHeader = moveUp;
		mBaseTopMargin = baseTopMargin;
		// Only a pushed header is moved now. An unpushed one gets the new base on the next
		// configureHeaderView.
		if (mCurrentTopOffset != 0) {
			setHeaderTop(mBaseTopMargin + mCurrentTopOffset);
		}
	}

	public int getHeaderViewBaseTopMargin() {
		return mBaseTopMargin;
	}

	/** How far the header is pushed up now (0 or less). */
	public int getCurrentTopOffset() {
		return mCurrentTopOffset;
	}

	/**
	 * Shows the section of the item at position in the header. When a section starts there and
	 * reset is set, the section's row (child sectionPos + 1) is pushing the header up: the header
	 * keeps the previous section and moves up with the row.
	 */
	public void configureHeaderView(int position, boolean reset, int sectionPos) {
		if (mHeaderView == null || mAdapter == null) {
			return;
		}
		int state = mAdapter.getPinnedHeaderState(position);
		if (state == 0) {
			mHeaderView.setVisibility(View.GONE);
			mCurrentTopOffset = 0;
			return;
		}
		int offset = 0;
		int shown = position;
		// sectionPos + 1 is a child index among the rows on screen, not an adapter position.
		View section = getChildAt(sectionPos + 1);
		if (state == 2 && reset && mMoveUpHeader && section != null) {
			// The push is how far the section row's top reaches into the header. Example: header
			// 40 px high, base margin 0, row top 25 gives offset -15; row top 60 gives 0.
			offset = Math.min(0, section.getTop() - mBaseTopMargin - mHeaderView.getHeight());
			shown = position - 1;
		}
		// At least 1, so a header not yet measured (height 0) does not divide by zero.
		int height = Math.max(1, mHeaderView.getHeight());
		// For the example above, alpha is 255 * 25 / 40 = 159. It reaches 0 once the offset is the
		// header's height or more.
		mAdapter.configurePinnedHeader(mHeaderView, shown, MAX_ALPHA * Math.max(0, height + offset) / height);
		mCurrentTopOffset = offset;
		setHeaderTop(mBaseTopMargin + offset);
	}

	/**
	 * Needs mHeaderView set, with MarginLayoutParams. The params are set only when the margin
	 * changes, since each setLayoutParams asks for a new layout.
	 */
	private void setHeaderTop(int top) {
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mHeaderView.getLayoutParams();
		if (params.topMargin != top) {
			params.topMargin = top;
			mHeaderView.setLayoutParams(params);
		}
	}

	@Override
	protected void onListScrolled(int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (mManageHeaderView) {
			ObservableListScrollUtil.pinnedAdapterOnScroll(this, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}
}
