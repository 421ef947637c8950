/*
 * A process-wide singleton that answers sign-in checks and performs sign-out, using values kept in
 * PersistentStore. isSignedIn reads SIGN_IN_METHOD, which defaults to FACEBOOK. It then checks
 * either a stored Facebook expiration date or a non-empty access token. signOut closes the
 * Facebook session, deletes account and user rows, cancels notifications and unregisters from GCM.
 * It posts a sticky StickyToken before any keys are removed. Depending on its flag, it then wipes
 * all stored data or only the sign-in keys.
 */
package com.dorsator.mubbl.managers;

import android.app.NotificationManager;
import android.content.Context;
import android.webkit.CookieManager;

import com.dorsator.mubbl.contentprovider.Provider;
import com.dorsator.mubbl.methods.PersistentStore;
import com.dorsator.mubbl.util.Settings;
import com.facebook.Session;
import com.google.android.gcm.GCMRegistrar;

import de.greenrobot.event.EventBus;

import java.util.Calendar;
import java.util.Date;

/**
 * Sign In Manager is a entry point for determining quickly whether a user is signed in.
 * The user may be signed in via Facebook or Twitter.
 */
public class SignInManager {
	private static SignInManager instance = null;
	/**
	 * Holds the context from the first getInstance call. Later calls return the same instance and
	 * ignore the context they pass.
	 */
	private Context mContext;

	private SignInManager(Context context) {
		mContext = context;
	}

	public static SignInManager getInstance(Context context) {
		if (instance == null) {
			instance = new SignInManager(context);
		}
		return instance;
	}

	/**
	 * Sign in requirements depend on the sign in type.
	 * Facebook requires an unexpired stored session expiration date.
	 * Twitter requires a stored access token.
	 */
	public boolean isSignedIn() {
		// Any other method, including the empty string that signOut stores, leaves signedIn false.
		String signInMethod = PersistentStore.get("SIGN_IN_METHOD", "FACEBOOK", mContext);
		boolean signedIn = false;
		if (signInMethod.equals("FACEBOOK")) {
			Date now = Calendar.getInstance().getTime(); 
			// The default equals now, so with no stored date compareTo returns 0 and the user
			// counts as signed out. A stored expiration one hour ahead gives -1, and the user is
			// signed in.
			Date expiration = PersistentStore.get("FACEBOOK_SESSION_EXPIRATION_DATE", now, mContext);
			signedIn = now.compareTo (expiration) < 0;
		} else if (signInMethod.equals("TWITTER")) {
			String accessToken = PersistentStore.get("ACCESS_TOKEN", "", mContext);
			signedIn = accessToken.length() > 0;
		}

		return signedIn;
	}

	public void signOut(boolean signOutDemoUser) {
		//This function is used to clean up data on the phone, regardless of the sign in method
		Session session = Session.getActiveSession();
		if (session != null) {
			session.closeAndClearTokenInformation();
			Session.setActiveSession(null);
		}

		mContext.getContentResolver().delete(Provider.ACCOUNT_CONTENT_URI, null, null);
		mContext.getContentResolver().delete(Provider.USER_CONTENT_URI, null, null);

		//Clear all notifications
		NotificationManager nm = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancelAll();

		// This is posted before the keys below are unset or cleared, so it carries the outgoing
		// user id and token. Missing values arrive as empty strings.
		EventBus.getDefault().postSticky(new StickyToken(PersistentStore.get("USER_MUBBL_ID", "", mContext),PersistentStore.get("ACCESS_TOKEN", "", mContext)));		
		GCMRegistrar.unregister(mContext);

		// True wipes every stored preference, each listed table and the WebView cookies. False
		// unsets only the sign-in and linking keys, leaving other tables intact.
		if (signOutDemoUser) {
			PersistentStore.clearAll(mContext);
			mContext.getContentResolver().delete(Provider.EVENT_CONTENT_URI, null, null);
			mContext.getContentResolver().delete(Provider.MEDIA_CONTENT_URI, null, null);
			mContext.getContentResolver().delete(Provider.EVENTMEMBER_CONTENT_URI, null, null);
			mContext.getContentResolver().delete(Provider.MEDIACOMMENT_CONTENT_URI, null, null);
			mContext.getContentResolver().delete(Provider.ACTIVITY_CONTENT_URI, null, null);
			mContext.getContentResolver().delete(Provider.NOTIFICATION_CONTENT_URI, null, null);
			mContext.getContentResolver().delete(Provider.AUTOSYNCPHOTO_CONTENT_URI, null, null);
			mContext.getContentResolver().delete(Provider.LOCATION_CONTENT_URI, null, null);
			mContext.getContentResolver().delete(Provider.INVITEDFRIENDS_CONTENT_URI, null, null);
			mContext.getContentResolver().delete(Provider.ALARM_CONTENT_URI, null, null);

			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.removeAllCookie();
		} else {
			PersistentStore.unset("FACEBOOK_WRITE_PERMISSION", mContext);
			PersistentStore.unset("FACEBOOK_SESSION_EXPIRATION_DATE", mContext);
			PersistentStore.unset("TWITTER_ACCESS_TOKEN", mContext);
			PersistentStore.unset("TWITTER_ACCESS_TOKEN_SECRET", mContext);
			Settings.setFacebookLinked(false, mContext);
			Settings.setTwitterLinked(false, mContext);
			Settings.setInstagramLinked(false, mContext);
			// The method is set to empty rather than unset, so isSignedIn does not fall back to
			// the FACEBOOK default.
			PersistentStore.set("SIGN_IN_METHOD", "", mContext);
			PersistentStore.unset("ACCESS_TOKEN", mContext);
			PersistentStore.unset("USER_MUBBL_ID", mContext);
		}

	}

	/**
	 * Carries the user id and token captured at sign-out. Because the event is sticky, subscribers
	 * registering later still receive it.
	 */
	public class StickyToken {
		private String mUserId;
		private String mToken;
		public StickyToken (String userId, String token) {
			mUserId = userId;
			mToken = token;
		}
		public String getUserId() {
			return mUserId;
		}
		public String getToken() {
			return mToken;
		}
	}

	/**
	 * Reads the HAS_SIGNED_IN flag, which is false when never stored.
	 */
	public boolean hasOpenedApp() {
		return PersistentStore.get("HAS_SIGNED_IN", false, mContext);
	}

	/**
	 * Returns an empty string when no token is stored, for example after either branch of signOut.
	 */
	public String getAccessToken() {
		return PersistentStore.get("ACCESS_TOKEN", "", mContext);
	}
}
