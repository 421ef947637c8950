package com.dorsator.mubbl.util;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorsator.mubbl.R;
import com.dorsator.mubbl.model.Event;

import java.util.Calendar;

/**
 * The view holder of an event row (list_item_event): made once per row view, kept in its tag.
 */
public class EventItemUtil {

	static class EventHolder {
		ImageView image;
		TextView title;
		TextView hashtag;
		TextView location;
		TextView start;
	}

	public static void setHolder(View view) {
		EventHolder holder = new EventHolder();
		holder.image = (ImageView) view.findViewById(R.id.eventImage);
		holder.title = (TextView) view.findViewById(R.id.eventTitle);
		holder.hashtag = (TextView) view.findViewById(R.id.eventHash);
		holder.location = (TextView) view.findViewById(R.id.eventLocation);
		holder.start = (TextView) view.findViewById(R.id.eventStartDateText);
		view.setTag(holder);
	}

	/** width: the width of the row's content, in pixels, which the image spans. */
	public static void setHolder(View view, int width) {
		setHolder(view);
		if (width > 0) { // the list is not measured yet on its first pass
			((EventHolder) view.getTag()).image.getLayoutParams().width = width;
		}
	}

	public static void setView(View view, Context context, Event event, ImageFetcher imageFetcher) {
		EventHolder holder = (EventHolder) view.getTag();
		holder.title.setText(event.getTitle());
		holder.hashtag.setText(event.getHashtag());
		holder.location.setText(event.getLocationName());
		Calendar start = DateTime.convertDateByCurrentTimeZone(event.getStart());
		holder.start.setText(DateTime.calendarToEventShortDateString(start) + " " + DateTime.calendarToEventTimeString(start));

		if (event.getThumbnailURL() != null && event.getThumbnailURL().length() > 0) {
			holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageFetcher.loadImage(event.getThumbnailURL(), holder.image);
		} else {
			holder.image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			holder.image.setImageResource(R.drawable.mubbl_logos);
		}
	}
}
