// Stand-in for com.google.android.gms.maps.MapsInitializer of Google Play services maps v2: there is
// nothing to load for the stand-in maps, so initialising always succeeds.
package com.google.android.gms.maps;

import android.content.Context;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;

public final class MapsInitializer {
	public static void initialize(Context context) throws GooglePlayServicesNotAvailableException {
	}
}
