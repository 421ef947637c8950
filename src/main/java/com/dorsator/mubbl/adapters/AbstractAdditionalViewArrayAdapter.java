/*
 * Reserves position 0 of an array adapter for a header view while the flag is on. Every other
 * position is shifted down by one before subclasses create and bind the item row, so they always
 * receive zero-based item indices.
 */
package com.dorsator.mubbl.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * A base class for array adapters who wish to support an addition view at the
 * top of the data.
 */
public abstract class AbstractAdditionalViewArrayAdapter<TType> extends ArrayAdapter<TType> {

	private boolean mShowAdditionalView = true;
	protected Context mContext;

	public AbstractAdditionalViewArrayAdapter(Context context, List<TType> objects) {
		super(context, 0, objects);
		mContext = context;
	}

	public void setShowAdditionalView(boolean show) {
		mShowAdditionalView = show;
	}

	public boolean isShowAdditionalView() {
		return mShowAdditionalView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (mShowAdditionalView && position == 0) {
			return getAdditionalView(position, convertView, parent);
		} else {
			if (mShowAdditionalView) {
				position--;
			}
			// Header views and other untagged views can come back as convertView; dropping them
			// forces newView instead of binding item data into the wrong layout.
			if (convertView != null && convertView.getTag() == null) {
				convertView = null; // Views without a holder tag are not reused.
			}

			View v;
			if (convertView == null) {
				v = newView(getContext(), position, parent);
			} else {
				v = convertView;
			}
			bindView(v, getContext(), position);
			return v;
		}
	}

	@Override
	public int getCount() {
		// With the header shown and 3 items this reports 4, so the list asks for positions 0 to 3.
		return (!mShowAdditionalView) ? super.getCount() : super.getCount() + 1;
	}

	public abstract View getAdditionalView(int position, View convertView, ViewGroup parent);

	public abstract View newView(Context context, int position, ViewGroup parent);

	public abstract void bindView(View view, Context context, int position);
}
