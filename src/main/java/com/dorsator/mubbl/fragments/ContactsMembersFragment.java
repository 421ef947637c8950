/*
 * Shows the current user's friends from the local content provider as a searchable list with a
 * pinned header, filtered by tab into all friends, Facebook friends or Twitter friends. A
 * background service fetches friend pages from the server into the provider. When that service
 * reports completion, the loader for the current tab restarts, re-queries the provider and swaps
 * the new cursor into the adapter. mSearch feeds both the service request and the loader's LIKE
 * clause, so both always use the same search. Users and accounts other than the current user's are
 * deleted when the activity is created and when the fragment is destroyed.
 */
package com.dorsator.mubbl.fragments;

import android.annotation.SuppressLint;
import android.content.ContentProviderOperation;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorsator.mubbl.R;
import com.dorsator.mubbl.UserDetailsActivity;
import com.dorsator.mubbl.adapters.UserListAdapter;
import com.dorsator.mubbl.contentprovider.Provider;
import com.dorsator.mubbl.methods.DeviceMethods;
import com.dorsator.mubbl.methods.PersistentStore;
import com.dorsator.mubbl.model.User;
import com.dorsator.mubbl.request.GetUsersFriendCollectionRequest;
import com.dorsator.mubbl.response.wrappers.UserCollectionResponseWrapper;
import com.dorsator.mubbl.service.GetUsersFriendCollectionService;
import com.dorsator.mubbl.service.RequestServiceStatus;
import com.dorsator.mubbl.util.UIUtils;
import com.dorsator.mubbl.views.PinnedHeaderListView;

import java.util.ArrayList;
import java.util.Arrays;

public class ContactsMembersFragment extends SnsFilteredListFragment implements LoaderManager.LoaderCallbacks<Cursor>, AbsListView.OnScrollListener {

	/**
	 * Created in onCreateView with no cursor; loaders supply cursors and response events switch
	 * off further paging.
	 */
	protected UserListAdapter mAdapter;
	/**
	 * Either null or non-empty: searchChanged turns an empty string into null, and onCreateLoader
	 * and withSearchArg both treat null and empty as "no search".
	 */
	protected String mSearch;

	/**
	 * These double as loader ids, so mCurrentTab can be passed straight to restartLoader and is
	 * switched on again in onCreateLoader.
	 */
	protected static final int ALL =0, FACEBOOK=1, TWITTER=2;
	private int mCurrentTab = ALL;
	
	private PinnedHeaderListView mList;
	private View mHeaderView;
	private EditText mSearchField;
	
	public static ContactsMembersFragment newInstance() {
		return new ContactsMembersFragment();
	}
	
	/**
	 * Posts the FriendRequestMadeEvent before building the intent, then sends the page number with
	 * the current search so the server results match the local LIKE filter.
	 */
	public void startUserRequestService(int pageNumber){
		mEventBus.post(new GetUsersFriendCollectionService.FriendRequestMadeEvent());
		
		Intent userService = new Intent(getActivity(), GetUsersFriendCollectionService.class);
		userService.putExtra("com.dorsator.mubbl.EXTRA_REQUEST", new GetUsersFriendCollectionRequest(pageNumber, mSearch));
		onSyncData(userService);
	}
	
	/**
	 * Matched against status events in onEventMainThread, so only this service's completion
	 * restarts the loader.
	 */
	protected String getUserRequestServiceName(){
		return GetUsersFriendCollectionService.getName();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.fragment_list_friends, container, false);

		mHeaderView = view.findViewById(R.id.header_text);
		
		mList = (PinnedHeaderListView)view.findViewById(android.R.id.list);
		mList.setManageHeaderView(false);
	    mList.setMoveUpHeaderProperties(true, 0);
		// The fragment listens to scrolls so it can pass each one to the adapter, which requests
		// further pages.
		mList.setOnScrollListener(this);
		mList.setPinnedHeaderView(mHeaderView);
		mList.setDividerHeight(0);
		
		mSearchField = (EditText)view.findViewById(R.id.search_text);
		mSearchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean consumed = false;
				// Only the keyboard's search action runs a search; typing alone just toggles the
				// clear button.
				if(actionId == EditorInfo.IME_ACTION_SEARCH) {
					searchChanged(v.getText().toString());
					consumed = true;
				}
				return consumed;
			}
		});
		
		view.findViewById(R.id.btn_clear).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clears the field and then runs an empty search, which searchChanged maps to null
				// so the unfiltered list reloads.
				mSearchField.setText("");
				searchChanged("");
			}
		});
		// Hidden at first; afterTextChanged shows it only while the field has text.
		view.findViewById(R.id.btn_clear).setVisibility(View.GONE);
		mSearchField.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				view.findViewById(R.id.btn_clear).setVisibility(s.toString().length() > 0 ? View.VISIBLE : View.GONE);
			}
		});
		
		

		mAdapter = getUserAdapter();
		this.setListAdapter(mAdapter);
		return view;
	}
	
	public UserListAdapter getUserAdapter(){
		return new UserListAdapter(this, null, false, UIUtils.getImageFetcher(getActivity()));
	}
	
	@Override
	public void onPause(){
		super.onPause();
		DeviceMethods.dismissKeyboard(mSearchField, getActivity());
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		clearProvider();
	}
	
	/**
	 * Runs both deletes in one batch against the provider authority. Exceptions are printed and
	 * swallowed, so a failed batch leaves the old rows in place.
	 */
	protected void clearProvider(){
		//clear the provider of all users and accounts other than the current user's
		String id = PersistentStore.get("USER_MUBBL_ID", "", getActivity());
		ArrayList<ContentProviderOperation> cpo = new ArrayList<ContentProviderOperation>();
		cpo.add(ContentProviderOperation.newDelete(Provider.USER_CONTENT_URI)
				          .withSelection("userid!=?", new String[]{id})
		          		  .build());
		cpo.add(ContentProviderOperation.newDelete(Provider.ACCOUNT_CONTENT_URI)
				.withSelection("userid!=?", new String[]{id})
				.build());
		try {
			getActivity().getContentResolver().applyBatch("com.dorsator.mubbl.provider.mubbl", cpo);
		}
		catch(Exception exp){exp.printStackTrace();}
	}
	
	/**
	 * Stops paging once the last page has arrived. For example, with totalPages 3 and currentPage
	 * 3, the adapter is told there is nothing more to fetch.
	 */
	public void onEventMainThread(UserCollectionResponseWrapper response){
		
		int totalPages = response.getData().getTotalPages();
		int currentPage = response.getData().getCurrentPage();
		
		if (totalPages <= currentPage){
			mAdapter.setHasMore(false);	//must set the adapter to not request next page and update view
			mAdapter.notifyDataSetChanged();
		}
	}
			
	@SuppressLint("NewApi")
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		getListView().setFastScrollEnabled(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
		}
		
		//clear previous connectionables;
		clearProvider();
		//start user request service
		startUserRequestService(1);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		try
		{
			super.onListItemClick(l, v, position, id);
			User u = mAdapter.getItem(position);
			Intent startIntent = new Intent(getActivity(), UserDetailsActivity.class);
			// Passes the selected row's user ID to the details screen.
			startIntent.putExtra("com.dorsator.mubbl.EXTRA_USER_DATABASE_ID", u.getUserID());
			startActivity(startIntent);
		}
		catch(Exception e)
		{
			
		}
	}
	
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		Loader<Cursor> loader = null;
		// note: this is the primary key ID stored locally, ie _id
		String userId = PersistentStore.get("USER_DATABASE_ID", "", getActivity());
		// The extra placeholder must stay in step with withSearchArg. For example, on the ALL tab
		// with search "an", the selection is "_id!=? AND isfriend=? AND name LIKE ?" and the args
		// are [userId, "1", "%an%"].
		String searchSelection = mSearch != null && mSearch.length() > 0 ? " AND name LIKE ?" : "";
		switch(id) {
			case ALL:
				loader = new CursorLoader(getActivity(), Provider.USER_CONTENT_URI, null, 
						"_id!=? AND isfriend=?"+searchSelection, withSearchArg(userId,"1"), "firstname ASC");			
			break;
			case FACEBOOK:
				loader = new CursorLoader(getActivity(), Provider.USER_CONTENT_URI, null, 
						"_id!=? AND primaryaccounttype=? AND isfriend=?"+searchSelection, withSearchArg(userId,"facebook","1"), "firstname ASC");
			break;
			case TWITTER:
				loader = new CursorLoader(getActivity(), Provider.USER_CONTENT_URI, null,
						"_id!=? AND primaryaccounttype=? AND isfriend=?"+searchSelection, withSearchArg(userId,"twitter","1"), "firstname ASC");			
			break;
		}
		// Any id other than the three tab codes yields a null loader.
		return loader;
	}

	// appends the search term as the LIKE argument when a search is active
	private String[] withSearchArg(String... args) {
		if(mSearch == null || mSearch.length() == 0) {
			return args;
		}
		String[] result = Arrays.copyOf(args, args.length + 1);
		result[args.length] = "%"+mSearch+"%";
		return result;
	}
	
	@Override
	protected boolean warnAboutUnlinked() {
		return true;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		mAdapter.swapCursor(cursor);
		// Both delivery and reset end the sync state shown by the superclass.
		onSyncFinished();
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		mAdapter.swapCursor(null);
		onSyncFinished();
	}

	
	@Override
	protected void onShowAllTabSelected() {
		mCurrentTab = ALL;
		// The other two tabs' loaders are abandoned before this tab's loader restarts with the
		// current search.
		abandonLoader(FACEBOOK);
		abandonLoader(TWITTER);
		getLoaderManager().restartLoader(ALL, null, this);
	}

	@Override
	protected void onFacebookTabSelected() {
		mCurrentTab = FACEBOOK;
		abandonLoader(ALL);
		abandonLoader(TWITTER);
		getLoaderManager().restartLoader(FACEBOOK, null, this);
	}

	@Override
	protected void onTwitterTabSelected() {
		mCurrentTab = TWITTER;
		abandonLoader(ALL);
		abandonLoader(FACEBOOK);		
		getLoaderManager().restartLoader(TWITTER, null, this);
	}
	
	private void abandonLoader(int id) {
		Loader<Cursor> loader = getLoaderManager().getLoader(id);
		if(loader != null) {
			loader.abandon();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Scroll callbacks can come in before the adapter is set.
		if (mAdapter!= null){
			mAdapter.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);	
		}		
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}

	public void searchChanged(String newCharacters) {
		mSearch = newCharacters;
		if(mSearch.equals("")) {
			mSearch = null;
		}
		// Empties the list first so old results are not shown under the new search. The adapter is
		// then re-queried locally and page 1 is requested from the server.
		mAdapter.swapCursor(null);
		mAdapter.setSearchText(mSearch);
		getLoaderManager().restartLoader(mCurrentTab, null, this);
		startUserRequestService(1);
	}
	
	public static final String SEARCH_KEY = "SEARCH_KEY";

	@Override
	public void onEventMainThread(RequestServiceStatus requestServiceStatus) {
		if(requestServiceStatus.getStatusType() == RequestServiceStatus.RequestServiceStatusType.Completed
				&& requestServiceStatus.getServiceName().equals(getUserRequestServiceName())) {
			getLoaderManager().restartLoader(mCurrentTab, null, this);
		}
	}
	
}
