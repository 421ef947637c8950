/*
 * Shows the terms screen with intro styling. Accepting stores HAS_SIGNED_IN and moves on to
 * SignInActivity; declining just finishes.
 */
package com.dorsator.mubbl;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.dorsator.mubbl.methods.PersistentStore;

public class IntroScreenActivity extends MubblActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Passing true selects the intro action bar and makes setContentView wrap the layout in
		// the gradient frame, so this call must come before setContentView.
		super.onCreate(savedInstanceState, true);
		setContentView(R.layout.activity_intro_screen);
		
		TextView terms = (TextView) findViewById(R.id.terms);
		terms.setText(Html.fromHtml(getString(R.string.TermsText)));
		// Without LinkMovementMethod, the links in the HTML terms text would render but not react
		// to taps.
		terms.setMovementMethod(LinkMovementMethod.getInstance());
		
		showCenteredWhiteLogo(getSupportActionBar(), this);
		
		setClickFunctions();
    }
	
	private void setClickFunctions() {
		findViewById(R.id.acceptButton).setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) { openSignInActivity(); }});
		findViewById(R.id.declineButton).setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) { finish(); }});
	}
	
	private void openSignInActivity() {
		PersistentStore.set("HAS_SIGNED_IN", true, this);
		// Any data URI this screen was launched with is passed on to SignInActivity.
		Intent intent = new Intent(this, SignInActivity.class).setData(getIntent().getData());
		startActivity(intent);
		finish();
		// The slide animation is set straight after startActivity and finish, so it applies to
		// this switch.
		overridePendingTransition(R.anim.slide_in_right_list, R.anim.slide_out_left_list);
	}
	
}
