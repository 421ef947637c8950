// Stand-in for com.google.android.gms.maps.model.BitmapDescriptor of Google Play services maps v2:
// the image of a marker (a drawable resource here).
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
	final int mResourceId;

	BitmapDescriptor(int resourceId) {
		mResourceId = resourceId;
	}
}
