package com.dorsator.mubbl.twitter;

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
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.dorsator.mubbl.R;
import com.dorsator.mubbl.SignInActivity;
import com.dorsator.mubbl.methods.PersistentStore;
import com.dorsator.mubbl.request.PostTokenRequest;
import com.dorsator.mubbl.service.PostTokenService;
import com.dorsator.mubbl.service.RequestServiceStatus;
import com.dorsator.mubbl.service.progress.PostTokenProgress;
import com.dorsator.mubbl.util.Settings;

import de.greenrobot.event.EventBus;

import org.springframework.http.HttpStatus;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

public class TwitterLoginActivity extends Activity
{
	private static String getConsumerKey()		{ return "YOUR_TWITTER_CONSUMER_KEY"; }
	private static String getConsumerSecret()	{ return "YOUR_TWITTER_CONSUMER_SECRET"; }
	
	private static final String CALLBACK_URL = "twitter-login://callback";
	
	private EventBus mEventBus;
	private Twitter mTwitter;
	private RequestToken mRequestToken;
	private ProgressDialog mProgressDialog;
	private boolean mLinkingAccounts;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_login);
		
		// Lock orientation to portrait.
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		
		String action = this.getIntent().getAction();
		// ACTION_EDIT means linking Twitter to a signed-in account; any other or null action is a
		// fresh sign-in, which decides what is done with the access token and where the user goes
		// on exit.
		mLinkingAccounts = action != null && action.equals(Intent.ACTION_EDIT);
		
		try {
			mTwitter = new TwitterFactory().getInstance();
			mTwitter.setOAuthConsumer(getConsumerKey(), getConsumerSecret());
			
			new RequestTokenRequestTask().execute();
        } catch (Exception e) {
        	e.printStackTrace();
        	// finish() does not end onCreate; the code below still runs.
        	returnToPreviousActivity(true);
        }
		
		mEventBus = EventBus.getDefault();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Subscribed only while in the foreground, so service events posted while paused are not
		// seen here.
		mEventBus.register(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		mEventBus.unregister(this);
	}
	
	private void showProgressDialog(String text) {
		// Each call replaces the stored dialog, so hideProgressDialog dismisses only the latest
		// one.
		mProgressDialog = ProgressDialog.show(this, "", text);
	}
	private void showProgressDialog(int stringResId) {
		mProgressDialog = ProgressDialog.show(this, "", getString(stringResId));
	}
	private void hideProgressDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
	}
	
	/**
	 * Linking mode only closes this screen; sign-in mode reopens SignInActivity first.
	 */
	private void returnToPreviousActivity(boolean showError)
	{
		if (showError) Toast.makeText(this, R.string.unable_to_connect_to_twitter, Toast.LENGTH_LONG).show();
		
		// Return to SignInActivity if necessary:
		if (!mLinkingAccounts) this.startActivity(new Intent(this, SignInActivity.class));
		
		finish();
	}
	
	@Override
	public void onBackPressed()
	{
		// The default handling already finishes this activity; sign-in mode also reopens
		// SignInActivity.
		super.onBackPressed();
		
		// If we're not currently linking accounts, the back button will take you back to the sign-in screen.
		if (!mLinkingAccounts) returnToPreviousActivity(false);
	}
	
	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		Uri uri = intent.getData();
	    // Reached when the callback URI arrives as an intent rather than being caught in the
	    // WebView; it must carry oauth_verifier.
	    new AccessTokenRequestTask().execute(uri);
	}
	
	public void onEventMainThread(PostTokenProgress event)
	{
		switch(event.getProgressType())
		{
			case Start:
				showProgressDialog(getString(R.string.finalizing_sign_in, getString(R.string.app_name)));
				break;
			case End:
				hideProgressDialog();
				break;
		}
	}
	public void onEventMainThread(RequestServiceStatus event)
	{
		// Only PostTokenService results matter: OK marks Twitter linked, CONFLICT waits for the
		// user to confirm, anything else closes with a toast.
		if (event.getServiceName().equals(PostTokenService.getName()))
		{
			if ((HttpStatus) event.getData() == HttpStatus.OK)
			{
				Settings.setTwitterLinked(this);
				Toast.makeText(this, "Linked with Twitter", Toast.LENGTH_SHORT).show();
				finish();	// Success!
			}
			else if ((HttpStatus) event.getData() == HttpStatus.CONFLICT)
			{
				new AlertDialog.Builder(this).setTitle("Account conflict!").setMessage("This Twitter account has already been used to create an account with mubbl.")
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// Close this screen.
						finish();
					}
					
				}).show();
			}
			else
			{
				// Failed:
				Toast.makeText(this, "Failed to link with Twitter", Toast.LENGTH_SHORT).show();
				finish();
			}
		}
	}
	
	public class RequestTokenRequestTask extends AsyncTask<Void, Void, RequestToken>
	{
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			showProgressDialog(R.string.connecting_to_twitter_);
		}
		
		@Override
		protected RequestToken doInBackground(Void... params)
		{
			RequestToken result = null;
			
			try
			{
				// Twitter redirects to CALLBACK_URL after authorization, and that redirect is
				// caught by the WebView client or onNewIntent. A TwitterException leaves null,
				// which sends the user back with an error.
				result = mTwitter.getOAuthRequestToken(CALLBACK_URL);
			}
			catch (TwitterException e)
			{
				e.printStackTrace();
			}
			
			return result;
		}
		
		@SuppressLint("SetJavaScriptEnabled")
		@Override
		protected void onPostExecute(RequestToken result)
		{
			super.onPostExecute(result);
			
			// Kept for AccessTokenRequestTask, which needs this request token together with the
			// verifier.
			mRequestToken = result;

			// Dismiss the progress dialog:
			hideProgressDialog();
			
			if (result != null)
			{
				// Load the web view:
				WebView webView = (WebView) (TwitterLoginActivity.this).findViewById(R.id.web_view);
				
				// Check all URL loads to see if they're the redirect URL or not:
				webView.setWebViewClient(new WebViewClient()
				{
					// Returning true means the WebView never loads a URL by itself: ordinary pages
					// are loaded explicitly, and callback URLs go to the token task instead.
					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url)
					{
						// Does this URL contain https://api.twitter.comtwitter-login//callback?
						if (url.contains("https://api.twitter.comtwitter-login//callback"))
						{
							// Trim the url of https://api.twitter.com to get the data we want to turn into a Uri object:
							String newUrl = url.replace("https://api.twitter.com", "");
							
							// Make a URI out of the url:
							Uri uri = Uri.parse(newUrl);
							
							new AccessTokenRequestTask().execute(uri);
						}
						else
						{
							// Does this URL start with twitter-login://callback?
							if (url.startsWith(CALLBACK_URL))
							{
								new AccessTokenRequestTask().execute(Uri.parse(url));
							}
							else
							{
								// It didn't start with the URL, so load the web view to this url:
								view.loadUrl(url);
							}
						}

						return true;
					}
				});
				
				// Enable JavaScript on the web view:
				WebSettings webSettings = webView.getSettings();
				webSettings.setJavaScriptEnabled(true);
				// Keeps the WebView from storing the Twitter password typed into the login page.
				webSettings.setSavePassword(false);
				
				// Send the request to authorize our app:
				String url = result.getAuthenticationURL();
				webView.loadUrl(url);
			}
			else
			{
				// Display an error if we can't attempt login:
				returnToPreviousActivity(true);
			}
		}
	}
	
	public class AccessTokenRequestTask extends AsyncTask<Uri, Void, AccessToken>
	{
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			
			// Display progress dialog:
			showProgressDialog(R.string.finalizing_sign_in_with_twitter_);
		}
		
		@Override
		protected AccessToken doInBackground(Uri... params)
		{
			AccessToken result = null;
			
			// A null URI throws here and is caught; any exception yields null, which onPostExecute
			// treats as failure.
			try
			{
				// At this point we will need the request token and the verifier code. The verifier code is embedded in the url.
				result = mTwitter.getOAuthAccessToken(mRequestToken, params[0].getQueryParameter("oauth_verifier")); 
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			return result;
		}

		@Override
		protected void onPostExecute(AccessToken result)
		{
			super.onPostExecute(result);
			
			// Dismiss the progress dialog:
			hideProgressDialog();
			
			// Check to see if we got an access token:
			if (result != null)
			{
				// Check if we're linking accounts or signing in with Twitter:
				if (mLinkingAccounts)
				{
					// Send a request to the post token service:
					Intent intent = new Intent(TwitterLoginActivity.this, PostTokenService.class);
					// Linking sends no email, unlike the sign-in flow, which asks for one in
					// TwitterEmailActivity.
					intent.putExtra("com.dorsator.mubbl.EXTRA_REQUEST", new PostTokenRequest(result.getToken(), result.getTokenSecret(), null, "twitter"));
					TwitterLoginActivity.this.startService(intent);
				}
				else
				{
					// Save the access tokens and mark the method of login:
					PersistentStore.set("SIGN_IN_METHOD", "TWITTER", TwitterLoginActivity.this);
					PersistentStore.set("ACCESS_TOKEN", result.getToken(), TwitterLoginActivity.this);
					// TwitterEmailActivity reads this token and secret back to build its request.
					PersistentStore.set("TWITTER_ACCESS_TOKEN", result.getToken(), TwitterLoginActivity.this);
					PersistentStore.set("TWITTER_ACCESS_TOKEN_SECRET", result.getTokenSecret(), TwitterLoginActivity.this);
					
					// Log the user in:
					Intent intent = new Intent(TwitterLoginActivity.this.getIntent().getAction());
					// Only the action is copied to the email screen; no extras from this intent go
					// along.
					intent.setClass(TwitterLoginActivity.this, TwitterEmailActivity.class);
					
					// Cookies break the next login to Twitter unless you remove them:
					CookieManager cookies = CookieManager.getInstance();
					cookies.removeAllCookie();
	
					TwitterLoginActivity.this.startActivity(intent);
					TwitterLoginActivity.this.finish();	// Close the Twitter activity.
				}
			}
			else
			{
				// Display an error if we can't obtain an access token:
				returnToPreviousActivity(true);
			}
		}
	}
}
