// Stand-in for com.google.android.gms.maps.Projection of Google Play services maps v2: turns points of
// the map view into lat/lng and back. Linear here: the camera target is the view's centre, and a degree
// (of latitude or longitude) is 256 * 2^zoom / 360 pixels, as on the world's 256-pixel tile at zoom 0.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {
	private final CameraPosition mCamera;
	private final int mWidth;
	private final int mHeight;

	Projection(CameraPosition camera, int width, int height) {
		mCamera = camera;
		mWidth = width;
		mHeight = height;
	}

	static double pixelsPerDegree(float zoom) {
		return 256.0 * Math.pow(2, zoom) / 360.0;
	}

	public LatLng fromScreenLocation(Point point) {
		double scale = pixelsPerDegree(mCamera.zoom);
		// Tilt and bearing are ignored here, while the real projection takes them into account.
		return new LatLng(mCamera.target.latitude - (point.y - mHeight / 2.0) / scale,
				mCamera.target.longitude + (point.x - mWidth / 2.0) / scale);
	}

	public Point toScreenLocation(LatLng location) {
		double scale = pixelsPerDegree(mCamera.zoom);
		return new Point((int) Math.round(mWidth / 2.0 + (location.longitude - mCamera.target.longitude) * scale),
				(int) Math.round(mHeight / 2.0 - (location.latitude - mCamera.target.latitude) * scale));
	}

	public VisibleRegion getVisibleRegion() {
		LatLng nearLeft = fromScreenLocation(new Point(0, mHeight));
		LatLng farRight = fromScreenLocation(new Point(mWidth, 0));
		return new VisibleRegion(nearLeft, fromScreenLocation(new Point(mWidth, mHeight)),
				fromScreenLocation(new Point(0, 0)), farRight, new LatLngBounds(nearLeft, farRight));
	}
}
