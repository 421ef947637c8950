/*
 * Shows the events of one user in a pinned-header list that is filled in two stages. loadData
 * clears the adapter and starts GetEventCollectionService with a request tagged "me:" plus the
 * user id. When the service reports Completed, onEventMainThread starts a cursor loader that reads
 * the member-events rows carrying that same tag. onLoadFinished turns the rows into Event objects
 * for the list and posts the row count as a UserDetailsItem. The user id and scroll token come
 * from newInstance arguments and are read in onCreate, before onCreateView uses them.
 */
package com.dorsator.mubbl.fragments;

import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorsator.mubbl.R;
import com.dorsator.mubbl.adapters.EventPinnedArrayListAdapter;
import com.dorsator.mubbl.eventbus.UserDetailsItem;
import com.dorsator.mubbl.methods.ScreenMethods;
import com.dorsator.mubbl.model.Event;
import com.dorsator.mubbl.model.JoinProvider;
import com.dorsator.mubbl.request.GetEventCollectionRequest;
import com.dorsator.mubbl.service.GetEventCollectionService;
import com.dorsator.mubbl.service.RequestServiceStatus;
import com.dorsator.mubbl.util.UIUtils;
import com.dorsator.mubbl.views.PinnedHeaderListView;

import java.util.ArrayList;

public class EventListFragment extends PinnedEventListFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    private static final String ARG_USER_SERVER_ID = "arg_user_server_id";
    private static final String ARG_SCROLL_TOKEN = "arg_scroll_token";

    private String mUserServerId = "";
    /**
     * Passed to the list in onCreateView; read from the arguments once in onCreate.
     */
    private int mScrollToken;

    public String getUserServerId() {
        return mUserServerId;
    }

    /**
     * Reads mList without a null check, so it may only be called after onCreateView has assigned
     * the list.
     */
    public int getCurrentTopOffset() {
        return mList.getCurrentTopOffset();
    }

    public void setMoveUpHeaderProperties(boolean show, int offset) {
        if (mList != null) {
            mList.setMoveUpHeaderProperties(show, offset);
        }
    }

    /**
     * Both values travel in the argument bundle, so they are read again by onCreate whenever the
     * fragment is created, not only from this factory.
     */
    public static EventListFragment newInstance(String userServerId, int scrollToken) {
        EventListFragment fragment = new EventListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_USER_SERVER_ID, userServerId);
        args.putInt(ARG_SCROLL_TOKEN, scrollToken);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mUserServerId = getArguments().getString(ARG_USER_SERVER_ID);
        mScrollToken = getArguments().getInt(ARG_SCROLL_TOKEN);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_pinned_event_list, container, false);

        // The list is looked up under android.R.id.list in the inflated layout and is configured
        // before the adapter is attached.
        mList = (PinnedHeaderListView) rootView.findViewById(android.R.id.list);

        mList.setManageHeaderView(false);
        mList.setScrollToken(mScrollToken);
        mList.setPinnedHeaderView(getPinnedHeaderView());
        mList.setDividerHeight(0);

        Resources resources = getResources();
        int height = resources.getDimensionPixelSize(R.dimen.list_item_event_image_height);
        // Image fetcher targets full screen width by the fixed item image height.
        int width = ScreenMethods.getScreenWidth(getActivity());

        mAdapter = new EventPinnedArrayListAdapter(getActivity(), R.layout.list_item_pinned_event,
                UIUtils.getImageFetcher(getActivity(), width, height));
        mAdapter.setShowTopPadding(true);
        mAdapter.setAdditionalPaddingTop(getAdditionalPaddingTop());
        setListAdapter(mAdapter);
        // Data is requested as soon as the view exists; the list is filled later, when the service
        // completes and the loader delivers rows.
        loadData();

        return rootView;
    }

    private void loadData() {
        if (getActivity() != null) {
            // The adapter is emptied first, so the list stays blank until the loader delivers new
            // rows.
            mAdapter.clear();
            Intent intent = new Intent(getActivity(), GetEventCollectionService.class);
            GetEventCollectionRequest request = new GetEventCollectionRequest(new String[]{mUserServerId}, null,
                    null, null, null, null, null, null, null, "me:" + mUserServerId);
            intent.putExtra("com.dorsator.mubbl.EXTRA_REQUEST", request);
            getActivity().startService(intent);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Only the URI path falls back to an empty string when the id is null; the selection
        // argument is built from mUserServerId as is.
        String serverId = mUserServerId == null? "" : mUserServerId;
        return new CursorLoader(getActivity(),
                Uri.withAppendedPath(JoinProvider.MEMBER_EVENTS_CONTENT_URI, serverId),
                null,
                "viewname=?",
                new String[]{"me:" + mUserServerId}, "start DESC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Rows come sorted by start descending, so three rows give three Events, newest start
        // first, and a count of 3 posted below. An empty cursor leaves the data provider unchanged
        // but still posts 0.
        if (data != null && data.moveToFirst()) {
            ArrayList<Event> dataProvider = new ArrayList<>();
            do {
                Event event = new Event(data);
                dataProvider.add(event);
            } while (data.moveToNext());

            setDataProvider(dataProvider);
        }
        mEventBus.post(new UserDetailsItem(data != null ? data.getCount() : 0));
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        setDataProvider(null);
    }

    @Override
    public void onEventMainThread(RequestServiceStatus status) {
        if (status.getServiceName().equals(GetEventCollectionService.getName())
                && status.getStatusType() == RequestServiceStatus.RequestServiceStatusType.Completed) {
            // The loader manager is used only while the fragment is attached. initLoader with id 0
            // reuses an existing loader on later completions instead of creating a new one.
            if (!isDetached()) {
                getLoaderManager().initLoader(0, null, this);
            }
        }
    }

    /**
     * Refreshes the list by clearing it and fetching again from the service.
     */
    public void update() {
        loadData();
    }
}
