/*
 * Shows one event, whose id comes from getEventId, by placing an EventDetailsFragment in
 * R.id.fragment_view, and toggles a panel that starts AddPhotoActivity for the camera or the
 * gallery. When an add or view result comes back with RESULT_OK, the fragment is told through
 * onMediaAdded. Once a Facebook session opens, its token and expiry go to PostTokenService. The
 * service's progress events show and hide a dialog. Its Completed status either stores the token,
 * expiry and write flag on HTTP 200 or shows a failure toast.
 */
package com.dorsator.mubbl;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.actionbarsherlock.view.MenuItem;
import com.dorsator.mubbl.fragments.EventDetailsFragment;
import com.dorsator.mubbl.methods.PersistentStore;
import com.dorsator.mubbl.model.Event;
import com.dorsator.mubbl.request.PostTokenRequest;
import com.dorsator.mubbl.service.PostTokenService;
import com.dorsator.mubbl.service.RequestServiceStatus;
import com.dorsator.mubbl.service.progress.PostTokenProgress;
import com.dorsator.mubbl.util.DateTime;
import com.facebook.Session;
import com.facebook.SessionState;

import org.springframework.http.HttpStatus;

/**
 * An event: its details, media, locations and members (fragments in R.id.fragment_view),
 * and the add media panel that opens the camera or the gallery for a new photo.
 */
public class EventDetailsActivity extends EventActivity
{
	/**
	 * Request codes for startActivityForResult. VIEW_MEDIA is public, and onActivityResult treats
	 * a RESULT_OK for it the same as one for ADD_MEDIA.
	 */
	private static final int ADD_MEDIA = 47;
	public static final int VIEW_MEDIA = 46;

	private EventDetailsFragment mEventDetailsFragment;
	private View mAddMediaLayout;

	/**
	 * Only an opened state is acted on; closed or failed states are ignored.
	 */
	private Session.StatusCallback mStatusCallback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state, Exception exception)
		{
			if (state.isOpened())
			{
				onFacebookLinked(session);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_event_details);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// The "title" extra shows at once, and receivedEvent later replaces it with the event's
		// own title.
		showActionBarTitle(getIntent().getStringExtra("title"));

		mEventDetailsFragment = EventDetailsFragment.newInstance(getEventId());
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.fragment_view, mEventDetailsFragment);
		ft.commit();

		mAddMediaLayout = findViewById(R.id.add_media_layout);
		findViewById(R.id.add_media).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				// A shown panel is hidden and a hidden one is shown, so the same button opens and
				// closes it.
				mAddMediaLayout.setVisibility(addMediaLayoutIsShown() ? View.GONE : View.VISIBLE);
			}
		});
		findViewById(R.id.add_photo_camera).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				addPhoto(true);
			}
		});
		findViewById(R.id.add_photo_gallery).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				addPhoto(false);
			}
		});

		queryEvent();
	}

	/**
	 * EventActivity makes no session callback when Facebook is already linked,
	 * but joining asks for the publish permission (EventDetailsFragment) and needs one.
	 */
	@Override
	public Session.StatusCallback getSessionStatusCallback()
	{
		return mStatusCallback;
	}

	@Override
	public void receivedEvent(Event event)
	{
		showActionBarTitle(event.getTitle());
	}

	public boolean addMediaLayoutIsShown()
	{
		return mAddMediaLayout.getVisibility() == View.VISIBLE;
	}

	private void addPhoto(boolean fromCamera)
	{
		// The panel is closed before leaving, so it is not still open when this screen returns.
		mAddMediaLayout.setVisibility(View.GONE);

		Intent intent = new Intent(this, AddPhotoActivity.class);
		intent.putExtra("eventid", getEventId());
		// The camera button passes true and the gallery button passes false.
		intent.putExtra(AddPhotoActivity.EXTRA_FROM_CAMERA, fromCamera);
		startActivityForResult(intent, ADD_MEDIA);
		overridePendingTransition(R.anim.slide_in_right_list, R.anim.slide_out_left_list);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK for one of the two request codes reaches the fragment; a cancelled pick
		// or a result for any other code changes nothing.
		if ((requestCode == ADD_MEDIA || requestCode == VIEW_MEDIA) && resultCode == Activity.RESULT_OK)
		{
			mEventDetailsFragment.onMediaAdded();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean result = true;
		switch(item.getItemId())
		{
		case android.R.id.home:
			// Up first unwinds fragments pushed onto the back stack, one per press, and closes the
			// screen only when none are left.
			if(getSupportFragmentManager().getBackStackEntryCount() == 0)
				finish();
			else
				getSupportFragmentManager().popBackStack();
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}

		return result;
	}

	@Override
	public void onBackPressed()
	{
		// Back first closes an open add media panel; only when the panel is hidden does Back leave
		// as usual.
		if (addMediaLayoutIsShown())
		{
			mAddMediaLayout.setVisibility(View.GONE);
		}
		else
		{
			super.onBackPressed();
		}
	}

	@Override
	protected void onFacebookLinked(Session session)
	{
		Intent intent = new Intent(this, PostTokenService.class);
		intent.putExtra("com.dorsator.mubbl.EXTRA_REQUEST", new PostTokenRequest(session.getAccessToken(),
				DateTime.dateToString(session.getExpirationDate()), "facebook"));
		startService(intent);
	}

	public void onEventMainThread(PostTokenProgress postTokenProgress)
	{
		switch (postTokenProgress.getProgressType())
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
		// Statuses from other services, and any status other than Completed, are ignored.
		if (requestServiceStatus.getServiceName().equals(PostTokenService.getName())
				&& requestServiceStatus.getStatusType() == RequestServiceStatus.RequestServiceStatusType.Completed)
		{
			// == works here because HttpStatus is an enum. Any other status, or null data, goes to
			// the failure toast.
			if ((HttpStatus) requestServiceStatus.getData() == HttpStatus.OK)
			{
				Session session = Session.getActiveSession();
				PersistentStore.set("ACCESS_TOKEN", session.getAccessToken(), this);
				PersistentStore.set("FACEBOOK_SESSION_EXPIRATION_DATE", session.getExpirationDate(), this);
				// Records that Facebook write permission was granted, next to the token and its
				// expiry.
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
