/*
 * Shows the auto-sync photo list and links the Facebook account for it. When opened with a data
 * URI, it cancels the notification tied to that URI. Once Facebook links, onFacebookLinked sends
 * the access token and its expiration to PostTokenService, and PostTokenProgress events show and
 * hide a dialog while that request runs. A RequestServiceStatus from that service with 200 OK
 * stores the token, the expiration and a write-permission flag, and any other status shows a
 * failure toast.
 */
package com.dorsator.mubbl;

import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.dorsator.mubbl.facebook.FacebookSignInActivity;
import com.dorsator.mubbl.methods.PersistentStore;
import com.dorsator.mubbl.request.PostTokenRequest;
import com.dorsator.mubbl.service.PostTokenService;
import com.dorsator.mubbl.service.RequestServiceStatus;
import com.dorsator.mubbl.service.progress.PostTokenProgress;
import com.dorsator.mubbl.util.DateTime;
import com.facebook.Session;

import org.springframework.http.HttpStatus;

public class AutoSyncPhotoListActivity extends FacebookSignInActivity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState, false, true);
		setContentView(R.layout.activity_auto_sync_photo_list);

		if(getIntent().getData() != null)
		{
			NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			// The notification ID is the hashCode of the intent's data URI, so only a notification
			// posted under that same ID is cancelled.
			notificationManager.cancel(getIntent().getData().hashCode());
		}
		
		showActionBarTitle(getString(R.string.auto_sync_photos));
	}
	
	@Override
	protected void onFacebookLinked(Session session)
	{
		String accessToken = session.getAccessToken();
		
		// Send access token to server
		Intent postToken = new Intent(this, PostTokenService.class);
		// The expiration is formatted with DateTime.dateToString, and "facebook" is sent as the
		// token's provider.
		postToken.putExtra("com.dorsator.mubbl.EXTRA_REQUEST", new PostTokenRequest(accessToken,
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
		if(requestServiceStatus.getServiceName().equals(PostTokenService.getName()))
		{
			// Only OK counts as success. Statuses from other services are ignored here and are not
			// passed to the base class.
			if((HttpStatus)requestServiceStatus.getData() == HttpStatus.OK)
			{
				// Save session in preferences
				Session session = Session.getActiveSession();
				String accessToken = session.getAccessToken();
				PersistentStore.set("ACCESS_TOKEN", accessToken, this);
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
