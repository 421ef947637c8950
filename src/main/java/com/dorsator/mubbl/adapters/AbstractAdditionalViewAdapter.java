package com.dorsator.mubbl.adapters;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * A base class for cursor adapters who wish to support an addition view at the
 * top of the data.
 */
public abstract class AbstractAdditionalViewAdapter extends CursorAdapter {

	private boolean mShowAdditionalView = true;

	/**
	 * @param context
	 * @param c The cursor, can be null if not immediately available.
	 * @param autoRequery If <tt>true</tt> then the adapter will call requery() on the cursor 
	 * when it becomes invalid, otherwise the adapter will call onInvalidated() on the cursor.
	 */
	public AbstractAdditionalViewAdapter(Context context, Cursor c, boolean autoRequery) {
		super(context, c, autoRequery);
	}

	public void setShowAdditionalView(boolean show) {
		mShowAdditionalView = show;
	}

	public boolean isShowAdditionalView() {
		return mShowAdditionalView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// When shown, the extra view always takes position 0 and cursor rows follow it, shifted
		// down by one.
		if (mShowAdditionalView && position == 0) {
			return getAdditionalView(position, convertView, parent);
		} else {
			if (mShowAdditionalView) {
				// Maps the list position back to a cursor row, so list position 1 reads cursor row
				// 0.
				position--;
			}
			// A recycled additional view can arrive here untagged, and it must not be bound as a
			// cursor row.
			if (convertView != null && convertView.getTag() == null) {
				convertView = null; // Views without a holder tag are not reused.
			}
			return super.getView(position, convertView, parent);
		}
	}

	@Override
	public int getCount() {
		// Adds one slot for the top view, even when the cursor is null or empty.
		return (!mShowAdditionalView) ? super.getCount() : super.getCount() + 1;
	}

	public abstract View getAdditionalView(int position, View convertView, ViewGroup parent);

}
