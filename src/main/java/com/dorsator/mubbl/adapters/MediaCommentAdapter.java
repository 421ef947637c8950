/*
 * Lists the comments of one media item from a cursor and pages in more on demand. While more pages
 * may exist, getCount reports one extra row at the end. When the list draws that row, getView
 * shows a load-more item and starts GetMediaCommentCollectionService for the next page. The
 * loading flag is cleared by swapCursor when a non-null cursor arrives, which lets the following
 * page be requested, and setHasMore turns the extra row off.
 */
package com.dorsator.mubbl.adapters;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.CursorAdapter;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorsator.mubbl.R;
import com.dorsator.mubbl.model.MediaComment;
import com.dorsator.mubbl.request.GetMediaCommentCollectionRequest;
import com.dorsator.mubbl.service.GetMediaCommentCollectionService;
import com.dorsator.mubbl.util.DateTime;
import com.dorsator.mubbl.util.ImageFetcher;
import com.dorsator.mubbl.util.UIUtils;

public class MediaCommentAdapter extends CursorAdapter {
    private final LayoutInflater mInflater;
    private ImageFetcher mImageFetcher;
    /**
     * Last page number requested; it starts at 1 and is incremented before each request.
     */
    private int mCurrentPage;
    private String mMediaId;
    private boolean mHasMore;
    /**
     * Set while a page request is outstanding, so redrawing the footer row does not start the
     * service twice.
     */
    private boolean mLoadingMore;

    public MediaCommentAdapter(String mediaId, FragmentActivity context, Cursor c, boolean autoRequery) {
        super(context, c, autoRequery);
        mHasMore = true;
        mCurrentPage = 1;
        mMediaId = mediaId;
        mInflater = LayoutInflater.from(context);
        mImageFetcher = UIUtils.getImageFetcher(context);
    }

    public Cursor swapCursor(Cursor newCursor) { 
         if (newCursor != null) { 
             // Any non-null cursor counts as the answer to the pending page, which re-arms
             // getMoreComments.
             mLoadingMore = false; 
         } 
         return super.swapCursor(newCursor); 
    }
    
    @Override
    public int getCount() {
        // With 20 comments and more to load this returns 21, and position 20 is the load-more row.
        return mHasMore ? super.getCount() + 1 : super.getCount();
    }

    @Override
    public boolean isEnabled(int position) {
        // The footer row sits at the index equal to the cursor's row count and cannot be clicked.
        return position == super.getCount() ? false : super.isEnabled(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view with no tag is a load-more row rather than a comment row, so it is
        // passed as null and the superclass creates a fresh row through newView.
        return position == getCount() - 1 && mHasMore ? getLoadMoreView(parent)
                : super.getView(position, convertView != null && convertView.getTag() == null ? null : convertView,
                        parent);
    }

    private View getLoadMoreView(ViewGroup parent) {
        View view = mInflater.inflate(R.layout.list_item_load_more, parent, false);

        // Drawing the footer is what triggers loading, so scrolling to the end of the list fetches
        // the next page.
        getMoreComments();

        return view;
    }
    
    private void getMoreComments() {
        if (!mLoadingMore) { 
            mLoadingMore = true; 
            Intent intent = new Intent(mContext, GetMediaCommentCollectionService.class);
            // The pre-increment makes the first request ask for page 2, then page 3, and so on.
            intent.putExtra("com.dorsator.mubbl.EXTRA_REQUEST", new GetMediaCommentCollectionRequest(mMediaId,
                    ++mCurrentPage));
            mContext.startService(intent);
        }

    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        MediaComment comment = new MediaComment(cursor);
        MediaCommentHolder holder = (MediaCommentHolder) view.getTag();
        SpannableString nameAndComment = new SpannableString(String.format("%s  %s", comment.getName(),
                comment.getComment()));
        nameAndComment.setSpan(new StyleSpan(Typeface.BOLD), 0, comment.getName().length(), 0);

        holder.name.setText(comment.getName());
        holder.comment.setText(comment.getComment());
        holder.timeAgo.setText(DateTime.getTimeAgoString(comment.getTime()));
        mImageFetcher.loadImage(comment.getPicture(), holder.picture);
    }

    @Override
    public View newView(Context context, Cursor c, ViewGroup parent) {
        View view = mInflater.inflate(R.layout.list_item_media_comment, parent, false);
        MediaCommentHolder holder = new MediaCommentHolder();
        holder.name = (TextView) view.findViewById(R.id.name);
        holder.comment = (TextView) view.findViewById(R.id.comment);
        holder.timeAgo = (TextView) view.findViewById(R.id.time_ago);
        holder.picture = (ImageView) view.findViewById(R.id.picture);
        view.setTag(holder);

        return view;
    }

    public void setHasMore(boolean hasMore) {
        mHasMore = hasMore;
    }

    /**
     * View lookups cached once per inflated row in newView and read back from the tag in bindView.
     */
    public static class MediaCommentHolder {
        TextView name;
        TextView comment;
        TextView timeAgo;
        ImageView picture;
    }
}
