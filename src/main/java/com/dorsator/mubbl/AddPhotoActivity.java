/*
 * Lets the user pick a photo, either from the camera, which writes into a newly inserted
 * MediaStore row, or from the gallery picker, then previews it and hands it to a background upload
 * service. onCreate opens a picker only on a fresh launch. On recreation it restores the capture
 * and photo URIs from the saved bundle. onActivityResult sends the returned image, after copying
 * some gallery items on a worker thread, into setPhotoUri, which enables submit, sets the date and
 * loads a scaled preview. submitMedia starts MediaUploadService, and the event-bus handlers follow
 * its progress, chunk status and completion to drive the dialogs and finish the screen.
 */
package com.dorsator.mubbl;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.AsyncQueryHandler;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.dorsator.mubbl.methods.PersistentStore;
import com.dorsator.mubbl.request.MediaUploadRequest;
import com.dorsator.mubbl.response.MediaUploadStatus;
import com.dorsator.mubbl.service.MediaUploadService;
import com.dorsator.mubbl.service.RequestServiceStatus;
import com.dorsator.mubbl.service.UploadCancelEvent;
import com.dorsator.mubbl.service.progress.UploadProgress;
import com.dorsator.mubbl.tracking.MixPanel;
import com.dorsator.mubbl.util.ImageFetcher;
import com.dorsator.mubbl.util.ImageUtils;
import com.dorsator.mubbl.util.UIUtils;
import com.dorsator.mubbl.util.UploadUtils;

import java.io.File;
import java.util.Calendar;
import java.util.Date;

import org.springframework.http.HttpStatus;

public class AddPhotoActivity extends AddMediaActivity
{
	/**
	 * Bundle key that keeps the camera's target URI across recreation while the camera app is in
	 * front.
	 */
	private static final String IMAGE_CAPTURE_URI = "image_capture_uri";

	/**
	 * Request codes that tell onActivityResult which picker the result came from.
	 */
	private static final int GET_PHOTO_FROM_CAMERA = 100;
	private static final int GET_PHOTO_FROM_GALLERY = 200;
	private static final String PHOTO_URI = "photo_uri";

	/**
	 * Intent extra: when true, onCreate opens the camera instead of the gallery.
	 */
	public static final String EXTRA_FROM_CAMERA = "com.dorsator.mubbl.EXTRA_FROM_CAMERA";

	/**
	 * AsyncQueryHandler token; onQueryComplete reads the date only when the completed query
	 * carries this token.
	 */
	private static final int PHOTO = 1;

	/**
	 * MediaStore row created before the camera starts; the camera writes into it, and the field is
	 * cleared once the result is used.
	 */
	private Uri mImageCaptureUri;
	/**
	 * Photo currently shown; submitMedia uploads it and onSaveInstanceState keeps it.
	 */
	private Uri mPhotoUri;
	private ImageFetcher mImageFetcher;
	/**
	 * Chooses which tracking action submitMedia records: AddMediaPhoto when true, AddMediaGallery
	 * when false.
	 */
	private boolean mFromCamera = false;
	/**
	 * Horizontal chunk-progress dialog, built on the first MediaUploadStatus and updated by later
	 * ones.
	 */
	private ProgressDialog mPhotoProgressDialog;
	/**
	 * Time the last error toast was shown, used to allow at most one error toast per 5 seconds.
	 */
	private Calendar mLastErrorDialogTime;

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		mImageFetcher = UIUtils.getImageFetcher(this);

		// Pickers open only on a fresh start, so recreating the activity does not open a second
		// picker on top of the first.
		if(savedInstanceState == null)
		{
			// The UPLOADING_PHOTO flag set here stays true until onActivityResult or onDestroy
			// clears it.
			if(getIntent().getBooleanExtra(EXTRA_FROM_CAMERA, false))
			{
				// Mark photo upload in progress
				PersistentStore.set("UPLOADING_PHOTO", true, getActivity());

				// Launch camera activity

				ContentValues values = new ContentValues();
				values.put("isprivate", Integer.valueOf(1));
				// The row is inserted before the camera runs so its URI can be given as
				// EXTRA_OUTPUT and later shown through setPhotoUri.
				mImageCaptureUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); 
				intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri); 
				startActivityForResult(intent, GET_PHOTO_FROM_CAMERA);
			}
			else
			{
				// Launch the photo gallery picker
				try
				{
					startActivityForResult(new Intent(Intent.ACTION_PICK,
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI), GET_PHOTO_FROM_GALLERY);
				} catch (ActivityNotFoundException e) {
					// With no app to handle ACTION_PICK there is nothing to show, so the screen
					// closes.
					Toast.makeText(this, R.string.failed_to_open_gallery, Toast.LENGTH_SHORT).show();
					finish();
				}


			}
		}
		else
		{
			mImageCaptureUri = savedInstanceState.getParcelable(IMAGE_CAPTURE_URI);
			mPhotoUri = savedInstanceState.getParcelable(PHOTO_URI);
			// A restored photo is shown again without reading its date, and mFromCamera is set to
			// true whatever the photo's source.
			if(mPhotoUri != null)
			{
				setPhotoUri(mPhotoUri, false);
				mFromCamera = true;
			}
		}

		super.showActionBarTitle(getResources().getString(R.string.add_photo));

	}

	@Override
	protected boolean pauseEventBus()
	{
		return false;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) 
	{
		super.onSaveInstanceState(outState);
		// Both URIs are saved so that a capture still in progress and an already chosen photo
		// survive recreation.
		outState.putParcelable(IMAGE_CAPTURE_URI, mImageCaptureUri);
		outState.putParcelable(PHOTO_URI, mPhotoUri);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// The flag is cleared for every result, including cancellations, before the result code is
		// checked.
		super.onActivityResult(requestCode, resultCode, data);

		// Reset uploading photo indicator
		PersistentStore.set("UPLOADING_PHOTO", false, getActivity());

		// Any result other than OK, such as the user backing out of the camera or the picker,
		// closes the screen.
		if(resultCode == Activity.RESULT_OK)
		{
			// Disable submit button until a photo is set
			findViewById(R.id.submit_button).setEnabled(false);

			// Submit stays disabled until setPhotoUri gets a non-null URI; for downloaded items
			// that happens only after the worker thread finishes.
			if(requestCode == GET_PHOTO_FROM_CAMERA)
			{
				if(resultCode == Activity.RESULT_OK)
				{
					setPhotoUri(mImageCaptureUri, false);
					// The capture URI is dropped after use so a later saved state no longer
					// carries it.
					mImageCaptureUri = null;
					mFromCamera = true;
				}
			}
			else if(requestCode == GET_PHOTO_FROM_GALLERY)
			{
				if(resultCode == Activity.RESULT_OK)
				{
					mFromCamera = false;

					Uri mSelectedImage = data.getData();
					Cursor cursor;
					String[] filePathColumn = { MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME };
					// Queries DATA and DISPLAY_NAME. The query uses the URI before the authority
					// rewrite below. A null cursor sends a non-empty URI down the download path at
					// the end.
					cursor = getContentResolver().query(mSelectedImage, 
							filePathColumn, null, null, null);

					if(mSelectedImage.toString().startsWith("content://com.android.gallery3d.provider"))
						mSelectedImage = Uri.parse(mSelectedImage.toString().replace("com.android.gallery3d","com.google.android.gallery3d"));

					if (cursor != null) 
					{
						cursor.moveToFirst();
						cursor.getColumnIndex(filePathColumn[0]);

						// Items from this provider are copied by ImageUtils.downloadImage on a
						// background thread, and the resulting URI is posted back to the UI thread
						// because setPhotoUri touches views.
						if(mSelectedImage.toString().startsWith("content://com.google.android.gallery3d")) 
						{
							// Download image
							int nameColIndex = cursor
									.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME);

							// The download starts only when the cursor has a DISPLAY_NAME column;
							// otherwise nothing is set and submit stays disabled.
							if (nameColIndex != -1)
							{
								final Uri urlUri = mSelectedImage;
								Thread thread = new Thread(new Runnable() {

									@Override
									public void run()
									{
										// If downloadImage returns null, setPhotoUri shows a toast
										// and finishes the screen.
										final Uri downloadUri = ImageUtils.downloadImage(AddPhotoActivity.this, urlUri);

										runOnUiThread(new Runnable() {

											@Override
											public void run()
											{
												setPhotoUri(downloadUri, false);
											}
										});
									}
								});
								thread.start();
							}
						} 
						else 
						{
							setPhotoUri(mSelectedImage, false);
						}
						// Closing the cursor here does not affect the worker thread, which uses
						// only the captured URI.
						cursor.close();
					} 
					else 
					{
						// With no cursor, any non-empty URI is downloaded in the same way as
						// above.
						if (mSelectedImage != null && mSelectedImage.toString().length() > 0) 
						{
							final Uri urlUri = mSelectedImage;
							Thread thread = new Thread(new Runnable() {

								@Override
								public void run()
								{
									final Uri downloadUri = ImageUtils.downloadImage(AddPhotoActivity.this, urlUri);

									runOnUiThread(new Runnable() {

										@Override
										public void run()
										{
											setPhotoUri(downloadUri, false);
										}
									});
								}
							});
							thread.start();
						}
					}
				}
			}
		}
		else
		{
			finish();
		}
	}

	/**
	 * With getPhotoDate true, the date is read from DATE_TAKEN asynchronously; every call in this
	 * class passes false, so the current time is used. A null URI shows a toast and closes the
	 * screen.
	 */
	protected void setPhotoUri(Uri photoUri, boolean getPhotoDate)
	{
		if(photoUri != null)
		{
			// Enable submit button
			findViewById(R.id.submit_button).setEnabled(true);

			mPhotoUri = photoUri;

			if(getPhotoDate)
			{
				// Get default date and time
				AsyncQueryHandler queryHandler = new AsyncQueryHandler(getContentResolver()) 
				{
					@Override
					protected void onQueryComplete(int token, Object cookie, Cursor cursor) 
					{
						super.onQueryComplete(token, cookie, cursor);

						// DATE_TAKEN holds epoch milliseconds. Any other token, or a null or empty
						// cursor, falls back to the current time.
						if(token == PHOTO && cursor != null && cursor.moveToFirst())
						{
							Calendar calendar = Calendar.getInstance();
							calendar.setTimeInMillis(cursor.getLong(0));
							Date date = calendar.getTime();
							setDateTime(date);
							
						}
						else
						{
							setDateTime(Calendar.getInstance().getTime());
						}
					}
				};

				// AsyncQueryHandler runs the query in the background and calls onQueryComplete on
				// the thread that created the handler, here the UI thread.
				queryHandler.startQuery(PHOTO, null, photoUri, 
						new String[]{ MediaStore.Images.ImageColumns.DATE_TAKEN },
						null, null, null);
			}
			else
			{
				setDateTime(Calendar.getInstance().getTime());
			}

			// Hide progress bar
			findViewById(R.id.progress).setVisibility(View.GONE);

			// Show image
			ImageView photo = (ImageView)findViewById(R.id.media);
			photo.setVisibility(View.VISIBLE);

			// Appends the media_photo_size dimension in pixels as a size parameter; a 300px dimen
			// gives "...?size=300", and that full string is passed to the ImageFetcher.
			Uri uri = photoUri.buildUpon().appendQueryParameter(
					"size",
					Integer.toString(getResources().getDimensionPixelSize(
							R.dimen.media_photo_size)))
					.build();

			mImageFetcher.loadImage(uri.toString(), (ImageView)findViewById(R.id.media));
		}
		else
		{
			Toast.makeText(this, R.string.unable_to_display_image_, Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Also clears the flag when the screen closes without ever getting a result.
		PersistentStore.set("UPLOADING_PHOTO", false, getActivity());
	}

	@Override
	protected int getLayoutResourceId()
	{
		return R.layout.activity_add_photo;
	}

	@Override
	protected void submitMedia(String eventId, String title,  boolean facebook, boolean twitter, 
			boolean includeLocation, Float latitude, Float longitude, String placeTag) 
	{
		// Resolves the photo URI to a File whose byte length goes into the request; if it cannot
		// be resolved, only a toast is shown and no upload starts.
		File fileToCopy = UploadUtils.getFileFromUri(getContentResolver(), mPhotoUri);

		if(fileToCopy != null)
		{
			// The request carries the event details, the URI, "jpeg", the file length and the
			// fixed value 262144. Results come back through the onEventMainThread handlers below.
			final MediaUploadRequest postPhotoRequest =
					new MediaUploadRequest(
							eventId, title, facebook, twitter, includeLocation, latitude, longitude, placeTag,
							mPhotoUri, "jpeg", fileToCopy.length(), 
							262144);

			// Post photo request
			Intent postPhoto = new Intent(this, MediaUploadService.class);
			postPhoto.putExtra("com.dorsator.mubbl.EXTRA_REQUEST", postPhotoRequest);
			startService(postPhoto);

			if(mFromCamera)
			{
				MixPanel.getInstance(getActivity()).trackAction(new MixPanel.Action(MixPanel.Action.ActionType.AddMediaPhoto, null));
			}
			else
			{
				MixPanel.getInstance(getActivity()).trackAction(new MixPanel.Action(MixPanel.Action.ActionType.AddMediaGallery, null));
			}
		}
		else
		{
			Toast.makeText(this, "Could not open file", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Start shows a generic progress dialog. End hides both dialogs, then finishes on HTTP 201
	 * Created or re-enables submit for a retry on any other status.
	 */
	public void onEventMainThread(UploadProgress uploadRequestProgress)
	{
		switch(uploadRequestProgress.getProgressType())
		{
		case Start:
			// Show progress
			showProgressDialog("Posting photo details...");
			break;
		case End:
			// Hide progress
			hideProgressDialog();
			// Dismissing here also runs the OnDismissListener set in the MediaUploadStatus
			// handler, so an UploadCancelEvent is posted and submit re-enabled on this path too.
			if(mPhotoProgressDialog != null && mPhotoProgressDialog.isShowing())
				mPhotoProgressDialog.dismiss();

			if(uploadRequestProgress.getStatus() == HttpStatus.CREATED)
			{
				Toast.makeText(this, R.string.photo_posted_, Toast.LENGTH_SHORT).show();
				finishWithResult();
			}
			else
			{
				Toast.makeText(this, R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
				mSubmitButton.setEnabled(true);
			}
			break;
		}
	}

	/**
	 * The first status builds the dialog with max set to totalChunks, but its own lastChunk is not
	 * applied; later statuses set progress. With 4 chunks, statuses 2, 3 and 4 move the bar, and
	 * at 4 submit is re-enabled.
	 */
	@SuppressLint("NewApi")
	public void onEventMainThread(MediaUploadStatus uploadStatus)
	{						
		if(mPhotoProgressDialog != null && mPhotoProgressDialog.isShowing())
		{
			mPhotoProgressDialog.setProgress(uploadStatus.getLastChunk());
			if(uploadStatus.getLastChunk() == mPhotoProgressDialog.getMax())
			{
				mSubmitButton.setEnabled(true);
			}
		}
		else
		{
			hideProgressDialog();

			mPhotoProgressDialog = new ProgressDialog(this);
			mPhotoProgressDialog.setIndeterminate(false);
			// Not cancelable, so the dialog closes only when code dismisses it, which always runs
			// the cancel listener.
			mPhotoProgressDialog.setCancelable(false);
			mPhotoProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			mPhotoProgressDialog.setMessage(getString(R.string.uploading_photo_));
			mPhotoProgressDialog.setMax(uploadStatus.getTotalChunks());

			mPhotoProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog)
				{
					// Re-enable submit button and cancel upload
					mSubmitButton.setEnabled(true);
					mEventBus.post(new UploadCancelEvent());
				}
			});

			// setProgressNumberFormat exists from Honeycomb (API 11), which is why NewApi is
			// suppressed; null hides the numeric count text.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				mPhotoProgressDialog.setProgressNumberFormat(null);

			mPhotoProgressDialog.show();
		}
	}

	/**
	 * Statuses from MediaUploadService end the screen on Completed with 201 Created, while Error
	 * hides dialogs, shows a throttled toast and re-enables submit. Statuses from any other
	 * service re-enable submit and go to the base handler.
	 */
	@Override
	public void onEventMainThread(RequestServiceStatus requestServiceStatus)
	{
		if(requestServiceStatus.getServiceName().equals(MediaUploadService.getName()))
		{
			if(requestServiceStatus.getStatusType() == RequestServiceStatus.RequestServiceStatusType.Completed)
			{
				// Hide progress
				if(mPhotoProgressDialog != null && mPhotoProgressDialog.isShowing())
					mPhotoProgressDialog.dismiss();

				// A Completed status with any code other than CREATED only dismisses the chunk
				// dialog.
				HttpStatus status = (HttpStatus)requestServiceStatus.getData();

				if(status == HttpStatus.CREATED)
				{
					Toast.makeText(this, R.string.photo_posted_, Toast.LENGTH_SHORT).show();
					finishWithResult();
				}
			}
			else if(requestServiceStatus.getStatusType() == RequestServiceStatus.RequestServiceStatusType.Error)
			{
				// Hide progress
				hideProgressDialog();
				if(mPhotoProgressDialog != null && mPhotoProgressDialog.isShowing())
					mPhotoProgressDialog.dismiss();

				Calendar now = Calendar.getInstance();

				// A toast at 0 ms blocks one at 3000 ms, and the next toast allowed is at 6000 ms,
				// since 6000 − 0 > 5000. The timestamp moves only when a toast is shown.
				if(mLastErrorDialogTime == null || now.getTime().getTime() - mLastErrorDialogTime.getTime().getTime() > 5000)
				{
					mLastErrorDialogTime = now;
					Toast.makeText(this, requestServiceStatus.getData().toString(), Toast.LENGTH_SHORT).show();
				}

				// Enable retry button
				mSubmitButton.setEnabled(true);
			}
		}
		else
		{
			// Enable retry button
			mSubmitButton.setEnabled(true);

			super.onEventMainThread(requestServiceStatus);
		}
	}
}
