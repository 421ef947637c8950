/*
 * Shows one event's details screen. A background service fetches the event, and when it reports
 * completion on the event bus, a cursor loader reads that event's row from the content provider.
 * Once the row exists, the event is built and posted on the bus, a time zone is looked up for its
 * location, the header, join button and edit item are filled in, and a second service and loader
 * bring in the event's activity feed. Scroll events from the feed list slide the top bar, and the
 * reloadActivityData flag decides when the feed is fetched again.
 */
package com.dorsator.mubbl.fragments;

import android.content.Intent;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.dorsator.mubbl.CreateEditEventActivity;
import com.dorsator.mubbl.EventDetailsActivity;
import com.dorsator.mubbl.R;
import com.dorsator.mubbl.UserDetailsActivity;
import com.dorsator.mubbl.adapters.EventDetailsActivityAdapter;
import com.dorsator.mubbl.contentprovider.Provider;
import com.dorsator.mubbl.enums.ActivityFeedEnums;
import com.dorsator.mubbl.facebook.FacebookSignInActivity;
import com.dorsator.mubbl.methods.PersistentStore;
import com.dorsator.mubbl.model.Activity;
import com.dorsator.mubbl.model.Event;
import com.dorsator.mubbl.model.EventMethods;
import com.dorsator.mubbl.request.GetEventActivityFeedRequest;
import com.dorsator.mubbl.request.GetEventRequest;
import com.dorsator.mubbl.request.MubblRequest;
import com.dorsator.mubbl.response.ActivityTagCollectionResponse;
import com.dorsator.mubbl.service.GetActivityFeedService;
import com.dorsator.mubbl.service.GetEventService;
import com.dorsator.mubbl.service.RequestServiceStatus;
import com.dorsator.mubbl.timezone.TimeZone;
import com.dorsator.mubbl.timezone.TimeZoneInterface;
import com.dorsator.mubbl.util.ActivityFeedUtil;
import com.dorsator.mubbl.util.DateTime;
import com.dorsator.mubbl.util.ImageFetcher;
import com.dorsator.mubbl.util.MenuUtils;
import com.dorsator.mubbl.util.Settings;
import com.dorsator.mubbl.util.UIUtils;
import com.dorsator.mubbl.views.ObservableListView;

import java.util.Calendar;
import java.util.Timer;

/**
 * Handles clicks on feed rows as well as join, share, edit and navigation to the event's media,
 * locations and members.
 */
public class EventDetailsFragment extends MubblFragment implements AdapterView.OnItemClickListener {
	/**
	 * Boolean extra read from the edit screen's result; when true the event is gone, so the host
	 * activity finishes.
	 */
	public static final String DELETED = "DELETED";
    /**
     * Both loaders share one callbacks object and are told apart by id: id 1 builds the feed
     * query, and any other id builds the event-row query.
     */
    protected static final int EVENT_LOADER_ID = 0;
	private static final int RECENT_ACTIVITY_ID = 1;
	/**
	 * Set on the feed list and compared in the TotalScrolledEvent handler, so only this list's
	 * scroll events move the top bar.
	 */
	private static final int SCROLL_TOKEN = EventDetailsFragment.class.getSimpleName().hashCode();
	private EventDetailsActivityAdapter mAdapter;
	private Event mEvent;
	private String mEventId;
	private ImageView mEventImage;
    private View view;
	private View mEventLocations;
	private View mEventMedia;
	private View mEventMembers;
	private ImageFetcher mImageFetcher;
	private ObservableListView mRecentActivityList;
	private View mTopView;
	private TimeZone mTimeZone;
	private View progress;
	/**
	 * Request code for CreateEditEventActivity, matched in onActivityResult.
	 */
	protected static final int EDIT_EVENT = 45;
	private Timer timer;
	/**
	 * Null until onCreateOptionsMenu runs, which is why onLoadFinished checks it before showing or
	 * hiding the edit item.
	 */
	private MenuItem mEditMenuItem;

	/**
	 * Starts true so the first event load also fetches the feed; loadRecentActivity clears it, and
	 * onMediaAdded and showJoiningProgress set it again.
	 */
	private boolean reloadActivityData = true;

	private LoaderManager.LoaderCallbacks <Cursor> recentActivityLoader = new LoaderManager.LoaderCallbacks<Cursor> () {

		@Override
		public Loader <Cursor> onCreateLoader(int id, Bundle args) {
			// Feed rows for this event that carry the event-feed request tag, newest first.
			if (id == RECENT_ACTIVITY_ID) {
				return new CursorLoader(getActivity(), Provider.ACTIVITY_CONTENT_URI, 
						null, 
						"eventid=? AND requesttag=?",
						new String[] { getEventId(), GetEventActivityFeedRequest.TAG }, 
						"activitydatetime DESC");
			}
			else {
				// The single event row for mEventId, with no sort order.
				return new CursorLoader(getActivity(), 
						Provider.EVENT_CONTENT_URI, null, "eventid=?", 
						new String[] { mEventId}, 
						null);
			}
		}

		@Override
		public void onLoadFinished(Loader <Cursor> loader, Cursor cursor) {
			if (loader.getId() == RECENT_ACTIVITY_ID) {
				mAdapter.swapCursor(cursor);
				mAdapter.notifyDataSetChanged();
			}
			else {
				// With zero rows nothing changes here, so the progress container set visible in
				// onCreateView stays up until a later load finds the row.
				if (cursor.getCount() > 0) {
                    // initLoader reuses an existing loader with this id, so repeated event loads
                    // do not stack feed loaders; loadRecentActivity only starts the feed service
                    // while reloadActivityData is set.
                    getLoaderManager().initLoader(RECENT_ACTIVITY_ID, null, this);
                    loadRecentActivity();

                    if (cursor.moveToFirst()) {
                        mEvent = new Event(cursor);
                        mEventBus.post(mEvent);


                        // The lookup answers through a callback; until it does, mTimeZone stays
                        // null and setDateTime leaves the date and time fields untouched.
                        TimeZone.getTimeZoneForLocation(
                                EventMethods.getLocationFromEvent(mEvent), new TimeZoneInterface()
                        {
                            @Override
                            public void gotTimeZoneForLocation(TimeZone tz) {
                                mTimeZone = tz;
                                setDateTime(getView());
                                mEventBus.post(mTimeZone);
                            }
                        });
                        // Rebuilds the header from mEvent every time the event row loads again.
                        setView(getView());

						// The edit item shows only when the event's owner id equals the stored
						// user id. A null owner id, or an empty default from PersistentStore
						// against a real owner id, hides it.
						if(mEditMenuItem != null) {
							mEditMenuItem.setVisible(true);
							if(mEvent.getEventOwnerID() == null || !mEvent.getEventOwnerID().equals(PersistentStore.get("USER_MUBBL_ID", "", getActivity()))) {
								mEditMenuItem.setVisible(false);
							}
						}

						// hide progress
                        progress.setVisibility(View.GONE);
                    }
                    else {
                        // Fallback that shows progress and asks GetEventService for the event
                        // again.
                        progress.setVisibility(View.VISIBLE);
                        Intent getEventIntent = new Intent(getActivity(), GetEventService.class);
			            getEventIntent.putExtra("com.dorsator.mubbl.EXTRA_REQUEST", new GetEventRequest(mEventId));
			            getActivity().startService(getEventIntent);
                    }
				}
			}
		}

		@Override
		public void onLoaderReset(Loader <Cursor> loader) {
			// Drops the feed cursor so the adapter no longer holds the loader's old data.
			if (loader.getId() == RECENT_ACTIVITY_ID) {
				mAdapter.swapCursor(null);
				mAdapter.notifyDataSetChanged();
			}
		}

	};


	/**
	 * onCreate reads the id back under the same "eventid" key and reads getArguments() without a
	 * null check, so the fragment needs this argument set.
	 */
	public static EventDetailsFragment newInstance(String eventId) {
		EventDetailsFragment edf = new EventDetailsFragment();
		Bundle args = new Bundle();
		args.putString("eventid", eventId);
		edf.setArguments(args);
		return edf;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle arguments = getArguments();
		mEventId = arguments.getString("eventid");



		// Needed for onCreateOptionsMenu and onOptionsItemSelected to be called for this fragment.
		setHasOptionsMenu(true);

	}

	@Override
	public void onPause() {
		// Stops the list's scroll timer and closes any join dialog before the fragment leaves the
		// screen.
		if (mRecentActivityList != null) {
			mRecentActivityList.stopScrollTimer();
		}
		hideJoiningProgress();
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Fetches the event on every resume; the completion status then drives the loader chain in
		// onEventMainThread.
		loadEventDetails();
	}

	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.fragment_event_details, menu);
		MenuUtils.setDrawablePadding(menu);

		// The edit item starts hidden until a loaded event's owner matches the user;
		// onLoadFinished can reveal it later.
		mEditMenuItem = menu.findItem(R.id.edit);

		if(mEvent != null) {
			if(mEvent.getEventOwnerID() == null || !mEvent.getEventOwnerID().equals(PersistentStore.get("USER_MUBBL_ID", "", getActivity()))) {
				mEditMenuItem.setVisible(false);
			}
		}
		else {
			mEditMenuItem.setVisible(false);
		}


		super.onCreateOptionsMenu(menu, inflater);
	}

	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
			// Sharing needs a loaded event for the title and hashtag; before that the selection
			// goes to the superclass.
			case R.id.share: {
				if (getEvent() != null) {
					Intent i = new Intent(Intent.ACTION_SEND);
					i.setType("text/plain");
					i.putExtra(Intent.EXTRA_SUBJECT, String.format("%s on mubbl!", getEvent().getTitle())); 
					// The text combines the title, the server address, mEventId and the hashtag
					// into a share link under /events/share/.
					i.putExtra(Intent.EXTRA_TEXT, String.format("Everything at %s is being recorded in one place on @mubbl!  Check it out: %s/events/share/%s/  %s", 
							getEvent().getTitle(),
							MubblRequest.getMubblServerAddress(),
							mEventId,
							getEvent().getHashtag()));
					startActivity(Intent.createChooser(i, "Share this mubbl event")); 
				}
				else {
					handled = super.onOptionsItemSelected(item);
				}
				break;
			}
			case R.id.edit: {
				if (mEvent != null) {
					// The end time is converted with DateTime's current-time-zone helper. An event
					// whose end is already before now can't be edited and only shows a toast.
					Calendar endTime = DateTime.convertDateByCurrentTimeZone(mEvent.getEnd());
					if (endTime.before(Calendar.getInstance())) {
						Toast.makeText(getActivity(), R.string.YouEditThisEventItIsOver, Toast.LENGTH_SHORT).show();
					}
					else {
						Intent i = new Intent(getActivity(), CreateEditEventActivity.class);
						i.putExtra("eventid", mEventId);
						// Started for a result so onActivityResult can see the DELETED flag.
						startActivityForResult(i, EDIT_EVENT);
						getActivity().overridePendingTransition(R.anim.slide_in_right_list, R.anim.slide_out_left_list);	
					}
				}
				break;
			}
			default:
				handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// All three must hold: the edit request code, RESULT_OK and a non-null intent; anything
		// else just reaches the superclass.
		if (requestCode == EDIT_EVENT && resultCode == android.app.Activity.RESULT_OK && data != null) {
			if (data.getBooleanExtra(DELETED, false)) {
				getActivity().finish();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Marks the feed as stale so the next loadRecentActivity starts the feed service again.
	 */
	public void onMediaAdded() {
		reloadActivityData = true;
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.fragment_event_details,
				container, false);

		mImageFetcher = UIUtils.getImageFetcher(getActivity());
		mRecentActivityList = (ObservableListView)view.findViewById(R.id.recentActivityList);
		mRecentActivityList.setScrollToken(SCROLL_TOKEN);
		mRecentActivityList.setOnItemClickListener(this);
		// mEvent is still null on first creation, so setView passes the event to the adapter
		// later.
		mAdapter = new EventDetailsActivityAdapter(getActivity(), null, getEvent());
		mRecentActivityList.setAdapter(mAdapter);

        mEventMedia = view.findViewById(R.id.eventMedia);
        mEventLocations = view.findViewById(R.id.eventLocations);
        mEventMembers = view.findViewById(R.id.eventMembers);
        mEventImage = (ImageView)view.findViewById(R.id.eventImage);

        progress = view.findViewById(R.id.loading_container);
		// Progress shows until onLoadFinished has a loaded row and hides it.
		progress.setVisibility(View.VISIBLE);

		return view;
	}



    /**
     * Does nothing until mEvent is set. It also assigns mTopView, which the top-bar scroll
     * handlers use.
     */
    private void setView(final View view) {
        mTopView = view.findViewById(R.id.topBar);


		if (getEvent() != null) {
            mAdapter.setEvent(getEvent());
            // A null or empty thumbnail URL falls back to the bundled logo, centered inside rather
            // than cropped.
            if (getEvent().getThumbnailURL() != null && !getEvent().getThumbnailURL().equals("")) {
                ((ImageView) view.findViewById(R.id.eventImage)).setScaleType(ImageView.ScaleType.CENTER_CROP);
				mImageFetcher.loadImage(getEvent().getThumbnailURL(), mEventImage, true);
			}
			else {
				((ImageView)view.findViewById(R.id.eventImage)).setImageResource(R.drawable.mubbl_logos);
				((ImageView) view.findViewById(R.id.eventImage)).setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			}
			mEventImage.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					showMedia();
				}

			});
            ((TextView) view.findViewById(R.id.eventHash)).setText(getEvent().getHashtag());
			((TextView)view.findViewById(R.id.eventTitle)).setText(getEvent().getTitle());
			((TextView)mEventMedia).setText(getEvent().getNumMedia() + " Media");
			((TextView)mEventLocations).setText(getEvent().getNumLocations() + " Locations");
			((TextView)mEventMembers).setText(getEvent().getNumMembers() + " Members");
			((TextView)view.findViewById(R.id.eventLocation)).setText(getEvent().getLocationName());
            setDateTime(view);

			// Each rebuild from a loaded row closes any join dialog and makes the counters and
			// image clickable again.
			hideJoiningProgress();
            final Button join = ((Button)view.findViewById(R.id.join));
			setJoinButton(join, view);
			join.setOnClickListener(new  View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Leaving calls unJoinEvent right away with no dialog. Joining needs an event
					// that isOver reports as not over, and it can be stopped by the Facebook
					// write-permission check. Both paths flip the local participant flag and swap
					// the button for the spinner.
					boolean joined = getEvent().getIsParticipant();
					int prompt = R.string.joining_event;

					if (joined) {
						prompt = R.string.leaving_event;
					}

					if (joined) {
						EventMethods.unJoinEvent(getEvent(), getActivity());
						getEvent().setIsParticipant(false);
						getView().findViewById(R.id.joinSpinner)
								.setVisibility(View.VISIBLE);
						join.setVisibility(View.GONE);
					}
					else {


						if (mEvent != null && !EventMethods.isOver(mEvent, mTimeZone)) {
							if(Settings.getFacebookLinked(getActivity()) && !Settings.getFacebookWritePermissionObtained(getActivity()) ) {
								// The cast requires the hosting activity to be a
								// FacebookSignInActivity. In this branch nothing is joined, and
								// the user sees the permission dialog instead.
								FacebookSignInActivity.showWritePermissionsDialog((FacebookSignInActivity)getActivity(), R.string.facebook_before_join_event);
							}
							else {
								showJoiningProgress(prompt);
								EventMethods.joinEvent(getEvent(), getActivity());
								getEvent().setIsParticipant(true);
								getView().findViewById(R.id.joinSpinner)
										.setVisibility(View.VISIBLE);
								join.setVisibility(View.GONE);
							}
						}
						else {
							String toastMessage = getActivity().getString(R.string.YouCannotJoinTheEventIsOver);
							Toast.makeText(getActivity(), toastMessage, Toast.LENGTH_SHORT).show();
							hideJoiningProgress();
						}
					}

				}
			});

			setClickFunctions(view);
		}
    }

	/**
	 * Sets reloadActivityData so the next load refetches the feed, and blocks the counters and
	 * image while the dialog is up.
	 */
	private void showJoiningProgress(int stringId) {
		this.reloadActivityData = true;
		mEventMedia.setClickable(false);
		mEventLocations.setClickable(false);
		mEventMembers.setClickable(false);
		mEventImage.setClickable(false);
		showProgressDialog(stringId);
	}

	/**
	 * Undoes showJoiningProgress; it runs from onPause and from every setView rebuild.
	 */
	private void hideJoiningProgress() {
		mEventMedia.setClickable(true);
		mEventLocations.setClickable(true);
		mEventMembers.setClickable(true);
		mEventImage.setClickable(true);
		hideProgressDialog();
	}

    /**
     * Runs from both setView and the time zone callback, and only the later call fills the fields,
     * because both mTimeZone and a view are required. mTimeZone only gates the update; start and
     * end are converted with DateTime's current-time-zone helper.
     */
    private void setDateTime(View view) {
        if (mTimeZone != null && view != null) {
            Calendar start = DateTime.convertDateByCurrentTimeZone(getEvent().getStart());
            Calendar end = DateTime.convertDateByCurrentTimeZone(getEvent().getEnd());
            ((TextView)view.findViewById(R.id.eventStartDateText)).setText(DateTime.calendarToEventShortDateString(start));
            ((TextView)view.findViewById(R.id.eventEndDateText)).setText(DateTime.calendarToEventShortDateString(end));
            ((TextView)view.findViewById(R.id.eventStartTimeText)).setText(DateTime.calendarToEventTimeString(start));
            ((TextView)view.findViewById(R.id.eventEndTimeText)).setText(DateTime.calendarToEventTimeString(end));
        }
    }

	/**
	 * Three states, checked in order: host shows a disabled "Host", a participant shows an enabled
	 * "Joined", and anyone else shows an enabled "Join". Every state hides the spinner and the
	 * arrow. The spinner is found through getView() and the arrow through the passed view.
	 */
	private void setJoinButton(Button join, View view) {
        if (view != null) {
            boolean hosted = EventMethods.wasCreatedByMe(getEvent(), getActivity());
            boolean joined = getEvent().getIsParticipant();
            getView().findViewById(R.id.joinSpinner)
                    .setVisibility(View.GONE);
            join.setVisibility(View.VISIBLE);
            if (hosted) {
                join.setEnabled(false);

                join.setText(getActivity().getResources().getString(R.string.Host));
                // ARGB int: white with alpha 0x88, about 53% opacity, dimming the Host and Joined
                // labels compared to plain white for Join.
                join.setTextColor(0x88FFFFFF);
                view.findViewById(R.id.joinArrow)
                        .setVisibility(View.GONE);
            } else if (joined) {
                join.setEnabled(true);
                join.setText(getActivity().getResources().getString(R.string.Joined));
                view.findViewById(R.id.joinArrow)
                        .setVisibility(View.GONE);
                join.setTextColor(0x88FFFFFF);
            } else {
                join.setEnabled(true);
                join.setText(getActivity().getResources().getString(R.string.Join));
                view.findViewById(R.id.joinArrow)
                        .setVisibility(View.GONE);
                join.setTextColor(Color.WHITE);
            }


        }
	}

	/**
	 * Replaces the fragment_view container and adds the transaction to the "EventDetails" back
	 * stack so Back returns here. commitAllowingStateLoss doesn't throw if the state was already
	 * saved.
	 */
	private void showMedia() {
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.setCustomAnimations(R.anim.slide_in_right_list, R.anim.slide_out_left_list, R.anim.slide_in_left_list, R.anim.slide_out_right_list);
		ft.replace(R.id.fragment_view, MediaListFragment.newInstance(getEvent().getEventID(), getEvent().getTitle(), getEvent().getHashtag(),
                getEvent().getEventOwnerID(), null, null));
		ft.addToBackStack("EventDetails");
		ft.commitAllowingStateLoss();
	}

	/**
	 * Each of the three handlers swaps in a different list fragment with the same animations and
	 * the same back-stack name.
	 */
	private void setClickFunctions(View view) {
		mEventMedia.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showMedia();
			}

		});
        mEventLocations.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FragmentTransaction ft = getFragmentManager().beginTransaction();
				ft.setCustomAnimations(R.anim.slide_in_right_list, R.anim.slide_out_left_list, R.anim.slide_in_left_list, R.anim.slide_out_right_list);
				ft.replace(R.id.fragment_view, MediaLocationListFragment.newInstance(getEvent().getEventID(), getEvent().getTitle(), getEvent().getHashtag(),
						getEvent().getEventOwnerID()));	
				ft.addToBackStack("EventDetails");
				ft.commitAllowingStateLoss();
			}
		});
        mEventMembers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.setCustomAnimations(R.anim.slide_in_right_list, R.anim.slide_out_left_list, R.anim.slide_in_left_list, R.anim.slide_out_right_list);
                ft.replace(R.id.fragment_view, EventMembersFragment.newInstance(getEvent().getEventID()));	
                ft.addToBackStack("EventDetails");
                ft.commitAllowingStateLoss();
            }
        });
	}

	public Event getEvent() {
        return mEvent;
    }

	public String getEventId() {
		return mEventId;
	}

	public void onEventMainThread(ObservableListView.ScrollEvent scrollEvent) {
	}

	/**
	 * minimumTop is minus the top-bar height, plus the bottom-bar height, minus the extra scroll
	 * height. With 200, 50 and 30 px it is -180. Scroll-to-top snaps to -180, pixelsMoved -300
	 * clamps to -180, and -50 passes through unchanged. There is no upper clamp here.
	 */
	public void onEventMainThread(ObservableListView.TotalScrolledEvent totalScrolledEvent) {
		if (totalScrolledEvent.getToken() == SCROLL_TOKEN) {
			int minimumTop = -this.getActivity().getResources().getDimensionPixelSize(R.dimen.event_details_top_bar_height) + this.getActivity().getResources().getDimensionPixelSize(R.dimen.event_details_bottom_bar_height) - this.getActivity().getResources().getDimensionPixelSize(R.dimen.event_details_extra_scroll_height);
			int scrollValue = totalScrolledEvent.isScrollToTop() ? minimumTop : (totalScrolledEvent.getPixelsMoved() < minimumTop ? minimumTop : totalScrolledEvent.getPixelsMoved());

			if (mTopView != null) {
				ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams)mTopView.getLayoutParams();
				lp.topMargin = scrollValue;
				mTopView.setLayoutParams(lp);
			}
		}
	}

	// callback
	public void onEventMainThread(ActivityTagCollectionResponse response) {
		int totalPages = response.getResponse().getTotalPages();
		int page = response.getResponse().getCurrentPage();
		
		// Example: 3 total pages with current page 3 tells the adapter there is nothing more to
		// load.
		if(totalPages <= page) {
			mAdapter.setHasMore(false);
			mAdapter.notifyDataSetChanged();
		} else if (totalPages == 0) {
			mAdapter.setHasMore(false);
			mAdapter.swapCursor(null);
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Adds delta to the top bar's margin and clamps it to the range minimumTop to 0. It returns
	 * false when clamped, so with min -180, margin -170 and delta -20 it lands on -180 and returns
	 * false. It needs mTopView, which only setView assigns.
	 */
	private boolean scrollTopBar(int delta) {
		int minimumTop = -this.getActivity().getResources().getDimensionPixelSize(R.dimen.event_details_top_bar_height) + this.getActivity().getResources().getDimensionPixelSize(R.dimen.event_details_bottom_bar_height) - this.getActivity().getResources().getDimensionPixelSize(R.dimen.event_details_extra_scroll_height);
		int maximumTop = 0;

		ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams)mTopView.getLayoutParams();
		lp.topMargin += delta;
		boolean inBounds = true;
		if (lp.topMargin < minimumTop) {
			inBounds = false;
			lp.topMargin = minimumTop;
			mTopView.setLayoutParams(lp);
		}
		else if (lp.topMargin > maximumTop) {
			inBounds = false;
			lp.topMargin = maximumTop;
			mTopView.setLayoutParams(lp);
		}
		else {
			mTopView.setLayoutParams(lp);
		}

		return inBounds;
	}

	/**
	 * Completion or failure comes back as a RequestServiceStatus handled in onEventMainThread.
	 */
	private void loadEventDetails() {
		Intent getEventIntent = new Intent(getActivity(), GetEventService.class);
		getEventIntent.putExtra("com.dorsator.mubbl.EXTRA_REQUEST", new GetEventRequest(mEventId));
		getActivity().startService(getEventIntent);
	}

	private void loadRecentActivity() {
        loadRecentActivity(true);
	}

	/**
	 * The service starts only while reloadActivityData is set, and the flag is cleared afterwards
	 * either way. resetAdapter resets the adapter's loading state first.
	 */
	private void loadRecentActivity(boolean resetAdapter) {
		if (reloadActivityData) {
			if (mAdapter != null && resetAdapter) {
				mAdapter.resetLoading();
			}
			Intent getRecentUserActivityIntent = new Intent(getActivity(), GetActivityFeedService.class);
		    getRecentUserActivityIntent.putExtra("com.dorsator.mubbl.EXTRA_REQUEST", new GetEventActivityFeedRequest(mEventId));
		    getActivity().startService(getRecentUserActivityIntent);
		}
		reloadActivityData = false;
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View list, int position, long id) {
		// When the adapter shows an extra view, list positions are one ahead of cursor rows. For
		// example, position 3 reads cursor row 2.
		int pos = position;
		boolean showAdditionalView = mAdapter.isShowAdditionalView();
		try {
			if (showAdditionalView) {
				--pos;
			}
			Cursor c = (Cursor)adapter.getItemAtPosition(pos);
			if (c != null) {
				Activity activity = new Activity(c);

				if (activity != null) {
					// Rows for non-event models with a non-empty model id open the intent built
					// from the activity, started for a result with VIEW_MEDIA. Rows whose model is
					// the event open the details of the activity's user.
					if (activity.getModelId().length() > 0 && !activity.getModelType().equals(ActivityFeedEnums.ModelType.Event.toString())) {
						Intent intent = ActivityFeedUtil.generateIntentFromActivity(getActivity(), activity);
						if (intent != null) {
							getActivity().startActivityForResult(intent, EventDetailsActivity.VIEW_MEDIA);
							getActivity().overridePendingTransition(R.anim.slide_in_right_list, R.anim.slide_out_left_list);
						}
					} else if(activity.getModelType().equals(ActivityFeedEnums.ModelType.Event.toString()) ){

                        Intent startUserDetailsActivity = new Intent(getActivity(), UserDetailsActivity.class);

                        startUserDetailsActivity.putExtra("com.dorsator.mubbl.EXTRA_USER_DATABASE_ID", activity.getUserId());
                        getActivity().startActivity(startUserDetailsActivity);

                    }
				}
			}
		} catch (CursorIndexOutOfBoundsException cioobe) {
			// position no longer valid in the cursor; ignore the click
		}
	}

    public void onEventMainThread(RequestServiceStatus requestServiceStatus) {
        // Only GetEventService statuses are handled here, and all other services go to the
        // superclass. On completion the event loader is started or reused. On error a toast shows
        // and the host activity finishes.
        if (requestServiceStatus.getServiceName().equals(GetEventService.getName())) {
            if (requestServiceStatus.getStatusType() == RequestServiceStatus.RequestServiceStatusType.Completed) {
                getLoaderManager().initLoader(EVENT_LOADER_ID, null, recentActivityLoader);
            }
            else if (requestServiceStatus.getStatusType() == RequestServiceStatus.RequestServiceStatusType.Error) {
                Toast.makeText(getActivity(), R.string.could_not_retrieve_the_event_, Toast.LENGTH_LONG).show();
                getActivity().finish();
            }
        }
        else {
            super.onEventMainThread(requestServiceStatus);
        }
    }
}
