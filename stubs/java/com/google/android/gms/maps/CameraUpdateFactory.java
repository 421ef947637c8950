// Stand-in for com.google.android.gms.maps.CameraUpdateFactory of Google Play services maps v2.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
	public static CameraUpdate newCameraPosition(final CameraPosition cameraPosition) {
		return new CameraUpdate() {
			@Override
			CameraPosition apply(CameraPosition camera, int width, int height) {
				return cameraPosition;
			}
		};
	}

	public static CameraUpdate zoomTo(final float zoom) {
		return new CameraUpdate() {
			@Override
			CameraPosition apply(CameraPosition camera, int width, int height) {
				return new CameraPosition(camera.target, zoom, camera.tilt, camera.bearing);
			}
		};
	}

	/** Moves the view centre by the given pixels. */
	public static CameraUpdate scrollBy(final float xPixel, final float yPixel) {
		return new CameraUpdate() {
			@Override
			CameraPosition apply(CameraPosition camera, int width, int height) {
				LatLng target = new Projection(camera, width, height).fromScreenLocation(
						new Point(Math.round(width / 2f + xPixel), Math.round(height / 2f + yPixel)));
				return new CameraPosition(target, camera.zoom, camera.tilt, camera.bearing);
			}
		};
	}

	/** Centres the bounds with the largest zoom that shows them inside the view less the padding; the view must be laid out. */
	public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
		return new CameraUpdate() {
			@Override
			CameraPosition apply(CameraPosition camera, int width, int height) {
				if (width == 0 || height == 0) {
					throw new IllegalStateException("Map size can't be 0. Most likely, layout has not yet occured for the map view.");
				}
				// Unlike Play services, which fits the bounds on the Mercator projection, this
				// treats degrees of latitude and longitude as equal linear spans, so zoom and
				// centre differ from a device's wherever the bounds span much latitude.
				double pixelsPerDegree = Math.min((width - 2 * padding) / (bounds.northeast.longitude - bounds.southwest.longitude),
						(height - 2 * padding) / (bounds.northeast.latitude - bounds.southwest.latitude));
				float zoom = (float) (Math.log(pixelsPerDegree * 360.0 / 256.0) / Math.log(2));
				LatLng center = new LatLng((bounds.southwest.latitude + bounds.northeast.latitude) / 2,
						(bounds.southwest.longitude + bounds.northeast.longitude) / 2);
				return new CameraPosition(center, zoom, camera.tilt, camera.bearing);
			}
		};
	}
}
