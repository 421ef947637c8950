/*
 * Lists the media of an event, or of one of its locations, newest first, with tabs to filter by
 * source network. newInstance stores the event and location values as arguments, and onCreate
 * reads them back. onActivityCreated creates the adapter and starts loader 0, whose query is built
 * from the event id, the current filter and the optional location id. The tab callbacks go through
 * setSnsFilter: it restarts the loader only when the filter changes, and it posts SnsTabChanged on
 * every call. A row click opens MediaPagerFragment with the same filter, the row's position and
 * the adapter's current page.
 */
package com.dorsator.mubbl.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.ListView;

import com.dorsator.mubbl.R;
import com.dorsator.mubbl.adapters.MediaListAdapter;
import com.dorsator.mubbl.contentprovider.Provider;
import com.dorsator.mubbl.response.MediaCollectionResponse;

import java.util.ArrayList;

/**
 * The media of an event (or of one of its locations), newest first, filtered by the social network
 * they came from (tabs). The adapter pages them in from the server; a row opens the media pager.
 */
public class MediaListFragment extends SnsFilteredListFragment implements LoaderManager.LoaderCallbacks<Cursor> {

	private static final String ARG_EVENT_ID = "event_id";
	private static final String ARG_EVENT_TITLE = "event_title";
	private static final String ARG_EVENT_HASHTAG = "event_hashtag";
	private static final String ARG_EVENT_OWNER_ID = "event_owner_id";
	private static final String ARG_LOCATION_ID = "location_id";
	private static final String ARG_LOCATION_ADDRESS = "location_address";

	private String mEventId;
	private String mEventTitle;
	private String mEventHashtag;
	private String mEventOwnerId;
	private String mLocationId;
	private String mLocationAddress;
	/**
	 * One of the superclass's ALL, FACEBOOK and TWITTER values, starting at ALL; onCreateLoader
	 * reads it whenever the loader is built or restarted.
	 */
	private int mSnsFilter = ALL;
	private MediaListAdapter mAdapter;

	/** Posted when the user picks another network tab. */
	public static class SnsTabChanged {
		private int mSnsFilter;

		public SnsTabChanged(int snsFilter) {
			mSnsFilter = snsFilter;
		}

		public int getSnsFilter() {
			return mSnsFilter;
		}
	}

	/**
	 * locationId may be null, which leaves the location out of the query in onCreateLoader so the
	 * whole event is listed.
	 */
	public static MediaListFragment newInstance(String eventId, String eventTitle, String eventHashtag,
			String eventOwnerId, String locationId, String locationAddress) {
		MediaListFragment fragment = new MediaListFragment();
		Bundle args = new Bundle();
		args.putString(ARG_EVENT_ID, eventId);
		args.putString(ARG_EVENT_TITLE, eventTitle);
		args.putString(ARG_EVENT_HASHTAG, eventHashtag);
		args.putString(ARG_EVENT_OWNER_ID, eventOwnerId);
		args.putString(ARG_LOCATION_ID, locationId);
		args.putString(ARG_LOCATION_ADDRESS, locationAddress);
		fragment.setArguments(args);
		return fragment;
	}

	public MediaListFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mEventId = getArguments().getString(ARG_EVENT_ID);
		mEventTitle = getArguments().getString(ARG_EVENT_TITLE);
		mEventHashtag = getArguments().getString(ARG_EVENT_HASHTAG);
		mEventOwnerId = getArguments().getString(ARG_EVENT_OWNER_ID);
		mLocationId = getArguments().getString(ARG_LOCATION_ID);
		mLocationAddress = getArguments().getString(ARG_LOCATION_ADDRESS);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// the fragment is retained: the adapter belongs to the activity of this view
		mAdapter = new MediaListAdapter(mEventId, getActivity(), null, false, mEventOwnerId);
		setListAdapter(mAdapter);
		super.onActivityCreated(savedInstanceState);
		// The loader starts after the adapter exists, so onLoadFinished always has an adapter to
		// swap the cursor into.
		getLoaderManager().initLoader(0, null, this);
	}

	@Override
	protected void onShowAllTabSelected() {
		setSnsFilter(ALL);
	}

	@Override
	protected void onFacebookTabSelected() {
		setSnsFilter(FACEBOOK);
	}

	@Override
	protected void onTwitterTabSelected() {
		setSnsFilter(TWITTER);
	}

	private void setSnsFilter(int snsFilter) {
		// Picking the tab already shown does not query again, but SnsTabChanged is still posted
		// below.
		if (snsFilter != mSnsFilter) {
			mSnsFilter = snsFilter;
			getLoaderManager().restartLoader(0, null, this);
		}
		mEventBus.post(new SnsTabChanged(snsFilter));
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// the trailing row is the "loading more" one
		if (position < mAdapter.getItemCount()) {
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			ft.setCustomAnimations(R.anim.slide_in_right_list, R.anim.slide_out_left_list,
					R.anim.slide_in_left_list, R.anim.slide_out_right_list);
			// The pager gets the same filter, position and loaded page count, so it opens on the
			// row that was tapped.
			ft.replace(R.id.fragment_view, MediaPagerFragment.newInstance(mEventId, mEventTitle, mEventHashtag,
					mEventOwnerId, mSnsFilter, position, mLocationId, mLocationAddress, mAdapter.getCurrentPage()));
			ft.addToBackStack("MediaPager");
			// Commits even after the activity's state has been saved; in that case the transaction
			// can be lost when the activity is restored.
			ft.commitAllowingStateLoss();
		}
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Placeholders and arguments are added in the same order; FACEBOOK with location "L1"
		// gives "eventid=? AND creatorsns=? AND locationid=?" with the event id, "facebook" and
		// "L1".
		StringBuilder selection = new StringBuilder("eventid=?");
		ArrayList<String> selectionArgs = new ArrayList<String>();
		selectionArgs.add(mEventId);
		if (mSnsFilter != ALL) {
			selection.append(" AND creatorsns=?");
			// Any filter other than ALL and FACEBOOK maps to "twitter".
			selectionArgs.add(mSnsFilter == FACEBOOK ? "facebook" : "twitter");
		}
		if (mLocationId != null) {
			selection.append(" AND locationid=?");
			selectionArgs.add(mLocationId);
		}
		return new CursorLoader(getActivity(), Provider.MEDIA_CONTENT_URI, null, selection.toString(),
				selectionArgs.toArray(new String[selectionArgs.size()]), "createtime DESC");
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		mAdapter.swapCursor(cursor);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		mAdapter.swapCursor(null);
	}

	public void onEventMainThread(MediaCollectionResponse response) {
		// Same last-page test as for comments: when the current page is the last, the trailing
		// "more" row goes away.
		if (response.getTotalPages() <= response.getCurrentPage()) {
			mAdapter.setHasMore(false);
			mAdapter.notifyDataSetChanged();
		}
	}
}
