/*
 * Pages through an event's media starting at a given item. At the same time it asks
 * GetEventService for the event, to learn whether the user takes part in it. The fragment is built
 * from intent extras. The answer arrives as an EventResponse on the event bus and is kept for
 * isParticipant.
 */
package com.dorsator.mubbl;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.dorsator.mubbl.fragments.MediaPagerFragment;
import com.dorsator.mubbl.request.GetEventRequest;
import com.dorsator.mubbl.response.EventResponse;
import com.dorsator.mubbl.service.GetEventService;

public class MediaPagerActivity extends MubblActivity {

	private MediaPagerFragment mMediaPagerFragment;

	private boolean mIsParticipant;
	
	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.activity_media_pager);
		
		// These extra keys differ from MediaLocationListActivity's (for example "eventid", not
		// "event_id"), so launchers must use these ones.
		String eventId = getIntent().getExtras().getString("eventid");
		String eventTitle = getIntent().getExtras().getString("title");
		String hashtag = getIntent().getExtras().getString("hashtag");
		String eventOwnerId = getIntent().getExtras().getString("eventownerid");
		String snsFilter = getIntent().getExtras().getString("modelsns");
		String startContentId = getIntent().getExtras().getString("mediaid");
		
		mMediaPagerFragment = MediaPagerFragment.newInstance(startContentId, eventId, eventTitle, hashtag, eventOwnerId, snsFilter, true);
		
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.fragment_view, mMediaPagerFragment);
		ft.commitAllowingStateLoss();

		ActionBar bar = getSupportActionBar();
		bar.setDisplayHomeAsUpEnabled(true);
		
		Intent getEvent = new Intent(this, GetEventService.class);
		getEvent.putExtra("com.dorsator.mubbl.EXTRA_REQUEST", new GetEventRequest(eventId));
		// The fetched event comes back through onEvent; until then mIsParticipant stays false.
		startService(getEvent);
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
	
	/**
	 * The event bus calls this for any EventResponse posted while this activity is registered.
	 * Under MubblActivity's default that is only between onResume and onPause, so a reply posted
	 * while paused is not seen here.
	 */
	public void onEvent(EventResponse eventResponse) {
		mIsParticipant = eventResponse.getIsParticipant();
	}
	
	public boolean isParticipant() {
		return mIsParticipant;
	}
}
