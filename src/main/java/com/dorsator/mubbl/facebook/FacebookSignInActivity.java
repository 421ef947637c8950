/*
 * Base activity that manages a Facebook SDK session. onCreate builds and registers an active
 * session when the account is not linked yet or write access is requested, and opens it from the
 * token kept in PersistentStore only in the latter case. Login results come back through
 * onActivityResult, where the shared status callback is attached before the session consumes the
 * result. Once that callback sees an opened state, subclasses get onFacebookLinked.
 * showWritePermissionsDialog asks the user and then requests publish permissions, first reopening
 * a session from the stored token when none is open, with the same callback routing the outcome.
 */
package com.dorsator.mubbl.facebook;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.dorsator.mubbl.MubblActivity;
import com.dorsator.mubbl.R;
import com.dorsator.mubbl.methods.PersistentStore;
import com.dorsator.mubbl.util.Settings;
import com.facebook.AccessToken;
import com.facebook.Session;
import com.facebook.SessionState;

import java.util.Arrays;

public abstract class FacebookSignInActivity extends MubblActivity {
	private Session.StatusCallback mStatusCallback;

	public static String getApplicationId()
	{
		return "YOUR_FACEBOOK_APP_ID";
	}
	
	/**
	 * Builds a session for the app id. When openSession is true it also opens the session from the
	 * token stored under ACCESS_TOKEN, read with an empty-string default, and makes it the active
	 * session only once the open callback reports it opened. The session is returned without
	 * waiting for that callback.
	 */
	public static Session createSession(Context context, boolean openSession)
	{
		Session session = new Session.Builder(context).setApplicationId(getApplicationId()).build();
		if (openSession)
		{
			AccessToken accessToken = AccessToken.createFromExistingAccessToken(PersistentStore.get("ACCESS_TOKEN", "", context), null, null, null, null);
			
			session.open(accessToken, new Session.StatusCallback() {
				@Override
				public void call(Session session, SessionState state, Exception exception) {
					if (session != null && session.isOpened()) {
						Session.setActiveSession(session);
					}
				}
			});
		}
		return session;
	}
	
	public void onCreate(Bundle savedInstanceState, boolean addCallback, boolean requestWriteAsWell)
	{
		super.onCreate(savedInstanceState, addCallback);
		// The condition reduces to "not linked, or write requested". An already-linked account
		// with no write request gets no session, and mStatusCallback stays null.
		if (!Settings.getFacebookLinked(this) || (Settings.getFacebookLinked(this) && requestWriteAsWell))
		{
			mStatusCallback = new SessionStatusCallback();
			Session.setActiveSession(createSession(this, requestWriteAsWell));
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Default path: the base callback flag is true and there is no write request, so a session
		// is created, unopened, only while Facebook is not linked.
		onCreate(savedInstanceState, true, false);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Request code used by the Facebook SDK login activity
		if (requestCode == 64206)
		{
			// The status callback is attached here, just before the session processes the login
			// result, so onSessionStateChange sees the state change this result causes.
			Session.getActiveSession().addCallback(mStatusCallback);
			Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
		}
	}

	private class SessionStatusCallback implements Session.StatusCallback {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			onSessionStateChange(state, exception);
		}
	}

	/**
	 * The session and exception passed to the callback are ignored. Only an opened state reaches
	 * onFacebookLinked, and it is given whatever session is active at that moment.
	 */
	private void onSessionStateChange(SessionState state, Exception exception) {
		final Session session = Session.getActiveSession();
		if (state.isOpened()) {
			onFacebookLinked(session);
		}
	}

	public Session.StatusCallback getSessionStatusCallback()
	{
		return mStatusCallback;
	}

	/**
	 * Shows an OK/Cancel dialog with the given message. Cancel only dismisses it, while OK asks
	 * for the publish permissions listed in the facebook_permissions_write array.
	 */
	public static void showWritePermissionsDialog(final FacebookSignInActivity activity, int messageId)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);

		builder.setTitle(R.string.facebook_permissions)
			.setMessage(messageId)
			.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					try
					{
						Session session = Session.getActiveSession();
						// An open session can be asked for publish permissions directly. Otherwise
						// a fresh session is opened from the stored token and the request is made
						// from its open callback.
						if (session != null && session.isOpened())
						{
							session.requestNewPublishPermissions(new Session.NewPermissionsRequest(activity, Arrays.asList(activity.getResources().getStringArray(R.array.facebook_permissions_write))).setCallback(activity.getSessionStatusCallback()));
						}
						else
						{
							if (session != null)
							{
								// A session that exists but is not open is closed before being
								// replaced as the active session.
								session.close();
							}
							session = createSession(activity, false);
							Session.setActiveSession(session);
							
							AccessToken accessToken = AccessToken.createFromExistingAccessToken(PersistentStore.get("ACCESS_TOKEN", "", activity), null, null, null, null);
							
							session.open(accessToken, new Session.StatusCallback() {
								// The flag makes the publish request happen at most once, because
								// this open callback can fire again on later state changes of the
								// same session.
								private boolean mSessionOpened = false;

								@Override
								public void call(Session session, SessionState state, Exception exception) {
									if (!mSessionOpened && session != null && session.isOpened()) {
										mSessionOpened = true;
										Session.setActiveSession(session);
										session.requestNewPublishPermissions(new Session.NewPermissionsRequest(activity, Arrays.asList(activity.getResources().getStringArray(R.array.facebook_permissions_write))).setCallback(activity.getSessionStatusCallback()));
									}
								}
							});
						}
					}
					catch (Exception ex)
					{
						// Any exception thrown while requesting permissions or reopening the
						// session ends in this short toast.
						Toast.makeText(activity, R.string.unable_to_update_facebook_permissions, Toast.LENGTH_SHORT).show();
					}
				}
			})
			.setNegativeButton(R.string.cancel, null);
		builder.show();
	}
	
	protected abstract void onFacebookLinked(Session session);
}
