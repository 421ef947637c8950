// Stand-in for com.google.android.gms.maps.model.MarkerOptions of Google Play services maps v2:
// what GoogleMap.addMarker puts on the map.
package com.google.android.gms.maps.model;

public final class MarkerOptions {
	private LatLng mPosition;
	private BitmapDescriptor mIcon;
	private boolean mDraggable;

	public MarkerOptions position(LatLng position) {
		mPosition = position;
		return this;
	}

	/**
	 * The icon is kept but never drawn, unlike on a real map.
	 */
	public MarkerOptions icon(BitmapDescriptor icon) {
		mIcon = icon;
		return this;
	}

	public MarkerOptions draggable(boolean draggable) {
		mDraggable = draggable;
		return this;
	}

	public LatLng getPosition() {
		return mPosition;
	}
}
