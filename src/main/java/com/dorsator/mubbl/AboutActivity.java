/*
 * Shows the terms, parsed from HTML in a string resource, in a plain TextView whose links can be
 * tapped. The app name is the title and Up closes the screen.
 */
package com.dorsator.mubbl;

import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;

/**
 * About mubbl: the terms, with their links.
 */
public class AboutActivity extends MubblActivity {

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);

		TextView terms = new TextView(this);
		terms.setText(Html.fromHtml(getString(R.string.TermsText)));
		// Without LinkMovementMethod the links from Html.fromHtml would be drawn but would not
		// react to taps.
		terms.setMovementMethod(LinkMovementMethod.getInstance());
		setContentView(terms);

		showActionBarTitle(getString(R.string.app_name));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;

		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}

		return result;
	}
}
