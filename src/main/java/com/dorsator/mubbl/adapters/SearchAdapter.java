/*
 * Merges an events adapter and a friends adapter into one list, with all events first and then all
 * friends. A position below the events count goes to the events adapter; a higher one goes to the
 * friends adapter, shifted down by the events count. With 3 events and 2 friends, position 4 is
 * friend 1, and position 5 is out of range. The constructor registers this adapter as the
 * ViewCreator of both child adapters, so they build their rows, headers and load-more cells from
 * the layouts here.
 */
package com.dorsator.mubbl.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorsator.mubbl.R;

/**
 * The counts are read from the child adapters on each call, so the merged list follows their
 * changes without holding its own copy.
 */
public class SearchAdapter extends BaseAdapter implements ViewCreator {
	
	
	protected LayoutInflater mInflater;
	protected FriendsSearchAdapter mFriends;
	protected EventsSearchAdapter mEvents;
	/**
	 * Holds the parent height recorded the first time a no-data view is created; later no-data
	 * views reuse it.
	 */
	private int mFirstHeight;
	private boolean isFirstTime = true;
	private Context mContext;
	
	public SearchAdapter(EventsSearchAdapter events, FriendsSearchAdapter friends, Context aContext)
	{
		this.mEvents = events;
		this.mFriends = friends;
		this.mEvents.setViewCreator(this);
		this.mFriends.setViewCreator(this);
		this.mContext = aContext;
		this.mInflater = LayoutInflater.from(aContext);
		
	}
	
	@Override
	public int getCount() {
		return mEvents.getCount() + mFriends.getCount();
	}

	@Override
	public Object getItem(int position) {
		// Positions past both children, such as 5 with counts 3 and 2, return null here, -1 from
		// getItemId and a blank search row from getView.
		if (position < mEvents.getCount()) {
			return mEvents.getItem(position);
		} else if (position < mEvents.getCount() + mFriends.getCount()) {
			return mFriends.getItem(position - mEvents.getCount());
		} 
		return null;
	}

	@Override
	public long getItemId(int position) {
		if (position < mEvents.getCount()) {
			return mEvents.getItemId(position);
		} else if (position < mEvents.getCount() + mFriends.getCount()) {
			return mFriends.getItemId(position - mEvents.getCount());
		} 
		return -1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (position < mEvents.getCount()) {
			return mEvents.getView(position, convertView, parent);
		} else if (position < mEvents.getCount() + mFriends.getCount()) {
			return mFriends.getView(position - mEvents.getCount(), convertView, parent);
		} 
		return createView();
	}

	public static class SearchHolder {
		public TextView text;
		public TextView secondaryText;
		public ImageView icon;
	}
	
	public static class HeaderHolder {
		public TextView text;
	}
	
	@Override
	public View createView() {
		final SearchHolder aSearchHolder = new SearchHolder();
		// Inflating with a null root means the layout's own root layout params are not applied
		// until a list adds the view.
		final View aView = mInflater.inflate(R.layout.list_item_search, null, false);
		aSearchHolder.text = (TextView) aView.findViewById(R.id.text);
		aSearchHolder.secondaryText = (TextView) aView.findViewById(R.id.secondary_text);
		aSearchHolder.icon = (ImageView) aView.findViewById(R.id.icon);
		aView.setTag(aSearchHolder);
		return aView;
	}
	
	@Override
	public View createHeader() {
		final HeaderHolder aHeaderHolder = new HeaderHolder();
		// The header view gets no tag, so the holder and the text view it finds are not kept on
		// the view.
		final View aView = mInflater.inflate(R.layout.list_item_search_header, null, false);
		aHeaderHolder.text = (TextView) aView.findViewById(R.id.text);
		return aView;
	}

	@Override
	public View createLoadMoreCell(String text, View.OnClickListener onClickListener)
	{
		// The progress bar starts hidden and the whole cell takes the click, so a tap anywhere on
		// it runs the listener.
		final View loadMoreCell = mInflater.inflate(R.layout.list_item_load_more, null);

		final View progressBar = loadMoreCell.findViewById(R.id.progress_bar);
		progressBar.setVisibility(View.GONE);

		final TextView loadMoreText = (TextView) loadMoreCell.findViewById(R.id.loadMore);
		loadMoreText.setText(text);
		
		loadMoreCell.setOnClickListener(onClickListener);

		return loadMoreCell;
	}

	protected View createNoDataView(ViewGroup parent, boolean showText) {
		View noDataLayout = mInflater.inflate(R.layout.list_item_no_data, parent, false);
		TextView noDataText = (TextView) noDataLayout.findViewById(R.id.noDataLoaded);
		
		noDataText.setText(mContext.getResources().getString(R.string.no_data_loaded_search));
		noDataText.setVisibility(showText ? View.VISIBLE : View.GONE);
		
		// The cast needs the text view's parent to give margin layout params. getDimension returns
		// pixels as a float, which the int cast truncates.
		ViewGroup.MarginLayoutParams tParams = (ViewGroup.MarginLayoutParams) noDataText.getLayoutParams();
		float aTopMargin = mContext.getResources().getDimension(R.dimen.fragment_search_header_height);
		tParams.topMargin = (int) aTopMargin;
		noDataText.setLayoutParams(tParams);
		
		ViewGroup.LayoutParams params = noDataLayout.getLayoutParams();
		// The parent's height is read only once, so after a resize later no-data views keep the
		// first height while the width follows the parent each time.
		if (isFirstTime){
			mFirstHeight = parent.getHeight();
			isFirstTime = false;
		}
		params.width = parent.getWidth();
		params.height = mFirstHeight;
		noDataLayout.setLayoutParams(params);
		return noDataLayout;
	}
}
