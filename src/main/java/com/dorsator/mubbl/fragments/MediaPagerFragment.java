/*
 * Shows an event's media one item at a time in a swipeable pager, loaded from the content provider
 * through a CursorLoader and filtered by social network and, optionally, by location. It has two
 * modes set by the factory methods. In list mode, the loader starts at once and the pager opens at
 * a given position. In activity mode, one media item is first fetched by id, and the loader runs
 * only when that fetch completes; the pager then jumps to that item. Event-bus handlers react to
 * service statuses, delete progress, the last collection page, closed comment popups and network
 * tab changes. The options menu refreshes the collection, shares the current item or does nothing
 * while the host's add-media layout is shown. mLoadedInitialData marks whether the first load has
 * already positioned the pager.
 */
package com.dorsator.mubbl.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.dorsator.mubbl.EventDetailsActivity;
import com.dorsator.mubbl.R;
import com.dorsator.mubbl.adapters.MediaPagerAdapter;
import com.dorsator.mubbl.contentprovider.Provider;
import com.dorsator.mubbl.model.JoinProvider;
import com.dorsator.mubbl.model.Media;
import com.dorsator.mubbl.request.GetMediaCollectionRequest;
import com.dorsator.mubbl.request.GetMediaRequest;
import com.dorsator.mubbl.request.MubblRequest;
import com.dorsator.mubbl.response.MediaCollectionResponse;
import com.dorsator.mubbl.service.DeleteMediaService;
import com.dorsator.mubbl.service.GetMediaCollectionService;
import com.dorsator.mubbl.service.GetMediaService;
import com.dorsator.mubbl.service.RequestServiceStatus;
import com.dorsator.mubbl.service.progress.DeleteMediaProgress;
import com.dorsator.mubbl.util.MenuUtils;
import com.dorsator.mubbl.views.DisableableViewPager;
import com.dorsator.mubbl.views.KeyboardDetectingLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.springframework.http.HttpStatus;

public class MediaPagerFragment extends MubblFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    private static final String ARG_EVENT_ID = "event_id";
    private static final String ARG_EVENT_TITLE = "event_title";
    private static final String ARG_EVENT_HASHTAG = "event_hashtag";
    private static final String ARG_EVENT_OWNER_ID = "event_owner_id";
    private static final String ARG_SNS_FILTER = "sns_filter";
    private static final String ARG_POSITION = "position";
    private static final String ARG_MEDIA_ID = "media_id";
    private static final String ARG_LOCATION_ID = "location_id";
    private static final String ARG_LOCATION_ADDRESS = "location_address";
    private static final String ARG_IS_ACTIVITY = "is_activity";
    private static final String ARG_CURRENT_PAGE = "current_page";

    private String mEventId;
    private String mEventTitle;
    private String mEventHashtag;
    private String mEventOwnerId;
    private int mSnsFilter;
    private int mPosition;
    private String mLocationId;
    private String mLocationAddress;
    private String mMediaId;
    private boolean mIsActivity;
    private int mCurrentPage;

    /**
     * Set once the first load after a refresh or a filter change has moved the pager to its start
     * item. Later loads only re-announce the current page.
     */
    private boolean mLoadedInitialData = false;

    private DisableableViewPager mViewPager;
    private MediaPagerAdapter mAdapter;

    /**
     * List-mode factory. The media id is stored as an empty string, so onLoadFinished opens at
     * position instead of searching for an item.
     */
    public static MediaPagerFragment newInstance(final String eventId,
            final String eventTitle,
            final String eventHashtag,
            final String eventOwnerId,
            final int snsFilter,
            final int position,
            final String locationId,
            final String locationAddress,
            final int currentPage) {
        final MediaPagerFragment mediaPagerFragement = new MediaPagerFragment();
        final Bundle args = new Bundle();
        args.putString(ARG_EVENT_ID, eventId);
        args.putString(ARG_EVENT_TITLE, eventTitle);
        args.putString(ARG_EVENT_HASHTAG, eventHashtag);
        args.putString(ARG_EVENT_OWNER_ID, eventOwnerId);
        args.putInt(ARG_SNS_FILTER, snsFilter);
        args.putString(ARG_MEDIA_ID, "");
        args.putInt(ARG_POSITION, position);
        args.putString(ARG_LOCATION_ID, locationId);
        args.putString(ARG_LOCATION_ADDRESS, locationAddress);
        args.putInt(ARG_CURRENT_PAGE, currentPage);
        mediaPagerFragement.setArguments(args);
        return mediaPagerFragement;
    }

    /**
     * Activity-mode factory. The filter string is mapped to a filter constant: "facebook" gives
     * FACEBOOK, "twitter" gives TWITTER, and anything else, including null, gives ALL. There is no
     * location filter, the start position is 0 and the start page is 1.
     */
    public static MediaPagerFragment newInstance(final String mediaId,
            final String eventId,
            final String eventTitle,
            final String eventHashtag,
            final String eventOwnerId,
            final String snsFilter,
            final boolean isActivity) {
        final MediaPagerFragment mediaPagerFragement = new MediaPagerFragment();
        final Bundle args = new Bundle();
        args.putString(ARG_EVENT_ID, eventId);
        args.putString(ARG_EVENT_TITLE, eventTitle);
        args.putString(ARG_EVENT_HASHTAG, eventHashtag);
        args.putString(ARG_EVENT_OWNER_ID, eventOwnerId);
        args.putInt(ARG_SNS_FILTER, "facebook".equals(snsFilter) ? SnsFilteredListFragment.FACEBOOK
                : "twitter".equals(snsFilter) ? SnsFilteredListFragment.TWITTER : SnsFilteredListFragment.ALL);
        args.putString(ARG_MEDIA_ID, mediaId);
        args.putInt(ARG_POSITION, 0);
        args.putString(ARG_LOCATION_ID, null);
        args.putBoolean(ARG_IS_ACTIVITY, isActivity);
        args.putInt(ARG_CURRENT_PAGE, 1);
        mediaPagerFragement.setArguments(args);
        return mediaPagerFragement;
    }

    public MediaPagerFragment() {}

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mEventId = getArguments().getString(ARG_EVENT_ID);
        mEventTitle = getArguments().getString(ARG_EVENT_TITLE);
        mEventHashtag = getArguments().getString(ARG_EVENT_HASHTAG);
        mEventOwnerId = getArguments().getString(ARG_EVENT_OWNER_ID);
        mSnsFilter = getArguments().getInt(ARG_SNS_FILTER);
        mPosition = getArguments().getInt(ARG_POSITION);
        mMediaId = getArguments().getString(ARG_MEDIA_ID);
        mLocationId = getArguments().getString(ARG_LOCATION_ID);
        mLocationAddress = getArguments().getString(ARG_LOCATION_ADDRESS);
        mIsActivity = getArguments().getBoolean(ARG_IS_ACTIVITY, false);
        mCurrentPage = getArguments().getInt(ARG_CURRENT_PAGE);
        setHasOptionsMenu(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // mAdapter is created in onCreateView, so this relies on the view having been created.
        mAdapter.onDestroy();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_media_pager, null, false);
        // The location header is shown only when the media is filtered to one location.
        if (mLocationId != null) {
            view.findViewById(R.id.location_layout).setVisibility(View.VISIBLE);
            ((TextView)view.findViewById(R.id.location_name)).setText(mLocationAddress);
        }
        ((TextView)view.findViewById(R.id.event_name)).setText(getString(R.string._media,
                mEventTitle));
        mViewPager = (DisableableViewPager)view.findViewById(R.id.pager);
        // The margin is negated, so neighbouring pages overlap by that many pixels instead of
        // being spaced apart.
        mViewPager.setPageMargin(getResources().getDimensionPixelSize(R.dimen.media_pager_margin)
                * (-1));
        mAdapter = new MediaPagerAdapter(mEventId, getActivity(), mViewPager, null, mEventOwnerId,
                mCurrentPage);
        mViewPager.setAdapter(mAdapter);
        if (mIsActivity) {
            // In activity mode, tapping the event title opens the event's details and closes this
            // activity.
            view.findViewById(R.id.event_name).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(final View v) {
                    final Intent intent = new Intent(getActivity(), EventDetailsActivity.class);
                    intent.putExtra("eventid", mEventId);
                    intent.putExtra("eventownerid", "");
                    intent.putExtra("title", mEventTitle);
                    startActivity(intent);
                    getActivity().finish();
                }
            });
        }

        final KeyboardDetectingLayout rootView = (KeyboardDetectingLayout)view
                .findViewById(R.id.root);
        // While the soft keyboard is up, the name and location header is hidden to leave room.
        rootView
                .setOnKeyboardChageListener(new KeyboardDetectingLayout.OnKeyboardChangeListener() {

                    @Override
                    public void onSoftKeyboardShown(final boolean isShowing) {
                        view.findViewById(
                                R.id.name_location_layout).setVisibility(
                                isShowing ? View.GONE : View.VISIBLE);

                    }
                });
        return view;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Activity mode fetches only the requested item and turns off paging for more; its loader
        // starts when GetMediaService reports completion.
        if (mIsActivity) {
            final Intent intent = new Intent(getActivity(), GetMediaService.class);
            intent.putExtra("com.dorsator.mubbl.EXTRA_REQUEST", new GetMediaRequest(mMediaId));
            getActivity().startService(intent);
            mAdapter.setHasMore(false);
        } else {
            getLoaderManager().initLoader(0, null, this);
        }
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        inflater.inflate(mIsActivity ? R.menu.fragment_media_pager_activity
                : R.menu.fragment_media_pager, menu);
        MenuUtils.setDrawablePadding(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // While the host activity shows its add-media layout, every menu item is consumed without
        // any action.
        if (getActivity() instanceof EventDetailsActivity
                && ((EventDetailsActivity)getActivity()).addMediaLayoutIsShown()) {
            return true;
        } else if (item.getItemId() == R.id.update) {
            final Cursor cursor = mAdapter.getCursor();
            if (cursor != null) {
                // Remembers the id of the item on screen, so onLoadFinished can return to it once
                // the refreshed data loads.
                if (cursor.moveToPosition(mViewPager.getCurrentItem())) {
                    final Media media = new Media(cursor);
                    mMediaId = media.getMediaID();
                }
                mAdapter.swapCursor(null);
                // Clearing the flag makes the next load position the pager again, using the id
                // stored above.
                mLoadedInitialData = false;
                final Intent intent = new Intent(getActivity(), GetMediaCollectionService.class);
                intent.putExtra("com.dorsator.mubbl.EXTRA_REQUEST", new GetMediaCollectionRequest(
                        mEventId, 1));
                getActivity().startService(intent);
            }
            return true;
        } else if (item.getItemId() == R.id.share) {
            final Cursor cursor = mAdapter.getCursor();
            // Only shares when the pager's current index maps to a row in the cursor.
            if (cursor != null && cursor.moveToPosition(mViewPager.getCurrentItem())) {
                final Media media = new Media(cursor);
                final String subject = String.format("%s on mubbl!", mEventTitle);
                // The body links to the media at the server address followed by "/media/share/"
                // and the media id, with the event hashtag appended.
                final String bodyText = String.format(
                        "Recorded at %s by mubbl.  Check it out.  %s/media/share/%s  %s",
                        mEventTitle, MubblRequest.getMubblServerAddress(), media.getMediaID(),
                        mEventHashtag);

                final Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                final List<ResolveInfo> resInfo = getActivity().getPackageManager()
                        .queryIntentActivities(sendIntent, 0);
                final List<Intent> targetedShareIntents = new ArrayList<Intent>();
                final List<String> excludePackages = Arrays.asList(new String[] {
                        "com.android.bluetooth",
                        "com.google.android.googlequicksearchbox"
                });
                // Builds one targeted text share per app that can handle ACTION_SEND, skipping the
                // two excluded packages.
                for (final ResolveInfo resolveInfo : resInfo) {
                    final String packageName = resolveInfo.activityInfo.packageName;
                    if (!excludePackages.contains(packageName)) {
                        final Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                        intent.setType("text/plain");
                        intent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
                        intent.putExtra(android.content.Intent.EXTRA_TEXT, bodyText);
                        intent.setPackage(packageName);
                        targetedShareIntents.add(intent);
                    }
                }
                // The first targeted intent becomes the chooser's main target and the rest are
                // added as extra initial choices, so the chooser lists only these apps.
                final Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0),
                        "Share mubbl Media");
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
                        targetedShareIntents.toArray(new Parcelable[0]));
                startActivity(chooserIntent);
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    public void onEventMainThread(final DeleteMediaProgress deleteMediaProgress) {
        // Shows a blocking progress dialog while a delete runs and hides it when the delete ends.
        switch (deleteMediaProgress.getProgressType()) {
            case Start:
                showProgressDialog(R.string.deleting_media_);
                break;
            case End:
                hideProgressDialog();
                break;
            default:
                break;
        }
    }

    @Override
    public void onEventMainThread(final RequestServiceStatus requestServiceStatus) {
        // onCreateLoader ignores the id and reads mSnsFilter, so this restart with id mSnsFilter
        // builds the same query as one with id 0.
        if (requestServiceStatus.getServiceName().equals(GetMediaService.getName())
                && requestServiceStatus.getStatusType() == RequestServiceStatus.RequestServiceStatusType.Completed) {
            getLoaderManager().restartLoader(mSnsFilter, null, this);
        } else if (requestServiceStatus.getServiceName().equals(DeleteMediaService.getName())
                && requestServiceStatus.getStatusType() == RequestServiceStatus.RequestServiceStatusType.Completed) {
            // Notifies observers of the media/users join URI so views built on it requery after
            // the delete.
            getActivity().getContentResolver().notifyChange(JoinProvider.MEDIA_USERS_CONTENT_URI,
                    null);
            hideProgressDialog();
            // The delete service is expected to put the HTTP status of the delete in the status
            // data.
            final HttpStatus status = (HttpStatus)requestServiceStatus.getData();
            if (status == HttpStatus.OK) {
                Toast.makeText(getActivity(), R.string.media_deleted_, Toast.LENGTH_SHORT).show();
                final Intent data = new Intent();
                data.putExtra("MEDIA_CHANGED", true);
                // Tells the calling activity that media changed, through the MEDIA_CHANGED extra.
                getActivity().setResult(Activity.RESULT_OK, data);
                if (mIsActivity) {
                    getActivity().finish();
                } else {
                    // In list mode, the pager is cleared and reloaded without the deleted item.
                    mAdapter.swapCursor(null);
                    getLoaderManager().restartLoader(0, null, this);
                }
            } else {
                Toast.makeText(getActivity(), R.string.something_went_wrong, Toast.LENGTH_SHORT)
                .show();
            }
        }
    }

    public void onEventMainThread(
            final MediaCommentListFragment.MediaCommentsDestroyedEvent mediaCommentsDestroyedEvent) {
        // The event carries the id of the popup container that held the comments. Closing it hides
        // and empties the container and lets the pager swipe again.
        final ViewGroup commentsPopup = (ViewGroup)getView().findViewById(
                mediaCommentsDestroyedEvent.getPopupId());
        commentsPopup.setVisibility(View.GONE);
        mViewPager.setPagingEnabled(true);
        commentsPopup.removeAllViews();
    }

    @Override
    public Loader<Cursor> onCreateLoader(final int id, final Bundle data) {
        Loader<Cursor> loader = null;
        // Filters by event and, when set, by location; FACEBOOK and TWITTER also match creatorsns.
        // Only these three filter values produce a loader. The order of selection arguments must
        // match the order of the placeholders.
        switch (mSnsFilter) {
            case SnsFilteredListFragment.ALL:
                loader = new CursorLoader(getActivity(), Provider.MEDIA_CONTENT_URI, null,
                        "eventid=?" + (mLocationId != null ?
                                " AND locationid=?" : ""),
                        mLocationId != null ? new String[] {
                                mEventId, mLocationId
                        } : new String[] {
                            mEventId
                        },
                        "createtime DESC");
                break;
            case SnsFilteredListFragment.FACEBOOK:
                loader = new CursorLoader(getActivity(), Provider.MEDIA_CONTENT_URI, null,
                        "eventid=? AND creatorsns=?" +
                                (mLocationId != null ? " AND locationid=?" :
                                        ""),
                        mLocationId != null ? new String[] {
                                mEventId, "facebook", mLocationId
                        } : new String[] {
                                mEventId, "facebook"
                        },
                                "createtime DESC");
                break;
            case SnsFilteredListFragment.TWITTER:
                loader = new CursorLoader(getActivity(), Provider.MEDIA_CONTENT_URI, null,
                        "eventid=? AND creatorsns=?" +
                                (mLocationId != null ? " AND locationid=?" :
                                        ""),
                        mLocationId != null ? new String[] {
                                mEventId, "twitter", mLocationId
                        } : new String[] {
                                mEventId, "twitter"
                        },
                        "createtime DESC");
                break;
            default:
                break;
        }
        return loader;
    }

    @Override
    public void onLoadFinished(final Loader<Cursor> loader, final Cursor cursor) {
        // The cursor is swapped in before the search below, which then moves it from the first
        // row.
        mAdapter.swapCursor(cursor);
        if (!mLoadedInitialData) {
            int index = mPosition;
            // Jump to the requested media item if one was given
            if (mMediaId != null && mMediaId.length() > 0) {
                index = 0;
                boolean hasItem = cursor.moveToFirst();
                while (hasItem) {
                    final Media media = new Media(cursor);
                    if (media.getMediaID().equals(mMediaId)) {
                        break;
                    }
                    index++;
                    hasItem = cursor.moveToNext();
                }
                // The id is cleared so a later reposition uses mPosition unless a refresh stores a
                // new id.
                mMediaId = null;
            }
            mViewPager.setCurrentItem(index);
            // The adapter is told the selected page directly, because setCurrentItem is not relied
            // on to report it.
            mAdapter.onPageSelected(index);
            mLoadedInitialData = true;
        } else {
            // After the first load, the pager stays where it is, and the adapter is only told
            // again which page is showing.
            mAdapter.onPageSelected(mViewPager.getCurrentItem());
        }
    }

    @Override
    public void onLoaderReset(final Loader<Cursor> loader) {
        mAdapter.swapCursor(null);
    }

    public void onEventMainThread(final MediaCollectionResponse response) {
        final int totalPages = response.getTotalPages();
        final int currentPage = response.getCurrentPage();
        // When currentPage has reached totalPages, e.g. 2 of 2, there are no more pages to fetch,
        // so the adapter stops offering more and redraws.
        if (totalPages <= currentPage) {
            mAdapter.setHasMore(false);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Switching networks clears the pager and resets the flag, so the reloaded results open at the
     * starting position again.
     */
    public void onEvent(final MediaListFragment.SnsTabChanged snsTabChanged) {
        mSnsFilter = snsTabChanged.getSnsFilter();
        mAdapter.swapCursor(null);
        mLoadedInitialData = false;
        getLoaderManager().restartLoader(0, null, this);
    }

}
