// Stand-in for com.google.android.gms.maps.model.Marker of Google Play services maps v2:
// a marker on a GoogleMap, which keeps its markers in a list.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
	private final LatLng mPosition;
	private final List<Marker> mMapMarkers;

	/** Made by GoogleMap.addMarker, which passes the list of markers the map shows. */
	public Marker(MarkerOptions options, List<Marker> mapMarkers) {
		mPosition = options.getPosition();
		mMapMarkers = mapMarkers;
	}

	public LatLng getPosition() {
		return mPosition;
	}

	public void remove() {
		mMapMarkers.remove(this);
	}
}
