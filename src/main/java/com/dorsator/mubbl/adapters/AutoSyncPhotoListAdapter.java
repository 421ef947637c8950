/*
 * Lists photos queued for automatic upload from a cursor, each row showing a thumbnail, the event
 * title, upload progress and a delete button. newView inflates the row and stores a holder in its
 * tag, which bindView reads back on every rebind. One adapter-wide uploading flag decides whether
 * the progress area or the delete button is visible, and changing it rebinds the visible rows.
 */
package com.dorsator.mubbl.adapters;

import android.app.NotificationManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.dorsator.mubbl.R;
import com.dorsator.mubbl.contentprovider.Provider;
import com.dorsator.mubbl.model.AutoSyncPhoto;
import com.dorsator.mubbl.util.ImageFetcher;
import com.dorsator.mubbl.util.UIUtils;
import com.dorsator.mubbl.views.FontImageButton;
import com.dorsator.mubbl.views.FontTextView;

public class AutoSyncPhotoListAdapter extends CursorAdapter {

	private final LayoutInflater mInflater;
	private boolean mUploading;
	private NotificationManager mNotificationManager;
	private ImageFetcher mImageFetcher;

	public AutoSyncPhotoListAdapter(FragmentActivity context, Cursor c, boolean autoRequery) {
		super(context, c, autoRequery);
		mInflater = LayoutInflater.from(context);
		mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		mImageFetcher = UIUtils.getImageFetcher(context);
	}

	public void setUploading(boolean uploading) {
		mUploading = uploading;
		// Rebinding is what applies the new flag, since progress and delete visibility are only
		// set in bindView.
		notifyDataSetChanged();
	}

	public boolean getUploading() {
		return mUploading;
	}

	@Override
	public void bindView(View view, final Context context, Cursor cursor) {
		final AutoSyncPhoto autoSyncPhoto = new AutoSyncPhoto(cursor);		
		AutoSyncPhotoHolder holder = (AutoSyncPhotoHolder) view.getTag();
		// Adds a size query parameter equal to the thumbnail dimension in pixels; with a 96 px
		// dimension and a URI without a query, the loaded string ends in ?size=96.
		Uri photoUri = Uri
                .parse(autoSyncPhoto.getUri())
                .buildUpon()
                .appendQueryParameter(
                        "size",
                        Integer.toString(context.getResources().getDimensionPixelSize(
                                R.dimen.media_thumbnail_size))).build();
		
		mImageFetcher.loadImage(photoUri.toString(), holder.photo);
		holder.title.setText(autoSyncPhoto.getEventTitle());
		// Whether the progress area shows depends on the adapter-wide flag, while what it shows
		// depends on this photo's own uploading state.
		holder.progressLayout.setVisibility(mUploading ? View.VISIBLE : View.GONE);
		// The photo being uploaded gets determinate progress from its stored maximum and current
		// values; every other queued photo gets an indeterminate bar and the pending label.
		if (autoSyncPhoto.getUploading()) {
			holder.progress.setIndeterminate(false);
			holder.progress.setMax(autoSyncPhoto.getProgressMax());
			holder.progress.setProgress(autoSyncPhoto.getProgress());
			holder.progressLabel.setText(R.string.uploading_);
		} else {
			holder.progress.setIndeterminate(true);
			holder.progressLabel.setText(R.string.upload_pending_);
		}
		holder.deleteButton.setVisibility(mUploading ? View.GONE : View.VISIBLE);
		holder.deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Deletes this photo's row by appending its id to the auto-sync content URI. It
				// then cancels the notification whose id is the hash code of the event id followed
				// by "_auto_sync".
				context.getContentResolver().delete(				
						Provider.AUTOSYNCPHOTO_CONTENT_URI.buildUpon().appendPath(Long.toString(autoSyncPhoto.getId())).build(),null, null);
				mNotificationManager.cancel((autoSyncPhoto.getEventId() + "_auto_sync").hashCode());
			}
		});
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View view = mInflater.inflate(R.layout.list_item_auto_sync_photo, parent, false);
		AutoSyncPhotoHolder holder = new AutoSyncPhotoHolder();
		holder.photo = (ImageView) view.findViewById(R.id.photo);
		holder.title = (FontTextView) view.findViewById(R.id.title);
		holder.progressLayout = (ViewGroup) view.findViewById(R.id.progress_layout);
		holder.progressLabel = (FontTextView) view.findViewById(R.id.progress_label);
		holder.progress = (ProgressBar) view.findViewById(R.id.progress);
		holder.deleteButton = (FontImageButton) view.findViewById(R.id.delete);
		view.setTag(holder);
		return view;
	}

	public static class AutoSyncPhotoHolder {
		ImageView photo;
		FontTextView title;
		ViewGroup progressLayout;
		FontTextView progressLabel;
		ProgressBar progress;
		FontImageButton deleteButton;
	}
}
