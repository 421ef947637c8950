/*
 * Shows an event's activity feed from a cursor below an optional event-details header, and loads
 * further pages as the list is scrolled. getCount adds either a placeholder row when the feed is
 * empty or a trailing load-more row while more pages may exist. Building that trailing row starts
 * GetActivityFeedService for the next page. mLoadingMore blocks further requests until swapCursor
 * receives a non-null cursor, and resetLoading returns paging to page 1.
 */
package com.dorsator.mubbl.adapters;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorsator.mubbl.R;
import com.dorsator.mubbl.model.Activity;
import com.dorsator.mubbl.model.Event;
import com.dorsator.mubbl.request.GetEventActivityFeedRequest;
import com.dorsator.mubbl.service.GetActivityFeedService;
import com.dorsator.mubbl.util.ActivityFeedUtil;
import com.dorsator.mubbl.util.DateTime;

public class EventDetailsActivityAdapter extends AbstractAdditionalViewAdapter {

	private final LayoutInflater mInflater;
	private FragmentActivity mContext;
	private Event mEvent;
	private boolean mHasMore = true;
	/**
	 * Starts true, so no page request goes out before the first non-null cursor arrives.
	 */
	private boolean mLoadingMore = true;
	private int mCurrentPage = 1;
	View mExtraView;

	public EventDetailsActivityAdapter(FragmentActivity context, Cursor c, Event event) {
		super(context, c, false);
		mInflater = LayoutInflater.from(context);
		mContext = context;
		mEvent = event;
	}

	@Override
	public boolean isEnabled(int position) {
		// super.getCount() includes the header slot, so this index is the trailing load-more row,
		// which is reported as not enabled.
		return position == super.getCount() ? false : super.isEnabled(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		parent.setEnabled(true);

		View view;
		int loadingPosition = isShowAdditionalView() ? 1 : 0;
		// With the header shown the placeholder sits at position 1, right after it; without the
		// header it is at 0.
		if (isEmpty() && position == loadingPosition) {
			if (!mHasMore) {
				// The no data view fills the list height below the top bar.
				parent.setEnabled(false);
				view = mInflater.inflate(R.layout.list_item_no_data, parent, false);
				int top = 0;
				if (isShowAdditionalView()) {
					top = mContext.getResources().getDimensionPixelSize(
							R.dimen.event_details_top_bar_height);
				}
				ViewGroup.LayoutParams params = view.getLayoutParams();
				params.width = parent.getWidth();
				// An 800 px list with a 120 px top bar gives a 680 px no-data row.
				params.height = parent.getHeight() - top;
				view.setLayoutParams(params);
			} else {
				view = mInflater.inflate(R.layout.list_item_load_more, parent, false);
				view.setClickable(false);
				((TextView) view.findViewById(R.id.loadMore)).setText("Loading");
			}
		} else if (position == getCount() - 1 && mHasMore) {
			// While more pages may exist, the last row is the load-more row, and building it also
			// requests the next page.
			view = getLoadMoreView(parent);
		} else {
			view = super.getView(position, convertView, parent);
		}


		return view;
	}

	@Override
	public boolean isEmpty() {
		// The parent count includes the header slot when it is shown, so a count of 1 then means
		// the cursor has no rows.
		return !isShowAdditionalView() ? super.getCount() == 0 : super.getCount() == 1;
	}

	@Override
	public int getCount() {
		// With the header shown, 10 activities and more pages, the parent reports 11 and this
		// returns 12, which makes position 11 the load-more row.
		return (isEmpty() && isShowAdditionalView()) ? 2 : (isEmpty()) ? 1 : (mHasMore) ? super
				.getCount() + 1 : super.getCount();
	}

	public int getActivityCount() {
		Cursor c = getCursor();
		return c != null ? c.getCount() : 0;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		Activity activity = new Activity(cursor);
		ActivityHolder holder = (ActivityHolder) view.getTag();

		holder.activityText.setText(ActivityFeedUtil.generateActivityFeedString(context, activity,
				true));
		holder.time.setText(DateTime.getTimeAgoString(activity.getActivityDateTime()));
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View view = mInflater.inflate(R.layout.list_item_recent_activity, parent, false);

		ActivityHolder holder = new ActivityHolder();
		holder.activityText = (TextView) view.findViewById(R.id.activity_text);
		holder.time = (TextView) view.findViewById(R.id.time);
		view.setTag(holder);

		return view;
	}

	@Override
	public View getAdditionalView(int position, View convertView, ViewGroup parent) {
		// Uses mExtraView when it has been set; otherwise a new details header is inflated on each
		// call.
		return (mExtraView == null)
				? mInflater.inflate(R.layout.list_item_event_details, parent, false)
				: mExtraView;
	}

	public static class ActivityHolder {
		TextView activityText;
		TextView time;
	}

	@Override
	public Cursor swapCursor(Cursor newCursor) {
		if (newCursor != null) {
			// A null cursor, as passed by resetLoading, leaves mLoadingMore unchanged.
			mLoadingMore = false;
		}

		return super.swapCursor(newCursor);
	}

	public android.app.Activity getActivity() {
		return mContext;
	}

	public FragmentManager getFragmentManager() {
		return mContext.getSupportFragmentManager();
	}

	public Event getEvent() {
		return mEvent;
	}

	public void setEvent(Event event) {
		mEvent = event;
	}

	public boolean hasMore() {
		return mHasMore;
	}

	public void setHasMore(boolean hasMore) {
		mHasMore = hasMore;
	}

	public void resetLoading() {
		swapCursor(null);
		notifyDataSetChanged();
		
		mCurrentPage = 1;
		mHasMore = true;
	}

	private View getLoadMoreView(ViewGroup parent) {
		View view = mInflater.inflate(R.layout.list_item_load_more, parent, false);
		((TextView) view.findViewById(R.id.loadMore)).setText("Checking For More");
		getMoreActivity();
		return view;
	}

	private void getMoreActivity() {
		// mCurrentPage is incremented before use, so the first request after construction or
		// resetLoading asks for page 2.
		if (!mLoadingMore && mEvent != null) {
			mLoadingMore = true;
			Intent i = new Intent(getActivity(), GetActivityFeedService.class);
			i.putExtra("com.dorsator.mubbl.EXTRA_REQUEST", new GetEventActivityFeedRequest(mEvent.getEventID(),
					++mCurrentPage));
			getActivity().startService(i);
		}
	}
}
