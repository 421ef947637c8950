/*
 * Shows the comments of one media in a pop-up, lists them from the mediacomment table and lets the
 * user post a new one. newInstance stores the popup id, media id and starting comment count as
 * arguments, and onCreate reads them back. onCreateView builds the adapter and the post button.
 * onActivityCreated then starts the cursor loader and asks the collection service for page 1. The
 * event-bus handlers turn the page response and the post progress into the "more" row state and a
 * running comment count. Each count change is posted as CommentCountUpdate, and onDestroy posts
 * MediaCommentsDestroyedEvent with the popup id.
 */
package com.dorsator.mubbl.fragments;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.dorsator.mubbl.R;
import com.dorsator.mubbl.adapters.MediaCommentAdapter;
import com.dorsator.mubbl.contentprovider.Provider;
import com.dorsator.mubbl.methods.DeviceMethods;
import com.dorsator.mubbl.request.GetMediaCommentCollectionRequest;
import com.dorsator.mubbl.request.PostMediaCommentRequest;
import com.dorsator.mubbl.response.MediaCommentCollectionResponse;
import com.dorsator.mubbl.service.GetMediaCommentCollectionService;
import com.dorsator.mubbl.service.PostMediaCommentService;
import com.dorsator.mubbl.service.progress.PostMediaCommentProgress;

import org.springframework.http.HttpStatus;

/**
 * The comments of a photo or note, in a pop-up over its page in the media pager: listed from the
 * mediacomment table, paged in from the server, and a field to post a new one.
 */
public class MediaCommentListFragment extends MubblListFragment implements LoaderManager.LoaderCallbacks<Cursor> {

	private static final String ARG_POPUP_ID = "popup_id";
	private static final String ARG_MEDIA_ID = "media_id";
	private static final String ARG_NUM_COMMENTS = "num_comments";

	private int mPopupId;
	private String mMediaId;
	/**
	 * Last known comment count. It starts from the argument, is replaced by the server's total
	 * when that differs, and goes up by one after a successful post; each change is posted as
	 * CommentCountUpdate.
	 */
	private int mNumComments;
	private MediaCommentAdapter mAdapter;
	private EditText mCommentText;

	/** The number of comments of a media changed. */
	public static class CommentCountUpdate {
		private String mMediaId;
		private int mCommentCount;

		public CommentCountUpdate(String mediaId, int commentCount) {
			mMediaId = mediaId;
			mCommentCount = commentCount;
		}

		public String getMediaId() {
			return mMediaId;
		}

		public int getCommentCount() {
			return mCommentCount;
		}
	}

	/** The comments are gone: their pop-up can close. */
	public static class MediaCommentsDestroyedEvent {
		private int mPopupId;

		public MediaCommentsDestroyedEvent(int popupId) {
			mPopupId = popupId;
		}

		public int getPopupId() {
			return mPopupId;
		}
	}

	/**
	 * The values go into the arguments bundle rather than fields, so a fragment rebuilt through
	 * the no-argument constructor still finds them in onCreate.
	 */
	public static MediaCommentListFragment newInstance(int popupId, String mediaId, int numComments) {
		MediaCommentListFragment fragment = new MediaCommentListFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_POPUP_ID, popupId);
		args.putString(ARG_MEDIA_ID, mediaId);
		args.putInt(ARG_NUM_COMMENTS, numComments);
		fragment.setArguments(args);
		return fragment;
	}

	public MediaCommentListFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Assumes the arguments were set by newInstance; without them getArguments() is null and
		// these reads throw.
		mPopupId = getArguments().getInt(ARG_POPUP_ID);
		mMediaId = getArguments().getString(ARG_MEDIA_ID);
		mNumComments = getArguments().getInt(ARG_NUM_COMMENTS);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_media_comments, container, false);
		// The adapter starts with a null cursor; onLoadFinished later swaps in the loader's
		// cursor.
		mAdapter = new MediaCommentAdapter(mMediaId, getActivity(), null, false);
		setListAdapter(mAdapter);

		mCommentText = (EditText) view.findViewById(R.id.comment_text);
		view.findViewById(R.id.post_comment).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Trimmed first, so a comment of only spaces, such as "   ", has length 0 and
				// nothing is sent.
				String comment = mCommentText.getText().toString().trim();
				if (comment.length() > 0) {
					DeviceMethods.dismissKeyboard(mCommentText, getActivity());
					Intent intent = new Intent(getActivity(), PostMediaCommentService.class);
					// The post runs in the service; its start and end reach
					// onEventMainThread(PostMediaCommentProgress) below.
					intent.putExtra("com.dorsator.mubbl.EXTRA_REQUEST", new PostMediaCommentRequest(mMediaId, comment));
					getActivity().startService(intent);
				}
			}
		});
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// This runs after onCreateView, so mAdapter already exists when onLoadFinished swaps a
		// cursor into it.
		getLoaderManager().initLoader(0, null, this);

		Intent intent = new Intent(getActivity(), GetMediaCommentCollectionService.class);
		// Only page 1 is asked for here; the response's page counts are handled in
		// onEventMainThread(MediaCommentCollectionResponse).
		intent.putExtra("com.dorsator.mubbl.EXTRA_REQUEST", new GetMediaCommentCollectionRequest(mMediaId, 1));
		getActivity().startService(intent);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The popup id lets a listener tell which pop-up's comments are gone.
		mEventBus.post(new MediaCommentsDestroyedEvent(mPopupId));
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Only this media's comments, newest first by time.
		return new CursorLoader(getActivity(), Provider.MEDIACOMMENT_CONTENT_URI, null, "mediaid=?",
				new String[] { mMediaId }, "time DESC");
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		mAdapter.swapCursor(cursor);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Drops the adapter's cursor when the loader resets it, so the list no longer reads from
		// it.
		mAdapter.swapCursor(null);
	}

	public void onEventMainThread(MediaCommentCollectionResponse response) {
		// When the current page is the last, for example page 3 of 3 or page 1 with 0 total pages,
		// the adapter stops offering more.
		if (response.getTotalPages() <= response.getCurrentPage()) {
			mAdapter.setHasMore(false);
			mAdapter.notifyDataSetChanged();
		}
		// The count is posted only when the server's total differs: an argument of 4 and a total
		// of 6 set mNumComments to 6 and post one update.
		if (mNumComments != response.getTotalItems()) {
			mNumComments = response.getTotalItems();
			mEventBus.post(new CommentCountUpdate(mMediaId, mNumComments));
		}
	}

	public void onEventMainThread(PostMediaCommentProgress progress) {
		switch (progress.getProgressType()) {
			case Start:
				showProgressDialog("Posting comment...");
				break;
			case End:
				hideProgressDialog();
				// Only an OK status clears the field and counts the new comment locally; any other
				// status shows a toast and keeps the text.
				if (progress.getStatus() == HttpStatus.OK) {
					mCommentText.setText("");
					mNumComments++;
					mEventBus.post(new CommentCountUpdate(mMediaId, mNumComments));
				} else {
					Toast.makeText(getActivity(), R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
		}
	}
}
