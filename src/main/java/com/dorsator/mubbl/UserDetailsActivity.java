/*
 * Shows another user's profile by building a UserDetailsFragment from four string extras (server
 * id, name, picture and primary account type) and placing it in R.id.fragment_view. Up closes the
 * screen.
 */
package com.dorsator.mubbl;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.view.MenuItem;
import com.dorsator.mubbl.fragments.UserDetailsFragment;

/**
 * Another user's profile. EXTRA_USER_DATABASE_ID holds the user's server id; name, picture and
 * primary account type come along for people who are not mubbl users.
 */
public class UserDetailsActivity extends MubblActivity {

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.activity_media_pager);

		Intent intent = getIntent();
		// Any missing extra reaches newInstance as null. The last argument is always false from
		// this screen.
		UserDetailsFragment userDetails = UserDetailsFragment.newInstance(
				intent.getStringExtra("com.dorsator.mubbl.EXTRA_USER_DATABASE_ID"),
				intent.getStringExtra("com.dorsator.mubbl.EXTRA_USER_NAME"),
				intent.getStringExtra("com.dorsator.mubbl.EXTRA_PICTURE"),
				intent.getStringExtra("com.dorsator.mubbl.EXTRA_PRIMARY_ACCOUNT_TYPE"),
				false);

		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.fragment_view, userDetails);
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
