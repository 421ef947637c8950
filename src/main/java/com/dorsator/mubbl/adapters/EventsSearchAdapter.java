/*
 * Fills the event section of a search result list. Each row shows the event title and hashtag with
 * the current search term highlighted, plus a thumbnail, and a tap opens the event's details.
 * PartialSearchAdapter supplies the items, search term and page number. Row, header and load-more
 * views all come from the ViewCreator, so setViewCreator must be called before the list asks for
 * views. The load-more footer asks GetEventsSearchService for the next page of the same search.
 */
package com.dorsator.mubbl.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorsator.mubbl.EventDetailsActivity;
import com.dorsator.mubbl.R;
import com.dorsator.mubbl.model.Event;
import com.dorsator.mubbl.request.GetEventSearchRequest;
import com.dorsator.mubbl.service.GetEventsSearchService;
import com.dorsator.mubbl.util.ImageFetcher;

import java.util.List;

/**
 * Adapter for a list of search events.
 */
public class EventsSearchAdapter extends PartialSearchAdapter<Event> {

    private ViewCreator mViewCreator;
    private ImageFetcher mImageFetcher;

    public EventsSearchAdapter(Context context, List<Event> objects, ImageFetcher imageFetcher) {
        super(context, objects);
        mImageFetcher = imageFetcher;
    }

    public void setViewCreator(ViewCreator viewCreator) {
        mViewCreator = viewCreator;
    }

    @Override
    public void bindView(View view, Context context, int position) {
        final Event event = getItem(position);

        // Rows built by ViewCreator.createView are expected to carry a SearchAdapter.SearchHolder
        // as their tag.
        final SearchAdapter.SearchHolder holder = (SearchAdapter.SearchHolder)view.getTag();

        // Highlight the search term if applicable
        holder.text.setText(highlightSearchText(context, event.getTitle(), holder.text));

        holder.secondaryText.setVisibility(View.VISIBLE);
        holder.secondaryText.setText(highlightSearchText(context, event.getHashtag(),
                holder.secondaryText));

        // Without a thumbnail URL the app logo is shown, centred rather than scaled.
        if (event.getThumbnailURL() != null) {
            mImageFetcher.loadImage(event.getThumbnailURL(), holder.icon);
        } else {
            holder.icon.setScaleType(ImageView.ScaleType.CENTER);
            holder.icon.setImageResource(R.drawable.logo);
        }

        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Open the event detail activity for this event.
                final Intent intent = new Intent(mContext, EventDetailsActivity.class);
                // Only the event ID and title travel to the details screen in this intent.
                intent.putExtra("eventid", event.getEventID());
                intent.putExtra("title", event.getTitle());
                mContext.startActivity(intent);
                if (mContext instanceof Activity) {
                    ((Activity) mContext).overridePendingTransition(R.anim.slide_in_right_list, R.anim.slide_out_left_list);
                }
            }
        });
    }

    protected Spannable highlightSearchText(Context context, String originalText,
            TextView textView) {
        // Setting the text with BufferType.SPANNABLE makes getText return a Spannable that can
        // take spans; that same object is returned for the caller to set.
        textView.setText(originalText, TextView.BufferType.SPANNABLE);
        Spannable WordtoSpan = (Spannable)textView.getText();
        final String searchText = getSearchTerm();
        if (searchText != null) {
            // Only the first case-insensitive match is marked. Example: title "Summer Jam" and
            // term "jam" give start 7 and end 10; a miss gives -1, which the check below rejects.
            int start = originalText.toLowerCase().indexOf(searchText.toLowerCase());
            int end = start + searchText.length();
            if(start < originalText.length() && start >= 0) {
                WordtoSpan.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.teal_blue)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                WordtoSpan.setSpan(new UnderlineSpan(), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return WordtoSpan;
    }

    @Override
    public View newView(Context context, int position, ViewGroup parent) {
        return mViewCreator.createView();
    }

    @Override
    public View getAdditionalView(int position, View convertView, ViewGroup parent) {
        // A new header labelled Events is created on every call; convertView is not reused.
        View v = mViewCreator.createHeader();
        ((TextView)v.findViewById(R.id.text)).setText("Events");
        return v;
    }

    @Override
    public View getAdditionalFooter(int position, View convertView, ViewGroup parent) {
        return mViewCreator.createLoadMoreCell("Load more events...", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent intent = new Intent(getContext(), GetEventsSearchService.class);
                // Requests the page after the current one for the same term, for example page 3
                // while page 2 is shown.
                intent.putExtra("com.dorsator.mubbl.EXTRA_REQUEST", new GetEventSearchRequest(getSearchTerm(), getCurrentPage() + 1));
                getContext().startService(intent);
            }
        });
    }
}
