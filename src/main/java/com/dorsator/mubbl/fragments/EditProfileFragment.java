/*
 * Lets the user edit their username, first name and last name, and shows which social accounts are
 * linked. It loads the user row whose userid matches the USER_DATABASE_ID extra from the
 * activity's intent. Once that row arrives, it starts a second loader for the same user's
 * accounts. Linked services get colour icons, while unlinked ones stay greyscale and open
 * UserSettingsFragment when tapped. Save sends a PatchUserService request: progress events show
 * and hide a dialog, and a completed status with HTTP OK shows a toast and finishes the activity.
 */
package com.dorsator.mubbl.fragments;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorsator.mubbl.R;
import com.dorsator.mubbl.contentprovider.Provider;
import com.dorsator.mubbl.methods.DeviceMethods;
import com.dorsator.mubbl.model.User;
import com.dorsator.mubbl.request.PatchUserRequest;
import com.dorsator.mubbl.service.PatchUserService;
import com.dorsator.mubbl.service.RequestServiceStatus;
import com.dorsator.mubbl.service.progress.PatchUserProgress;
import com.dorsator.mubbl.util.ImageFetcher;
import com.dorsator.mubbl.util.UIUtils;

import org.springframework.http.HttpStatus;

public class EditProfileFragment extends MubblFragment implements LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener {

	/**
	 * Loader ids; ACCOUNTS is only started after the USER loader has delivered a row.
	 */
	private static final int USER = 0;
	private static final int ACCOUNTS = 1;
	
	private ImageFetcher mImageFetcher;
	private TextView mName;
	private TextView mEmail;
	private EditText mUserName;
	private EditText mLastName;
	private EditText mFirstName;
	private ImageView mUserPicture;
	private ImageView mFacebook;
	private ImageView mTwitter;
	private ImageView mInstagram;
	private String mUserServerId;
	
	/**
	 * Stays null until the user loader delivers a row; saving does nothing before then.
	 */
	private User mUser;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View editProfile = inflater.inflate(R.layout.fragment_edit_profile, container, false);
		mUserServerId = getActivity().getIntent().getStringExtra("USER_DATABASE_ID");
		mName = (TextView) editProfile.findViewById(R.id.name);
		mEmail = (TextView) editProfile.findViewById(R.id.email);
		mUserName = (EditText) editProfile.findViewById(R.id.username);
		mLastName = (EditText) editProfile.findViewById(R.id.lastname);
		mFirstName = (EditText) editProfile.findViewById(R.id.firstname);
		mUserPicture = (ImageView) editProfile.findViewById(R.id.picture);
		mImageFetcher = UIUtils.getImageFetcher(getActivity());
		mFacebook = (ImageView) editProfile.findViewById(R.id.facebook);
		mTwitter = (ImageView) editProfile.findViewById(R.id.twitter);
		mInstagram = (ImageView) editProfile.findViewById(R.id.instagram);
		// Only the user loader starts here; onLoadFinished chains the accounts loader.
		getLoaderManager().initLoader(USER, null, this);
		
		editProfile.findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mUser == null) {
					return;
				}
				// Each field falls back to the stored value and is replaced only by non-empty
				// input. For example, typing just "Ann" as first name sends the stored name, "Ann"
				// and the stored last name.
				String userName = mUser.getName();
				String firstName = mUser.getFirstName();
				String lastName = mUser.getLastName();
				
				if(mUserName.getText().length() > 0) {
					userName = mUserName.getText().toString();
				}
				if(mFirstName.getText().length() > 0) {
					firstName = mFirstName.getText().toString();
				}
				if(mLastName.getText().length() > 0) {
					lastName = mLastName.getText().toString();
				}
				// The activity finishes with no request only when all three values are null,
				// meaning the stored value was null and the field was left empty.
				if(userName == null && firstName == null && lastName == null) {
					getActivity().finish();
				}
				else {
					PatchUserRequest request = new PatchUserRequest(mUser.getUserID(), userName, firstName, lastName);
					Intent service = new Intent(getActivity(), PatchUserService.class);
					service.putExtra("com.dorsator.mubbl.EXTRA_REQUEST", request);
					// The outcome comes back through the PatchUserProgress and
					// RequestServiceStatus handlers.
					getActivity().startService(service);
				}
			}
		});
		return editProfile;
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		Loader<Cursor> loader = null;
		switch(id) {
			case USER:
				loader = new CursorLoader(getActivity(), Provider.USER_CONTENT_URI, null, "userid=?", new String[]{mUserServerId}, null);
			break;
			case ACCOUNTS:
				loader = new CursorLoader(getActivity(), Provider.ACCOUNT_CONTENT_URI, null, "userid=?", new String[]{mUserServerId}, null);
			break;
		}
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		// The user case needs a row, but the accounts case goes ahead even with no rows so that
		// all icons still reset to unlinked. moveToFirst always runs first, so the cursor starts
		// on its first row.
		if(cursor != null && (cursor.moveToFirst() || loader.getId() == ACCOUNTS)) {
			switch(loader.getId()) {
				case USER:
					mUser = new User(cursor);
					mImageFetcher.loadImage(cursor.getString(cursor.getColumnIndex("picture")), mUserPicture);
					mName.setText(cursor.getString(cursor.getColumnIndex("name")));
					mEmail.setText(cursor.getString(cursor.getColumnIndex("email")));
					// Hints show the current values, so a field left empty keeps that value when
					// saving.
					mUserName.setHint(cursor.getString(cursor.getColumnIndex("name")));
					mFirstName.setHint(cursor.getString(cursor.getColumnIndex("firstname")));
					mLastName.setHint(cursor.getString(cursor.getColumnIndex("lastname")));
					// Because initLoader reuses an existing loader, later reloads of the user row
					// do not create a second accounts loader.
					getLoaderManager().initLoader(ACCOUNTS, null, this);
				break;
				case ACCOUNTS:
					// All three icons are first reset to greyscale and clickable; each service
					// found in the cursor then switches to colour and loses its listener.
					mFacebook.setImageResource(R.drawable.facebook_bw);
					mFacebook.setOnClickListener(this);
					mTwitter.setImageResource(R.drawable.twitter_bw);
					mTwitter.setOnClickListener(this);
					mInstagram.setImageResource(R.drawable.instagram_bw);
					mInstagram.setOnClickListener(this);
					// The count check is needed because the do-while reads the current row before
					// moving on.
					if(cursor.getCount() > 0) do {
						String service = cursor.getString(cursor.getColumnIndex("service"));
						if(service.equals("facebook")) {
							mFacebook.setImageResource(R.drawable.facebook);
							mFacebook.setOnClickListener(null);
						}
						else if(service.equals("twitter")) {
							mTwitter.setImageResource(R.drawable.twitter);
							mTwitter.setOnClickListener(null);
						}
						else if(service.equals("instagram")) {
							mInstagram.setImageResource(R.drawable.instagram);
							mInstagram.setOnClickListener(null);
						}
					}while(cursor.moveToNext());
				break;
			}
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		
	}

	@Override
	public void onClick(View v) {
		// Only the three icons use this listener, and only while their service is unlinked;
		// tapping one opens the settings screen.
		if(v == mFacebook || v == mTwitter || v == mInstagram) {
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			ft.setCustomAnimations(R.anim.slide_in_right_list, R.anim.slide_out_left_list, R.anim.slide_in_left_list, R.anim.slide_out_right_list);
			ft.replace(R.id.fragment_view, new UserSettingsFragment());
			ft.addToBackStack("Settings");
			ft.commit();
			DeviceMethods.dismissKeyboard(mUserName, getActivity());
		}
	}

	public void onEventMainThread(PatchUserProgress progress) {
		switch(progress.getProgressType()) {
			case Start:
				showProgressDialog(R.string.updating_profile_);
			break;
			case End:
				hideProgressDialog();
			break;
		}
	}
	
	@Override
	public void onEventMainThread(RequestServiceStatus requestServiceStatus){
		// Other services' statuses go to the superclass. For a completed patch, the dialog is
		// hidden, and the toast and finish happen only on HTTP OK.
		if(requestServiceStatus.getServiceName().equals(PatchUserService.getName()) && 
				requestServiceStatus.getStatusType() == RequestServiceStatus.RequestServiceStatusType.Completed)
		{
			hideProgressDialog();
			HttpStatus data = (HttpStatus) requestServiceStatus.getData();
			if (data == HttpStatus.OK){
				Toast.makeText(getActivity(),R.string.profile_updated_,Toast.LENGTH_SHORT).show();
				getActivity().finish();
			}
		}
		else super.onEventMainThread(requestServiceStatus);
	}
}
