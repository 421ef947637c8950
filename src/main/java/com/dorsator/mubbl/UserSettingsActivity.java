package com.dorsator.mubbl;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;
import android.widget.Toast;

import com.actionbarsherlock.view.MenuItem;
import com.dorsator.mubbl.facebook.FacebookSignInActivity;
import com.dorsator.mubbl.fragments.UserSettingsFragment;
import com.dorsator.mubbl.methods.PersistentStore;
import com.dorsator.mubbl.request.PostTokenRequest;
import com.dorsator.mubbl.service.PostTokenService;
import com.dorsator.mubbl.util.DateTime;
import com.dorsator.mubbl.util.Settings;
import com.facebook.Session;

public class UserSettingsActivity extends FacebookSignInActivity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		super.onCreate(savedInstanceState, false, false);
		setContentView(R.layout.activity_media_pager);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.fragment_view, new UserSettingsFragment());
		ft.commit();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean result = true;
		switch(item.getItemId())
		{
		case android.R.id.home:
			finish();
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}

		return result;
	}

	@Override
	public void finish()
	{
		super.finish();
		overridePendingTransition(R.anim.slide_in_left_list, R.anim.slide_out_right_list);
	}

	@Override
	protected void onFacebookLinked(Session session)
	{
		Settings.setFacebookLinked(this);
		PersistentStore.set("FACEBOOK_SESSION_EXPIRATION_DATE", session.getExpirationDate(), this);

		// Send access token to server
		Intent postToken = new Intent(this, PostTokenService.class);
		postToken.putExtra("com.dorsator.mubbl.EXTRA_REQUEST",
				new PostTokenRequest(session.getAccessToken(), DateTime.dateToString(session.getExpirationDate()), "facebook"));
		startService(postToken);

		Toast.makeText(this, "Linked with Facebook", Toast.LENGTH_SHORT).show();
	}
}
