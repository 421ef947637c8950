/*
 * Shows one user's profile: a header with picture, name and email, icons for linked accounts, and
 * a child area that switches between an event list and an activity list. newInstance packs the
 * arguments, and onCreate reads them and starts the USER cursor loader when an id is given.
 * onLoadFinished fills the header from the first user row and then starts the ACCOUNTS loader,
 * which lights up the account icons. When no user row exists, it either builds a non-user view
 * from the arguments or asks GetUserService to fetch the user. Event-bus handlers that carry
 * SCROLL_TOKEN move the title bar. Child-animation events lock the two toggle buttons while a
 * transition runs.
 */
package com.dorsator.mubbl.fragments;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.dorsator.mubbl.CreateEditEventActivity;
import com.dorsator.mubbl.EditProfileActivity;
import com.dorsator.mubbl.R;
import com.dorsator.mubbl.contentprovider.Provider;
import com.dorsator.mubbl.eventbus.MainActivityEventAction;
import com.dorsator.mubbl.eventbus.UserDetailsItem;
import com.dorsator.mubbl.model.Account;
import com.dorsator.mubbl.model.User;
import com.dorsator.mubbl.model.UserMethods;
import com.dorsator.mubbl.request.GetUserRequest;
import com.dorsator.mubbl.service.GetUserService;
import com.dorsator.mubbl.service.PostTokenService;
import com.dorsator.mubbl.util.AnimationUtil;
import com.dorsator.mubbl.util.ImageFetcher;
import com.dorsator.mubbl.util.MenuUtils;
import com.dorsator.mubbl.util.ObservableListScrollUtil;
import com.dorsator.mubbl.util.UIUtils;
import com.dorsator.mubbl.views.ObservableListView;
import com.dorsator.mubbl.views.PinnedHeaderListView;

import java.util.Timer;
import java.util.TimerTask;

public class UserDetailsFragment extends MubblFragment implements LoaderManager.LoaderCallbacks<Cursor>, EmptyFragmentWithCallbackOnResume.OnFragmentAttachedListener {

	/**
	 * Argument keys written by newInstance and read back in onCreate, so both must use the same
	 * constants.
	 */
	private static final String ARG_SERVER_ID = "user_server_id";
	private static final String ARG_PICTURE = "picture";
	private static final String ARG_PRIMARY_ACCOUNT_TYPE = "primary_account_type";
	private static final String ARG_NAME = "name";
	private static final String ARG_ME_TAB = "me_tab";

    /**
     * Title bar whose layout params give barHeight and barTopMargin, and which
     * ObservableListScrollUtil moves while the lists scroll.
     */
    private View mTitleBar;

	private String mUserServerId;
    private String mName;
    private String mPicture;
    private String mPrimaryAccountType;
    private boolean mMeTab;

    private ImageView mUserPicture;
    private TextView mUserName;
    private TextView mUserEmail;

	/**
	 * Child list fragments kept across toggles; onPause removes them from the child manager and
	 * onFragmentAttached puts the flagged one back.
	 */
	private UserActivityListFragment activityListFragment;
	private EventListFragment eventListFragment;
	
	/**
	 * Every show call leaves exactly one of these flags true; the events list starts as the
	 * flagged one, so the first restore shows events.
	 */
	private boolean eventListIsShown = true;
	private boolean activityListIsShown = false;

	/**
	 * Loader ids, also used as the switch keys in onCreateLoader and onLoadFinished.
	 */
	private static final int USER = 0;
	private static final int ACCOUNTS = 1;
	
	private ImageFetcher mImageFetcher;
	private View mActivityButton;
	private View mEventsButton;
	
	/**
	 * Read from the title bar's layout params in onCreateView; used for the header margin, the
	 * list top padding and the header slide distance.
	 */
	private int barHeight;
	private int barTopMargin;
	/**
	 * Static, so shared by every instance; used as the header slide duration and, for the
	 * slide-in, also as its start offset.
	 */
	private static int animationTime = 400;

	private TextView header;

	/**
	 * Passed back into AnimationUtil.checkAnimation on each toggle, which returns the animation
	 * that is then started.
	 */
	private TranslateAnimation headerAnimationBack;
	private TranslateAnimation headerAnimationGone;
	/**
	 * Built from the hash of the simple class name and handed to each child list; scroll events
	 * whose token differs are ignored, so only this fragment's lists move its title bar.
	 */
	private final static int SCROLL_TOKEN = UserDetailsFragment.class.getSimpleName().hashCode();

	/**
	 * Hides the header only when the slide-out ends, so it stays visible while it animates away.
	 */
	private final Animation.AnimationListener mHeaderAnimationListenerGone = new Animation.AnimationListener() {
		@Override
		public void onAnimationStart(Animation animation) {

		}

		@Override
		public void onAnimationEnd(Animation animation) {
			header.setVisibility(View.GONE);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}
	};

	/**
	 * Loading overlay, shown while user data is pending and hidden once a user row loads.
	 */
	private View progress;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Assumes the fragment was built through newInstance, which sets this arguments bundle.
		mUserServerId = getArguments().getString(ARG_SERVER_ID);
        mName = getArguments().getString(ARG_NAME);
        mPicture = getArguments().getString(ARG_PICTURE);
        mPrimaryAccountType = getArguments().getString(ARG_PRIMARY_ACCOUNT_TYPE);
        mMeTab = getArguments().getBoolean(ARG_ME_TAB, false);

        // With a null or empty id no loader starts, and the header keeps its inflated content.
        if (mUserServerId != null && mUserServerId.length() > 0) {
            getLoaderManager().initLoader(USER, null, this);
        }
        
        mImageFetcher = UIUtils.getImageFetcher(getActivity());

        // The empty child is added only on first creation, because on re-creation the child
        // manager restores it and a second add would duplicate it.
        if (savedInstanceState == null) {
        	FragmentManager fm = getChildFragmentManager();
    		FragmentTransaction ft = fm.beginTransaction();
    		Fragment emptyFragmentWithCallback = new EmptyFragmentWithCallbackOnResume();
    		ft.add(emptyFragmentWithCallback, EmptyFragmentWithCallbackOnResume.class.getSimpleName());
    		ft.commit();
    	}
        
		setHasOptionsMenu(true);

	}
	
	@Override 
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.fragment_user_details, menu);
		MenuUtils.setDrawablePadding(menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The refresh item goes to whichever list is flagged as shown; every other item falls
		// through to the superclass.
		boolean retVal = false;

		if(item.getItemId() == R.id.update) {
			if(eventListIsShown) {
				eventListFragment.update();
			} else {
				activityListFragment.update();
			}
			retVal = true;
		} else {
			retVal = super.onOptionsItemSelected(item);
		}

		return retVal;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Both child lists are removed on every pause and re-added through onFragmentAttached.
		// commitAllowingStateLoss does not throw if state was already saved, and any other
		// exception is only printed so the pause still completes.
		try {
			FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
			if(activityListFragment != null && activityListFragment.isAdded()) {
				transaction.remove(activityListFragment);
			}
			if(eventListFragment != null && eventListFragment.isAdded()) {
				transaction.remove(eventListFragment);
			}
			transaction.commitAllowingStateLoss();
		} catch(Exception exp) {
			exp.printStackTrace();
		}
		// Stops the onEvent and onEventMainThread handlers below from receiving bus events while
		// paused.
		mEventBus.unregister(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Passes a fixed distance plus the stored margin and height to scrollTopBar, so the title
		// bar is repositioned each time the fragment resumes.
		ObservableListScrollUtil.scrollTopBar(1000, mTitleBar, barTopMargin, barHeight);
	}

	public void showCallToAction(View parent) {
		View callToActionLayout = parent.findViewById(R.id.call_to_action_layout);
		callToActionLayout.setVisibility(View.VISIBLE);
	}

	public void hideCallToAction(View parent) {
		View callToActionLayout = parent.findViewById(R.id.call_to_action_layout);
		callToActionLayout.setVisibility(View.GONE);

	}
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The title bar's params are cast to RelativeLayout.LayoutParams, so its parent in this
        // layout must be a RelativeLayout. Its height is taken from those params rather than
        // measured, so the layout must give it a fixed size.
        View v = inflater.inflate(R.layout.fragment_user_details, null);
        mTitleBar = v.findViewById(R.id.user_details_title);
        mUserPicture = (ImageView) v.findViewById(R.id.user_picture);
        mUserName = (TextView) v.findViewById(R.id.user_name);
        mUserEmail = (TextView) v.findViewById(R.id.user_email);
        View arrow = v.findViewById(R.id.arrow);
        arrow.setVisibility(mMeTab ? View.VISIBLE : View.INVISIBLE);

        RelativeLayout.LayoutParams actionBarParams = (RelativeLayout.LayoutParams) mTitleBar.getLayoutParams();
        barHeight = actionBarParams.height;
        barTopMargin = actionBarParams.topMargin;

		header = (TextView) v.findViewById(R.id.header_text);
		// Places the header just under the title bar; for example, a height of 48 with a top
		// margin of 0 gives the header a top margin of 48.
		setMarginTop(header, barHeight + barTopMargin);

		this.progress = v.findViewById(R.id.loading_container);
		// The overlay is shown only when isMubblUser accepts the id; a loaded user row hides it
		// again.
		if (UserMethods.isMubblUser(mUserServerId)) {
			progress.setVisibility(View.VISIBLE);
		}
        setClickFunctions(v);

		// Starts hidden; the UserDetailsItem handler decides later whether the call-to-action
		// appears.
		hideCallToAction(v);

        return v;
    }

	/**
	 * Shows the call-to-action only on the me tab when details are null or report zero events. For
	 * example, on the me tab a count of 0 shows it, and a later count of 3 hides it and switches
	 * to the events list; showEventsList(false) does nothing if events are already shown.
	 */
	public void onEventMainThread(UserDetailsItem details) {
		if ((details != null && details.getNumEvents() > 0) || !mMeTab) {
			if (getView().findViewById(R.id.call_to_action_layout).getVisibility() == View.VISIBLE) {
				hideCallToAction(getView());
				showEventsList(false);
			}
		} else {
			showCallToAction(getView());
		}
	}
	
	/**
	 * Only way the shown code sets this fragment's arguments; meTab turns on the edit and
	 * call-to-action controls.
	 */
	public static UserDetailsFragment newInstance(String userDatabaseId, String name, String picture, String primaryAccountType, boolean meTab) {
		UserDetailsFragment userDetailsFragment = new UserDetailsFragment();
		Bundle arguments = new Bundle();
		arguments.putString(ARG_SERVER_ID, userDatabaseId);
        arguments.putString(ARG_NAME, name);
        arguments.putString(ARG_PICTURE, picture);
        arguments.putString(ARG_PRIMARY_ACCOUNT_TYPE, primaryAccountType);
        arguments.putBoolean(ARG_ME_TAB, meTab);
		userDetailsFragment.setArguments(arguments);
		return userDetailsFragment;
	}

	private void setClickFunctions(final View v) {
		// Profile editing and the call-to-action buttons are wired only on the me tab; other
		// users' profiles leave them without listeners.
		if (mMeTab) {
			v.findViewById(R.id.user_details_title_top).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), EditProfileActivity.class);
					intent.putExtra("USER_DATABASE_ID", mUserServerId);
					startActivity(intent);
					getActivity().overridePendingTransition(R.anim.slide_in_right_list, R.anim.slide_out_left_list);
				}
			});

			v.findViewById(R.id.createEvent).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					final Intent intent = new Intent(getActivity(), CreateEditEventActivity.class);
					startActivity(intent);
					getActivity().overridePendingTransition(R.anim.slide_in_right_list, R.anim.slide_out_left_list);
				}
			});
			v.findViewById(R.id.seeFriendsEvents).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Posts a MainActivityEventAction on the bus instead of switching tabs here.
					mEventBus.post(new MainActivityEventAction(MainActivityEventAction.Action.ShowFriendsTab));
				}
			});
			v.findViewById(R.id.browseNearbyEvents).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					mEventBus.post(new MainActivityEventAction(MainActivityEventAction.Action.ShowExporeTab));
				}
			});
		}
		// The two toggle buttons are wired for every profile and are locked by the animation
		// events below.
		mActivityButton = v.findViewById(R.id.user_details_activity_button);
		mActivityButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showActivityList();
			}
		});

		mEventsButton = v.findViewById(R.id.user_details_events_button);
		mEventsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showEventsList(false);
			}
		});
	}

	/**
	 * The animated variant; showEventsList(true, false) is used only for the silent restore in
	 * onFragmentAttached.
	 */
	private void showEventsList(boolean force) {
		showEventsList(force, true);
	}

	private void showEventsList(boolean force, boolean animate) {
		// Does nothing if the event list is already shown, unless forced. Forcing is needed after
		// onPause removed the fragment while the flag stayed true.
		if(force || !eventListIsShown) {
			getView().findViewById(R.id.activity_triangle).setVisibility(View.GONE);
			getView().findViewById(R.id.event_triangle).setVisibility(View.VISIBLE);
			FragmentTransaction ft = getChildFragmentManager().beginTransaction();
			// Rebuilds the event list when none exists or when its user id no longer matches
			// mUserServerId, which onLoadFinished can rewrite. Its top padding covers the bar plus
			// the header, because the header is pinned over it.
			if(eventListFragment == null || (eventListFragment != null && (eventListFragment.getUserServerId() == null || !eventListFragment.getUserServerId().equals(mUserServerId)))) {
				eventListFragment = EventListFragment.newInstance(mUserServerId, SCROLL_TOKEN);
				eventListFragment.setAdditionalPaddingTop(barHeight + header.getLayoutParams().height);
			}

			if (header != null) {
				header.setVisibility(View.VISIBLE);

				// Slides the header down from -(barHeight + barTopMargin) to its resting place.
				headerAnimationBack = AnimationUtil.checkAnimation(headerAnimationBack, 0, 0, - (barHeight + barTopMargin), 0, animationTime, animationTime, null);
				header.startAnimation(headerAnimationBack);

				eventListFragment.setPinnedHeaderView(header);
			}

			// A fragment that is already added is not replaced, so the transaction is left
			// uncommitted and only the triangles, header and flags change.
			if(!eventListFragment.isAdded()) {
				if (animate) {
					ft.setCustomAnimations(R.anim.slide_in_right_list, R.anim.slide_out_left_list);
				}
				ft.replace(R.id.fragment_frame, eventListFragment);
				ft.commitAllowingStateLoss();
			}
			eventListIsShown = true;
			activityListIsShown = false;
		}
	}

	private void showActivityList() {
		showActivityList(false);
	}
	
	private void showActivityList(boolean force) {
		showActivityList(force, true);
	}

	/**
	 * Mirror of showEventsList for the activity list. This list is built once and not rebuilt when
	 * the user id changes, and its padding is only barHeight because the header slides away.
	 */
	private void showActivityList(boolean force, boolean animate) {
		if(force || !activityListIsShown) {
			getView().findViewById(R.id.activity_triangle).setVisibility(View.VISIBLE);
			getView().findViewById(R.id.event_triangle).setVisibility(View.GONE);
			FragmentTransaction ft = getChildFragmentManager().beginTransaction();
			if(activityListFragment == null) {
				activityListFragment = UserActivityListFragment.newInstance(mUserServerId, SCROLL_TOKEN);
				activityListFragment.setAdditionalPaddingTop(barHeight);
			}
			if(!activityListFragment.isAdded()) {
				if (animate) {
					ft.setCustomAnimations(R.anim.slide_in_left_list, R.anim.slide_out_right_list);
				}
				ft.replace(R.id.fragment_frame, activityListFragment);
				ft.commitAllowingStateLoss();
			}

			if (header != null) {

				// Slides the header up by the same distance; the listener then sets it to GONE.
				headerAnimationGone = AnimationUtil.checkAnimation(headerAnimationGone, 0, 0, 0, - (barHeight + barTopMargin), animationTime, 0, mHeaderAnimationListenerGone);
				header.startAnimation(headerAnimationGone);
			}
			eventListIsShown = false;
			activityListIsShown = true;
		}
	}


	/**
	 * Both toggles stay disabled from the start to the end of a child list animation, so a second
	 * switch cannot begin mid-transition.
	 */
	public void onEventMainThread(MubblListFragment.FragmentAnimationStartEvent event) {
		mActivityButton.setEnabled(false);
		mEventsButton.setEnabled(false);
	}

	public void onEventMainThread(MubblListFragment.FragmentAnimationEndEvent event) {
		mActivityButton.setEnabled(true);
		mEventsButton.setEnabled(true);
	}


	/**
	 * Requires the view's parent to supply MarginLayoutParams; setting the params again makes the
	 * new margin take effect.
	 */
	private void setMarginTop(final View v, int topMargin) {
		ViewGroup.MarginLayoutParams absParams = (ViewGroup.MarginLayoutParams) v.getLayoutParams();

		absParams.topMargin = topMargin;

		v.setLayoutParams(absParams);
	}

	/**
	 * Returns the list matching the flags, or null when the flagged list has not been created yet.
	 */
	private ListFragment getDisplayedList() {
		if (eventListIsShown && eventListFragment != null) {
			return eventListFragment;
		} else if (activityListIsShown && activityListFragment != null) {
			return activityListFragment;
		}

		return null;
	}

	/**
	 * Detailed scroll positions are forwarded only when the shown list is an EventListFragment;
	 * the activity list never receives them.
	 */
	public void onEventMainThread(ObservableListView.ScrollDetailsEvent event) {
		if (event.getToken() == SCROLL_TOKEN) {
			ListFragment listFragment = getDisplayedList();
			if (listFragment != null && listFragment instanceof EventListFragment) {
				((EventListFragment)listFragment).setScroll(event.getAbsListView(), event.getFirstVisibleItem(),
						event.getVisibleItemCount(), event.getTotalItemCount());
			}
		}
	}

	public void onEventMainThread(ObservableListView.TotalScrolledEvent event) {
	}

	/**
	 * A Scroll event moves the title bar once by the reported distance, using the pinned-header
	 * variant when the list view is a PinnedHeaderListView.
	 */
	public void onEventMainThread(final ObservableListView.ScrollEvent event) {
		if (event.getToken() == SCROLL_TOKEN) {
			final ListFragment listFragment = getDisplayedList();
			if (listFragment != null) {
				if (event.getScrollType() == ObservableListView.ScrollEvent.ScrollType.Scroll) {
					if (listFragment.getListView() instanceof PinnedHeaderListView) {
						ObservableListScrollUtil.scrollTopBarWithPinnedHeader(event.getDistanceScrolled(), mTitleBar, header, (PinnedHeaderListView)listFragment.getListView(), barTopMargin, barHeight);
					} else {
						ObservableListScrollUtil.scrollTopBar(event.getDistanceScrolled(), mTitleBar, barTopMargin, barHeight);
					}
				} else if (event.getScrollType() == ObservableListView.ScrollEvent.ScrollType.Fling) {

					// For a fling, the Timer runs with no delay and a period of 1 ms on its own
					// thread. Each tick posts the same distance to the UI thread until the scroll
					// util returns false.
					final Timer timer = new Timer();
					timer.schedule(new TimerTask() {
						@Override
						public void run() {
							// A null activity means the fragment is detached, so the timer is
							// stopped before it touches the UI.
							if (getActivity() == null) {
								timer.cancel();
								return;
							}
							getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									boolean check;
									if (listFragment.getListView() != null && listFragment.getListView() instanceof PinnedHeaderListView) {
										check = ObservableListScrollUtil.scrollTopBarWithPinnedHeader(event.getDistanceScrolled(), mTitleBar, header, (PinnedHeaderListView) listFragment.getListView(), barTopMargin, barHeight);
									} else {
										check = ObservableListScrollUtil.scrollTopBar(event.getDistanceScrolled(), mTitleBar, barTopMargin, barHeight);
									}
									// A false return from the scroll util ends the fling
									// repetition.
									if (!check) {
										timer.cancel();
									}
								}
							});
						}
					}, 0, 1);
				}
			}
		}
	}

	/**
	 * initLoader reuses a USER loader that already exists rather than restarting it; it creates
	 * one if onCreate skipped it because the id was empty.
	 */
	public void onEvent(PostTokenService.UserUpdatedEvent event) {
		getLoaderManager().initLoader(USER, null, this);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Both queries filter on userid equal to mUserServerId as it is when the loader is
		// created; an unknown id returns null.
		CursorLoader cursorLoader = null;
		switch(id) {
		case USER:
			cursorLoader = new CursorLoader(getActivity(), Provider.USER_CONTENT_URI,
					null, "userid=?", new String[]{mUserServerId}, null);
			break;
		case ACCOUNTS:
			cursorLoader = new CursorLoader(getActivity(), Provider.ACCOUNT_CONTENT_URI,
					null, "userid=?", new String[]{mUserServerId}, null);
			break;
		}
		return cursorLoader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        // The USER case reads only the first row. The ACCOUNTS case walks every row with a
        // do-while, because moveToFirst already positioned the cursor.
        if (cursor != null && cursor.moveToFirst()) {
			switch(cursorLoader.getId()) {
			case USER:
				final User user = new User(cursor);
                // Stored before and again after the ID correction, so later list creation and the
                // ACCOUNTS query use the corrected value.
                mUserServerId = user.getUserID();

                if (user.getUserID().contains("facebook") || user.getUserID().contains("twitter")) {
	                // Correct malformed user IDs (missing "twitter:" or "facebook:" prefix)
	                user.setUserID(UserMethods.getUserId(user));
                    showNotAUser(getView(), user);
                }

                mImageFetcher.loadImage(user.getPicture(), mUserPicture);

                mUserName.setText(user.getName());
                mUserEmail.setText(user.getEmail());
                // The email line is hidden when the email is null or empty.
                if (user.getEmail() != null && !user.getEmail().equals("")) {
                    mUserEmail.setVisibility(View.VISIBLE);
                } else {
                    mUserEmail.setVisibility(View.GONE);
                }

    			mUserServerId = user.getUserID();
				progress.setVisibility(View.GONE);

                // Accounts are loaded only after a user row arrives, so their query uses the id
                // taken from that row.
                getLoaderManager().initLoader(ACCOUNTS, null, this);
				break;
			case ACCOUNTS:
				View root = getView();
				
				// On the me tab all three icons show in black-and-white, and each linked account
				// swaps its icon to color; elsewhere each stays hidden until a row for that
				// service appears.
				root.findViewById(R.id.linked_facebook).setVisibility(mMeTab ? View.VISIBLE : View.GONE);
				root.findViewById(R.id.linked_twitter).setVisibility(mMeTab ? View.VISIBLE : View.GONE);
				root.findViewById(R.id.linked_instagram).setVisibility(mMeTab ? View.VISIBLE : View.GONE);

				if (mMeTab) {
					((ImageView) root.findViewById(R.id.linked_facebook)).setImageDrawable(getResources().getDrawable(R.drawable.facebook_bw));
					((ImageView) root.findViewById(R.id.linked_twitter)).setImageDrawable(getResources().getDrawable(R.drawable.twitter_bw));
					((ImageView) root.findViewById(R.id.linked_instagram)).setImageDrawable(getResources().getDrawable(R.drawable.instagram_bw));
				}

				do {
					final Account account = new Account(cursor);
					String service = account.getService();
					// The service string must match exactly; rows for any other service are
					// skipped.
					if (service.equals("facebook")) {
						View linkedFacebook = root.findViewById(R.id.linked_facebook);
						linkedFacebook.setVisibility(View.VISIBLE);
						// On someone else's profile the icon becomes clickable and opens that
						// service's profile with ACTION_VIEW, built from the account's service id,
						// or from its username for instagram.
						if (!mMeTab) {
							linkedFacebook.setBackgroundDrawable(getResources().getDrawable(R.drawable.simple_selector));
							linkedFacebook.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("http://www.new.facebook.com/profile.php?id=%s", account.getServiceID()))));
								}
							});
						}
						((ImageView) linkedFacebook).setImageDrawable(getResources().getDrawable(R.drawable.facebook));
					} else if (service.equals("twitter")) {
						View linkedTwitter = root.findViewById(R.id.linked_twitter);
						linkedTwitter.setVisibility(View.VISIBLE);
						if (!mMeTab) {
							linkedTwitter.setBackgroundDrawable(getResources().getDrawable(R.drawable.simple_selector));
							linkedTwitter.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("https://twitter.com/account/redirect_by_id?id=%s", account.getServiceID()))));
								}
							});
						}
						((ImageView) linkedTwitter).setImageDrawable(getResources().getDrawable(R.drawable.twitter));
					} else if (service.equals("instagram")) {
						View linkedInstagram = root.findViewById(R.id.linked_instagram);
						linkedInstagram.setVisibility(View.VISIBLE);
						if (!mMeTab) {
							linkedInstagram.setBackgroundDrawable(getResources().getDrawable(R.drawable.simple_selector));
							linkedInstagram.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("http://instagram.com/%s", account.getUsername()))));
								}
							});
						}
						((ImageView) linkedInstagram).setImageDrawable(getResources().getDrawable(R.drawable.instagram));
					}
				} while(cursor.moveToNext());
				break;
			}
        } else if (cursor != null && cursor.getCount() == 0 && cursorLoader.getId() == USER){
        	if (mUserServerId.contains("facebook") || mUserServerId.contains("twitter")) {
        		// Must be a non-mubbl user
        		User user = new User();
        		user.setUserID(UserMethods.getUserId(mUserServerId));
        		user.setName(mName);
        		user.setPicture(mPicture);
        		user.setPrimaryAccountType(mPrimaryAccountType);
        		showNotAUser(getView(), user);
        	} else {
        		// Not in the DB, shouldn't really happen so get them from the server
        		progress.setVisibility(View.VISIBLE);
        		final Intent intent = new Intent(getActivity(), GetUserService.class);
			    intent.putExtra("com.dorsator.mubbl.EXTRA_REQUEST", new GetUserRequest(mUserServerId));
			    getActivity().startService(intent);
        	}
        }
	}

	/**
	 * No cursor is kept, so the views simply keep their last values.
	 */
	@Override
	public void onLoaderReset(Loader<Cursor> cursorLoader) {

	}

	/**
	 * Forced and unanimated, so the list removed in onPause comes back even though its flag never
	 * changed.
	 */
	@Override
	public void onFragmentAttached() {
		if (eventListIsShown) {
			showEventsList(true, false);
		} else {
			showActivityList(true, false);
		}
	}
	
	/**
	 * Does nothing when the view is null. A primary type of "facebook" gets the facebook icon; any
	 * other non-null type gets the twitter icon, and both link by user id. Then the title's lower
	 * part and the list frame are hidden and the non-user label is shown with the name.
	 */
	private void showNotAUser(View v, final User user) {
		if (v != null) {
            mImageFetcher.loadImage(user.getPicture(), mUserPicture);
            mUserName.setText(user.getName());
            if (user.getEmail() != null && !user.getEmail().equals("")) {
                mUserEmail.setVisibility(View.VISIBLE);
            } else {
                mUserEmail.setVisibility(View.GONE);
            }

			// The instagram icon is left as it is here; only the two icons handled below are
			// reset.
			v.findViewById(R.id.linked_facebook).setVisibility(mMeTab ? View.VISIBLE : View.GONE);
			v.findViewById(R.id.linked_twitter).setVisibility(mMeTab ? View.VISIBLE : View.GONE);
			if (user.getPrimaryAccountType() != null && user.getPrimaryAccountType().equals("facebook")) {
				View linkedFacebook = v.findViewById(R.id.linked_facebook);
				linkedFacebook.setVisibility(View.VISIBLE);
				linkedFacebook.setBackgroundDrawable(getResources().getDrawable(R.drawable.simple_selector));
				linkedFacebook.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("http://www.new.facebook.com/profile.php?id=%s", user.getUserID()))));
					}
				});
				((ImageView) linkedFacebook).setImageDrawable(getResources().getDrawable(R.drawable.facebook));
			} else if (user.getPrimaryAccountType() != null) {
				View linkedTwitter = v.findViewById(R.id.linked_twitter);
				linkedTwitter.setVisibility(View.VISIBLE);
				linkedTwitter.setBackgroundDrawable(getResources().getDrawable(R.drawable.simple_selector));
				linkedTwitter.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("https://twitter.com/account/redirect_by_id?id=%s", user.getUserID()))));
					}
				});
				((ImageView) linkedTwitter).setImageDrawable(getResources().getDrawable(R.drawable.twitter));
			}
			

			// Hiding the list frame leaves the event and activity lists out of view for a
			// non-user.
			v.findViewById(R.id.non_user).setVisibility(View.VISIBLE);
			((TextView) v.findViewById(R.id.non_user_label)).setText(getResources().getString(R.string.non_user, user.getName()));
			v.findViewById(R.id.user_details_title_bottom).setVisibility(View.GONE);
			v.findViewById(R.id.fragment_frame).setVisibility(View.GONE);
		}
	}
}
