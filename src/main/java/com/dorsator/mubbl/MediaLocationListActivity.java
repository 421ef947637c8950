/*
 * Hosts a MediaListFragment for one event location, built from the launching intent's extras; the
 * Up button closes the activity.
 */
package com.dorsator.mubbl;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.view.MenuItem;
import com.dorsator.mubbl.fragments.MediaListFragment;

public class MediaLocationListActivity extends MubblActivity {

	private MediaListFragment media;
	
	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.activity_media_pager);
		
		// All five extras are read through getExtras(), so the launcher must supply a bundle; any
		// absent key comes back as null.
		String eventId = getIntent().getExtras().getString("event_id");
		String eventTitle = getIntent().getExtras().getString("event_title");
		String hashtag = getIntent().getExtras().getString("event_hashtag");
		String locationId = getIntent().getExtras().getString("location_id");
		String locationAddress = getIntent().getExtras().getString("location_address");
		
		
		media = MediaListFragment.newInstance(eventId, eventTitle, hashtag, "", locationId, locationAddress);
		
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.fragment_view, media);
		// commitAllowingStateLoss lets the commit go through even after the state was saved, at
		// the cost of losing this transaction on restore.
		ft.commitAllowingStateLoss();

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		
		switch (item.getItemId()) {
		// Up closes this activity instead of navigating to a parent screen; all other items go to
		// the superclass.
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
