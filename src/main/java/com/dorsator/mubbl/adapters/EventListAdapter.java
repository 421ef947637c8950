package com.dorsator.mubbl.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.dorsator.mubbl.EventDetailsActivity;
import com.dorsator.mubbl.R;
import com.dorsator.mubbl.model.Event;
import com.dorsator.mubbl.util.EventItemUtil;
import com.dorsator.mubbl.util.ImageFetcher;

/**
 * Cursor-backed adapter for event rows. When top padding is on, it adds one blank spacer row above
 * the events, which shifts every cursor position down by one.
 */
public class EventListAdapter extends CursorAdapter {

    private ImageFetcher mImageFetcher;
    private final LayoutInflater mInflater;
    private Context mContext;

    private boolean mShowTopPadding = false;
    private int mAdditionalPaddingTop = 0;

    public EventListAdapter(Context context, Cursor cursor, ImageFetcher imageFetcher) {
        // The false argument turns off auto-requery, so the cursor is only refreshed when a new
        // cursor is supplied.
        super(context, cursor, false);
        mImageFetcher = imageFetcher;
        mInflater = LayoutInflater.from(context);
        mContext = context;
    }

    public void setShowTopPadding(boolean value) {
        mShowTopPadding = value;
    }

    protected boolean getShowTopPadding() {
        return mShowTopPadding;
    }

    public void setAdditionalPaddingTop(int value) {
        mAdditionalPaddingTop = value;
    }

    public int getAdditionalPaddingTop() {
        return mAdditionalPaddingTop;
    }

    @Override
    public int getCount() {
        // The spacer row is counted as a real row. For example, 10 events with padding on report
        // 11 rows.
        return !mShowTopPadding ? super.getCount() : super.getCount() + 1;
    }

    @Override
    public Object getItem(int position) {
        // We are changing that functionality and returning an Event object from the position
        // in the cursor.
        final Cursor cursor = getCursor();
        // The position is used as a cursor position as-is, with no spacer offset. Callers must
        // remove the offset first. This also moves the shared cursor.
        cursor.moveToPosition(position);
        Event event = new Event(cursor);
        return event;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Logic to display the top item with height as mAdditionalPaddingTop
        final View v;
        if (mShowTopPadding && position == 0) {
            // The spacer is a fresh plain View each time and never reuses convertView, so its
            // height always matches mAdditionalPaddingTop.
            v = new View(mContext);
            v.setLayoutParams(new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, mAdditionalPaddingTop));
        } else {
            if (mShowTopPadding) {
                // List row 1 maps to cursor row 0 when the spacer is shown.
                position -= 1;
            }
            // In some cases the passed convertView is not null, but not a view inflated from our
            // XML layout (when bindView() was not called yet). This ensures the convertView was
            // inflated with our list_item_event.xml layout. If convertView is a View but not the
            // one we want, getView will create a new view to replace it.
            if (convertView != null && convertView.getTag() == null) {
                // Passing null forces newView(), which sets the holder tag this check relies on.
                v = super.getView(position, null, parent);
            } else {
                v = super.getView(position, convertView, parent);
            }
        }
        return v;
    }

    /**
     * Binds the event at the cursor position to the view through
     * {@link EventItemUtil#setView} and sets its click listener.
     */
    @Override
    public void bindView(View convertView, Context context, final Cursor cursor) {
        final Event event = new Event(cursor);
        EventItemUtil.setView(convertView, context, event, mImageFetcher);

        // Set on click listener to go to the event details activity
        convertView.findViewById(R.id.event_wrapper_bg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (event != null) {
                    final Intent intent = new Intent(mContext,
                            EventDetailsActivity.class);
                    intent.putExtra("eventid", event
                            .getEventID());
                    intent.putExtra("title", event.getTitle());
                    intent.putExtra("eventownerid", event
                            .getEventOwnerID());

                    mContext.startActivity(intent);
                    // The slide transition is applied only when the context is an Activity.
                    if (mContext instanceof Activity) {
                        ((Activity) mContext).overridePendingTransition(
                                R.anim.slide_in_right_list,
                                R.anim.slide_out_left_list);
                    }
                }
            }
        });
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        final View view = mInflater.inflate(R.layout.list_item_event, parent, false);
        // The tag set here is what getView() checks before reusing a convertView.
        EventItemUtil.setHolder(view);
        return view;
    }

    protected LayoutInflater getInflater() {
        return mInflater;
    }

}
