/*
 * Hosts the friends' activity list and a button leading to the contacts screen. onCreateView
 * embeds a new FriendsActivityListFragment in R.id.activity_list_view, and the menu's update item
 * calls its refresh.
 */
package com.dorsator.mubbl.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.dorsator.mubbl.ContactsMembersActivity;
import com.dorsator.mubbl.R;
import com.dorsator.mubbl.util.MenuUtils;

public class FriendsActivityFragment extends MubblFragment {

	public FriendsActivityFragment() {
	}

	// ---------------------------------------------------------------------------------------------

	private View btnLookUp;

	/**
	 * Null until onCreateView runs, which the menu handler and hasData check for.
	 */
	private FriendsActivityListFragment list;

	private final View.OnClickListener mOnLookUpFriendsClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			goToContacts();
		}
	};

	// ---------------------------------------------------------------------------------------------

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.fragment_friends_activities,
				null);
		this.btnLookUp = view.findViewById(R.id.btn_lookup_friends);
		this.btnLookUp.setOnClickListener(this.mOnLookUpFriendsClick);
		this.list = new FriendsActivityListFragment();
		final FragmentTransaction transaction = getFragmentManager()
				.beginTransaction();
		transaction.replace(R.id.activity_list_view, this.list);
		// commitAllowingStateLoss lets the embed commit even if state was already saved.
		transaction.commitAllowingStateLoss();
		setHasOptionsMenu(true);
		return view;
	}
	
	@Override
	public void onResume() {
		// goToContacts detaches the listener so repeated taps do nothing; it is reattached here on
		// return.
		if (this.btnLookUp != null) {
			this.btnLookUp.setOnClickListener(this.mOnLookUpFriendsClick);
		}
		super.onResume();
	}
	
	@Override
	public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
		inflater.inflate(R.menu.fragment_friends_activity, menu);
		MenuUtils.setDrawablePadding(menu);
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
		case R.id.update:
			// Without the list, update falls back to the base handler.
			if (this.list != null) {
				this.list.refresh();
				handled = true;
			} else {
				handled = super.onOptionsItemSelected(item);
			}
			break;
		default:
			handled = super.onOptionsItemSelected(item);
			break;
		}
		return handled;
	}

	// ---------------------------------------------------------------------------------------------

	public static FriendsActivityFragment newInstance() {
		final FriendsActivityFragment fragment = new FriendsActivityFragment();
		return fragment;
	}
	
	public boolean hasData() {
		return this.list != null && this.list.hasData();
	}

	// ---------------------------------------------------------------------------------------------

	private void goToContacts() {
		// Repeated taps are ignored until onResume reattaches the listener.
		this.btnLookUp.setOnClickListener(null);
		final Intent intent = new Intent();
		intent.setClass(getActivity(), ContactsMembersActivity.class);
		startActivity(intent);
	}
}
