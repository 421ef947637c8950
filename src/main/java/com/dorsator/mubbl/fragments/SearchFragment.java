/*
 * Searches events and friends for a typed term and shows both result sets in one pinned-header
 * list built from two sub-adapters. Pressing the keyboard search action clears both lists, marks
 * them loading and calls searchChanged. searchChanged posts CancelSearch on the event bus, then
 * starts one background service per result type, or resets everything when the term is empty.
 * Results arrive on the main thread as raw maps and are turned into events or users before being
 * added. Scroll events carrying this fragment's token move the search bar and pinned header; a
 * fling keeps moving them on a timer until the scroll helper reports no more movement.
 */
package com.dorsator.mubbl.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorsator.mubbl.R;
import com.dorsator.mubbl.SearchActivity;
import com.dorsator.mubbl.adapters.EventsSearchAdapter;
import com.dorsator.mubbl.adapters.FriendsSearchAdapter;
import com.dorsator.mubbl.adapters.SearchPinnedAdapter;
import com.dorsator.mubbl.methods.DeviceMethods;
import com.dorsator.mubbl.model.Event;
import com.dorsator.mubbl.model.EventMethods;
import com.dorsator.mubbl.model.User;
import com.dorsator.mubbl.model.UserMethods;
import com.dorsator.mubbl.request.GetEventSearchRequest;
import com.dorsator.mubbl.request.GetFriendsSearchRequest;
import com.dorsator.mubbl.response.SearchRequestResponse;
import com.dorsator.mubbl.service.GetEventsSearchService;
import com.dorsator.mubbl.service.GetFriendsSearchService;
import com.dorsator.mubbl.util.CancelSearch;
import com.dorsator.mubbl.util.ImageFetcher;
import com.dorsator.mubbl.util.ObservableListScrollUtil;
import com.dorsator.mubbl.util.UIUtils;
import com.dorsator.mubbl.views.ObservableListView;
import com.dorsator.mubbl.views.PinnedHeaderListView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The search{@link android.support.v4.app.Fragment} that handles searching the web service and displays the results
 * 
 * 
 */
public class SearchFragment extends MubblFragment implements SearchActivity.SearchInterface {

	public static final String SEARCH_KEY = "SEARCH_KEY";

	private PinnedHeaderListView mList;
	private View mHeader;
	private View mBar;
	private EventsSearchAdapter mEvents;
	private FriendsSearchAdapter mFriends;
	private SearchPinnedAdapter mAdapter;
	/**
	 * Marks bus scroll events from this fragment's list; it comes from a fixed string's hashCode,
	 * so the value is the same on every run.
	 */
	private static final int SCROLL_TOKEN = "SearchFragment".hashCode();

	private ImageFetcher mImageFetcher;

	/**
	 * Bar height and top margin as declared in the layout, read before any scrolling changes them;
	 * they are the bar's resting geometry for header placement and scroll calculations.
	 */
	private int mBarHeight;
	private int mBarTopMargin;

	public SearchFragment newInstance() {
		return new SearchFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		mImageFetcher = UIUtils.getImageFetcher(getActivity());
		final View view = inflater.inflate(R.layout.fragment_search, container, false);

		mBar = view.findViewById(R.id.searchWrapper);

		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mBar.getLayoutParams();
		mBarHeight = params.height;
		mBarTopMargin = params.topMargin;

		mHeader = view.findViewById(R.id.list_header_main);
		mList = (PinnedHeaderListView) view.findViewById(R.id.list_search);
		mList.setScrollToken(SCROLL_TOKEN);
		mList.setPinnedHeaderView(mHeader);

		// Must run after mBar and mList are found, because it reads the bar's height and attaches
		// the adapter to the list.
		setListAdapter();

		view.findViewById(R.id.btn_clear).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((EditText)view.findViewById(R.id.search_text)).setText("");
				// setText("") also fires the text watcher, which hides this button again.
				searchChanged("");
			}
		});

		// Stays hidden until the text watcher sees non-empty text.
		view.findViewById(R.id.btn_clear).setVisibility(View.GONE);

		((EditText)view.findViewById(R.id.search_text)).addTextChangedListener(new TextWatcher() {

			@Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void afterTextChanged(Editable s) {
				view.findViewById(R.id.btn_clear).setVisibility(s.toString().length() > 0 ? View.VISIBLE : View.GONE);
			}
		});

		// Places the header just below the bar: bar height plus bar top margin.
		UIUtils.setMarginTop(mHeader, mBarHeight + mBarTopMargin);

		((EditText)view.findViewById(R.id.search_text)).setOnEditorActionListener(new TextView.OnEditorActionListener(){
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				// Only the search action is consumed; other actions return false so the default
				// editor handling still runs.
				if(actionId == EditorInfo.IME_ACTION_SEARCH){
					mEvents.clear();
					mEvents.setHasMore(false);
					mEvents.setIsLoading(true);
					mFriends.clear();
					mFriends.setHasMore(false);
					mFriends.setIsLoading(true);
					mAdapter.notifyDataSetChanged();
					// The header stays hidden until the first response arrives; onEventMainThread
					// makes it visible.
					mHeader.setVisibility(View.INVISIBLE);
					searchChanged(v.getText().toString());
					handled = true;
				}
				return handled;
			}
		});
		return view;
	}

	@Override
	public void onPause() {
		super.onPause();
		// getView() still returns the fragment's view during onPause, so the search box can be
		// found to close the keyboard.
		DeviceMethods.dismissKeyboard(((EditText)getView().findViewById(R.id.search_text)), getActivity());
	}

	private void setListAdapter() {
		mEvents = new EventsSearchAdapter(getActivity(), new ArrayList<Event>(), mImageFetcher);
		mEvents.setShowAdditionalView(false);
		mEvents.setHasMore(false);
		mFriends = new FriendsSearchAdapter(getActivity(), new ArrayList<User>(), mImageFetcher);
		mFriends.setShowAdditionalView(false);
		mFriends.setHasMore(false);
		mAdapter = new SearchPinnedAdapter(mEvents, mFriends, getActivity());
		// Top padding equals the bar's declared height plus the search header height, so the first
		// rows start below both.
		mAdapter.setAdditionalPaddingTop(mBar.getLayoutParams().height + (int)getResources().getDimension(R.dimen.list_item_search_header_height));
		mAdapter.setShowTopPadding(true);
		mList.setAdapter(mAdapter);
	}

	public SearchActivity.SearchInterface getSearchInterface() {
		
		return this;
	}

	@Override
	public void searchChanged(String term) {

		// cancel any previous search requests
		mEventBus.post(new CancelSearch());

		if(term != null && !term.equals("")) {

			// start the search
			mAdapter.setHasSearchTerm(true);
			mEvents.setSearchTerm(term);
			mFriends.setSearchTerm(term);
			Intent serviceIntent;

			serviceIntent = new Intent(getActivity(), GetEventsSearchService.class);
			serviceIntent.putExtra("com.dorsator.mubbl.EXTRA_REQUEST", new GetEventSearchRequest(term));
			getActivity().startService(serviceIntent);

			serviceIntent = new Intent(getActivity(), GetFriendsSearchService.class);
			serviceIntent.putExtra("com.dorsator.mubbl.EXTRA_REQUEST", new GetFriendsSearchRequest(term));
			getActivity().startService(serviceIntent);

		} else {

			// stopped the search. Place the bar back in it's original position
			mAdapter.setHasSearchTerm(false);
			mEvents.reset(null);
			mEvents.setHasMore(false);
			mEvents.setIsLoading(false);
			mFriends.reset(null);
			mFriends.setHasMore(false);
			mFriends.setIsLoading(false);
			mAdapter.notifyDataSetChanged();

			ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mBar.getLayoutParams();
			params.topMargin = 0;
			mBar.setLayoutParams(params);
			UIUtils.setMarginTop(mHeader, mBarHeight + mBarTopMargin);
		}
	}

	@SuppressWarnings("unchecked")
	public void onEventMainThread(SearchRequestResponse<?> response) {
		mHeader.setVisibility(View.VISIBLE);
		boolean hasMore = response.response.getCurrentPage() < response.response.getTotalPages() ? true : false;
		boolean firstPage = response.response.getCurrentPage() == 1 ? true : false;
		int currentPage = response.response.getCurrentPage();
		// The source service is found by comparing classes; a response from any other type updates
		// neither adapter's paging state.
		if(response.type == GetEventsSearchService.class) {
			if(firstPage)
				mEvents.reset(null);
			mEvents.setHasMore(hasMore);
			mEvents.setCurrentPage(currentPage);
			mEvents.setIsLoading(false);
		} else if (response.type == GetFriendsSearchService.class) {
			if(firstPage)
				mFriends.reset(null);
			mFriends.setHasMore(hasMore);
			mFriends.setCurrentPage(currentPage);
			mFriends.setIsLoading(false);
		}

		if(response.items.size() > 0) {
			// The first item's keys decide the kind of every item: "event_id" means events,
			// "first_name" means users. Each item must be a LinkedHashMap, or the casts fail. If
			// neither key is present, nothing is added, but the adapter is still notified.
			if(((LinkedHashMap<?,?>) response.items.get(0)).containsKey("event_id")) {
				ArrayList<Event> events = new ArrayList<Event>();
				for(Object o : response.items) {
					LinkedHashMap<?,?> map = (LinkedHashMap<?,?>) o;
					events.add(EventMethods.getEvent(map));
				}
				updateEvents(events);
			} else if (((LinkedHashMap<?,?>) response.items.get(0)).containsKey("first_name")) {
				ArrayList<User> users = new ArrayList<User>();
				for(Object o : response.items) {
					LinkedHashMap<?,?> map = (LinkedHashMap<?,?>) o;
					users.add(UserMethods.getUser(map));
				}
				updateUsers(users);
			}
		}
		mAdapter.notifyDataSetChanged();
	}

	private void updateEvents(ArrayList<Event> items) {
		mEvents.addItems(items);
	}
	
	private void updateUsers(ArrayList<User> items) {
		mFriends.addItems(items);
	}

	/**
	 * Only this fragment's list is handled; the scroll position goes to the pinned adapter.
	 */
	public void onEvent(ObservableListView.ScrollDetailsEvent event) {
		if(event.getToken() == SCROLL_TOKEN)
			setScroll(event.getAbsListView(), event.getFirstVisibleItem(), event.getVisibleItemCount(), event.getTotalItemCount());
	}

	/**
	 * A plain scroll moves the bar once by the scrolled distance. A fling starts a timer with no
	 * delay and a 1 ms period. Each tick runs checkTopScroll on the UI thread until it cancels the
	 * timer.
	 */
	public void onEvent(final ObservableListView.ScrollEvent event) {
		if(event.getToken() == SCROLL_TOKEN) {
			if(event.getScrollType() == ObservableListView.ScrollEvent.ScrollType.Scroll) {
				ObservableListScrollUtil.scrollTopBarWithPinnedHeader(event.getDistanceScrolled(), mBar, mHeader, mList, mBarTopMargin, mBarHeight);
			} else if (event.getScrollType() == ObservableListView.ScrollEvent.ScrollType.Fling) {
				final Timer timer = new Timer();
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						// After the fragment detaches there is no activity to post to, so the
						// timer cancels itself.
						if(getActivity() == null) {
							timer.cancel();
							return;
						}
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								checkTopScroll(timer, event);
							}
						});
					}
				}, 0, 1);
			}
		}
	}

	private void checkTopScroll(Timer timer, ObservableListView.ScrollEvent scrollEvent) {
		// Each tick reuses the distance stored in the original fling event; the timer stops once
		// the helper returns false.
		if(!ObservableListScrollUtil.scrollTopBarWithPinnedHeader(scrollEvent.getDistanceScrolled(), mBar, mHeader, mList, mBarTopMargin, mBarHeight))
			timer.cancel();

	}

	/**
	 * Called from the bus scroll handler; the null check covers scroll events that arrive before
	 * setListAdapter has run.
	 */
	public void setScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if(mAdapter != null)
			mAdapter.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
	}

}
