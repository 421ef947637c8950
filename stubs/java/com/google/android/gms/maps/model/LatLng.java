// Stand-in for com.google.android.gms.maps.model.LatLng of Google Play services maps v2 (the served
// play-services-maps has another API and needs Play services on a device): a point in degrees.
package com.google.android.gms.maps.model;

/**
 * There is no equals or hashCode here, so points with the same degrees are different objects,
 * unlike in Play services.
 */
public final class LatLng {
	public final double latitude;
	public final double longitude;

	/** As in Play services: the latitude is clamped to [-90, 90], the longitude wrapped into [-180, 180). */
	public LatLng(double latitude, double longitude) {
		this.latitude = Math.max(-90.0, Math.min(90.0, latitude));
		this.longitude = -180.0 <= longitude && longitude < 180.0 ? longitude : ((longitude - 180.0) % 360.0 + 360.0) % 360.0 - 180.0;
	}
}
