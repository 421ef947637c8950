package com.dorsator.mubbl.fragments;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.dorsator.mubbl.contentprovider.Provider;
import com.dorsator.mubbl.model.Event;
import com.dorsator.mubbl.request.GetEventCollectionRequest;
import com.dorsator.mubbl.response.EventCollectionCompleteResponse;
import com.dorsator.mubbl.service.GetEventCollectionService;
import com.dorsator.mubbl.service.RequestServiceStatus;
import com.dorsator.mubbl.util.DateTime;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * The events around a place (the Explore list): events of two weeks before to two weeks after
 * now near the location, fetched into the "explore" view of the event table and listed from it.
 */
public class LocationEventListFragment extends PinnedEventListFragment implements LoaderManager.LoaderCallbacks<Cursor> {

	/**
	 * Rows fetched for this list are tagged with this view name, and both the loader and the
	 * completion handler match on it.
	 */
	private static final String VIEW_NAME = "explore";

	/** Its screen's activity: the location may be set before the fragment is attached. */
	private SherlockFragmentActivity mActivity;

	public LocationEventListFragment() {
	}

	public LocationEventListFragment(SherlockFragmentActivity activity) {
		mActivity = activity;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Lists whatever rows the explore view already holds while the server request runs.
		getLoaderManager().initLoader(0, null, this);
	}

	/** Lists the events around location; force: ask the server again even for the same place. */
	public void setLocation(Location location, boolean force) {
		if (location == null) {
			return; // no place yet: onLocationUnknown tells the user
		}
		// Before attachment, getActivity() returns null, so the activity passed to the constructor
		// is used instead.
		Context context = isAdded() ? getActivity() : mActivity;
		// The window is four weeks wide, from two weeks before now to two weeks after.
		Calendar start = Calendar.getInstance();
		start.add(Calendar.WEEK_OF_YEAR, -2);
		Calendar end = Calendar.getInstance();
		end.add(Calendar.WEEK_OF_YEAR, 2);

		// Shows the waiting row until a completion or error event clears it.
		if (mAdapter != null) {
			mAdapter.setWaiting(true);
			mAdapter.notifyDataSetChanged();
		}
		Intent intent = new Intent(context, GetEventCollectionService.class);
		intent.putExtra("com.dorsator.mubbl.EXTRA_REQUEST", new GetEventCollectionRequest(null,
				location.getLatitude(), location.getLongitude(), null, null, null,
				DateTime.calendarToString(start), DateTime.calendarToString(end), null, VIEW_NAME));
		context.startService(intent);
	}

	/** No location came in time: the list asks for a place. */
	public void onLocationUnknown() {
		if (mAdapter != null) {
			mAdapter.onLocationUnknown();
			mAdapter.notifyDataSetChanged();
		}
	}

	public void onEventMainThread(EventCollectionCompleteResponse response) {
		// Responses filling other views of the event table leave this list's waiting row alone.
		if (VIEW_NAME.equals(response.getViewName())) {
			mAdapter.setWaiting(false);
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onEventMainThread(RequestServiceStatus status) {
		// Any error from this service ends the wait, whichever view the failed request was for.
		if (status.getServiceName().equals(GetEventCollectionService.getName())
				&& status.getStatusType() == RequestServiceStatus.RequestServiceStatusType.Error) {
			mAdapter.setWaiting(false);
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		return new CursorLoader(getActivity(), Provider.EVENT_CONTENT_URI, null, "viewname=?",
				new String[] { VIEW_NAME }, "start DESC");
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// An empty or null cursor gives an empty list, which clears rows shown earlier.
		ArrayList<Event> events = new ArrayList<Event>();
		if (data != null && data.moveToFirst()) {
			do {
				events.add(new Event(data));
			} while (data.moveToNext());
		}
		setData(events);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
	}
}
