/*
 * Lists queued auto-sync photos from the content provider, newest first, and uploads them one at a
 * time through MediaUploadService. The upload button toggles mUploading, and
 * mUploadingAutoSyncPhotoUri marks the photo in flight. While uploading, each loader refresh
 * starts the next photo only if no photo is in flight. Progress events write chunk counts into
 * that photo's row. A completion with HTTP 201 deletes the row, which refreshes the cursor and so
 * starts the next upload; any other status stops uploading. When the list comes back empty, the
 * matching in-app notifications are deleted on a background thread.
 */
package com.dorsator.mubbl.fragments;

import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorsator.mubbl.R;
import com.dorsator.mubbl.adapters.AutoSyncPhotoListAdapter;
import com.dorsator.mubbl.contentprovider.Provider;
import com.dorsator.mubbl.facebook.FacebookSignInActivity;
import com.dorsator.mubbl.model.AutoSyncPhoto;
import com.dorsator.mubbl.notifications.InAppNotificationUtils;
import com.dorsator.mubbl.request.MediaUploadRequest;
import com.dorsator.mubbl.response.MediaUploadStatus;
import com.dorsator.mubbl.service.MediaUploadService;
import com.dorsator.mubbl.service.RequestServiceStatus;
import com.dorsator.mubbl.service.UploadCancelEvent;
import com.dorsator.mubbl.util.Settings;
import com.dorsator.mubbl.util.UploadUtils;
import com.dorsator.mubbl.views.FontButton;

import java.io.File;

import org.springframework.http.HttpStatus;

public class AutoSyncPhotoListFragment extends MubblListFragment implements LoaderManager.LoaderCallbacks<Cursor> {
	private AutoSyncPhotoListAdapter mAdapter;
	private FontButton mUploadButton;
	private boolean mUploading;
	private Uri mUploadingAutoSyncPhotoUri;
	private NotificationManager mNotificationManager;
	private String eventId = null;
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		mAdapter = new AutoSyncPhotoListAdapter(getActivity(), null, false);
		setListAdapter(mAdapter);
		
		mNotificationManager = (NotificationManager)getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
		
		// Loader id 0 with this fragment as callbacks; onCreateLoader filters by eventId whenever
		// it is non-null.
		getLoaderManager().initLoader(0, null, this);
		eventId = getActivity().getIntent().getStringExtra("eventid");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_auto_sync_list, null, false);
		
		mUploadButton = (FontButton)view.findViewById(R.id.upload_button);
		mUploadButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// Posting to Facebook needs publish permission first. When the account is linked,
				// posting is on and that permission is missing, the dialog is shown instead of
				// toggling uploads. This requires the host activity to be a
				// FacebookSignInActivity.
				if (Settings.getFacebookLinked(getActivity()) && Settings.getPostInFacebook(getActivity()) && !Settings.getFacebookWritePermissionObtained(getActivity()))
				{
					FacebookSignInActivity.showWritePermissionsDialog((FacebookSignInActivity)getActivity(), R.string.facebook_before_upload_photos);
				}
				else
				{
					// Toggles relative to the adapter's state, so a second press cancels.
					mUploading = !mAdapter.getUploading();
					mAdapter.setUploading(mUploading);
					mUploadButton.setText(mUploading ? R.string.cancel_upload : R.string.upload_now_);
					if (mUploading)
					{
						uploadNextPhoto();
					}
					else
					{
						// Cancelling posts UploadCancelEvent on the bus, then resets the uploading
						// and progress columns on every row, since the selection is null.
						mEventBus.post(new UploadCancelEvent());
					    
					    ContentValues values = new ContentValues();
						values.put("uploading", false);
						values.put("progress", 0);
						values.put("progressmax", 0);
						
						getActivity().getContentResolver().update(Provider.AUTOSYNCPHOTO_CONTENT_URI, values, null, null);			    
					}
				}
			}
		});
		
		return view;
	}
	
	private void uploadNextPhoto()
	{
		// Always takes row 0, the newest photo under the "time DESC" order. After a successful
		// upload that row is deleted, so row 0 becomes the next photo.
		AutoSyncPhoto autoSyncPhoto = new AutoSyncPhoto((Cursor)mAdapter.getItem(0));
		if (autoSyncPhoto != null)
		{
			mUploadingAutoSyncPhotoUri = Provider.AUTOSYNCPHOTO_CONTENT_URI.buildUpon().appendPath(Long.toString(autoSyncPhoto.getId())).build();
			
			// Clears the event's auto-sync notification, whose id is the hashCode of eventId +
			// "_auto_sync".
			mNotificationManager.cancel((autoSyncPhoto.getEventId() + "_auto_sync").hashCode());
			
		    Uri photoUri = Uri.parse(autoSyncPhoto.getUri());
	
			File photoFile = UploadUtils.getFileFromUri(getActivity().getContentResolver(), photoUri);
			
			MediaUploadRequest postPhotoRequest = new MediaUploadRequest(
				autoSyncPhoto.getEventId(),
				autoSyncPhoto.getTime(),
				Settings.getPostInFacebook(getActivity()),
				Settings.getPostInTwitter(getActivity()),
				false,
				null,
				null,
				"",
				photoUri,
				"jpeg",
				photoFile.length(),
				262144);
			
			// The request is handed to the service as an intent extra, and its results come back
			// as the bus events handled below.
			Intent intent = new Intent(getActivity(), MediaUploadService.class);
			intent.putExtra("com.dorsator.mubbl.EXTRA_REQUEST", postPhotoRequest);
			getActivity().startService(intent);
		}
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle data)
	{
		String selection = null;
		String[] selectionargs = null;		
		
		if (eventId != null)
		{
			selection = "eventid=?";
			selectionargs = new String[] {eventId};
		}
		
		return new CursorLoader(
			getActivity(),
			Provider.AUTOSYNCPHOTO_CONTENT_URI,
			null,
			selection,
			selectionargs,
			"time DESC");
	}
	
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor)
	{
		mAdapter.swapCursor(cursor);
		// moveToFirst returns false on an empty cursor, which disables the button.
		mUploadButton.setEnabled(cursor.moveToFirst());
		
		if (mUploading && cursor.moveToFirst())
		{
			// Progress updates also change rows and reload the cursor, so a new upload starts only
			// when none is in flight. This prevents duplicate uploads of row 0.
			if (mUploadingAutoSyncPhotoUri == null)
			{
				uploadNextPhoto();
			}
		}
		else
		{
			// Reached when uploading is off or no rows remain, and resets both the adapter and the
			// button label.
			mUploading = false;
			mAdapter.setUploading(mUploading);
			mUploadButton.setText(R.string.upload_now_);
			
			if (cursor == null || cursor.getCount() == 0) {
				deleteInAppNotification();
			}
		}
	}
	
	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		mAdapter.swapCursor(null);  
	}
	
	public void onEvent(MediaUploadStatus uploadStatus)
	{
		if (mUploadingAutoSyncPhotoUri == null) {
			return; // an upload this list did not start
		}
		ContentValues values = new ContentValues();
		values.put("uploading", true);
		values.put("progress", uploadStatus.getLastChunk());
		values.put("progressmax", uploadStatus.getTotalChunks());
		
		getActivity().getContentResolver().update(mUploadingAutoSyncPhotoUri, values, null, null);		
	}

	public void onEvent(RequestServiceStatus requestServiceStatus)
	{
		// Only MediaUploadService completions are handled here, and only while this list has an
		// upload in flight. Every other status goes to the base handler.
		if (mUploading && mUploadingAutoSyncPhotoUri != null && requestServiceStatus.getServiceName().equals(MediaUploadService.getName()) && requestServiceStatus.getStatusType() == RequestServiceStatus.RequestServiceStatusType.Completed)
		{
			if (requestServiceStatus.getData() == HttpStatus.CREATED)
			{
				// HttpStatus.CREATED (201) means the photo was stored. Deleting its row reloads
				// the cursor, and onLoadFinished then uploads the next one.
				getActivity().getContentResolver().delete(mUploadingAutoSyncPhotoUri, null, null);
			}
			else
			{
				// the upload failed: the photo stays queued and the list stops uploading
				mUploading = false;
				ContentValues values = new ContentValues();
				values.put("uploading", false);
				getActivity().getContentResolver().update(mUploadingAutoSyncPhotoUri, values, null, null);
			}
			// Cleared on both outcomes so the next loader refresh can start another photo if
			// uploading is still on.
			mUploadingAutoSyncPhotoUri = null;
		}
		else
		{
			super.onEventMainThread(requestServiceStatus);
		}
	}
	
	private void deleteInAppNotification() {
		// The provider delete runs off the main thread. With eventId set, only that event's
		// AutoSyncMediaReady notifications are matched, through data1; otherwise all of them are.
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				if (eventId != null) {
					InAppNotificationUtils.getInstance().deleteNotification("data1=? AND action=?", new String[] {eventId, InAppNotificationUtils.NotificationType.AutoSyncMediaReady.name()}, getActivity());
				} else {
					InAppNotificationUtils.getInstance().deleteNotification("action=?", new String[] {InAppNotificationUtils.NotificationType.AutoSyncMediaReady.name()}, getActivity());
				}
				return null;
			}
		}.execute();
	}
}
