/*
 * Shows the locations recorded for one event as a list and opens the media recorded at a tapped
 * location. The event's id, title, hashtag and owner id travel from newInstance through the
 * argument Bundle into fields in onCreate. The list view is built with an empty adapter and a
 * service request for page 1 of the event's locations. When a service reports completion, the
 * loader is restarted, which queries the content provider and swaps the resulting cursor into the
 * adapter. A collection response marks the last page so the adapter stops offering more rows.
 */
package com.dorsator.mubbl.fragments;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dorsator.mubbl.R;
import com.dorsator.mubbl.adapters.MediaLocationListAdapter;
import com.dorsator.mubbl.contentprovider.Provider;
import com.dorsator.mubbl.model.Location;
import com.dorsator.mubbl.request.GetMediaLocationCollectionRequest;
import com.dorsator.mubbl.response.LocationCollectionResponse;
import com.dorsator.mubbl.service.GetMediaLocationCollectionService;
import com.dorsator.mubbl.service.RequestServiceStatus;

public class MediaLocationListFragment extends MubblListFragment implements
        LoaderManager.LoaderCallbacks<Cursor> {

    private static final String ARG_EVENT_ID = "event_id";
    private static final String ARG_EVENT_TITLE = "event_title";
    private static final String ARG_EVENT_HASHTAG = "event_hashtag";
    private static final String ARG_EVENT_OWNER_ID = "event_owner_id";

    private String mEventId;
    private String mEventTitle;
    private String mEventHashtag;
    private String mEventOwnerId;
    private MediaLocationListAdapter mAdapter;

    /**
     * Packs the event fields into the argument Bundle so onCreate can read them back, also after
     * the fragment is recreated.
     */
    public static MediaLocationListFragment newInstance(final String eventId,
            final String eventTitle,
            final String eventHashtag,
            final String eventOwnerId) {
        final MediaLocationListFragment mediaListFragment = new MediaLocationListFragment();
        final Bundle args = new Bundle();
        args.putString(ARG_EVENT_ID, eventId);
        args.putString(ARG_EVENT_TITLE, eventTitle);
        args.putString(ARG_EVENT_HASHTAG, eventHashtag);
        args.putString(ARG_EVENT_OWNER_ID, eventOwnerId);
        mediaListFragment.setArguments(args);
        return mediaListFragment;
    }

    public MediaLocationListFragment() {}

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is assumed non-null, so the fragment must be created through newInstance.
        mEventId = getArguments().getString(ARG_EVENT_ID);
        mEventTitle = getArguments().getString(ARG_EVENT_TITLE);
        mEventHashtag = getArguments().getString(ARG_EVENT_HASHTAG);
        mEventOwnerId = getArguments().getString(ARG_EVENT_OWNER_ID);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
            final ViewGroup container,
            final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_media_location_list, null, false);
        // Starts with a null cursor; rows arrive only after a loader finishes and onLoadFinished
        // swaps its cursor in.
        mAdapter = new MediaLocationListAdapter(mEventId, getActivity(), null, false);
        setListAdapter(mAdapter);
        // Asks the service for page 1 of this event's locations; the list fills once a completed
        // status triggers the loader.
        final Intent intent = new Intent(getActivity(), GetMediaLocationCollectionService.class);
        intent.putExtra("com.dorsator.mubbl.EXTRA_REQUEST", new GetMediaLocationCollectionRequest(
                mEventId, 1));
        getActivity().startService(intent);
        return view;
    }

    @Override
    public void onListItemClick(final ListView l, final View v, final int position, final long id) {
        // Ignore clicks on the trailing "loading more" row
        if (position != ListView.INVALID_POSITION
                && mAdapter.getItemCount() != 0
                && !(mAdapter.isLoadingMore() && position == mAdapter.getCount() - 1)) {
            final Cursor cursor = mAdapter.getCursor();
            // The click position is used directly as the cursor row, which assumes list positions
            // match cursor rows for every real location row.
            cursor.moveToPosition(position);
            final Location location = new Location(cursor);
            final FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.setCustomAnimations(R.anim.slide_in_right_list, R.anim.slide_out_left_list,
                    R.anim.slide_in_left_list, R.anim.slide_out_right_list);
            // Swaps in the media list for this location with slide animations, and adds the change
            // to the back stack so Back returns here.
            ft.replace(R.id.fragment_view, MediaListFragment.newInstance(mEventId, mEventTitle,
                    mEventHashtag, mEventOwnerId, location.getLocationID(), location.getAddress()));
            ft.addToBackStack("MediaList");
            // Unlike commit(), this does not throw when it runs after the activity's state has
            // been saved.
            ft.commitAllowingStateLoss();
        }
    }

    @Override
    public void onEventMainThread(final RequestServiceStatus requestServiceStatus) {
        if (requestServiceStatus.getStatusType() == RequestServiceStatus.RequestServiceStatusType.Completed) {
            // restartLoader also creates loader 0 if it does not exist yet, so the first completed
            // status is what first fills the list.
            getLoaderManager().restartLoader(0, null, this);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(final int id, final Bundle data) {
        // Selects only locations whose eventid equals this event's id, sorted by name.
        return new CursorLoader(getActivity(), Provider.LOCATION_CONTENT_URI, null,
                "eventid=?", new String[] {
                    mEventId,
                }, "name");
    }

    @Override
    public void onLoadFinished(final Loader<Cursor> loader, final Cursor cursor) {
        mAdapter.swapCursor(cursor);
    }

    @Override
    public void onLoaderReset(final Loader<Cursor> loader) {
        // Drops the adapter's reference to the cursor the loader is about to close.
        mAdapter.swapCursor(null);
    }

    public void onEventMainThread(final LocationCollectionResponse response) {
        final int totalPages = response.getTotalPages();
        final int currentPage = response.getCurrentPage();
        // The response is on its last page when currentPage has reached totalPages, e.g. page 3 of
        // 3, so the adapter stops offering more rows.
        if (totalPages <= currentPage) {
            mAdapter.setHasMore(false);
            // A refresh is requested only when the event has no locations at all.
            if (response.getTotalItems() == 0) {
                mAdapter.notifyDataSetChanged();
            }
        }
    }

}
