// Stand-in for com.google.android.gms.maps.MapView of Google Play services maps v2: a blank view holding a
// GoogleMap (camera, markers and listeners in memory). Its owner forwards the lifecycle calls as with the
// real one; the camera is kept across onSaveInstanceState/onCreate. A tap, a long press or a drag on the
// view acts on the map as on a device; the map reports its first camera once the view is laid out.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public class MapView extends FrameLayout {
	private static final String STATE_CAMERA = "com.google.android.gms.maps.MapView.camera";

	private GoogleMap mMap;
	private final GestureDetector mGestureDetector;

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				mMap.onTap(Math.round(e.getX()), Math.round(e.getY()));
				return true;
			}

			@Override
			public void onLongPress(MotionEvent e) {
				mMap.onLongPress(Math.round(e.getX()), Math.round(e.getY()));
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				mMap.moveCamera(CameraUpdateFactory.scrollBy(distanceX, distanceY));
				return true;
			}
		});
	}

	public void onCreate(Bundle savedInstanceState) {
		mMap = new GoogleMap(this);
		double[] camera = savedInstanceState == null ? null : savedInstanceState.getDoubleArray(STATE_CAMERA);
		if (camera != null) {
			mMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(camera[0], camera[1]),
					(float) camera[2], (float) camera[3], (float) camera[4])));
		}
	}

	/**
	 * These lifecycle calls do nothing here, as this blank view has no rendering to resume or
	 * release.
	 */
	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}

	public void onLowMemory() {
	}

	public void onSaveInstanceState(Bundle outState) {
		if (mMap != null) {
			CameraPosition camera = mMap.getCameraPosition();
			outState.putDoubleArray(STATE_CAMERA, new double[] { camera.target.latitude, camera.target.longitude,
					camera.zoom, camera.tilt, camera.bearing });
		}
	}

	/** The map, once onCreate has been called. */
	public GoogleMap getMap() {
		return mMap;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return mMap != null && mGestureDetector.onTouchEvent(event);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (mMap != null && oldw == 0 && oldh == 0) {
			mMap.postCameraChange();
		}
	}
}
