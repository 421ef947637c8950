// Stand-in for com.google.android.gms.maps.CameraUpdate of Google Play services maps v2: a camera move,
// made by CameraUpdateFactory and applied by GoogleMap to its camera and view size.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public abstract class CameraUpdate {
	CameraUpdate() {
	}

	abstract CameraPosition apply(CameraPosition camera, int width, int height);
}
