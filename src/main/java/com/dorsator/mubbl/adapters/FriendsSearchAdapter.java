/*
 * Fills the friends section of a search result list. Each row shows a user's name with the search
 * term highlighted and their picture, and a tap opens that user's details screen. Items, search
 * term and page number come from PartialSearchAdapter. Every row, header and load-more view is
 * made by the ViewCreator, which setViewCreator must supply before views are requested. The
 * load-more footer starts GetFriendsSearchService for the next page of the same search.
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
import android.widget.TextView;

import com.dorsator.mubbl.R;
import com.dorsator.mubbl.UserDetailsActivity;
import com.dorsator.mubbl.model.User;
import com.dorsator.mubbl.request.GetFriendsSearchRequest;
import com.dorsator.mubbl.service.GetFriendsSearchService;
import com.dorsator.mubbl.util.ImageFetcher;

import java.util.List;

public class FriendsSearchAdapter extends PartialSearchAdapter<User> {
    private ViewCreator mViewCreator;
    private ImageFetcher mImageFetcher;

    public FriendsSearchAdapter(Context context, List<User> objects, ImageFetcher imageFetcher) {
        super(context, objects);
        mImageFetcher = imageFetcher;
    }

    public void setViewCreator(ViewCreator viewCreator) {
        mViewCreator = viewCreator;
    }

    @Override
    public void bindView(View view, Context context, int position) {
        final User user = getItem(position);

        final String text = user.getName();

        final SearchAdapter.SearchHolder holder = (SearchAdapter.SearchHolder)view.getTag();
        // Friend rows use only the main text line, so the secondary line is hidden on every bind,
        // including on recycled rows.
        holder.secondaryText.setVisibility(View.GONE);
        holder.text.setText(text, TextView.BufferType.SPANNABLE);
        // Setting the text as SPANNABLE first makes getText return a Spannable that the highlight
        // spans can be added to.
        Spannable WordtoSpan = (Spannable)holder.text.getText();
        final String searchText = getSearchTerm();
        if(searchText != null) {
            // Marks the first case-insensitive match in colour and underline. Example: name "Ann
            // Lee" and term "lee" give start 4 and end 7; a miss gives -1 and nothing is marked.
            int start = text.toLowerCase().indexOf(searchText.toLowerCase());
            int end = start + searchText.length();
            if(start < text.length() && start >= 0) {
                WordtoSpan.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.teal_blue)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                WordtoSpan.setSpan(new UnderlineSpan(), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        holder.text.setText(WordtoSpan);

        // The user's picture is always requested through ImageFetcher; unlike event rows, there is
        // no logo fallback here.
        mImageFetcher.loadImage(user.getPicture(), holder.icon);

        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Now switch over to the user details activity.
                final Intent userDetailsIntent = new Intent(mContext, UserDetailsActivity.class);
                // The details screen receives the user's ID, name, picture and primary account
                // type through these extras.
                userDetailsIntent.putExtra("com.dorsator.mubbl.EXTRA_USER_DATABASE_ID", user.getUserID());
                userDetailsIntent.putExtra("com.dorsator.mubbl.EXTRA_USER_NAME", user.getName());
                userDetailsIntent.putExtra("com.dorsator.mubbl.EXTRA_PICTURE", user.getPicture());
                userDetailsIntent.putExtra("com.dorsator.mubbl.EXTRA_PRIMARY_ACCOUNT_TYPE", user.getPrimaryAccountType());
                mContext.startActivity(userDetailsIntent);
                if (mContext instanceof Activity) {
                    ((Activity) mContext).overridePendingTransition(R.anim.slide_in_right_list, R.anim.slide_out_left_list);
                }
            }
        });
    }

    @Override
    public View newView(Context context, int position, ViewGroup parent) {
        return mViewCreator.createView();
    }

    @Override
    public View getAdditionalView(int position, View convertView, ViewGroup parent) {
        // A new header labelled Friends is created on every call instead of reusing convertView.
        View v = mViewCreator.createHeader();
        ((TextView)v.findViewById(R.id.text)).setText("Friends");
        return v;
    }

    @Override
    public View getAdditionalFooter(int position, View convertView, ViewGroup parent) {
        return mViewCreator.createLoadMoreCell("Load more friends...", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent intent = new Intent(getContext(), GetFriendsSearchService.class);
                // Asks the service for the page after the current one with the same term, for
                // example page 2 while page 1 is shown.
                intent.putExtra("com.dorsator.mubbl.EXTRA_REQUEST", new GetFriendsSearchRequest(getSearchTerm(), getCurrentPage() + 1));
                getContext().startService(intent);
            }
        });
    }
}
