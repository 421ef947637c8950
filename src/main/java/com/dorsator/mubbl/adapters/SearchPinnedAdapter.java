/*
 * Wraps the combined event and friend search list with an optional blank spacer row at position 0,
 * a "searching" row while both sources are loading, and section headers. When top padding is on,
 * getView, getPinnedHeaderState, configurePinnedHeader and bindSectionHeader each shift positions
 * down by one so the spacer takes list position 0. The loading flags of mEvents and mFriends
 * together drive row counting, click enabling and header visibility. Scroll callbacks are handed
 * unchanged to ObservableListScrollUtil.pinnedAdapterOnScroll.
 */
package com.dorsator.mubbl.adapters;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorsator.mubbl.R;
import com.dorsator.mubbl.util.ObservableListScrollUtil;
import com.dorsator.mubbl.views.PinnedHeaderListView;

public class SearchPinnedAdapter extends SearchAdapter implements PinnedHeaderListView.PinnedHeaderAdapter, AbsListView.OnScrollListener {

	private boolean mShowTopPadding = false;
	/**
	 * Height in pixels of the spacer row shown at position 0 while mShowTopPadding is set.
	 */
	private int mAdditionalPaddingTop = 0;
	/**
	 * Chooses which of the two no-data view variants appears when nothing is found.
	 */
	private boolean mHasSearchTerm = false;

	private Context mContext;
	
	
	public SearchPinnedAdapter(EventsSearchAdapter events, FriendsSearchAdapter friends, Context context) {
		
			super(events, friends, context);
					
			mContext = context;
		
	}//SearchPinnedAdapter
	
	public void setHasSearchTerm(boolean hasTerm){
		
		mHasSearchTerm = hasTerm;
		
	}//SetHasSearchTerm
	
	public void setShowTopPadding(boolean top){
		
		mShowTopPadding = top;
		
	}//SetShowTopPadding
	
	protected boolean getShowTopPadding() {
		
		return mShowTopPadding;		
		
	}//GetShowTopPadding
	
	public void setAdditionalPaddingTop(int value) {
		
		mAdditionalPaddingTop = value;				
		
	}//SetAdditionalPaddingTop
	
	public int getAdditionalPaddingTop() {
		
		return mAdditionalPaddingTop;		
		
	}//GetAdditionalPaddingTop	
	
	@Override
	public boolean isEnabled(int position) {
		
		// While both sources are still loading, no row can be clicked, including the spacer and
		// searching rows.
		if(mEvents.isLoading() && mFriends.isLoading()) {
			
			return false;
			
		}else {
			
			return super.isEnabled(position);
			
		}//Else
		
	}//IsEnabled
	
	@Override
	public boolean isEmpty() {
		
		// Reports non-empty while both sources load, so an empty state is not signalled before
		// results arrive; otherwise emptiness follows the underlying row count alone, ignoring the
		// spacer.
		if (mEvents.isLoading() && mFriends.isLoading()){
			
			return false;
			
		}else{
		
			return super.getCount() == 0;
		
		}//Else
		
	}//IsEmpty

	@Override
	public int getCount(){

		int count = 0;

		if (!mShowTopPadding) {

			count = super.getCount();

		}else{
			
			// Adds the spacer row, plus one for the searching row when both sources are loading;
			// e.g. 0 results, padding on and both loading gives 2. Without padding no extra row is
			// counted.
			count = super.getCount() + (mEvents.isLoading() && mFriends.isLoading() ? 2 : 1);
		
		}//Else

		return count;

	}//GetCount
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View view;
		// Re-enabled on every call because the no-data branch below disables the parent list.
		parent.setEnabled(true);
		
		// The no-data view replaces row 0 only once both sources are finished: no rows, neither
		// loading, and neither has further pages.
		if(position == 0 && super.getCount() == 0 && !mEvents.getHasMore() && !mEvents.isLoading() && 
				!mFriends.getHasMore() && !mFriends.isLoading()) {
			
			parent.setEnabled(false);
			
			if(mHasSearchTerm) {
				
				view = createNoDataView(parent, true);
						
			}else {
				
				view = createNoDataView(parent, false);
				
			}//Else
			
		} else if (mShowTopPadding && position == 0) {

			view = new View(mContext);
			AbsListView.LayoutParams layout = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, mAdditionalPaddingTop);

			view.setLayoutParams(layout);
			view.setOnClickListener(null);

		} else {

			if (mShowTopPadding) {

				// Converts the list position into an underlying position past the spacer row.
				position--;

			}//If
			
			if (position == 0 && mEvents.isLoading() && mFriends.isLoading()){
				
				view = createSearchingView(parent);
				
			}else{
				
				view = super.getView(position, convertView, parent);
				bindSectionHeader(view, position);
				
			}//Else

		}//Else

		return view;

	}//GetView
	
	private View createSearchingView(ViewGroup parent){
		
		return mInflater.inflate(R.layout.list_item_searching, parent, false);
		
	}//CreateSearchingView
	
	@Override
	public int getPinnedHeaderState(int position) {

		// 0: no header, 1: header hidden, 2: header shown at a section start
		int result = 1;

		// An empty list or a negative position pins nothing; the padding shift applies only
		// otherwise.
		if (getCount() == 0 || (position < 0)) {

			result = 0;

		} else if (getShowTopPadding()) {

			position--;

		}//Else

		if (position > 0 && (position < getCount())) {

			// State 2 marks section boundaries; e.g. with padding on and 3 events, list position 4
			// shifts to 3, equals the events count, and returns 2. The same holds at events plus
			// friends count.
			if (position == 0 || position == mEvents.getCount()
					|| position == (mEvents.getCount() + mFriends.getCount())) {

				result = 2;

			}//If

		}//If

		return result;

	}//GetPinnedHeaderState

	@Override
	public void configurePinnedHeader(View v, int position, int alpha) {

		// Underlying position with the spacer row removed.
		int rposition;

		if (getShowTopPadding()) {

			rposition = position - 1;

		} else {

			rposition = position;

		}//Else

		final TextView textHeader = (TextView) v.findViewById(R.id.text_header);
		
		// Hides the pinned header while both sources load, when only the searching row stands in
		// for results.
		if(mEvents.isLoading() && mFriends.isLoading()){
			
			v.setVisibility(View.GONE);
			
		}else if (mEvents.getCount() > 0 && rposition < mEvents.getCount()) {

			textHeader.setText(mContext.getResources().getString(R.string.events));
			addSpinner((FrameLayout) v);
			toggleSpinner((FrameLayout) v, mEvents.isLoading());

		} else if (mFriends.getCount() > 0 && rposition < (mEvents.getCount() + mFriends.getCount())) {

			textHeader.setText(mContext.getResources().getString(R.string.Friends));
			addSpinner((FrameLayout) v);
			toggleSpinner((FrameLayout) v, mFriends.isLoading());

		}//Else if

	}//ConfigurePinnedHeader
	
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {}//OnScrollStateChanged

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

			// Scroll state changes are ignored above; only scroll positions are forwarded.
			ObservableListScrollUtil.pinnedAdapterOnScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
						
	}//OnScroll

	@Override
	public View createHeader() {

		return null;

	}//CreateHeader
	
	/**
	 * Shows a section header inside a row's own list_header frame; rows lacking list_header or
	 * text_header are left untouched.
	 */
	private void bindSectionHeader(View view, int position){

		final FrameLayout header = (FrameLayout) view.findViewById(R.id.list_header);
		final TextView txt = (TextView) view.findViewById(R.id.text_header);

		// getView has already subtracted one for padding, so with padding on rposition ends two
		// below the list position; e.g. list position 4 gives 2.
		int rposition;

		if (getShowTopPadding()) {

			rposition = (position - 1);

		} else {

			rposition = position;

		}//Else

		if (header != null) {

			// Reset first because rows are recycled: a header shown for an earlier position would
			// otherwise stay on this one.
			header.setVisibility(View.GONE);
			header.setBackgroundResource(R.color.white);

		}//If

		if (position > 0 && header != null && txt != null && (rposition) < getCount()) {

			if ((position == 0 && ((rposition) != mEvents.getCount() - 1))) {

				txt.setText(mContext.getResources().getString(R.string.events));
				addSpinner(header);

				toggleSpinner(header, mEvents.isLoading());
				header.setVisibility(View.VISIBLE);

			} else {

				// The Friends label goes on the row whose rposition is one less than the events
				// count; e.g. padding on, 3 events, list position 4 reaches here as 3, giving
				// rposition 2, so the header shows.
				if (rposition == mEvents.getCount() - 1) {

					txt.setText(mContext.getResources().getString(R.string.Friends));
					addSpinner(header);

					toggleSpinner(header, mFriends.isLoading());
					header.setVisibility(View.VISIBLE);

				}//If

			}//Else

		} //If

	}//BindSectionHeader
	
	/**
	 * addSpinner must have run on the same header first, otherwise progressBar1 is not found.
	 */
	private void toggleSpinner(FrameLayout header, boolean show){
		
		if(show){
			
			header.findViewById(R.id.progressBar1).setVisibility(View.VISIBLE);
							
		}else{
			
			header.findViewById(R.id.progressBar1).setVisibility(View.GONE);
									
		}//Else
		
	}//ToggleSpinner

	private void addSpinner(FrameLayout header){

		// Adds the spinner at most once per header, so recycled headers don't collect extra
		// progress bars; it sits right-aligned and vertically centred, sized and margined from
		// dimens.
		if (header.findViewById(R.id.progressBar1) == null) {

			int size = mContext.getResources().getDimensionPixelSize(R.dimen.header_spinner_size);
			ProgressBar spinner = new ProgressBar(mContext);
			spinner.setId(R.id.progressBar1);

			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size, Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			params.rightMargin = mContext.getResources().getDimensionPixelSize(R.dimen.header_spinner_margin);
			
			header.addView(spinner, params);

		}//If

	}//AddSpinner
		
}//SearchPinnedAdapter
