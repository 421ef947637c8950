/*
 * Shows an event's media locations from a cursor in a list, adding one trailing row past the
 * cursor rows while more pages may exist, or a single row when the cursor is empty. Drawing that
 * trailing row starts a service request for the next page and sets a loading flag. A later
 * swapCursor with a non-null cursor clears the flag, and a null cursor resets paging to page 1.
 * Callers report the end of the data through setHasMore.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.dorsator.mubbl.R;
import com.dorsator.mubbl.model.Location;
import com.dorsator.mubbl.request.GetMediaLocationCollectionRequest;
import com.dorsator.mubbl.service.GetMediaLocationCollectionService;
import com.dorsator.mubbl.util.ImageFetcher;
import com.dorsator.mubbl.util.UIUtils;

import java.util.Locale;

public class MediaLocationListAdapter extends CursorAdapter {

	private final LayoutInflater mInflater;
	private ImageFetcher mImageFetcher;
	private int mMapSize;
	private String mEventId;
	/**
	 * Stays true until setHasMore(false); while it is true, getCount reserves the extra loading
	 * row.
	 */
	private boolean mHasMore = true;
	/**
	 * Holds the next page to request. getMoreLocations sends this value and then increments it, so
	 * the first request asks for page 1.
	 */
	private int mCurrentPage = 1;
	/**
	 * Set while a page request is in flight, so drawing the loading row again sends no second
	 * request.
	 */
	private boolean mLoadingMore;

	public static class LocationHolder {
		TextView name;
		TextView address;
		ImageView map;
		TextView mediaCount;
	}

	public MediaLocationListAdapter(String eventId, FragmentActivity activity,
			Cursor c, boolean autoRequery) {
		super(activity, c, autoRequery);
		mEventId = eventId;
		mInflater = LayoutInflater.from(activity);
		mImageFetcher = UIUtils.getImageFetcher(activity);
		mMapSize = activity.getResources().getDimensionPixelSize(
				R.dimen.map_thumbnail_size);

	}

	@Override
	public boolean isEnabled(int position) {
		// The row just past the cursor rows is the loading row and cannot be selected; with 10
		// locations, position 10 is disabled.
		return position == super.getCount() ? false : super.isEnabled(position);
	}

	@Override
	public void bindView(View view, Context context, Cursor c) {
		Location location = new Location(c);
		LocationHolder holder = (LocationHolder) view.getTag();
		holder.name.setText(location.getAddress());
		// The thumbnail is a static map image centred on the location at zoom 11, with one marker
		// and a square of mMapSize pixels. Locale.US keeps the coordinates written with decimal
		// points.
		mImageFetcher.loadImage(String
				.format(Locale.US, "http://maps.googleapis.com/maps/api/staticmap?center=%f,%f&zoom=%d&size=%dx%d&maptype=roadmap&markers=color:red|label:A|%f,%f&sensor=false",
						location.getLatitude(), location.getLongitude(), 11,
						mMapSize, mMapSize, location.getLatitude(),
						location.getLongitude()), holder.map);
		// Shows how many more media share this location: 4 media give "+3", and a single media
		// hides the counter.
		if (location.getNumMedia() > 1) {
			holder.mediaCount.setVisibility(View.VISIBLE);
			holder.mediaCount.setText("+" + (location.getNumMedia() - 1));
		} else {
			holder.mediaCount.setVisibility(View.GONE);
		}
	}

	@Override
	public View newView(Context context, Cursor c, ViewGroup parent) {
		View view = mInflater.inflate(R.layout.list_item_media_location,
				parent, false);
		LocationHolder holder = new LocationHolder();
		holder.name = (TextView) view.findViewById(R.id.name);
		holder.address = (TextView) view.findViewById(R.id.address);
		holder.map = (ImageView) view.findViewById(R.id.map);
		holder.mediaCount = (TextView) view.findViewById(R.id.media_count);
		view.setTag(holder);
		return view;
	}
	
	@Override
	public Cursor swapCursor(Cursor newCursor) {
		// A non-null cursor means the pending page has arrived, so another request may be sent. A
		// null cursor starts paging over.
		if (newCursor != null) {
			mLoadingMore = false;
		} else {
			mCurrentPage = 1;
			mHasMore = true;
		}
		return super.swapCursor(newCursor);
	}

	@Override
	public int getCount() {
		// An empty cursor still yields one row, which getView fills with a loading or no-data
		// view. Otherwise, 10 locations with mHasMore give 11 rows.
		if (isEmpty()) {
			return 1;
		} else {
			return mHasMore ? super.getCount() + 1 : super.getCount();
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		// With an empty cursor the single row only shows progress or the no-data layout and does
		// not request a page itself.
		if (isEmpty() && position == getCount() - 1) {
			if (mHasMore) {
				view = mInflater.inflate(R.layout.list_item_load_more, parent,
						false);
				view.setClickable(false);
				((TextView) view.findViewById(R.id.loadMore)).setText("Loading");
			} else {
				view = getNoDataView(parent);
			}
		} else {
			// Only views built by newView carry a LocationHolder tag. Passing a recycled loading
			// or no-data view to bindView would use a null holder, so those views are dropped.
			if (convertView != null && convertView.getTag() == null) {
				convertView = null;
			}
			// Drawing the trailing row is what starts the next page request.
			if (position == getCount() - 1 && mHasMore) {
				view = getLoadMoreView(parent);
			} else {
				view = super.getView(position, convertView, parent);
			}
		}
		return view;
	}

	@Override
	public boolean isEmpty() {
		// Counts the cursor rows alone, because getCount always adds at least one row.
		return super.getCount() == 0;
	}

	private View getLoadMoreView(ViewGroup parent) {
		View view = mInflater.inflate(R.layout.list_item_load_more, parent,
				false);
		getMoreLocations();
		return view;
	}

	private View getNoDataView(ViewGroup parent) {
		return mInflater.inflate(R.layout.list_item_no_locations, parent, false);
	}

	private void getMoreLocations() {
		// Request more locations from api
		if (!mLoadingMore) {
			mLoadingMore = true;
			Intent intent = new Intent(mContext, GetMediaLocationCollectionService.class);
			intent.putExtra("com.dorsator.mubbl.EXTRA_REQUEST",
					new GetMediaLocationCollectionRequest(mEventId,
							mCurrentPage++));
			mContext.startService(intent);
		}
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

	public int getItemCount() {
		return super.getCount();
	}

}
