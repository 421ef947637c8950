/*
 * Shows one event's media items, photos or text notes, from a cursor and loads further pages
 * through GetMediaCollectionService. An empty cursor still yields one row: a load-more item while
 * more may exist, a no-media item otherwise. A non-empty list gets one extra load-more row while
 * hasMore is set. Drawing that row starts the next page request, guarded by a loading flag that
 * swapCursor clears when new data arrives. Each row's delete button is shown to the event's owner
 * or the media's creator, and it confirms before starting DeleteMediaService.
 */
package com.dorsator.mubbl.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorsator.mubbl.R;
import com.dorsator.mubbl.methods.PersistentStore;
import com.dorsator.mubbl.methods.ScreenMethods;
import com.dorsator.mubbl.model.Media;
import com.dorsator.mubbl.request.DeleteMediaRequest;
import com.dorsator.mubbl.request.GetMediaCollectionRequest;
import com.dorsator.mubbl.service.DeleteMediaService;
import com.dorsator.mubbl.service.GetMediaCollectionService;
import com.dorsator.mubbl.util.DateTime;
import com.dorsator.mubbl.util.ImageFetcher;
import com.dorsator.mubbl.util.UIUtils;
import com.dorsator.mubbl.views.FontButton;

public class MediaListAdapter extends CursorAdapter {
	private final LayoutInflater mInflater;
	private ImageFetcher mImageFetcher;
	private int mCurrentPage;
	private String mEventId;
	private boolean mHasMore;
	/**
	 * True from starting a page request until a non-null cursor is swapped in; it blocks duplicate
	 * requests while the footer is redrawn.
	 */
	private boolean mLoadingMore;
	/**
	 * True when the stored user id equals the event owner's id; such a user sees the delete button
	 * on every item.
	 */
	private boolean mUserCreatedEvent;
	private String mUserId;

	public MediaListAdapter(String eventId, FragmentActivity context, Cursor c,
			boolean autoRequery, String eventOwnerId) {
		super(context, c, autoRequery);
		mHasMore = true;
		mCurrentPage = 1;
		mEventId = eventId;
		mInflater = LayoutInflater.from(context);
		int mediaPhotoHeight = context.getResources().getDimensionPixelSize(R.dimen.media_photo_height);
		int screenWidth = ScreenMethods.getScreenWidth(context);
		mImageFetcher = UIUtils.getImageFetcher(context, screenWidth, mediaPhotoHeight);
		mUserId = PersistentStore.get("USER_MUBBL_ID", "", context);
		mUserCreatedEvent = mUserId.equals(eventOwnerId);
	}

	@Override
	public boolean isEnabled(int position) {
		// The row at the cursor's row count is the footer; on an empty cursor that is position 0,
		// the placeholder row.
		return position == super.getCount() ? false : super.isEnabled(position);
	}

	@Override
	public Cursor swapCursor(Cursor newCursor) {
		if (newCursor != null) {
			mLoadingMore = false;
		} else {
			// A null cursor resets paging to the first page, with more assumed, so the next load
			// starts over.
			mCurrentPage = 1;
			mHasMore = true;
		}
		return super.swapCursor(newCursor);
	}

	@Override
	public int getCount() {
		// For example, 0 rows gives 1, 10 rows with more gives 11, and 10 rows without more gives
		// 10.
		return isEmpty() ? 1 : mHasMore ? super.getCount() + 1 : super
				.getCount();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		// On an empty cursor the single row is the placeholder, chosen by whether more may exist.
		if (isEmpty()
				&& position == getCount() - 1)
			view = mHasMore ? getLoadMoreView(parent) : getNoDataView(parent);
		else {
			// Recycled footer and placeholder rows carry no tag and cannot be bound, so they are
			// dropped and the superclass inflates a new row.
			convertView = convertView != null && convertView.getTag() == null ? null
					: convertView;
			view = position == getCount() - 1 && mHasMore ? getLoadMoreView(parent)
					: super.getView(position, convertView, parent);
		}
		return view;
	}

	@Override
	public boolean isEmpty() {
		return super.getCount() == 0;
	}

	private View getLoadMoreView(ViewGroup parent) {
		View view = mInflater.inflate(R.layout.list_item_load_more, parent,
				false);

		getMoreMedia();

		return view;
	}

	private View getNoDataView(ViewGroup parent) {
		return mInflater.inflate(R.layout.list_item_no_media, parent, false);
	}

	private void getMoreMedia() {
		if (!mLoadingMore) { 
	        mLoadingMore = true;
	        Intent intent = new Intent(mContext, GetMediaCollectionService.class);
			intent.putExtra("com.dorsator.mubbl.EXTRA_REQUEST",
					new GetMediaCollectionRequest(mEventId, mCurrentPage++));
			mContext.startService(intent);
		}
	}

	@Override
	public void bindView(View view, Context context, Cursor c) {
		final Media media = new Media(c);
		MediaHolder holder = (MediaHolder) view.getTag();
		// Any media type other than "image" is shown as a text note.
		final boolean image = media.getMediaType().equals("image");

		holder.mediaPhoto.setVisibility(image ? View.VISIBLE : View.GONE);
		holder.mediaNote.setVisibility(image ? View.GONE : View.VISIBLE);

		if (image) {
			if (media.getPhotoURL() != null) {
				mImageFetcher.loadImage(media.getPhotoURL(), holder.mediaPhoto);
			} else {
				holder.mediaPhoto.setImageResource(R.drawable.mubbl_logos);
			}
		} else {
			holder.mediaNote.setText(media.getNoteContent());
		}

		mImageFetcher.loadImage(media.getCreatorThumbnailURL(),
				holder.creatorPhoto);
		holder.creatorName.setText(media.getCreatorName());

		// Any creator network other than facebook or twitter gets the instagram icon.
		if (media.getCreatorSNS().equals("facebook")) {
			holder.snsType.setImageDrawable(context.getResources()
					.getDrawable(R.drawable.facebook_no_margin));
		} else if (media.getCreatorSNS().equals("twitter")) {
			holder.snsType.setImageDrawable(context.getResources()
					.getDrawable(R.drawable.twitter_no_margin));
		}else {
			holder.snsType.setImageDrawable(context.getResources()
					.getDrawable(R.drawable.instagram_no_margin));
		}

		holder.eventDetails.setText(String.format("%s - %s",
				media.getEventTitle(),
				DateTime.getTimeAgoString(media.getCreateTime())));
		
		// INVISIBLE rather than GONE keeps the button's space, so rows line up whether or not it
		// shows; the listener is set either way.
		holder.deleteButton.setVisibility((!mUserCreatedEvent && !mUserId.equals(media.getCreatorID())) ? View.INVISIBLE : View.VISIBLE);
		holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The message depends on whether the item is an image or a note. Yes starts
                // DeleteMediaService with the media id, and No only closes the dialog.
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext)
                .setTitle(R.string.delete_media_)
                .setMessage(image ? R.string.delete_image_message : R.string.delete_note_message)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        DeleteMediaRequest deleteMediaRequest = new DeleteMediaRequest(
                                media.getMediaID());

                        Intent intent = new Intent(mContext, DeleteMediaService.class);
                        intent.putExtra("com.dorsator.mubbl.EXTRA_REQUEST", deleteMediaRequest);
                        mContext.startService(intent);
                    }
                }).setNegativeButton(R.string.no, null);
                builder.show();
                
            }
        });
		
		holder.commentsButton.setText(Integer.toString(media.getNumComments()));
	}

	@Override
	public View newView(Context context, Cursor c, ViewGroup parent) {
		View view = mInflater.inflate(R.layout.list_item_media, parent, false);
		MediaHolder holder = new MediaHolder();
		holder.mediaPhoto = (ImageView) view.findViewById(R.id.media_photo);
		holder.mediaNote = (TextView) view.findViewById(R.id.media_note);
		holder.creatorPhoto = (ImageView) view.findViewById(R.id.creator_photo);
		holder.creatorName = (TextView) view.findViewById(R.id.creator_name);
		holder.snsType = (ImageView) view.findViewById(R.id.sns_type);
		holder.eventDetails = (TextView) view.findViewById(R.id.event_details);
		holder.deleteButton = (ImageButton) view.findViewById(R.id.delete);
		holder.commentsButton = (FontButton) view.findViewById(R.id.comments);
		view.setTag(holder);

		return view;

	}

	public void setHasMore(boolean hasMore) {
		mHasMore = hasMore;
	}
	
	public int getCurrentPage() {
		return mCurrentPage;
	}
	
	public boolean isLoadingMore() {
		return mLoadingMore;
	}
	
	/**
	 * Number of real media rows, without the footer or placeholder row that getCount adds.
	 */
	public int getItemCount() {
		return super.getCount();
	}

	/**
	 * Row views looked up once in newView and read from the view tag in bindView.
	 */
	public static class MediaHolder {
		TextView mediaNote;
		ImageView mediaPhoto;
		ImageView creatorPhoto;
		ImageView snsType;
		TextView creatorName;
		TextView eventDetails;
		FontButton commentsButton;
		ImageButton deleteButton;
	}
}
