/*
 * Extends the pinned event list: after the superclass builds the view, it sets header properties
 * on mList, registers itself as the list's scroll listener and forwards every scroll position to
 * mAdapter.
 */
package com.dorsator.mubbl.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

public class PinnedEventListExtraFragment extends PinnedEventListFragment implements AbsListView.OnScrollListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, parent, savedInstanceState);

		mList.setMoveUpHeaderProperties(true, 0);
		mList.setOnScrollListener(this);
		return view;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Scroll positions are dropped while mAdapter is null.
		if (mAdapter != null) {
			mAdapter.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}

}
