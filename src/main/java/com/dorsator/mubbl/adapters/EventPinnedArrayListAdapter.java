/*
 * Backs a pinned-header event list from an in-memory event list, sorting every event into past,
 * current or future by the device clock and labelling the points where that class changes. getView
 * lets the parent build each row, then bindSectionHeader shows an inline subheader on rows whose
 * class differs from the row above. getPinnedHeaderState and configurePinnedHeader give
 * PinnedHeaderListView the same boundaries for its floating header. These position-based methods
 * shift positions down by one when the parent shows a top padding row. They all compare classes
 * through getDateState, which recomputes the class from the event's start and end on each call.
 */
package com.dorsator.mubbl.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.dorsator.mubbl.R;
import com.dorsator.mubbl.model.Event;
import com.dorsator.mubbl.timezone.TimeZone;
import com.dorsator.mubbl.util.DateTime;
import com.dorsator.mubbl.util.ImageFetcher;
import com.dorsator.mubbl.util.ObservableListScrollUtil;
import com.dorsator.mubbl.views.PinnedHeaderListView;

import java.util.Calendar;

/**
 * An {@link EventArrayListAdapter} implementing {@link PinnedHeaderListView.PinnedHeaderAdapter}.
 */
public class EventPinnedArrayListAdapter extends EventArrayListAdapter
        implements PinnedHeaderListView.PinnedHeaderAdapter, AbsListView.OnScrollListener {

    private Context mContext;
    /**
     * Class keys returned by getDateState and compared with equals; they only choose which string
     * resource is shown.
     */
    private static String PAST = "past";
    private static String CURRENT = "current";
    private static String FUTURE = "future";

    public EventPinnedArrayListAdapter(Context context, int resource, ImageFetcher imageFetcher) {
        super(context, resource, imageFetcher);
        mContext = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final View view = super.getView(position, convertView, parent);
        // The section header is rebound on every call, since a recycled row still carries the
        // previous row's header visibility and text.
        bindSectionHeader(view, position);
        return view;
    }

    @Override
    public int getPinnedHeaderState(int position) {
        // Returns 0 for an empty list or a negative position. It returns 2 when the row's class
        // differs from the previous row's, which is where the pinned header is pushed, and 1
        // otherwise.
        int headerState = 0;
        if (getCount() != 0 && position >= 0) {
            // Skip the padding item shown at the top
            int rposition = position;
            if (getShowTopPadding()) {
                rposition = position - 1;
            }
            headerState = 1;
            // Row 0 has no predecessor to compare, so it keeps state 1. Example: with padding on,
            // position 3 maps to rposition 2 and is compared with item 1.
            if (rposition > 0 && rposition < getCount()) {
                final Event currentEvt = getItem(rposition);
                final Event pastEvt = getItem(rposition-1);
                if(currentEvt != null && pastEvt != null) {                    
                    final String currentState = getDateState(currentEvt);
                    final String pastState = getDateState(pastEvt);
                    if (!currentState.equals(pastState)){
                        headerState = 2;
                    }
                }
            }
        }
        return headerState;
    }

    @Override
    public void configurePinnedHeader(View header, int position, int alpha) {
        int rposition = position;
        // Skip the padding item shown at the top
        if (getShowTopPadding()) {
            rposition = position - 1;
        }
        TextView textHeader = (TextView) header;
        // The pinned header shows the class of the top row. For row 0, the padding row or a
        // position past the end, it falls back to the first item's class.
        if (rposition > 0 && header != null && rposition < getCount()  ) {
            final Event evt = getItem(rposition);
            checkEvent(evt, textHeader);
        }else{        
            if (!isEmpty()) {
                final Event evt = getItem(0);
                checkEvent(evt, textHeader);
            }
        }
      
    }

    /**
     * Writes the label for evt's class; a null event is labelled as past.
     */
    private void checkEvent(final Event evt, TextView textHeader){
        if(evt != null){
            String state = getDateState(evt);
            if(state.equals(CURRENT)){
                textHeader.setText(mContext.getResources().getString(R.string.events_happening_now));
            }else if (state.equals(PAST)){
                textHeader.setText(mContext.getResources().getString(R.string.past));    
            }else{
                textHeader.setText(mContext.getResources().getString(R.string.future));                       
            }
        }else{
            textHeader.setText(mContext.getResources().getString(R.string.past));        
        }        
    }
    
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
        // Scroll tracking is handed to ObservableListScrollUtil; scroll state changes need no
        // action here.
        ObservableListScrollUtil.pinnedAdapterOnScroll(view, firstVisibleItem, visibleItemCount,
                totalItemCount);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    /**
     * Sets the title of subheaders when the date state changes from the previous item.
     *
     * @param view The view to bind data to.
     * @param position The position of the item within the list.
     */
    private void bindSectionHeader(View view, int position) {
        TextView header = (TextView) view.findViewById(R.id.header_text);
        int rposition = position;
        if (getShowTopPadding()) {
            rposition = position - 1;
        }
        // Defaults.
        if(header != null){        
            // Reset first: the header stays hidden with a white background unless this row starts
            // a new class below.
            header.setVisibility(View.GONE);
            header.setBackgroundResource(R.color.white);
        }
        // Row 0 never gets an inline header because nothing precedes it; the pinned header labels
        // it instead.
        if (rposition > 0 && header != null && rposition < getCount()) {
            final Event currentEvt = getItem(rposition);
            final Event pastEvt = getItem(rposition-1);
            if(currentEvt != null && pastEvt != null) {
                final String currentState= getDateState(currentEvt);
                final String pastState = getDateState(pastEvt);
                if (!currentState.equals(pastState)){
                    if(currentState.equals(PAST)){
                        header.setText(mContext.getResources().getString(R.string.past));
                        header.setVisibility(View.VISIBLE);
                    }else if(currentState.equals(CURRENT)){
                        header.setText(mContext.getResources().getString(R.string.events_happening_now));
                        header.setVisibility(View.VISIBLE);
                    }else if(currentState.equals(FUTURE)){
                        header.setText(mContext.getResources().getString(R.string.future));
                        header.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    /**
     * Both checks return false for a null event instead of computing a class.
     */
    public boolean isHappeningNow(Event evt){
        return evt != null ? getDateState(evt).equals(CURRENT) : false;
    }
    
    public boolean isInFuture(Event evt){
        return evt != null ? getDateState(evt).equals(FUTURE) : false;
    }
    
    private String getDateState(Event evt){
        // Start and end are parsed from the event's strings and converted to the current time zone
        // before being compared with now.
        TimeZone timeZone = new TimeZone();
        final Calendar start = timeZone.convertToCurrentTime(DateTime.stringToCalendar(evt.getStart()));
        final Calendar end = timeZone.convertToCurrentTime(DateTime.stringToCalendar(evt.getEnd()));
        Calendar now = Calendar.getInstance();
        // Current needs now strictly between start and end; otherwise the event is past once now
        // is after start, else future. Example: start 10:00 and end 12:00 give current at 11:00,
        // past at 12:00 or later, and future at 10:00 or earlier.
        return now.before(end) && now.after(start) ? CURRENT : (now.after(start) ? PAST : FUTURE);   
    }
}
