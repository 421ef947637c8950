package com.dorsator.mubbl;

import android.app.Activity;
import android.location.Location;
import android.os.Bundle;
import android.view.View;

import com.dorsator.mubbl.util.DateTime;
import com.dorsator.mubbl.util.Settings;
import com.facebook.Session;

import java.util.Date;

/**
 * Base of the screens that add a media item to the event given in the "eventid" extra.
 * The submit button hands the media's date, the networks to post in and the location on to submitMedia.
 */
public abstract class AddMediaActivity extends MubblLocationActivity
{
	protected View mSubmitButton;

	private Date mDateTime;
	private Location mLocation;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Passes addCallback false and requestWriteAsWell true on to MubblLocationActivity.
		super.onCreate(savedInstanceState, false, true);
		setContentView(getLayoutResourceId());

		mSubmitButton = findViewById(R.id.submit_button);
		mSubmitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				submit();
			}
		});
	}

	private void submit()
	{
		boolean facebook = Settings.getPostInFacebook(this);
		boolean twitter = Settings.getPostInTwitter(this);

		// Disabled before submitting so a second tap cannot submit the same media again; nothing
		// here enables it again.
		mSubmitButton.setEnabled(false);
		// mLocation stays null until the first UpdatedLocation arrives, and then no coordinates
		// are sent.
		boolean includeLocation = mLocation != null;
		// Coordinates are narrowed from double to float, and are null without a fix. The place tag
		// is always empty.
		submitMedia(getIntent().getStringExtra("eventid"), DateTime.dateToString(mDateTime), facebook, twitter,
				includeLocation,
				includeLocation ? Float.valueOf((float) mLocation.getLatitude()) : null,
				includeLocation ? Float.valueOf((float) mLocation.getLongitude()) : null,
				"");
	}

	protected abstract int getLayoutResourceId();

	protected abstract void submitMedia(String eventId, String title, boolean facebook, boolean twitter,
			boolean includeLocation, Float latitude, Float longitude, String placeTag);

	protected void setDateTime(Date date)
	{
		mDateTime = date;
	}

	protected void finishWithResult()
	{
		setResult(Activity.RESULT_OK);
		finish();
	}

	/**
	 * Receives every fix MubblLocationActivity posts and keeps only the latest.
	 */
	public void onEvent(MubblLocationActivity.UpdatedLocation updatedLocation)
	{
		mLocation = updatedLocation.getLocation();
	}

	@Override
	protected void onFacebookLinked(Session session)
	{
		// no publish permission is asked for from here
	}
}
