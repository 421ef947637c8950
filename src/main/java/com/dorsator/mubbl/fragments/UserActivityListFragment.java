/*
 * Shows the activity feed of a single user by reusing the friends feed fragment and narrowing both
 * its cursor query and its network fetch to one user id. loadActivity starts
 * GetActivityFeedService with a user-feed request for a page. The ACTIVITY_LOADER query then reads
 * back only rows with that user id and the user-feed request tag, newest first. onCreateView
 * pushes the scroll token and extra top padding down to the inherited list and adapter, and
 * onItemClick shifts the tapped position to match that padding before opening the item.
 */
package com.dorsator.mubbl.fragments;

import android.content.Intent;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.dorsator.mubbl.R;
import com.dorsator.mubbl.contentprovider.Provider;
import com.dorsator.mubbl.model.Activity;
import com.dorsator.mubbl.request.GetUsersActivityFeedRequest;
import com.dorsator.mubbl.response.ActivityTagCollectionResponse;
import com.dorsator.mubbl.service.GetActivityFeedService;
import com.dorsator.mubbl.util.ActivityFeedUtil;
import com.dorsator.mubbl.util.UIUtils;

public class UserActivityListFragment extends FriendsActivityListFragment
{
    private String mUserId;
    /**
     * Handed to the inherited list once, in onCreateView.
     */
    private int mScrollToken;
    /**
     * Read only in onCreateView, so setAdditionalPaddingTop must be called before the view is
     * created to have any effect.
     */
    private int mAdditionalPaddingTop = 0;

    public UserActivityListFragment(String userId, int scrollToken)
    {
        mUserId = userId;
        mScrollToken = scrollToken;
    }

    public void setAdditionalPaddingTop(int additionalPaddingTop)
    {
        mAdditionalPaddingTop = additionalPaddingTop;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // pass the scroll token on to the list
        list.setScrollToken(mScrollToken);

        // Padding and the error view's margin are applied only when the inherited adapter exists;
        // otherwise the view is returned unpadded.
        if (mAdapter != null)
        {
            mAdapter.setAdditionalPaddingTop(mAdditionalPaddingTop);
            mAdapter.setShowTopPadding(true);

            if (error != null)
            {
                UIUtils.setMarginTop(error, mAdditionalPaddingTop + 20); // approximate height
            }
        }

        return view;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data)
    {
        // A null or empty cursor is ignored, so an empty result leaves the adapter's previous
        // cursor and list contents in place.
        if (data != null && data.moveToFirst())
        {
            switch (loader.getId())
            {
                case ACTIVITY_LOADER:
                    mAdapter.swapCursor(data);
                    break;
            }
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args)
    {
        CursorLoader cursorLoader = null;

        switch (id)
        {
            case ACTIVITY_LOADER:
                // Filtering on the request tag as well as the user id keeps out rows for the same
                // user that were stored under other request tags.
                cursorLoader = new CursorLoader(
                        getActivity(),
                        Provider.ACTIVITY_CONTENT_URI,
                        null,
                        "activity.userid=? AND requesttag=?",
                        new String[] { mUserId, GetUsersActivityFeedRequest.TAG },
                        "activitydatetime DESC");
                break;
        }

        return cursorLoader;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id)
    {
        // With top padding shown, every position above zero is shifted back by one and zero stays
        // zero; for example, a tap at position 3 reads item 2.
        final int finalpos = mAdapter.getShowTopPadding() && position > 0 ? position - 1 : position;
        Cursor cursor = (Cursor) parent.getItemAtPosition(finalpos);
        if (cursor != null)
        {
            // A CursorIndexOutOfBoundsException while building the Activity is swallowed, so such
            // a tap does nothing.
            try
            {
                Activity activity = new Activity(cursor);
                Intent intent = ActivityFeedUtil.generateIntentFromActivity(getActivity(), activity);
                // The util can return null, in which case no screen opens and no transition runs.
                if (intent != null)
                {
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.slide_in_right_list, R.anim.slide_out_left_list);
                }
            }
            catch (CursorIndexOutOfBoundsException e)
            {
            }
        }
    }

    public static UserActivityListFragment newInstance(String userId, int scrollToken)
    {
        return new UserActivityListFragment(userId, scrollToken);
    }

    @Override
    protected void loadActivity(int page)
    {
        // Clears the error state before the service is started for the requested page.
        setHasError(false);
        
        Intent intent = new Intent(getActivity(), GetActivityFeedService.class);
        intent.putExtra("com.dorsator.mubbl.EXTRA_REQUEST", new GetUsersActivityFeedRequest(mUserId, page));
        getActivity().startService(intent);
    }

    @Override
    protected void onNoActivity(ActivityTagCollectionResponse response)
    {
        // only show no more activity if this was from this frag specifically
        if (response.getTag().equals(GetUsersActivityFeedRequest.TAG))
            setNoActivity();
    }

    public void update()
    {
        refresh();
    }
}
