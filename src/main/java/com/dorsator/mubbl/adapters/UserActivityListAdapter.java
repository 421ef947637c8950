/*
 * Shows a paged activity feed from a cursor, with an optional blank spacer row at position 0 and a
 * trailing "Checking For More" row while more pages may exist. Rendering that trailing row asks
 * the listener for the next page; mLoadingMore blocks repeat requests until swapCursor receives a
 * non-null cursor, and swapping in null resets paging to page 1. getCount, getView and isEnabled
 * share the same layout arithmetic: spacer offset, cursor rows, then the load-more row. Feed rows
 * are list_item_media views whose ActivityHolder tag is filled in newView and read in bindView;
 * tapping a profile photo looks the user up in the content provider and opens UserDetailsActivity.
 */
package com.dorsator.mubbl.adapters;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorsator.mubbl.R;
import com.dorsator.mubbl.UserDetailsActivity;
import com.dorsator.mubbl.contentprovider.Provider;
import com.dorsator.mubbl.enums.ActivityFeedEnums;
import com.dorsator.mubbl.model.Activity;
import com.dorsator.mubbl.util.ActivityFeedUtil;
import com.dorsator.mubbl.util.DateTime;
import com.dorsator.mubbl.util.ImageFetcher;
import com.dorsator.mubbl.views.FontButton;

public class UserActivityListAdapter extends CursorAdapter {

	private OnRequestMoreDataListener mListener;
	private boolean mShowTopPadding = false;
	private int mAdditionalPaddingTop = 0;
	private FragmentActivity mContext;
	private ImageFetcher mImageFetcher;

	/**
	 * Starts true, so an empty or first-page list shows a loading or load-more row until
	 * setHasMore(false).
	 */
	private boolean mHasMore = true;
	/**
	 * The page treated as already loaded; the first request asks for page 2.
	 */
	private int mCurrentPage = 1;
	/**
	 * Set when a page is requested, cleared when a non-null cursor arrives.
	 */
	private boolean mLoadingMore;
	private final LayoutInflater mInflater;

	/**
	 * Single column queried on profile-photo taps, so getString(0) reads the matched userid.
	 */
	final String[] projection = { 
			"userid" };	

	public UserActivityListAdapter(FragmentActivity context, Cursor c, boolean autoRequery, 
			ImageFetcher imageFetcher, OnRequestMoreDataListener listener ) {


		super( context, c, autoRequery );

		mListener = listener;
		mContext = context;

		mImageFetcher = imageFetcher;
		mInflater = LayoutInflater.from( context );

	} //UserActivityListAdapter

	public OnRequestMoreDataListener getListener(){

		return mListener;

	} //GetListener

	public void setListener( OnRequestMoreDataListener listener ){

		mListener = listener;

	} //SetListener

	@Override 
	public boolean isEnabled( int position ) {

		// The load-more row sits right after the cursor rows; e.g. 10 rows with padding puts it at
		// position 11, which cannot be clicked.
		if( position == super.getCount() + ( mShowTopPadding ? 1 : 0 ) ){

			return false;

		} else {

			return super.isEnabled( position );

		} //Else

	} //IsEnabled

	static public class ActivityHolder {

		ImageView activityPhoto;
		ImageView profilePhoto;
		TextView activityDescription;
		TextView activityDateTime;
		FontButton numComments;
		ImageView snsType;
		TextView activityNote;

	} //ActivityHolder

	@Override
	public void bindView( View view, final Context context, Cursor c ){

		final Context cntx = context;
		
		// The delete control is hidden on every row of this feed.
		view.findViewById( R.id.delete ).setVisibility( View.GONE );

		Activity activity = new Activity( c );

		ActivityHolder holder = ( ActivityHolder )view.getTag();

		String txt = ActivityFeedUtil.generateActivityFeedString( context, activity, false );

		holder.activityDescription.setText( txt );


		// A non-note activity with a non-empty photo shows the photo; otherwise a non-empty note
		// shows as text, else the logo placeholder. Model types are compared after lowercasing
		// both sides, so case doesn't matter.
		if ( !activity.getModelType().toLowerCase().equals( ActivityFeedEnums.ModelType.Note.toString().toLowerCase() ) && activity.getActivityPhoto() != null && activity.getActivityPhoto().length() > 0 ){

			holder.activityPhoto.setScaleType( ImageView.ScaleType.CENTER_CROP );

			mImageFetcher.loadImage( activity.getActivityPhoto(), holder.activityPhoto, true );

			holder.activityNote.setVisibility( View.GONE );
			holder.activityPhoto.setVisibility( View.VISIBLE );

		}else if( activity.getActivityNote() != null && activity.getActivityNote().length() > 0 ){

			holder.activityNote.setText( activity.getActivityNote() );

			holder.activityNote.setVisibility( View.VISIBLE );
			holder.activityPhoto.setVisibility( View.GONE );

		}else {

			holder.activityNote.setVisibility( View.GONE );

			holder.activityPhoto.setVisibility( View.VISIBLE );
			holder.activityPhoto.setImageResource( R.drawable.mubbl_logos );		
			holder.activityPhoto.setScaleType( ImageView.ScaleType.CENTER_INSIDE );

		} //Else

		// length() is called directly on getUserPhoto and getModelSNS, so the Activity must return
		// non-null strings for them.
		if ( activity.getUserPhoto().length() > 0 ){

			holder.profilePhoto.setVisibility( View.VISIBLE );
			// The click handler reads the activity back from this tag at click time.
			holder.profilePhoto.setTag( activity );

			holder.profilePhoto.setOnClickListener(new View.OnClickListener() {				

				@Override
				public void onClick(View v) {

					Activity clickedActivity = (Activity) v.getTag();

					// Looks the user up by id; the first match's userid becomes the intent extra,
					// and nothing opens when no row matches.
					Cursor cursor = cntx.getContentResolver().query(Provider.USER_CONTENT_URI, 
							projection, "userid=?", 
							new String[]{clickedActivity.getUserId()}, null);

					if(cursor.moveToFirst()){					

						Intent intent = new Intent(cntx, UserDetailsActivity.class);
						intent.putExtra("com.dorsator.mubbl.EXTRA_USER_DATABASE_ID", cursor.getString(0));					
						cntx.startActivity(intent);

					} //If

					cursor.close();

				} //OnClick

			});

			mImageFetcher.loadImage( activity.getUserPhoto(), holder.profilePhoto );

		}else {

			holder.profilePhoto.setVisibility( View.GONE );

		} //Else

		if ( activity.getModelSNS().length() > 0 ) {

			holder.snsType.setVisibility( View.VISIBLE );
			// Exactly "facebook" picks the Facebook icon; any other non-empty value shows the
			// Twitter icon.
			holder.snsType.setImageDrawable( context.getResources().getDrawable( activity.getModelSNS().equals( "facebook" ) ? R.drawable.facebook_no_margin : R.drawable.twitter_no_margin ) );

		}else{

			holder.snsType.setVisibility( View.GONE );

		} //Else

		String createdString = DateTime.getTimeAgoString( activity.getActivityDateTime() );

		holder.activityDateTime.setText( activity.getEventTitle() + " - " + createdString );

		// Made visible first because recycled rows may have had it hidden for an event.
		holder.numComments.setVisibility( View.VISIBLE );

		if ( activity.getModelType().toLowerCase().equals( ActivityFeedEnums.ModelType.Event.toString().toLowerCase() ) ){

			holder.numComments.setVisibility( View.GONE );

		} //If

		holder.numComments.setText( activity.getNumComments() + "" );

	} //BindView

	@Override
	public View getView( int position, View convertView, ViewGroup parent ){

		View view;
		parent.setEnabled( true );

		// Despite its name, this is only the padding flag: it gives the index of the first real
		// row.
		boolean loading = getShowTopPadding() ? true : false;

		// The empty-state row takes the first slot after the spacer: a no-data view sized to the
		// parent's current size once no more pages exist, else a plain "Loading" row that requests
		// no page.
		if( isEmpty() && position == ( loading ? 1 : 0 ) ){

			if ( !mHasMore ) {

				parent.setEnabled( false );
				view = mInflater.inflate( R.layout.list_item_no_data, parent, false );

				android.view.ViewGroup.LayoutParams layout = view.getLayoutParams();
				layout.width = parent.getWidth();
				layout.height = parent.getHeight();

				view.setLayoutParams( layout );

			}else{			

				view = mInflater.inflate( R.layout.list_item_load_more, parent, false );

				TextView txt = ( ( TextView )view.findViewById( R.id.loadMore ) );
				txt.setText( "Loading" );

			}//Else

		}else if ( position == getCount() - 1 && mHasMore ){

			// Building this row calls getMoreActivity, so the next page is requested as soon as
			// the last row is rendered.
			view = getLoadMoreView( parent );

		}else if ( mShowTopPadding && position == 0 ){

			view = new View( mContext );
			AbsListView.LayoutParams layout = new AbsListView.LayoutParams( AbsListView.LayoutParams.MATCH_PARENT, mAdditionalPaddingTop );

			view.setLayoutParams( layout );

		} else {			

			if (mShowTopPadding) {

				// Converts the list position into a cursor position past the spacer.
				position--;

			}//If						

			// A recycled view with no holder tag, such as the blank spacer View built above, is
			// not reused, because bindView casts the tag to ActivityHolder.
			if(convertView != null && convertView.getTag() == null)
				view = super.getView(position, null, parent);

			else
				view = super.getView(position, convertView, parent);

		} //Else

		return view;

	} //GetView

	@Override
	public View newView( Context context, Cursor c, ViewGroup parent) {

		View view = mInflater.inflate( R.layout.list_item_media, parent, false );

		// The holder caches child views so bindView skips repeated lookups.
		ActivityHolder holder = new ActivityHolder();

		holder.activityPhoto = (ImageView) view.findViewById( R.id.media_photo );		
		holder.profilePhoto = (ImageView) view.findViewById( R.id.creator_photo );
		holder.activityDescription = (TextView) view.findViewById( R.id.creator_name );
		holder.activityDateTime = (TextView) view.findViewById( R.id.event_details );		
		holder.numComments = (FontButton) view.findViewById( R.id.comments );
		holder.snsType = (ImageView) view.findViewById( R.id.sns_type );
		holder.activityNote = (TextView) view.findViewById( R.id.media_note );		

		view.setTag( holder );	

		return view;

	} //NewView

	@Override
	public Cursor swapCursor( Cursor newCursor ){

		// A non-null cursor means a page arrived, so the next request is allowed; null restarts
		// paging from page 1 with more assumed.
		if( newCursor != null ) {

			mLoadingMore = false;

		} else {

			mCurrentPage = 1;
			mHasMore = true;

		} //Else

		return super.swapCursor( newCursor );

	} //SwapCursor

	public void setShowTopPadding( boolean top ){

		mShowTopPadding = top;

	} //SetShowTopPadding

	public boolean getShowTopPadding() {

		return mShowTopPadding;

	} //GetShowTopPadding

	public void setAdditionalPaddingTop( int value ) {

		mAdditionalPaddingTop = value;

	} //SetAdditionalPaddingTop

	public int getAdditionalPaddingTop() {

		return mAdditionalPaddingTop;

	} //GetAdditionalPaddingTop	

	@Override
	public int getCount() {

		// Traced counts: empty without padding gives 1; empty with padding 2; 10 rows with padding
		// and more pages 1 + 10 + 1 = 12; the same without more pages 11.
		int result = 1;

		if ( isEmpty() && getShowTopPadding() ){					

			result = 2;	//To account for padding above list

		} else if ( !isEmpty() ){

			result = 0;

			if ( getShowTopPadding() ) {

				result = 1;

			} //If

			if( mHasMore ){					

				result += super.getCount() + 1;

			} else {					

				result += super.getCount();

			} //Else

		}//ElseIf

		return result;			

	} //GetCount

	@Override
	public boolean isEmpty() {

		// CursorAdapter reports 0 rows when it has no cursor, so this is true exactly when no
		// cursor rows exist, whatever mHasMore is.
		int i = super.getCount();

		if ( ( !mHasMore && i == 0 ) || i == 0 ){
			return true;

		} else {

			return false;

		} //Else

	} //IsEmpty

	public boolean hasMore(){

		return mHasMore;

	} //HasMore

	public void setHasMore( boolean hasMore ){

		mHasMore = hasMore;

	} //SetHasMore

	public interface OnRequestMoreDataListener {

		public void OnRequestMoreData( int currentPage );

	} //OnRequestMoreDataListener

	public void resetLoading( ){

		// Drops the cursor and restarts paging from page 1 with more pages assumed.
		UserActivityListAdapter.this.swapCursor( null );
		mCurrentPage = 1;
		mHasMore = true;

	} //ResetLoading

	/**
	 * Returns the FragmentActivity passed to the constructor, typed as a plain Activity.
	 */
	public android.app.Activity getActivity(){

		return mContext;

	} //GetActivity

	private View getLoadMoreView( ViewGroup parent ) {

		View view = mInflater.inflate( R.layout.list_item_load_more, parent, false );

		TextView txt = ( ( TextView )view.findViewById( R.id.loadMore ) );
		txt.setText( "Checking For More" );		

		// Runs on every render of this row; getMoreActivity blocks duplicate requests.
		getMoreActivity();

		return view;		

	} //GetLoadMoreView

	private void getMoreActivity( ) {

		// The flag is set before the listener check, so it stays set until a non-null cursor is
		// swapped in, even when no request went out for lack of a listener or rows.
		if ( !mLoadingMore ){

			mLoadingMore = true;

			if ( mListener != null && super.getCount() > 0 ) {

				// Pre-increment: page 1 becomes 2 before the listener is called.
				mListener.OnRequestMoreData( ++mCurrentPage );

			} //If

		} //If

	} //GetMoreActivity	

} //UserActivityListAdapter
