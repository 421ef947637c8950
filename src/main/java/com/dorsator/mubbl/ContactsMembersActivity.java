/*
 * Hosts a ContactsMembersFragment in R.id.fragment_view of the shared pager layout, and Up closes
 * the screen.
 */
package com.dorsator.mubbl;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;

import com.actionbarsherlock.view.MenuItem;
import com.dorsator.mubbl.fragments.ContactsMembersFragment;

/**
 * My friends (ContactsMembersFragment), with the All / Facebook / Twitter tabs.
 */
public class ContactsMembersActivity extends MubblActivity {

	@Override
	public void onCreate(Bundle bundle) {
		// Window features have to be requested before super.onCreate and setContentView, so this
		// line comes first; it makes the indeterminate progress indicator available to this
		// window.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		super.onCreate(bundle);
		setContentView(R.layout.activity_media_pager);

		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.fragment_view, ContactsMembersFragment.newInstance());
		ft.commit();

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
