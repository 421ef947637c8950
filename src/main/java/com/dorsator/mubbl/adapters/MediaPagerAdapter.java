/*
 * Pages through an event's media in a ViewPager, building one view per cursor row and adding a
 * loading page at the end while more may exist. Building that loading page starts a service
 * request for the next page; swapCursor then installs the new cursor and clears the loading flag.
 * When a page is selected, its details and, if the user may delete, its delete button are shown,
 * while every other page is dimmed. The constructor registers the adapter on the default EventBus,
 * so onDestroy must be called to unregister it; comment-count events update the current page.
 */
package com.dorsator.mubbl.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorsator.mubbl.PhotoActivity;
import com.dorsator.mubbl.R;
import com.dorsator.mubbl.fragments.MediaCommentListFragment;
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
import com.dorsator.mubbl.views.DisableableViewPager;
import com.dorsator.mubbl.views.FontTextView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint("UseSparseArrays")
public class MediaPagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {
	
	/**
	 * Holds the live page views in the order they were added; onPageSelected walks this list to
	 * style each page.
	 */
	private ArrayList<View> mPages;
	private DisableableViewPager mViewPager;
	private Cursor mCursor;
	private ImageFetcher mImageFetcher;
	private final LayoutInflater mInflater;
	private FragmentActivity mActivity;
	private FragmentManager mFragmentManager;
	/**
	 * Maps a pager position to its live view, so onPageSelected can find the selected page.
	 * destroyItem removes the entry.
	 */
	private HashMap<Integer,View> mPageIndex;
	/**
	 * Static, so the ids handed out by getUniqueId keep growing across all adapter instances.
	 */
	private static int sLastId = 1;
	private View mCurrentView;
	private String mUserId;
	private boolean mUserCreatedEvent;
	private String mEventId;
	private boolean mHasMore = true;
	private int mCurrentPage = 1;
	private boolean mLoadingMore;
	private EventBus mEventBus;

	public MediaPagerAdapter(String eventId, FragmentActivity activity, DisableableViewPager viewPager, 
			Cursor c, String eventOwnerId, int currentPage) {
		mEventId = eventId;
		mPages = new ArrayList<View>();
		mActivity = activity;
		mViewPager = viewPager;
		// The adapter listens to its own pager so that onPageSelected can restyle pages.
		mViewPager.setOnPageChangeListener(this);
		mCursor = c;
		int imageHeight = ScreenMethods.getScreenHeight(activity);
		int imageWidth = ScreenMethods.getScreenWidth(activity);
		// Images are fetched at the screen's full width and height, because each page fills the
		// screen.
		mImageFetcher = UIUtils.getImageFetcher(activity, imageWidth, imageHeight);
		mInflater = LayoutInflater.from(activity);
		mFragmentManager = mActivity.getSupportFragmentManager();
		mPageIndex = new HashMap<Integer,View>();
		mUserId = PersistentStore.get("USER_MUBBL_ID", "", activity);
		// An event owner may delete any media; onPageSelected reads this flag.
		mUserCreatedEvent = mUserId.equals(eventOwnerId);
		mCurrentPage = currentPage;
		mEventBus = EventBus.getDefault();
		mEventBus.register(this);
	}
	
	public void onDestroy() {
		mEventBus.unregister(this);
	}

	public Cursor getCursor() {
		return mCursor;
	}

	public void swapCursor(Cursor newCursor) {
		if (newCursor != null) {
			mLoadingMore = false;
		} else {
			mCurrentPage = 1;
			mHasMore = true;
			// Set all pages to none so they'll refresh on swap
			for (View view : mPages) {
				// Tagging every page "position_none" makes getItemPosition report POSITION_NONE,
				// so notifyDataSetChanged rebuilds all pages from the new cursor.
				view.setTag("position_none");
			}
		}
		mCursor = newCursor;
		notifyDataSetChanged();
	}
	
	@Override
	public void destroyItem(View view, int position, Object object) {
		((ViewPager)view).removeView((View)object);
		mPages.remove(object);
		// The index is keyed by position, so a page destroyed here can no longer be found by
		// onPageSelected.
		mPageIndex.remove(position);
	}
	
	@Override
	public int getCount() {
		// A null cursor gives no pages. With 20 media and mHasMore, the count is 21, and index 20
		// is the loading page.
		return mCursor == null ? 0 : mHasMore ? mCursor.getCount() + 1 : mCursor.getCount();
	}
	
	@Override
	public int getItemPosition(Object object) {
		// Pages whose root is a FrameLayout, and pages tagged "position_none" by swapCursor or the
		// delete confirmation, are reported stale and rebuilt; all others keep their positions.
		if (object instanceof FrameLayout || 
				((View) object).getTag() != null &&
				((View) object).getTag().equals("position_none")) {
			return POSITION_NONE;
		} else {
			return super.getItemPosition(object);
		}
	}
	
	private View getLoadMoreView(View base, int position) {
		View view = mInflater.inflate(R.layout.page_load_more, null, false);
		((ViewPager)base).addView(view);
		mPages.add(view);
		// The loading page is added to the index too, but onPageSelected skips the last position
		// while more remain.
		mPageIndex.put(position, view);
		getMoreMedia();
		return view;
	}

	private void getMoreMedia() {
		// Request more media from api
		if (!mLoadingMore) {
			mLoadingMore = true;
			Intent intent = new Intent(mActivity, GetMediaCollectionService.class);
			intent.putExtra("com.dorsator.mubbl.EXTRA_REQUEST", new GetMediaCollectionRequest(
					mEventId, ++mCurrentPage));
			mActivity.startService(intent);
		}
	}

	@Override
	public Object instantiateItem(View collection, int position) {
		View view;
		if (position == getCount() - 1 && mHasMore) { 
			// If we are at the end of the collection and still have more to load, show loading view
			view = getLoadMoreView(collection, position);
			
		} else {
			// Moves the shared cursor to this row before reading it, because onPageSelected moves
			// the same cursor.
			mCursor.moveToPosition(position);
			final Media media = new Media(mCursor);
			view = mInflater.inflate(R.layout.page_media, null,  false);
			
			ImageView mediaPhoto = (ImageView) view.findViewById(R.id.media_photo);
			TextView mediaNote = (TextView) view.findViewById(R.id.media_note);
			ImageView creatorPhoto = (ImageView) view.findViewById(R.id.creator_photo);
			TextView creatorName = (TextView) view.findViewById(R.id.creator_name);
			ImageView snsType = (ImageView) view.findViewById(R.id.sns_type);
			TextView eventDetails = (TextView) view.findViewById(R.id.event_details);
			
			// Any media type other than "image" is shown as a text note.
			final boolean image = media.getMediaType().equals("image");
			
			// Set content for image or note
			mediaPhoto.setVisibility(image ? View.VISIBLE : View.GONE);
			mediaNote.setVisibility(image ? View.GONE : View.VISIBLE);
			
			if (image) {
				mImageFetcher.loadImage(media.getPhotoURL(), mediaPhoto);
				mediaPhoto.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// View image in full screen on click
						Intent intent = new Intent(mActivity, PhotoActivity.class);
						intent.putExtra("com.dorsator.mubbl.EXTRA_PHOTO_URL", media.getPhotoURL());
						mActivity.startActivity(intent);
					}
				});
			} else {
				mediaNote.setText(media.getNoteContent());
			}
			
			// Set creator
			mImageFetcher.loadImage(media.getCreatorThumbnailURL(), creatorPhoto);
			creatorName.setText(media.getCreatorName());
			
			// Set SNS type
			if (media.getCreatorSNS().equals("facebook")) {
				snsType.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.facebook_no_margin));
			} else if (media.getCreatorSNS().equals("twitter")){
				snsType.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.twitter_no_margin));
			} else {
				snsType.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.instagram_no_margin));
			}
			eventDetails.setText(DateTime.getTimeAgoString(media.getCreateTime()));
			
			// Setup UI for comments
			final ViewGroup commentsPopup = (ViewGroup) view.findViewById(R.id.comments_popup);
			// Each page's comments container needs its own view id to serve as the target of a
			// fragment transaction.
			final int commentsPopupId = getUniqueId(mActivity);
			commentsPopup.setId(commentsPopupId);
			final View pageView = view;
			
			// Setup UI for delete
			final View deleteButton = view.findViewById(R.id.delete);
			deleteButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					AlertDialog.Builder builder = new AlertDialog.Builder(mActivity)
					.setTitle(R.string.delete_media_)
					.setMessage(image ? R.string.delete_image_message : R.string.delete_note_message)
					.setPositiveButton(R.string.yes,  new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							DeleteMediaRequest deleteMediaRequest = new DeleteMediaRequest(media.getMediaID());
							Intent intent = new Intent(mActivity, DeleteMediaService.class);
							intent.putExtra("com.dorsator.mubbl.EXTRA_REQUEST", deleteMediaRequest);
							mActivity.startService(intent);
							// After the delete request, this page is marked stale so the next
							// notifyDataSetChanged drops it.
							pageView.setTag("position_none");
						}
					})
					.setNegativeButton(R.string.no, null);
					builder.show();
				}
			});
			
			// Show like, retweet and comment counts
			((FontTextView) view.findViewById(R.id.like_count)).setText(Integer.toString(media.getNumLikes()));
			((FontTextView) view.findViewById(R.id.retweet_count)).setText(Integer.toString(media.getNumRetweets()));
			((FontTextView) view.findViewById(R.id.comment_count)).setText(Integer.toString(media.getNumComments()));
			
			// Setup comments click listener
			view.findViewById(R.id.comments).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Opening the popup locks paging and adds the comments fragment into this
					// page's container on the back stack. Closing it unlocks paging and empties
					// the container.
					if (commentsPopup.getVisibility() == View.GONE) {
						commentsPopup.setVisibility(View.VISIBLE);
						mViewPager.setPagingEnabled(false);
						FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
						fragmentTransaction.addToBackStack("Comments");
						MediaCommentListFragment commentsFragment = MediaCommentListFragment.newInstance(
								commentsPopupId, media.getMediaID(), media.getNumComments());
						fragmentTransaction.add(commentsPopupId, commentsFragment);
						fragmentTransaction.commit();
					} else {
						commentsPopup.setVisibility(View.GONE);
						mViewPager.setPagingEnabled(true);
						commentsPopup.removeAllViews();
					}
				}
			});
			view.setTag(commentsPopupId);
			
			((ViewPager)collection).addView(view);
			mPages.add(view);
			mPageIndex.put(position, view);
			
			// Set tag to check for updates
			view.setTag(media.getMediaID());
		}
		return view;
	}
	
	public int getUniqueId(Activity activity) {
		// Skips any id already held by a view in the activity, returns the first free one, and
		// steps past it so the next call starts higher.
		while (activity.findViewById(sLastId) != null) {
			sLastId++;
		}
		return sLastId++;
	}
	
	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
	
	@Override
	public void onPageScrollStateChanged(int state) {}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

	@Override
	public void onPageSelected(int position) {
		// The loading page has no media row and is not restyled.
		if (position != getCount() - 1 || !mHasMore) {
			// Skip the loading page
			mCurrentView = mPageIndex.get(position);
			if (mCurrentView != null) {
				Animation fadeIn = AnimationUtils.loadAnimation(mActivity, R.anim.fade_in);
				// Reading the row can throw CursorIndexOutOfBoundsException if the cursor has
				// fewer rows than the pager position. The catch below shows an error and closes
				// the activity.
				mCursor.moveToPosition(position);
				
				try {
					Media media = new Media(mCursor);
					
					for (View view : mPages) {
						// FrameLayout pages are skipped here, the same pages getItemPosition
						// always treats as stale.
						if (!(view instanceof FrameLayout)) {
							if (view == mCurrentView) {
								view.findViewById(R.id.details_layout).setVisibility(View.VISIBLE);
								view.findViewById(R.id.details_layout).startAnimation(fadeIn);
								view.findViewById(R.id.page_media_bg).setBackgroundResource(R.drawable.event_item_bg_selector);
								// Only allow deleting of media if the current user posted the media
								// or created the event
								int visibility = mUserCreatedEvent || mUserId.equals(media.getCreatorID()) ?
										View.VISIBLE : View.INVISIBLE;
								view.findViewById(R.id.delete).setVisibility(visibility);
								if (visibility == View.VISIBLE) {
									view.findViewById(R.id.delete).startAnimation(fadeIn);
								}
							} else {
								view.findViewById(R.id.details_layout).setVisibility(View.INVISIBLE);
								view.findViewById(R.id.delete).setVisibility(View.GONE);
								view.findViewById(R.id.page_media_bg).setBackgroundResource(R.color.transparent);
							}
						}
					}
				} catch (CursorIndexOutOfBoundsException e) {
					// Exit if error
					if (mActivity != null) {
						Toast.makeText(mActivity, R.string.media_load_error, Toast.LENGTH_LONG).show();
						mActivity.finish();
					}
				}
			}
		}
	}
	/**
	 * EventBus calls methods named onEventMainThread on the main thread, so the text view can be
	 * updated directly. Only the selected page is updated, and only when its media id tag matches
	 * the event.
	 */
	public void onEventMainThread(MediaCommentListFragment.CommentCountUpdate commentCountUpdate) {
		if (mCurrentView.getTag().equals(commentCountUpdate.getMediaId())) {
			((FontTextView) mCurrentView.findViewById(R.id.comment_count)).setText(
					Integer.toString(commentCountUpdate.getCommentCount()));
		}
		
	}

	public void setHasMore(boolean hasMore) {
		mHasMore = hasMore;
	}

}
