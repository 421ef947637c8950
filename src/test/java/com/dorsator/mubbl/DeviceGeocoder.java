package com.dorsator.mubbl;

import android.location.Address;
import android.location.Geocoder;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The device's geocoder as a test supplies it (Robolectric's own ShadowGeocoder answers only the
 * instance a test holds, and not the name search): places by name, and the place nearest a point.
 */
@Implements(Geocoder.class)
public class DeviceGeocoder {
    static final List<Address> places = new ArrayList<Address>();

    /**
     * Stores the line at index 0, the only line both lookups read.
     */
    static Address place(String line, double lat, double lng) {
        Address address = new Address(Locale.US);
        address.setAddressLine(0, line);
        address.setLatitude(lat);
        address.setLongitude(lng);
        places.add(address);
        return address;
    }

    @Implementation
    protected List<Address> getFromLocationName(String name, int max) {
        List<Address> found = new ArrayList<Address>();
        // Case-insensitive substring match on the first line, kept to at most max hits; a max of 0
        // gives an empty list.
        for (Address a : places)
            if (a.getAddressLine(0).toLowerCase(Locale.US).contains(name.toLowerCase(Locale.US)) && found.size() < max) found.add(a);
        return found;
    }

    @Implementation
    protected List<Address> getFromLocation(double lat, double lng, int max) {
        List<Address> found = new ArrayList<Address>();
        Address nearest = null;
        // Nearest by plain distance in degrees; on a tie the earlier place stays. With no places
        // the result is empty.
        for (Address a : places)
            if (nearest == null || Math.hypot(a.getLatitude() - lat, a.getLongitude() - lng) < Math.hypot(nearest.getLatitude() - lat, nearest.getLongitude() - lng))
                nearest = a;
        if (nearest != null) found.add(nearest);
        return found;
    }
}
