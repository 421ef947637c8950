package com.dorsator.mubbl.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import java.util.Timer;
import java.util.TimerTask;

import de.greenrobot.event.EventBus;

/**
 * A ListView that tells the screens around it how it scrolls: each scroll step (ScrollEvent), the
 * onScroll details (ScrollDetailsEvent) and how far its content is from the top (TotalScrolledEvent),
 * posted on the default EventBus and tagged with the token the screen gave it.
 */
public class ObservableListView extends ListView {

	/**
	 * Milliseconds between TotalScrolledEvents while the list is not idle.
	 */
	private static final int TOTAL_SCROLL_PERIOD = 16;

	private int mScrollToken;
	private OnScrollListener mClientListener;
	private int mScrollState = OnScrollListener.SCROLL_STATE_IDLE;
	/**
	 * Stays -1 until the first measure. A first onScroll at position 0 is then taken as a step to
	 * the next row, with mLastTop and mLastFirstHeight still 0.
	 */
	private int mLastFirstVisible = -1;
	private int mLastTop;
	private int mLastFirstHeight;
	private int mLastDelta;
	private Timer mScrollTimer;

	public ObservableListView(Context context) {
		super(context);
		init();
	}

	public ObservableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ObservableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// Goes to super because this class's setOnScrollListener only stores the client's
		// listener, and the list itself must call mScrollListener.
		super.setOnScrollListener(mScrollListener);
	}

	public void setScrollToken(int token) {
		mScrollToken = token;
	}

	/** Keeps our own listener: the client's one is called after it. */
	@Override
	public void setOnScrollListener(OnScrollListener listener) {
		mClientListener = listener;
	}

	/** Stops posting TotalScrolledEvents for a scroll in progress. */
	public void stopScrollTimer() {
		if (mScrollTimer != null) {
			mScrollTimer.cancel();
			mScrollTimer = null;
		}
	}

	/**
	 * At most one timer runs at a time. Ticks run on the Timer's own thread, so each one posts to
	 * the view's thread before reading its children. The first tick comes at once (delay 0).
	 */
	private void startScrollTimer() {
		if (mScrollTimer == null) {
			mScrollTimer = new Timer();
			mScrollTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					post(new Runnable() {
						@Override
						public void run() {
							postTotalScrolled();
						}
					});
				}
			}, 0, TOTAL_SCROLL_PERIOD);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// A running Timer thread would keep posting through a detached view, so it is stopped
		// here.
		stopScrollTimer();
		super.onDetachedFromWindow();
	}

	/**
	 * While position 0 is on screen, pixels is the first row's top, 0 or less. Once a later row is
	 * first, toTop is set and pixels is 0. An empty list gives toTop false and 0. Example: a first
	 * row 30 px above the list's top posts -30.
	 */
	private void postTotalScrolled() {
		View first = getChildAt(0);
		boolean toTop = getFirstVisiblePosition() > 0;
		int pixels = (first != null && !toTop) ? first.getTop() : 0;
		EventBus.getDefault().post(new TotalScrolledEvent(mScrollToken, toTop, pixels));
	}

	/** How far the content moved since the last call: negative while it scrolls up. */
	private int measureDelta(int firstVisibleItem) {
		View first = getChildAt(0);
		if (first == null) {
			return 0;
		}
		int top = first.getTop();
		int delta = 0;
		// The same row is first, so the delta is the plain change of its top. Example: top -10,
		// then -25, gives -15.
		if (mLastFirstVisible == firstVisibleItem) {
			delta = top - mLastTop;
		} else if (firstVisibleItem == mLastFirstVisible + 1) {
			delta = top - (mLastTop + mLastFirstHeight);
		} else if (firstVisibleItem == mLastFirstVisible - 1) {
			delta = (top + first.getHeight()) - mLastTop;
		}
		mLastFirstVisible = firstVisibleItem;
		mLastTop = top;
		mLastFirstHeight = first.getHeight();
		return delta;
	}

	/** Called on each scroll, before the client's listener. */
	protected void onListScrolled(int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	private final OnScrollListener mScrollListener = new OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			mScrollState = scrollState;
			// The fling carries the last drag step, so a fling with no drag before it posts
			// nothing.
			if (scrollState == SCROLL_STATE_FLING && mLastDelta != 0) {
				EventBus.getDefault().post(new ScrollEvent(mScrollToken, ScrollEvent.ScrollType.Fling, mLastDelta));
			}
			// On idle, the timer stops and one last TotalScrolledEvent gives the final position.
			// Any other state starts the timer, which does nothing if one is already running.
			if (scrollState == SCROLL_STATE_IDLE) {
				mLastDelta = 0;
				stopScrollTimer();
				postTotalScrolled();
			} else {
				startScrollTimer();
			}
			if (mClientListener != null) {
				mClientListener.onScrollStateChanged(view, scrollState);
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// Runs on every call, even when nothing is posted, so the next delta starts from the
			// current rows.
			int delta = measureDelta(firstVisibleItem);
			if (mScrollState == SCROLL_STATE_TOUCH_SCROLL && delta != 0) {
				mLastDelta = delta;
				EventBus.getDefault().post(new ScrollEvent(mScrollToken, ScrollEvent.ScrollType.Scroll, delta));
			}
			// While idle the timer is off, so these calls post the position themselves.
			if (mScrollState == SCROLL_STATE_IDLE) {
				postTotalScrolled();
			}
			// Posted on every call, before onListScrolled and then the client's listener.
			EventBus.getDefault().post(new ScrollDetailsEvent(mScrollToken, view, firstVisibleItem, visibleItemCount, totalItemCount));
			onListScrolled(firstVisibleItem, visibleItemCount, totalItemCount);
			if (mClientListener != null) {
				mClientListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}
		}
	};

	/** One step of the list's content: while dragged (Scroll) or once as a fling starts (Fling). */
	public static class ScrollEvent {

		public enum ScrollType {
			Scroll,
			Fling
		}

		private int mToken;
		private ScrollType mScrollType;
		private int mDistanceScrolled;

		public ScrollEvent(int token, ScrollType scrollType, int distanceScrolled) {
			mToken = token;
			mScrollType = scrollType;
			mDistanceScrolled = distanceScrolled;
		}

		public int getToken() {
			return mToken;
		}

		public ScrollType getScrollType() {
			return mScrollType;
		}

		public int getDistanceScrolled() {
			return mDistanceScrolled;
		}
	}

	/** The arguments of the list's onScroll. */
	public static class ScrollDetailsEvent {
		private int mToken;
		private AbsListView mAbsListView;
		private int mFirstVisibleItem;
		private int mVisibleItemCount;
		private int mTotalItemCount;

		public ScrollDetailsEvent(int token, AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			mToken = token;
			mAbsListView = absListView;
			mFirstVisibleItem = firstVisibleItem;
			mVisibleItemCount = visibleItemCount;
			mTotalItemCount = totalItemCount;
		}

		public int getToken() {
			return mToken;
		}

		public AbsListView getAbsListView() {
			return mAbsListView;
		}

		public int getFirstVisibleItem() {
			return mFirstVisibleItem;
		}

		public int getVisibleItemCount() {
			return mVisibleItemCount;
		}

		public int getTotalItemCount() {
			return mTotalItemCount;
		}
	}

	/** How far the content is from the top: pixelsMoved (0 or less) while the first row shows, else scrollToTop. */
	public static class TotalScrolledEvent {
		private int mToken;
		private boolean mScrollToTop;
		private int mPixelsMoved;

		public TotalScrolledEvent(int token, boolean scrollToTop, int pixelsMoved) {
			mToken = token;
			mScrollToTop = scrollToTop;
			mPixelsMoved = pixelsMoved;
		}

		public int getToken() {
			return mToken;
		}

		public boolean isScrollToTop() {
			return mScrollToTop;
		}

		public int getPixelsMoved() {
			return mPixelsMoved;
		}
	}
}
