/*
 * Signs the user in with Facebook or hands over to TwitterLoginActivity. The Facebook path closes
 * any old session and opens a new one for reading. When it is linked, onFacebookLinked stores the
 * sign in method, token and expiry, then sends the token to the server through PostTokenService.
 * The service's progress events drive a dialog. Only a Completed status with HTTP 200 starts
 * MainActivity, carrying the intent's data along. Any other result clears the stored expiry and
 * shows a toast.
 */
package com.dorsator.mubbl;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.dorsator.mubbl.facebook.FacebookSignInActivity;
import com.dorsator.mubbl.methods.PersistentStore;
import com.dorsator.mubbl.request.PostTokenRequest;
import com.dorsator.mubbl.service.PostTokenService;
import com.dorsator.mubbl.service.RequestServiceStatus;
import com.dorsator.mubbl.service.progress.PostTokenProgress;
import com.dorsator.mubbl.twitter.TwitterLoginActivity;
import com.dorsator.mubbl.util.DateTime;
import com.facebook.Session;

import java.util.Arrays;

import org.springframework.http.HttpStatus;

/**
 * Signs the user in with Facebook or Twitter. A shared link (the intent's data) is passed on to the main screen.
 */
public class SignInActivity extends FacebookSignInActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sign_in);

		showCenteredWhiteLogo(getSupportActionBar(), this);

		findViewById(R.id.facebook_button).setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) { signInWithFacebook(); }});
		findViewById(R.id.twitter_button).setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) { signInWithTwitter(); }});
	}

	private void signInWithFacebook() {
		/* close any active session */
		Session session = Session.getActiveSession();
		// Any active session is closed, so each sign in starts a new session.
		if (session != null) {
			session.close();
		}

		session = createSession(this, false);
		Session.setActiveSession(session);
		// Only the read permissions in R.array.facebook_permissions_read are asked for, and the
		// callback from getSessionStatusCallback receives the session's state changes.
		session.openForRead(new Session.OpenRequest(this)
				.setCallback(getSessionStatusCallback())
				.setPermissions(Arrays.asList(getResources().getStringArray(R.array.facebook_permissions_read))));
	}

	private void signInWithTwitter() {
		// TwitterLoginActivity comes back here when the sign in fails
		startActivity(new Intent(this, TwitterLoginActivity.class));
		// This screen is finished, so Back from the Twitter screen does not return to it.
		finish();
		overridePendingTransition(R.anim.slide_in_right_list, R.anim.slide_out_left_list);
	}

	@Override
	protected void onFacebookLinked(Session session) {
		// The method, token and expiry are saved before the server has accepted the token. If the
		// post fails later, only the expiry is unset.
		PersistentStore.set("SIGN_IN_METHOD", "FACEBOOK", this);
		PersistentStore.set("ACCESS_TOKEN", session.getAccessToken(), this);
		PersistentStore.set("FACEBOOK_SESSION_EXPIRATION_DATE", session.getExpirationDate(), this);

		// Send access token to server
		Intent postToken = new Intent(this, PostTokenService.class);
		postToken.putExtra("com.dorsator.mubbl.EXTRA_REQUEST",
				new PostTokenRequest(session.getAccessToken(), DateTime.dateToString(session.getExpirationDate()), "facebook"));
		startService(postToken);
	}

	public void onEventMainThread(PostTokenProgress postTokenProgress) {
		switch (postTokenProgress.getProgressType()) {
			case Start:
				showProgressDialog(getString(R.string.finalizing_sign_in, getString(R.string.app_name)));
				break;
			case End:
				hideProgressDialog();
				break;
		}
	}

	@Override
	public void onEventMainThread(RequestServiceStatus requestServiceStatus) {
		if (requestServiceStatus.getServiceName().equals(PostTokenService.getName())
				&& requestServiceStatus.getStatusType() == RequestServiceStatus.RequestServiceStatusType.Completed) {
			if ((HttpStatus) requestServiceStatus.getData() == HttpStatus.OK) {
				// The intent's data, such as a shared link, goes along to MainActivity. finish
				// keeps Back from returning to the sign in screen.
				startActivity(new Intent(this, MainActivity.class).setData(getIntent().getData()));
				finish();
				overridePendingTransition(R.anim.slide_in_right_list, R.anim.slide_out_left_list);
			} else {
				// Not signed in until the server knows the user
				PersistentStore.unset("FACEBOOK_SESSION_EXPIRATION_DATE", this);
				Toast.makeText(this, "Unable to sign in with Facebook.", Toast.LENGTH_LONG).show();
			}
		}
	}
}
