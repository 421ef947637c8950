/*
 * Shows events in a list that can carry a blank spacer row on top and, when there are no events, a
 * single placeholder row. getCount and getView agree on the layout: an optional spacer at position
 * 0, then either the placeholder or the events shifted by one. The placeholder is a loading row
 * while waiting, and otherwise a no-data row whose message depends on whether a location is known.
 * setWaiting and onLocationUnknown set those two flags.
 */
package com.dorsator.mubbl.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dorsator.mubbl.R;
import com.dorsator.mubbl.model.Event;
import com.dorsator.mubbl.util.EventItemUtil;
import com.dorsator.mubbl.util.ImageFetcher;

public class EventArrayListAdapter extends ArrayAdapter<Event> {

    private final LayoutInflater mInflater;
    private int mLayoutId;
    private Context mContext;
    private boolean mShowTopPadding = false;
    private int mAdditionalPaddingTop = 0;
    private boolean mLocationKnown = true;
    private boolean mWaiting = true;
    private ImageFetcher mImageFetcher;
    private boolean mFirstTime = true;
    private int mFirstHeight;

    public EventArrayListAdapter(Context context, int layoutId, ImageFetcher imageFetcher) {
        super(context, layoutId);
        mImageFetcher = imageFetcher;
        mInflater = LayoutInflater.from(context);
        mContext = context;
        mLayoutId = layoutId;
    }

    public void setShowTopPadding(boolean show) {
        mShowTopPadding = show;
    }

    public boolean getShowTopPadding() {
        return mShowTopPadding;
    }

    public void setAdditionalPaddingTop(int value) {
        mAdditionalPaddingTop = value;
    }

    public int getAdditionalPaddingTop() {
        return mAdditionalPaddingTop;
    }

    @Override
    public boolean isEmpty() {
        // Counts only real events, so the placeholder and spacer rows reported by getCount never
        // make the adapter look non-empty.
        return super.getCount() == 0;
    }

    public boolean isWaiting() {
        return mWaiting;
    }

    public void setWaiting(boolean waiting) {
        // Setting the waiting state marks the location as known.
        mLocationKnown = true;
        mWaiting = waiting;
    }

    public void onLocationUnknown() {
        mWaiting = false;
        mLocationKnown = false;
    }

    @Override
    public int getCount() {
        // No events with the spacer gives 2 (spacer and placeholder), no events without it gives
        // 1, and 5 events with the spacer give 6.
        return (isEmpty() && mShowTopPadding) ? 2 : isEmpty() ? 1 : !getShowTopPadding() ? super
                .getCount() : super.getCount() + 1;
    }

    public int getItemCount() {
        return super.getCount();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The list is re-enabled on every call and disabled again only while the no-data row is
        // built, so it becomes enabled again once events arrive.
        parent.setEnabled(true);

        View row = convertView;
        if (mShowTopPadding && position == 0) {
            row = new View(mContext);
            row.setClickable(false);
            row.setEnabled(false);
            // The spacer's height is the additional top padding, and as a new untagged view it is
            // never reused as an event row.
            row.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, mAdditionalPaddingTop));
        } else {
            position = (mShowTopPadding) ? position - 1 : position;
            if (isEmpty()) {
                if (!mWaiting) {
                    parent.setEnabled(false);
                    row = mInflater.inflate(R.layout.list_item_no_data, parent, false);
                    ViewGroup.LayoutParams params = row.getLayoutParams();
                    // The no-data height is taken from the list height the first time this row is
                    // built and reused afterwards, even if the list is later resized.
                    if (mFirstTime) {
                        mFirstHeight = parent.getHeight();
                        mFirstTime = false;
                    }
                    params.width = parent.getWidth();
                    params.height = mFirstHeight;
                    row.setLayoutParams(params);
                    TextView noDataTv = (TextView) row.findViewById(R.id.noDataLoaded);
                    noDataTv.setText((mLocationKnown) ? R.string.no_events_in_this_area
                            : R.string.enter_location);
                } else {
                    row = mInflater.inflate(R.layout.list_item_load_more, parent, false);
                    ((TextView) row.findViewById(R.id.loadMore)).setText("Loading");
                }
            } else {
                final Event event = getItem(position);
                // Untagged recycled views, such as the spacer, are not reused; a fresh event row
                // is inflated instead.
                if (row == null || row.getTag() == null) {
                    row = mInflater.inflate(mLayoutId, parent, false);
                    
                    int listWidth = parent.getMeasuredWidth();
                    View wrapper = row.findViewById(R.id.event_wrapper);
                    View bg = row.findViewById(R.id.event_wrapper_bg);
                    // Content width is the list's measured width minus both horizontal paddings of
                    // the wrapper and of its background, e.g. 1080 - 16 - 16 - 8 - 8 = 1032.
                    int w = listWidth - wrapper.getPaddingLeft() - wrapper.getPaddingRight() - bg.getPaddingLeft()
                            - bg.getPaddingRight();
                    
                    
                    EventItemUtil.setHolder(row, w);
                }
                EventItemUtil.setView(row, mContext, event, mImageFetcher);
            }
        }
        return row;
    }

    protected LayoutInflater getInflater() {
        return mInflater;
    }

}
