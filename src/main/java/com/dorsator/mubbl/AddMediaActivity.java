package com.dorsator.mubbl;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.dorsator.mubbl.facebook.FacebookSignInActivity;
import com.dorsator.mubbl.methods.PersistentStore;
import com.dorsator.mubbl.request.PostTokenRequest;
import com.dorsator.mubbl.service.PostTokenService;
import com.dorsator.mubbl.service.RequestServiceStatus;
import com.dorsator.mubbl.service.progress.PostTokenProgress;
import com.dorsator.mubbl.util.DateTime;
import com.dorsator.mubbl.util.Settings;
import com.facebook.Session;

import java.util.Date;

import org.springframework.http.HttpStatus;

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

		if (Settings.getFacebookLinked(this) && facebook && !Settings.getFacebookWritePermissionObtained(this))
		{
			FacebookSignInActivity.showWritePermissionsDialog(this, R.string.facebook_before_upload_photos);
			return;
		}

		mSubmitButton.setEnabled(false);
		boolean includeLocation = mLocation != null;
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

	public void onEvent(MubblLocationActivity.UpdatedLocation updatedLocation)
	{
		mLocation = updatedLocation.getLocation();
	}

	@Override
	protected void onFacebookLinked(Session session)
	{
		// Send the token with the new publish permission to the server
		Intent postToken = new Intent(this, PostTokenService.class);
		postToken.putExtra("com.dorsator.mubbl.EXTRA_REQUEST", new PostTokenRequest(session.getAccessToken(),
				DateTime.dateToString(session.getExpirationDate()), "facebook"));
		startService(postToken);
	}

	public void onEventMainThread(PostTokenProgress postTokenProgress)
	{
		switch(postTokenProgress.getProgressType())
		{
		case Start:
			showProgressDialog(getString(R.string.finalizing_sign_in, getString(R.string.app_name)));
			break;
		case End:
			hideProgressDialog();
			break;
		}
	}

	@Override
	public void onEventMainThread(RequestServiceStatus requestServiceStatus)
	{
		if(requestServiceStatus.getServiceName().equals(PostTokenService.getName())
				&& requestServiceStatus.getStatusType() == RequestServiceStatus.RequestServiceStatusType.Completed)
		{
			if((HttpStatus)requestServiceStatus.getData() == HttpStatus.OK)
			{
				Session session = Session.getActiveSession();
				PersistentStore.set("ACCESS_TOKEN", session.getAccessToken(), this);
				PersistentStore.set("FACEBOOK_SESSION_EXPIRATION_DATE", session.getExpirationDate(), this);
				PersistentStore.set("FACEBOOK_WRITE_PERMISSION", true, this);

				Toast.makeText(this, R.string.facebook_permissions_updated, Toast.LENGTH_SHORT).show();
			}
			else
			{
				Toast.makeText(this, R.string.failed_to_update_facebook_permissions, Toast.LENGTH_SHORT).show();
			}
		}
	}
}
