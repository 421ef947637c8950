// Stand-in for com.facebook.Session of the Facebook Android SDK 3.x (not served by any registry).
// Facebook sign-in is an outside sign-in service: opening a session (from an existing token, or for read
// permissions) makes it OPENED at once with a token and expiry made on the spot; asking for publish
// permissions adds them. As in the SDK, the callbacks stay registered and are called on the main thread
// after each state change. There is no Facebook server and no login screen.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Session {
	private static Session sActiveSession;

	private final List<StatusCallback> mCallbacks = new ArrayList<StatusCallback>();
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private SessionState mState = SessionState.CREATED;
	private AccessToken mToken;

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static Session getActiveSession() {
		return sActiveSession;
	}

	public static void setActiveSession(Session session) {
		sActiveSession = session;
	}

	/** Opens the session with a token the app already holds. */
	public final void open(AccessToken accessToken, StatusCallback callback) {
		addCallback(callback);
		mToken = accessToken;
		setState(SessionState.OPENED);
	}

	/** Signs in for the requested read permissions: the sign-in succeeds with a new token. */
	public final void openForRead(OpenRequest openRequest) {
		addCallback(openRequest.mCallback);
		mToken = AccessToken.createNew(openRequest.mPermissions);
		// Goes from CREATED straight to OPENED with no login screen, where the SDK passes through
		// OPENING and can end in CLOSED_LOGIN_FAILED.
		setState(SessionState.OPENED);
	}

	/** Grants the publish permissions to the open session's token. */
	public final void requestNewPublishPermissions(NewPermissionsRequest newPermissionsRequest) {
		addCallback(newPermissionsRequest.mCallback);
		List<String> permissions = new ArrayList<String>(mToken.mPermissions);
		for (String permission : newPermissionsRequest.mPermissions) {
			if (!permissions.contains(permission)) {
				permissions.add(permission);
			}
		}
		mToken = new AccessToken(mToken.mToken, mToken.mExpires, permissions);
		// Every requested permission is granted without asking the user, whom the SDK asks through
		// its login dialog.
		setState(SessionState.OPENED_TOKEN_UPDATED);
	}

	/** Sign-ins complete in place here, so no login activity result is ever pending. */
	public final boolean onActivityResult(Activity currentActivity, int requestCode, int resultCode, Intent data) {
		return false;
	}

	public final void addCallback(StatusCallback callback) {
		if (callback != null && !mCallbacks.contains(callback)) {
			mCallbacks.add(callback);
		}
	}

	public final void close() {
		if (mState != SessionState.CLOSED) {
			setState(SessionState.CLOSED);
		}
	}

	public final void closeAndClearTokenInformation() {
		mToken = null;
		close();
	}

	public final boolean isOpened() {
		return mState.isOpened();
	}

	public final String getAccessToken() {
		return mToken == null ? null : mToken.mToken;
	}

	public final Date getExpirationDate() {
		return mToken == null ? null : mToken.mExpires;
	}

	private void setState(final SessionState state) {
		mState = state;
		for (final StatusCallback callback : new ArrayList<StatusCallback>(mCallbacks)) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					callback.call(Session.this, state, null);
				}
			});
		}
	}

	public static final class Builder {
		public Builder(Context context) {
		}

		/** No Facebook server is asked here, so the application id is not needed. */
		public Builder setApplicationId(String applicationId) {
			return this;
		}

		public Session build() {
			return new Session();
		}
	}

	public static final class OpenRequest {
		private StatusCallback mCallback;
		private List<String> mPermissions = new ArrayList<String>();

		public OpenRequest(Activity activity) {
		}

		public OpenRequest setCallback(StatusCallback statusCallback) {
			mCallback = statusCallback;
			return this;
		}

		public OpenRequest setPermissions(List<String> permissions) {
			mPermissions = permissions;
			return this;
		}
	}

	public static final class NewPermissionsRequest {
		private final List<String> mPermissions;
		private StatusCallback mCallback;

		public NewPermissionsRequest(Activity activity, List<String> permissions) {
			mPermissions = permissions;
		}

		public NewPermissionsRequest setCallback(StatusCallback statusCallback) {
			mCallback = statusCallback;
			return this;
		}
	}
}
