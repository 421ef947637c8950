// Stand-in for com.google.android.gms.maps.GoogleMap of Google Play services maps v2 (the served
// play-services-maps has another API and needs Play services on a device). Nothing is drawn: the camera,
// the markers and the listeners are kept in memory. As on a device, moveCamera changes the camera at once
// and reports it to the OnCameraChangeListener on the main thread; animateCamera ends after its duration
// (cancelling one still running), then reports the change and calls its callback. Taps, long presses and
// drags on the MapView reach the marker-click and long-click listeners and scroll the camera.
package com.google.android.gms.maps;

import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
	private static final float MIN_ZOOM = 2f;
	private static final float MAX_ZOOM = 21f;
	// how near (in pixels) to a marker's point a tap hits it
	private static final int MARKER_HIT = 24;

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMapLongClickListener {
		void onMapLongClick(LatLng point);
	}

	public interface CancelableCallback {
		void onFinish();

		void onCancel();
	}

	private final MapView mView;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final List<Marker> mMarkers = new ArrayList<Marker>();
	private final UiSettings mUiSettings = new UiSettings();
	private CameraPosition mCamera = CameraPosition.fromLatLngZoom(new LatLng(0, 0), MIN_ZOOM);
	private OnCameraChangeListener mOnCameraChangeListener;
	private OnMarkerClickListener mOnMarkerClickListener;
	private OnMapLongClickListener mOnMapLongClickListener;
	private Animation mAnimation;
	private boolean mChangeReportPosted;

	GoogleMap(MapView view) {
		mView = view;
	}

	public CameraPosition getCameraPosition() {
		return mCamera;
	}

	public void moveCamera(CameraUpdate update) {
		stopAnimation();
		setCamera(update.apply(mCamera, mView.getWidth(), mView.getHeight()));
		postCameraChange();
	}

	public void animateCamera(CameraUpdate update, CancelableCallback callback) {
		// Ends on the next main-thread turn here, while the real map animates over its own default
		// duration.
		animateCamera(update, 0, callback);
	}

	public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
		stopAnimation();
		mAnimation = new Animation(update.apply(mCamera, mView.getWidth(), mView.getHeight()), callback);
		mHandler.postDelayed(mAnimation, durationMs);
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		mOnCameraChangeListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		mOnMarkerClickListener = listener;
	}

	public void setOnMapLongClickListener(OnMapLongClickListener listener) {
		mOnMapLongClickListener = listener;
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options, mMarkers);
		mMarkers.add(marker);
		return marker;
	}

	public void clear() {
		mMarkers.clear();
	}

	public Projection getProjection() {
		return new Projection(mCamera, mView.getWidth(), mView.getHeight());
	}

	public UiSettings getUiSettings() {
		return mUiSettings;
	}

	/** Shows the device's position as a dot on a real map; this map draws nothing. */
	public void setMyLocationEnabled(boolean enabled) {
	}

	/** A tap on the view: the top marker within reach is clicked; without a listener taking it, the camera centres on it. */
	void onTap(int x, int y) {
		Projection projection = getProjection();
		for (int i = mMarkers.size() - 1; i >= 0; i--) {
			Marker marker = mMarkers.get(i);
			Point point = projection.toScreenLocation(marker.getPosition());
			if (Math.abs(point.x - x) <= MARKER_HIT && Math.abs(point.y - y) <= MARKER_HIT) {
				if (mOnMarkerClickListener == null || !mOnMarkerClickListener.onMarkerClick(marker)) {
					animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(marker.getPosition(),
							mCamera.zoom, mCamera.tilt, mCamera.bearing)), null);
				}
				return;
			}
		}
	}

	void onLongPress(int x, int y) {
		if (mOnMapLongClickListener != null) {
			mOnMapLongClickListener.onMapLongClick(getProjection().fromScreenLocation(new Point(x, y)));
		}
	}

	/** Reports the camera to the listener once the current changes are done (one report for several changes in a row). */
	void postCameraChange() {
		if (!mChangeReportPosted) {
			mChangeReportPosted = true;
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mChangeReportPosted = false;
					if (mOnCameraChangeListener != null) {
						mOnCameraChangeListener.onCameraChange(mCamera);
					}
				}
			});
		}
	}

	private void setCamera(CameraPosition camera) {
		mCamera = new CameraPosition(camera.target, Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, camera.zoom)), camera.tilt, camera.bearing);
	}

	private void stopAnimation() {
		if (mAnimation != null) {
			Animation animation = mAnimation;
			mAnimation = null;
			mHandler.removeCallbacks(animation);
			if (animation.mCallback != null) {
				animation.mCallback.onCancel();
			}
		}
	}

	private class Animation implements Runnable {
		private final CameraPosition mTarget;
		private final CancelableCallback mCallback;

		Animation(CameraPosition target, CancelableCallback callback) {
			mTarget = target;
			mCallback = callback;
		}

		@Override
		public void run() {
			mAnimation = null;
			setCamera(mTarget);
			if (mOnCameraChangeListener != null) {
				mOnCameraChangeListener.onCameraChange(mCamera);
			}
			if (mCallback != null) {
				mCallback.onFinish();
			}
		}
	}
}
