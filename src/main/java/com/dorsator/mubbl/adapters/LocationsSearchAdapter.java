/*
 * Renders location search results as rows showing the location's name, or its address when the
 * name is empty, with the typed search term highlighted inside it. Each row's icon is a small
 * static map centred on the location. Row, header and load-more footer views all come from the
 * ViewCreator, which must be set through setViewCreator before the list asks for any view. Tapping
 * a row opens MediaLocationListActivity with the location's event id, location id and address.
 */
package com.dorsator.mubbl.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorsator.mubbl.MediaLocationListActivity;
import com.dorsator.mubbl.R;
import com.dorsator.mubbl.model.Location;
import com.dorsator.mubbl.util.ImageFetcher;

import java.util.List;
import java.util.Locale;

public class LocationsSearchAdapter extends PartialSearchAdapter<Location> {
    private ImageFetcher mImageFetcher;
    private int mIconSize;
    private ViewCreator mViewCreator;

    public LocationsSearchAdapter(Context context, List<Location> objects, ImageFetcher imageFetcher) {
        super(context, objects);
        mImageFetcher = imageFetcher;
        mIconSize = context.getResources().getDimensionPixelSize(R.dimen.search_icon_size);
    }
    
    /**
     * Must be called before newView, getAdditionalView or getAdditionalFooter run, since each of
     * them dereferences this creator.
     */
    public void setViewCreator(ViewCreator viewCreator) {
        mViewCreator = viewCreator;
    }

    public void bindView(View view, Context ctx, final int position) {
        final Location location = getItem(position);
        String text = location.getName();

        if (text == null || text.equals("")) {
            text = location.getAddress();
        }

        SearchAdapter.SearchHolder holder = (SearchAdapter.SearchHolder) view.getTag();
        holder.secondaryText.setVisibility(View.GONE);
        // Setting the text as SPANNABLE makes getText return a Spannable that the highlight spans
        // can be added to in place.
        holder.text.setText(text, TextView.BufferType.SPANNABLE);
        Spannable WordtoSpan = (Spannable) holder.text.getText();
        final String searchTerm = getSearchTerm();

        if (searchTerm != null) {
            // The match is found case-insensitively by lowercasing both strings. For text "Central
            // Park" and term "park", start is 8 and end is 12, so "Park" is coloured and
            // underlined. A term that does not occur gives -1 and no span.
            int start = text.toLowerCase().indexOf(searchTerm.toLowerCase());
            int end = start + searchTerm.length();

            if (start < text.length() && start >= 0) {
                WordtoSpan.setSpan(new ForegroundColorSpan(ctx.getResources().getColor(R.color.teal_blue)), start, end,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                WordtoSpan.setSpan(new UnderlineSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        holder.text.setText(WordtoSpan);

        // Locale.US keeps the decimal separator in the latitude and longitude a dot whatever the
        // device locale. The map uses zoom 11 and a square size equal to the search icon dimension
        // in pixels.
        String mapImageUrl = String.format(Locale.US,
                "http://maps.googleapis.com/maps/api/staticmap?center=%f,%f&zoom=%d&size=%dx%d&"
                        + "maptype=roadmap&markers=color:red|label:A|%f,%f&sensor=false", location.getLatitude(),
                location.getLongitude(), 11, mIconSize, mIconSize, location.getLatitude(), location.getLongitude());

        mImageFetcher.loadImage(mapImageUrl, holder.icon);
        
        view.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(mContext, MediaLocationListActivity.class);
                intent.putExtra("event_id", location.getEventID());
                // Title and hashtag are sent empty because a location result carries neither.
                intent.putExtra("event_title", "");
                intent.putExtra("event_hashtag", "");
                intent.putExtra("location_id", location.getLocationID());
                intent.putExtra("location_address", location.getAddress());
                mContext.startActivity(intent);
                // The slide transition can only be applied when the context is an Activity.
                if (mContext instanceof Activity) {
                    ((Activity) mContext).overridePendingTransition(R.anim.slide_in_right_list,
                            R.anim.slide_out_left_list);

                }
            }
        });
       
    }
    
    public View newView(Context context, int position, ViewGroup parent) {
        return mViewCreator.createView();
    }
    
    @Override
    public View getAdditionalView(int index,View v, ViewGroup parent) {
        // The header layout must contain a TextView with id text, which receives the section
        // title.
        View view =  mViewCreator.createHeader();
        TextView title = (TextView) view.findViewById(R.id.text);
        title.setText("Locations");
        return view;

    }
    
    @Override
    public View getAdditionalFooter(int index,View v, ViewGroup parent) {
        return mViewCreator.createLoadMoreCell("Load more locations...", null);

    }

   
}
