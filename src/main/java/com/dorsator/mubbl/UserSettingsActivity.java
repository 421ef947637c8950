package com.dorsator.mubbl;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;

import com.dorsator.mubbl.fragments.UserSettingsFragment;

/**
 * The user's settings. Up, the closing animation and linking Facebook work as on the edit profile screen.
 */
public class UserSettingsActivity extends EditProfileActivity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Must be requested before super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		// Both flags of the three-argument onCreate are false here.
		super.onCreate(savedInstanceState, false, false);
		setContentView(R.layout.activity_media_pager);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.fragment_view, new UserSettingsFragment());
		ft.commit();
	}
}
