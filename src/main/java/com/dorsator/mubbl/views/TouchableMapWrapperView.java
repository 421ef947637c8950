/*
 * Reports touch-down, release and confirmed single taps on the wrapped map to one listener without
 * taking any event away from it. dispatchTouchEvent feeds every event to a GestureDetector, calls
 * the listener, and then hands the event to FrameLayout's normal dispatch.
 */
package com.dorsator.mubbl.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Wraps the map to tell its screen when the map is touched, released and tapped. It only
 * watches the touches: the map still gets them all.
 */
public class TouchableMapWrapperView extends FrameLayout {

	public interface OnMapTouchListener {
		void onMapTouchDown();

		void onMapTouchRelease();

		void onSingleTapConfirmed();
	}

	private OnMapTouchListener mTouchListener;
	private final GestureDetector mGestureDetector;

	public TouchableMapWrapperView(Context context) {
		this(context, null);
	}

	public TouchableMapWrapperView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The detector's only job is spotting confirmed taps. Its false result changes nothing,
		// because dispatchTouchEvent ignores what the detector returns.
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				if (mTouchListener != null) {
					mTouchListener.onSingleTapConfirmed();
				}
				return false;
			}
		});
	}

	public void setTouchListener(OnMapTouchListener listener) {
		mTouchListener = listener;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// The detector sees each event before the children do, so a tap is recognised even when
		// the map consumes the gesture.
		mGestureDetector.onTouchEvent(event);
		if (mTouchListener != null) {
			switch (event.getActionMasked()) {
				case MotionEvent.ACTION_DOWN:
					mTouchListener.onMapTouchDown();
					break;
				case MotionEvent.ACTION_UP:
				// A cancelled gesture counts as a release, so the screen is not left thinking the
				// map is still held when a parent takes over the stream.
				case MotionEvent.ACTION_CANCEL:
					mTouchListener.onMapTouchRelease();
					break;
				default:
					break;
			}
		}
		// The result is whatever normal dispatch decides, so this wrapper never changes who
		// handles the touch.
		return super.dispatchTouchEvent(event);
	}
}
