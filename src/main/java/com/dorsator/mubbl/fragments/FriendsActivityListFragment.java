/*
 * Shows the friends' activity feed. A CursorLoader reads activity rows tagged with the friends
 * feed's request tag, newest first, while GetActivityFeedService is asked for pages starting at
 * page 1. The adapter asks for further pages through OnRequestMoreData. A response whose current
 * page reaches the total turns further paging off, and an Error status from the service shows the
 * error view. refresh resets the adapter's paging, restarts the loader and asks for page 1 again.
 */
package com.dorsator.mubbl.fragments;

import android.content.Intent;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.dorsator.mubbl.R;
import com.dorsator.mubbl.adapters.UserActivityListAdapter;
import com.dorsator.mubbl.contentprovider.Provider;
import com.dorsator.mubbl.model.Activity;
import com.dorsator.mubbl.request.GetFriendsActivityFeedRequest;
import com.dorsator.mubbl.response.ActivityTagCollectionResponse;
import com.dorsator.mubbl.service.GetActivityFeedService;
import com.dorsator.mubbl.service.RequestServiceStatus;
import com.dorsator.mubbl.util.ActivityFeedUtil;
import com.dorsator.mubbl.util.UIUtils;
import com.dorsator.mubbl.views.ObservableListView;

/**
 * The activity feed of the user's friends, paged from the server into the activity table and
 * listed from there. UserActivityListFragment lists one user's activity the same way.
 */
public class FriendsActivityListFragment extends MubblListFragment implements
		LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener,
		UserActivityListAdapter.OnRequestMoreDataListener {

	/**
	 * Loader id used by both initLoader and restartLoader.
	 */
	protected static final int ACTIVITY_LOADER = 11;

	protected ObservableListView list;
	protected UserActivityListAdapter mAdapter;
	protected View error;

	public FriendsActivityListFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_activity_list, container, false);
		list = (ObservableListView) view.findViewById(android.R.id.list);
		error = view.findViewById(R.id.error);
		// The adapter starts with no cursor and gets one in onLoadFinished. This fragment is its
		// listener for more pages.
		mAdapter = new UserActivityListAdapter(getActivity(), null, false, UIUtils.getImageFetcher(getActivity()), this);
		setListAdapter(mAdapter);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		list.setOnItemClickListener(this);
		// The loader lists what the table already holds while page 1 is requested.
		getLoaderManager().initLoader(ACTIVITY_LOADER, null, this);
		loadActivity(1);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Selects only rows whose requesttag equals GetFriendsActivityFeedRequest.TAG, so rows
		// from other feeds in the same table are left out.
		return new CursorLoader(getActivity(), Provider.ACTIVITY_CONTENT_URI, null,
				"requesttag=?", new String[] { GetFriendsActivityFeedRequest.TAG },
				"activitydatetime DESC");
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		mAdapter.swapCursor(data);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		mAdapter.swapCursor(null);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// When the adapter shows top padding, each position after 0 is moved back by one. For
		// example, a tap at position 3 reads item 2, while position 0 stays 0.
		final int finalpos = mAdapter.getShowTopPadding() && position > 0 ? position - 1 : position;
		Cursor cursor = (Cursor) parent.getItemAtPosition(finalpos);
		if (cursor != null) {
			// If reading the row fails with CursorIndexOutOfBoundsException, the tap is ignored.
			try {
				Intent intent = ActivityFeedUtil.generateIntentFromActivity(getActivity(), new Activity(cursor));
				if (intent != null) {
					startActivity(intent);
					getActivity().overridePendingTransition(R.anim.slide_in_right_list, R.anim.slide_out_left_list);
				}
			} catch (CursorIndexOutOfBoundsException e) {
			}
		}
	}

	@Override
	public void OnRequestMoreData(int currentPage) {
		loadActivity(currentPage);
	}

	protected void loadActivity(int page) {
		// A new request hides any earlier error until the service reports another one.
		setHasError(false);

		Intent intent = new Intent(getActivity(), GetActivityFeedService.class);
		intent.putExtra("com.dorsator.mubbl.EXTRA_REQUEST", new GetFriendsActivityFeedRequest(page));
		getActivity().startService(intent);
	}

	public void onEventMainThread(ActivityTagCollectionResponse response) {
		// Paging stops once the current page is at or past the total. For example, page 3 of 3
		// ends it, and so does any page of a feed with 0 pages. The response may belong to another
		// feed, so onNoActivity checks the tag.
		if (response.getResponse().getTotalPages() <= response.getResponse().getCurrentPage()) {
			onNoActivity(response);
		}
	}

	/** The last page of a feed came: stop asking for more if it was this list's feed. */
	protected void onNoActivity(ActivityTagCollectionResponse response) {
		if (response.getTag().equals(GetFriendsActivityFeedRequest.TAG)) {
			setNoActivity();
		}
	}

	@Override
	public void onEventMainThread(RequestServiceStatus requestServiceStatus) {
		if (requestServiceStatus.getServiceName().equals(GetActivityFeedService.getName())
				&& requestServiceStatus.getStatusType() == RequestServiceStatus.RequestServiceStatusType.Error) {
			// Any Error from the feed service shows the error view, whichever request failed.
			setHasError(true);
		}
	}

	protected void setHasError(boolean hasError) {
		// error is null before onCreateView has run.
		if (error != null) {
			error.setVisibility(hasError ? View.VISIBLE : View.GONE);
		}
	}

	protected void setNoActivity() {
		mAdapter.setHasMore(false);
		mAdapter.notifyDataSetChanged();
	}

	public void refresh() {
		// Does nothing before the adapter exists or while the fragment is not added.
		if (mAdapter != null && isAdded()) {
			mAdapter.resetLoading();
			getLoaderManager().restartLoader(ACTIVITY_LOADER, null, this);
			loadActivity(1);
		}
	}

	public boolean hasData() {
		// True only when a cursor is loaded and has at least one row.
		return mAdapter != null && mAdapter.getCursor() != null && mAdapter.getCursor().getCount() > 0;
	}
}
