// Stand-in for com.google.android.gms.maps.UiSettings of Google Play services maps v2: switches for the
// map's own controls, which the blank stand-in map does not draw.
package com.google.android.gms.maps;

public final class UiSettings {
	UiSettings() {
	}

	public void setZoomControlsEnabled(boolean enabled) {
	}

	public void setMyLocationButtonEnabled(boolean enabled) {
	}

	public void setCompassEnabled(boolean enabled) {
	}
}
