/*
 * Lists the events passed in the ACTIVITY_LIST_EXTRA_EVENTS extra, an ArrayList of
 * EventParcelable, by handing them to a PinnedEventListExtraFragment placed in R.id.fragment_view.
 * Up closes the screen.
 */
package com.dorsator.mubbl;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.view.MenuItem;
import com.dorsator.mubbl.fragments.PinnedEventListExtraFragment;
import com.dorsator.mubbl.util.EventParcelable;

/**
 * The events of map markers that lie too close together to tell apart (ExploreMapFragment).
 */
public class EventListActivity extends MubblActivity {

	/**
	 * Callers store the events under this key with putParcelableArrayListExtra. If the key is
	 * missing, getParcelableArrayListExtra returns null, and that null is what setData receives.
	 */
	public static final String ACTIVITY_LIST_EXTRA_EVENTS = "com.dorsator.mubbl.ACTIVITY_LIST_EXTRA_EVENTS";

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.activity_media_pager);

		PinnedEventListExtraFragment events = new PinnedEventListExtraFragment();
		events.setData(getIntent().<EventParcelable>getParcelableArrayListExtra(ACTIVITY_LIST_EXTRA_EVENTS));

		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.fragment_view, events);
		ft.commit();

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;

		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}

		return result;
	}
}
