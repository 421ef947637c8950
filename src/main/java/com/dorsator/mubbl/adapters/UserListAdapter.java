/*
 * Feeds a pinned-header, A–Z indexed contact list from a cursor of users, and appends one extra
 * row that shows a loading, retry, searching or no-users view. Showing that trailing row calls
 * getMoreFriends, which asks the owning fragment for the next page. The fragment's later
 * swapCursor or setHasFailed clears mLoadingMore so another page can be requested. Friend-request
 * events from EventBus keep a count of requests in flight, and paging waits until that count is
 * zero. Section headers and the pinned header compare each name's first letter with the previous
 * row's, read through getItem, which moves the adapter's cursor.
 */
package com.dorsator.mubbl.adapters;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AlphabetIndexer;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.dorsator.mubbl.R;
import com.dorsator.mubbl.fragments.ContactsMembersFragment;
import com.dorsator.mubbl.model.User;
import com.dorsator.mubbl.service.GetUsersFriendCollectionService;
import com.dorsator.mubbl.util.ImageFetcher;
import com.dorsator.mubbl.util.ObservableListScrollUtil;
import com.dorsator.mubbl.views.PinnedHeaderListView;

import de.greenrobot.event.EventBus;

public class UserListAdapter extends CursorAdapter implements
		PinnedHeaderListView.PinnedHeaderAdapter, AbsListView.OnScrollListener,
		SectionIndexer {

	private ContactsMembersFragment mContactsFragment;
	protected ImageFetcher mImageFetcher;
	/**
	 * True while the server may have more pages; while true, getCount adds a trailing load-more
	 * row. It is reset to true when the cursor is cleared.
	 */
	private boolean mHasMore = true;
	private AlphabetIndexer mAlphabetIndexer;
	/**
	 * Search term used to choose the searching view for an empty list and to highlight its first
	 * case-insensitive match in each name.
	 */
	private String mSearchText = null;
	/**
	 * Set after a failed page load, so the trailing row becomes a tap-to-retry view instead of
	 * loading on its own.
	 */
	private boolean mHasFailed = false;
	/**
	 * Next page number to request; getMoreFriends sends this value and then increments it.
	 */
	protected int mCurrentPage = 1;
	/**
	 * Stops getMoreFriends from asking for a page twice; set when a request starts, and cleared by
	 * swapCursor with a cursor or by setHasFailed.
	 */
	protected boolean mLoadingMore;
	/**
	 * Number of friend requests still in flight; more friends are only
	 * requested while this is zero.
	 */
	private int mRequestQueueCount;
	protected final LayoutInflater mInflater;

	public UserListAdapter(ContactsMembersFragment contactsMembersFragment,
			Cursor c, boolean autoRequery, ImageFetcher fetcher) {
		super(contactsMembersFragment.getActivity(), c, autoRequery);
		mContactsFragment = contactsMembersFragment;
		mImageFetcher = fetcher;
		mInflater = LayoutInflater.from(contactsMembersFragment.getActivity());
		mRequestQueueCount = 0;
		// Registration makes EventBus call the onEvent methods below, which maintain
		// mRequestQueueCount.
		EventBus.getDefault().register(this);
	}

	@Override
	public boolean isEnabled(int position) {
		// The trailing row at index super.getCount() is the load-more or status row and cannot be
		// selected; with 10 users, position 10 is disabled.
		return position == super.getCount() ? false : super.isEnabled(position);
	}

	@Override
	public Cursor swapCursor(Cursor cursor) {
		if (cursor != null) {
			// The indexer is rebuilt on the firstname column for each new cursor, and a new cursor
			// also clears the loading and failure flags; a null cursor instead restarts paging at
			// page 1.
			mAlphabetIndexer = new AlphabetIndexer(cursor,
					cursor.getColumnIndex("firstname"),
					"ABCDEFGHIJKLMNOPQRSTUVWXYZ");
			mAlphabetIndexer.setCursor(cursor);
			mLoadingMore = false;
			mHasFailed = false;
		} else {
			mCurrentPage = 1;
			mHasMore = true;
		}
		return super.swapCursor(cursor);
	}

	/**
	 * Used with A-Z fast scroll
	 */
	@Override
	public int getPositionForSection(int section) {
		return mAlphabetIndexer.getPositionForSection(section);
	}

	@Override
	public int getSectionForPosition(int position) {
		return 0;
	}

	@Override
	public Object[] getSections() {
		return (mAlphabetIndexer != null) ? mAlphabetIndexer.getSections()
				: null;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		// The view came from newView, so its tag is a ContactHolder; getView keeps status rows out
		// of this path.
		User contact = new User(cursor);

		ContactHolder holder = (ContactHolder) view.getTag();
		mImageFetcher.loadImage(contact.getPicture(), holder.profilePhoto);

		String name = contact.getName();
		// The SPANNABLE buffer type lets the text be cast to Spannable below, so spans can be
		// added in place.
		holder.profileName.setText(name, TextView.BufferType.SPANNABLE);
		Spannable WordtoSpan = (Spannable) holder.profileName.getText();
		// Only the first match is highlighted, ignoring case: name "Anna Bell" with search "bel"
		// gives start 5 and end 8, so "Bel" is coloured and underlined. indexOf returns -1 when
		// there is no match, and then no span is set.
		if (mSearchText != null && mSearchText.length() > 0) {
			int start = name.toLowerCase().indexOf(mSearchText.toLowerCase());
			int end = start + mSearchText.length();
			if (start < name.length() && start >= 0) {
				WordtoSpan.setSpan(new ForegroundColorSpan(context
						.getResources().getColor(R.color.teal_blue)), start,
						end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				WordtoSpan.setSpan(new UnderlineSpan(), start, end,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}

		String primaryAccountType = contact.getPrimaryAccountType();
		if (primaryAccountType != null) {
			holder.snsIcon.setVisibility(View.VISIBLE);
			// Any non-null account type other than "facebook" gets the Twitter icon.
			holder.snsIcon
					.setBackgroundResource(primaryAccountType
							.equals("facebook") ? 
									R.drawable.facebook_no_margin
									: R.drawable.twitter_no_margin);
		} else {
			holder.snsIcon.setVisibility(View.GONE); //No icon to show
		}

	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View view = mInflater.inflate(R.layout.list_item_pinned_contact,
				parent, false);
		// The child views are cached in the tag so bindView needs no findViewById per bind;
		// getView uses a missing tag to recognise status rows.
		ContactHolder holder = new ContactHolder();
		holder.profileName = (TextView) view.findViewById(R.id.creator_name);
		holder.profilePhoto = (ImageView) view.findViewById(R.id.profile_image);
		holder.snsIcon = (ImageView) view.findViewById(R.id.sns_icon);
		holder.invite = (Button) view.findViewById(R.id.invite);
		view.setTag(holder);
		return view;
	}

	@Override
	public boolean isEmpty() {
		// Counts only cursor rows and ignores the extra status row that getCount adds.
		return (super.getCount() == 0);
	}

	@Override
	public int getCount() {
		// An empty cursor still yields one row for the status view; otherwise one row is added
		// while more pages may exist, so 10 users with mHasMore gives 11.
		return isEmpty() ? 1
				: mHasMore ? super.getCount() + 1 : super.getCount();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		if (isEmpty() && position == getCount() - 1) {
			/*
			 * The list has no users; the single row shows either the
			 * searching, the load more or the no data view
			 */
			if (mHasMore) {
				// While a search text is set we show the searching
				// indicator, else we show the normal load more indicator
				if (mSearchText != null && mSearchText.length() > 0) {
					view = createSearchingView(parent);
				} else {
					view = getLoadMoreView(parent);
				}

			} else {
				// We show the NO DATA view if the load more has no more
				// results to show
				view = getNoDataView(parent);
			}
		} else {
			if (convertView != null) {
				Object holder = convertView.getTag();
				// Status views carry no tag, and recycling one would make bindView cast a null
				// tag, so it is dropped and a fresh row is inflated.
				if (holder == null) {// load more view
					convertView = null;
				}
			}

			// The last row is the load-more row only while mHasMore is true; otherwise it is a
			// normal user row.
			if (position == getCount() - 1 && mHasMore) {
				view = getLoadMoreView(parent);
			} else {
				view = super.getView(position, convertView, parent);
				bindSectionHeader(view, position);
			}
		}
		return view;
	}

	private View createSearchingView(ViewGroup parent) {
		return mInflater.inflate(R.layout.list_item_searching, parent, false);
	}

	private View getLoadMoreView(ViewGroup parent) {
		View view;
		// After a failure the row waits for a tap to retry. Otherwise just displaying the row
		// starts the next page load, which is how scrolling to the end pages in more users.
		if (mHasFailed) {
			view = mInflater.inflate(R.layout.list_item_load_more_manual,
					parent, false);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getMoreFriends();
				}
			});
		} else {
			view = mInflater.inflate(R.layout.list_item_load_more, parent,
					false);
			getMoreFriends();
		}
		return view;
	}
	
	private View getNoDataView(ViewGroup parent) {
		return mInflater.inflate(R.layout.list_item_no_users, parent,
				false);
	}

	/**
	 * Get more friends from the server, unless a load is already in progress,
	 * there is no cursor or friend requests are still pending
	 */
	protected void getMoreFriends() {
		// A null cursor means no data has been loaded yet, so no page is requested.
		if (!mLoadingMore && getCursor() != null && requestQueueEmpty()) {
			mLoadingMore = true;
			// Post-increment: the first call requests page 1 and the next page 2, until
			// swapCursor(null) resets the count to 1.
			mContactsFragment.startUserRequestService(mCurrentPage++);
		}
	}

	/**
	 * Pass the data obtained as a result of current cursor position
	 */
	@Override
	public User getItem(int position) {
		Cursor cursor = getCursor();
		// This moves the adapter's own cursor, which is not left where it was before the call.
		cursor.moveToPosition(position);
		User user = new User(cursor);
		return user;
	}

	/**
	 * Shows a letter header above a row when its name's first letter differs, ignoring case, from
	 * the previous row's. Row 0 always shows a header, which is blank if the name is empty. For
	 * example, "Bob" after "alice" shows "B", and "bea" after "Bob" shows none.
	 */
	private void bindSectionHeader(View view, int position) {
		TextView header = (TextView) view.findViewById(R.id.header_text);
		// Hidden first, because a recycled row may still show a header from its earlier binding.
		if (header != null)
			header.setVisibility(View.GONE);

		User currentUser = getItem(position);

		if ((position > 0 && header != null) && position < getCount()) {
			User pastUser = getItem(position - 1);
			if (currentUser != null && pastUser != null) {
				if ((currentUser.getName().length() > 0 && pastUser.getName()
						.length() > 0)
						&& (!(currentUser.getName().substring(0, 1)
								.toLowerCase().equals(pastUser.getName()
								.substring(0, 1).toLowerCase())))) {
					header.setText(currentUser.getName().substring(0, 1)
							.toUpperCase());
					header.setVisibility(View.VISIBLE);
				}
			}
		} else if (position == 0) {
			if (currentUser != null && currentUser.getName().length() > 0) {
				header.setText(currentUser.getName().substring(0, 1)
						.toUpperCase());
				header.setVisibility(View.VISIBLE);
			} else {
				header.setText("");
				header.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	/*
	 * Scroll handling for the pinned header list is delegated to
	 * ObservableListScrollUtil.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		ObservableListScrollUtil.pinnedAdapterOnScroll(view, firstVisibleItem,
				visibleItemCount, totalItemCount);
	}

	// Returns 0 (gone), 1 (visible) or 2 (pushed up)
	@Override
	public int getPinnedHeaderState(int position) {
		int result;
		if (getCount() == 0 || position < 0) {
			result = 0;
		} else {
			// Position 0 is treated as a plain visible header.
			if (position <= 0 || position >= getCount()) {
				result = 1;
			} else {
				User currentUser = getItem(position);
				User pastUser = getItem(position - 1);
				if (currentUser != null && pastUser != null) {
					// Both names must be non-empty and start with different letters, ignoring
					// case, for the state to be 2; every other case gives 1.
					if (!(currentUser.getName().length() > 0 && pastUser
							.getName().length() > 0)
							|| (currentUser.getName().substring(0, 1)
									.toLowerCase().equals(pastUser.getName()
									.substring(0, 1).toLowerCase()))) {
						result = 1;
					} else {
						result = 2;
					}
				} else {
					result = 1;
				}
			}
		}
		return result;
	}

	@Override
	public void configurePinnedHeader(View header, int position, int alpha) {

		TextView textHeader = (TextView) header;

		// Shows the first letter of the row at position; for position 0 or an out-of-range
		// position it falls back to row 0 when there is more than one row.
		if ((position > 0 && header != null) && position < getCount()) {
			User currentUser = getItem(position);
			checkUser(currentUser, textHeader);

		} else {
			if (getCount() > 1) {
				User currentUser = getItem(0);
				checkUser(currentUser, textHeader);
			}
		}
	}

	private void checkUser(User currentUser, TextView textHeader) {
		// An empty name leaves the header text unchanged.
		if (currentUser != null && currentUser.getName().length() > 0) {
			String firstLetter = currentUser.getName().substring(0, 1);
			textHeader.setText(firstLetter.toUpperCase());
		}
	}

	/**
	 * Setters
	 */
	public void setHasMore(boolean hasMore) {
		mHasMore = hasMore;
	}
	
	protected String getEventId() {
		return null;
	}
	
	public boolean hasFailed() {
		return mHasFailed;
	}

	public void setHasFailed(boolean mHasFailed) {
		// Clearing the loading flag lets the retry view's click start a new request.
		this.mHasFailed = mHasFailed;
		this.mLoadingMore = false;
	}

	public void setSearchText(String searchText) {
		mSearchText = searchText;
	}

	/**
	 * View references cached for each row by newView and read by bindView.
	 */
	public static class ContactHolder {
		ImageView profilePhoto;
		TextView profileName;
		ImageView snsIcon;
		Button invite;
	}

	public void onEvent(
			GetUsersFriendCollectionService.FriendRequestMadeEvent friendRequestMadeEvent) {
		// Counts each friend request reported as started; getMoreFriends waits until the matching
		// completed events bring this back to zero.
		mRequestQueueCount++;
	}
	
	public void onEvent(
			GetUsersFriendCollectionService.FriendRequestCompletedEvent friendRequestCompletedEvent) {
		mRequestQueueCount--;
	}

	public boolean requestQueueEmpty() {
		return (mRequestQueueCount == 0);
	}
}
