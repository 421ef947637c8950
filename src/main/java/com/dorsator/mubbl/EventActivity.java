/*
 * Base for screens that show one event, identified by the "eventid" intent extra. queryEvent
 * starts a CursorLoader on the event provider filtered by that ID. onLoadFinished turns the first
 * row into an Event, stores it and passes it to the subclass's receivedEvent. Nothing loads until
 * a subclass calls queryEvent.
 */
package com.dorsator.mubbl;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import com.dorsator.mubbl.contentprovider.Provider;
import com.dorsator.mubbl.model.Event;

public abstract class EventActivity extends MubblLocationActivity implements LoaderManager.LoaderCallbacks<Cursor>
{
	protected static final int EVENT_LOADER_ID = 0;
	private Event mEvent;
	private String mEventId;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState, false, false);
		mEventId = getIntent().getStringExtra("eventid");
	}
	
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args)
	{
		return new CursorLoader(getActivity(), Provider.EVENT_CONTENT_URI, null, "eventid=?", 
				new String[] { mEventId }, null);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor)
	{
		// An empty cursor leaves mEvent unchanged and receivedEvent is not called.
		if(cursor.getCount() > 0)
		{
			cursor.moveToFirst();

			mEvent = new Event(cursor);
			receivedEvent(mEvent);
		}
	}
	
	public abstract void receivedEvent(Event event);

	@Override
	public void onLoaderReset(Loader<Cursor> loader)
	{
	}
	
	public Event getEvent()
	{
		return mEvent;
	}
	
	public void setEvent(Event event)
	{
		mEvent = event;
	}
	
	public String getEventId()
	{
		return mEventId;
	}
	
	public void queryEvent()
	{
		// initLoader reuses an existing loader with the same ID, so repeated calls do not restart
		// the query.
		getSupportLoaderManager().initLoader(EVENT_LOADER_ID, null, this);
	}
}
