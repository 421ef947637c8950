/*
 * Collects the user's email after a Twitter sign-in and sends it to PostTokenService in a
 * PostTokenRequest, together with the Twitter token and secret that TwitterLoginActivity saved in
 * PersistentStore. Both the keyboard's send action and the submit button lead to submit().
 * Progress and status events from the service then show or hide a dialog, report an error, or mark
 * Twitter as linked and open MainActivity.
 */
package com.dorsator.mubbl.twitter;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dorsator.mubbl.MainActivity;
import com.dorsator.mubbl.MubblActivity;
import com.dorsator.mubbl.R;
import com.dorsator.mubbl.methods.PersistentStore;
import com.dorsator.mubbl.request.PostTokenRequest;
import com.dorsator.mubbl.service.PostTokenService;
import com.dorsator.mubbl.service.RequestServiceStatus;
import com.dorsator.mubbl.service.progress.PostTokenProgress;
import com.dorsator.mubbl.util.Settings;
import com.ixsarel.android.validation.EmailValidator;
import com.ixsarel.android.validation.ValidationResult;

import org.springframework.http.HttpStatus;

public class TwitterEmailActivity extends MubblActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, true);
		
		setContentView(R.layout.activity_twitter_email);
		
		showCenteredWhiteLogo(getSupportActionBar(), this);
		
		final EditText email = (EditText) findViewById(R.id.email);
		
		// The field is required, so an empty entry fails validation and uses this error text.
		EmailValidator.Builder emailValidatorBuilder = new EmailValidator.Builder(this, email);
		emailValidatorBuilder.setRequired(true);
		emailValidatorBuilder.setRequiredError(getResources().getString(R.string.you_must_enter_a_valid_email_address));
		
		final EmailValidator emailvalidator = emailValidatorBuilder.build();
		
		email.setOnEditorActionListener(new TextView.OnEditorActionListener() {
	        @Override
	        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
	            // Only the IME send action submits. Returning false still lets the editor run its
	            // default handling.
	            if (actionId == EditorInfo.IME_ACTION_SEND) {
	            	submit(email, emailvalidator);
	            }
	            return false;
	        }
		});
		
		findViewById(R.id.submit_button).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				submit(email, emailvalidator);
			}
		});
		
	}
	
	/**
	 * When validation fails, nothing is sent. On success, the token and secret are read under the
	 * same keys TwitterLoginActivity writes after it gets an access token.
	 */
	protected void submit(EditText email, EmailValidator emailvalidator) {
		ValidationResult result = emailvalidator.validate();
		if(result.isValid()) {
			String email_str = email.getText().toString();
			
			Intent intent = new Intent(this, PostTokenService.class);
			intent.putExtra("com.dorsator.mubbl.EXTRA_REQUEST", new PostTokenRequest(
					PersistentStore.get("TWITTER_ACCESS_TOKEN", "", this),
					PersistentStore.get("TWITTER_ACCESS_TOKEN_SECRET", "", this),
					email_str,
					"twitter"));
	
			startService(intent);
		}
	}
	
	/**
	 * Start and End events bracket the service request, so the dialog stays up only while it runs.
	 */
	public void onEventMainThread(PostTokenProgress event) {
		switch(event.getProgressType()) {
			case Start:
				showProgressDialog(getString(R.string.finalizing_sign_in, getString(R.string.app_name)));
				break;
			case End:
				hideProgressDialog();
				break;
		}
	}

	@Override
	public void onEventMainThread(RequestServiceStatus event) {
		// Errors from other services are ignored. The dialog shows whatever details the event
		// carries.
		if (event.getStatusType() == RequestServiceStatus.RequestServiceStatusType.Error && event.getServiceName().equals(PostTokenService.getName())) {
			hideProgressDialog();
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this)
			.setTitle("Error!")
			.setMessage("Unable to sign in with Twitter.  Details:\n\n" + event.getData())
			.setPositiveButton(R.string.ok, null);
			
			builder.show();
		} else if (event.getStatusType() == RequestServiceStatus.RequestServiceStatusType.Completed && event.getServiceName().equals(PostTokenService.getName()) && (HttpStatus) event.getData() == HttpStatus.OK) {
			PersistentStore.set("TWITTER_EMAIL_SET", true, this);
			Settings.setTwitterLinked(this);
			Toast.makeText(this, "Logged in with Twitter", Toast.LENGTH_SHORT).show();
			
			// The optional eventid from the launching intent is passed on to MainActivity.
			// finish() removes this screen from the back stack.
			startActivity(new Intent(this, MainActivity.class).putExtra("eventid", getIntent().getStringExtra("eventid")));
			overridePendingTransition(R.anim.none, R.anim.slide_out_bottom);
			finish();
		}
	}
}
