/*
 * Shows events in a pinned-header list, grouped so that events the adapter treats as happening now
 * come first, then future events, then all others, and opens an event's details screen when a row
 * is tapped. The header view, extra top padding, data and scroll token can be set before the
 * adapter or list view exist; they are kept in fields and applied when onCreate and onCreateView
 * run. Setters called later also push the value into the live adapter or list. onCreate must build
 * the adapter before it groups the data, because setDataProvider writes into that adapter.
 */
package com.dorsator.mubbl.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.dorsator.mubbl.EventDetailsActivity;
import com.dorsator.mubbl.R;
import com.dorsator.mubbl.adapters.EventPinnedArrayListAdapter;
import com.dorsator.mubbl.methods.ScreenMethods;
import com.dorsator.mubbl.model.Event;
import com.dorsator.mubbl.util.UIUtils;
import com.dorsator.mubbl.views.PinnedHeaderListView;

import java.util.ArrayList;

public class PinnedEventListFragment extends MubblListFragment implements AdapterView.OnItemClickListener {

	protected PinnedHeaderListView mList;
	protected EventPinnedArrayListAdapter mAdapter;
	/**
	 * Only read in onCreateView, so it must be set before the view is created to reach the list.
	 */
	protected int mScrollToken;
	private View mHeaderView;
	private int mAdditionalPaddingTop = 0;

	private ArrayList<? extends Event> mData;

	public int getAdditionalPaddingTop() {
		return mAdditionalPaddingTop;
	}

	/**
	 * Kept even with no adapter yet; createAdapter applies the stored value when it builds one.
	 */
	public void setAdditionalPaddingTop(int additionalPaddingTop) {
		mAdditionalPaddingTop = additionalPaddingTop;
		if(mAdapter != null)
			mAdapter.setAdditionalPaddingTop(mAdditionalPaddingTop);
	}

	public View getPinnedHeaderView() {
		return mHeaderView;
	}

	/**
	 * Kept even with no list yet; onCreateView passes the stored view to the list it inflates.
	 */
	public void setPinnedHeaderView(View view) {
		mHeaderView = view;
		if(mList != null)
			mList.setPinnedHeaderView(mHeaderView);
	}

	/**
	 * With no adapter yet, the data waits in mData and is grouped when onCreate calls
	 * setDataProvider.
	 */
	public void setData(ArrayList<? extends Event> data) {
		mData = data;
		if(mAdapter != null) {
			setDataProvider(mData);
		}
	}

	/**
	 * False for both null and empty data.
	 */
	public boolean hasData() {
		return mData != null && mData.size() > 0;
	}

	public void setScrollToken(int token) {
		mScrollToken = token;
	}

	public void setScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if(mAdapter != null)
			mAdapter.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		createAdapter();
		setDataProvider(mData);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_pinned_event_list, container, false);
		mList = (PinnedHeaderListView) v.findViewById(android.R.id.list);
		mList.setManageHeaderView(false);
		mList.setScrollToken(mScrollToken);
		mList.setPinnedHeaderView(mHeaderView);
		mList.setDividerHeight(0);
		return v;
	}

	protected void createAdapter() {
		// Images are fetched at full screen width and the fixed event image height from the
		// dimension resource.
		int imageHeight = getResources().getDimensionPixelSize(R.dimen.list_item_event_image_height);
		int imageWidth = ScreenMethods.getScreenWidth(getActivity());
		mAdapter = new EventPinnedArrayListAdapter(getActivity(), R.layout.list_item_pinned_event, UIUtils.getImageFetcher(getActivity(), imageWidth, imageHeight));
		mAdapter.setShowTopPadding(true);
		mAdapter.setAdditionalPaddingTop(mAdditionalPaddingTop);
		setListAdapter(mAdapter);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getListView().setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// With top padding shown, adapter position 0 is the padding row, so a tap at position 1
		// maps to item 0, and a tap at position 0 becomes -1 and is ignored below.
		if(mAdapter.getShowTopPadding())
			position--;

		if(position == -1 || mAdapter.getItemCount() == 0)
			return;

		Event e = mAdapter.getItem(position);
		if(e != null) {
			Intent intent = new Intent(getActivity(), EventDetailsActivity.class);
			intent.putExtra("eventid", e.getEventID());
			intent.putExtra("title", e.getTitle());
			intent.putExtra("eventownerid", e.getEventOwnerID());
			this.startActivity(intent);
			getActivity().overridePendingTransition(
					R.anim.slide_in_right_list,
					R.anim.slide_out_left_list
					);
		}
	}

	/**
	 * Clears the adapter, then rebuilds it. Events that are neither current nor future are
	 * appended in input order. Future events and then current events are each inserted at index 0,
	 * which reverses their order. Example: input A(now), B(future), C(other), D(future), E(now)
	 * ends as E, A, D, B, C. The happening-now test runs first, so an event passing both tests
	 * counts as current.
	 */
	protected void setDataProvider(ArrayList<? extends Event> data) {
		mAdapter.clear();

		// put events in the right groups
		if(data != null && data.size() > 0) {
			ArrayList<Event> happeningNow = new ArrayList<Event>();
			ArrayList<Event> inFuture = new ArrayList<Event>();
			for(Event event : data) {
				if(mAdapter.isHappeningNow(event))
					happeningNow.add(event);
				else if(mAdapter.isInFuture(event))
					inFuture.add(event);
				else
					mAdapter.add(event);
			}
			for(Event event : inFuture)
				mAdapter.insert(event, 0);
			for(Event event : happeningNow)
				mAdapter.insert(event, 0);
		}

		// Notified once after all inserts; also runs for null or empty data, leaving an empty
		// list.
		mAdapter.notifyDataSetChanged();
	}

	public EventPinnedArrayListAdapter getAdapter() {
		return mAdapter;
	}


}
