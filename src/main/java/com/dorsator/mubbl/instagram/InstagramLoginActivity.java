/*
 * Runs the Instagram OAuth code flow inside a WebView. It loads the authorize URL, catches
 * navigation to the callback URL and hands that URL to the system as a VIEW intent. onNewIntent
 * then reads the code from an intent's data URI. An AsyncTask exchanges the code and client
 * credentials for an access token and starts PostTokenService with it. Progress and status events
 * from that service come in over the EventBus, which is registered only while the activity is
 * resumed. They drive one shared progress dialog, an error alert, and finishing the activity.
 */
package com.dorsator.mubbl.instagram;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.dorsator.mubbl.R;
import com.dorsator.mubbl.request.PostTokenRequest;
import com.dorsator.mubbl.service.MubblRestTemplate;
import com.dorsator.mubbl.service.PostTokenService;
import com.dorsator.mubbl.service.RequestServiceStatus;
import com.dorsator.mubbl.service.progress.PostTokenProgress;

import de.greenrobot.event.EventBus;

import org.springframework.http.HttpStatus;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

public class InstagramLoginActivity extends Activity {
	/**
	 * Any URL starting with this value is intercepted. The same value is sent both in the
	 * authorize URL and in the token exchange, and the two must match.
	 */
	private static final String REDIRECT_URI = "instagram-login://callback";

	/**
	 * The client id goes both into the authorize URL and into the token request body.
	 */
	private static String getClientId() {
		return "YOUR_INSTAGRAM_CLIENT_ID";
	}
	private static String getClientSecret() {
		return "YOUR_INSTAGRAM_CLIENT_SECRET";
	}
	
	@Override
	@SuppressLint("SetJavaScriptEnabled")
	public void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_login);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		
		WebView mWebView = (WebView) findViewById(R.id.web_view);
		
		// Allow JavaScript.
		mWebView.getSettings().setJavaScriptEnabled(true);
		// This client handles every navigation itself. Returning true after loadUrl keeps ordinary
		// links inside this WebView, while a callback URL is blanked and passed out.
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView webView, String url) {
				if (url.startsWith(REDIRECT_URI)) {
					// Stop WebView from loading the URL.
					webView.loadUrl("about:blank");
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					return true;
				}
				webView.loadUrl(url);
				return true;
			}
		});
		
		// Construct the initial authorization URL.
		String authUrl = String.format("%s/oauth/authorize/?client_id=%s&response_type=code", getString(R.string.instagram_api_address), getClientId());
		// appendQueryParameter encodes the redirect URI as a query value instead of splicing it
		// into the format string raw.
		Uri.Builder builder = Uri.parse(authUrl).buildUpon();
		builder.appendQueryParameter("redirect_uri", REDIRECT_URI);
		authUrl = builder.build().toString();
		mWebView.loadUrl(authUrl);
		
		// The bus is fetched here so that onResume has it ready to register on.
		mEventBus = EventBus.getDefault ();
	}
	
	/**
	 * Shared by the token task and the EventBus handlers, so one dialog field spans both the token
	 * exchange and the PostTokenService step.
	 */
	private ProgressDialog mProgressDialog;
	
	private EventBus mEventBus;
	
	@Override
	protected void onResume () {
		super.onResume ();
		mEventBus.register (this);
	}
	
	@Override
	protected void onPause () {
		super.onPause ();
		mEventBus.unregister (this);
	}
	
	protected void showProgressDialog (int resourceId) {
		showProgressDialog (getString (resourceId));
	}
	
	protected void showProgressDialog (String message) {
		// A new dialog is created only when none is showing. A call made while one is visible
		// keeps the old message rather than replacing it.
		if (mProgressDialog == null || !mProgressDialog.isShowing ()) {
			mProgressDialog = ProgressDialog.show (this, "", message);
			mProgressDialog.setCancelable (false);
		}
    }
	
	private void hideProgressDialog () {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss ();
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		Uri uri = intent.getData();
		// An intent without data is ignored. A URI without a code parameter yields null, and that
		// null is still passed to the task.
		if (uri != null) {
			String code = uri.getQueryParameter("code");
			AccessTokenRequestTask task = new AccessTokenRequestTask();
			task.execute (new String[] { code });
		}
	}
	
	/**
	 * Exchanges the authorization code, passed as the first parameter, for an access token on a
	 * background thread, and shows the progress dialog around the exchange.
	 */
	public class AccessTokenRequestTask extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute () {
			super.onPreExecute ();
			
			showProgressDialog (R.string.finalizing_sign_in_with_instagram_);
		}
		
		@Override
		protected String doInBackground (String... params) {
			MubblRestTemplate<AccessTokenResponse> restTemplate = new MubblRestTemplate<AccessTokenResponse>(AccessTokenResponse.class);
			// These are form fields for the authorization_code grant. The redirect_uri must equal
			// the one used in the authorize step.
			MultiValueMap<String, String> requestBody = new LinkedMultiValueMap<String, String>();
			requestBody.add("client_id", getClientId());
			requestBody.add("client_secret", getClientSecret());
			requestBody.add("grant_type", "authorization_code");
			requestBody.add("redirect_uri", REDIRECT_URI);
			requestBody.add("code", params[0]);
			
			AccessTokenResponse result = null;
			
			// Any failure is printed and swallowed, leaving result null. onPostExecute then takes
			// the failure branch.
			try {
				result = restTemplate.postForObject(getString(R.string.instagram_api_address) + "/oauth/access_token", requestBody, AccessTokenResponse.class);
			} catch (Exception e) {
				e.printStackTrace ();
			}
			
			return result != null ? result.getAccessToken () : null;
		}
		
		@SuppressLint("SetJavaScriptEnabled")
		@Override
		protected void onPostExecute (String accessToken) {
			super.onPostExecute (accessToken);
			hideProgressDialog ();
			
			// On success the activity stays open and waits for PostTokenService events. Clearing
			// cookies removes the Instagram web login from the WebView.
			if (accessToken != null) {
				Intent intent = new Intent (InstagramLoginActivity.this, PostTokenService.class);
				intent.putExtra ("com.dorsator.mubbl.EXTRA_REQUEST", new PostTokenRequest (accessToken, null, "instagram"));
				InstagramLoginActivity.this.startService (intent);
				
				CookieManager cookieManager = CookieManager.getInstance();
				cookieManager.removeAllCookie();
			} else {
				Toast.makeText (InstagramLoginActivity.this, R.string.unable_to_connect_to_instagram, Toast.LENGTH_LONG).show ();
				InstagramLoginActivity.this.finish ();
			}
		}
	}
	
	/**
	 * Start shows a dialog whose message includes the app name, and End hides it.
	 */
	public void onEventMainThread(PostTokenProgress event) {
		switch (event.getProgressType()) {
		case Start:
			showProgressDialog(getString(R.string.finalizing_sign_in, getString(R.string.app_name)));
			break;
		case End:
			hideProgressDialog();
			break;
		}
	}
	
	/**
	 * Only events whose service name is PostTokenService's are acted on. An Error shows an alert
	 * whose OK button finishes the activity. A Completed event finishes it only when its data is
	 * HttpStatus.OK, and otherwise the activity stays open.
	 */
	public void onEventMainThread (RequestServiceStatus event) {
		if (event.getStatusType() == RequestServiceStatus.RequestServiceStatusType.Error &&
		    event.getServiceName().equals (PostTokenService.getName ())) {
			hideProgressDialog ();
			
			AlertDialog.Builder dialog = new AlertDialog.Builder (this)
					.setTitle ("Error!")
					.setMessage ("Unable to link with Instagram.  Details:\n\n" + event.getData ())
					.setPositiveButton (R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick (DialogInterface dialog, int which) {
							finish ();
						}
					});
					dialog.show ();
		} else if (event.getStatusType() == RequestServiceStatus.RequestServiceStatusType.Completed &&
				   event.getServiceName().equals(PostTokenService.getName())) {
			HttpStatus result = (HttpStatus) event.getData();
			if (result == HttpStatus.OK) {
				Toast.makeText(this, "Linked with instagram", Toast.LENGTH_SHORT).show();
				this.finish ();
			}
		}
	}
}
