package com.dorsator.mubbl.util;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import java.io.IOException;
import java.util.List;

public class AddressUtils {

	public interface AddressReceivedListener {
		/**
		 * @param address the address found, or null when there is none
		 */
		void addressReceived(String address);
	}

	/**
	 * Looks up the address at a point and hands it to the listener, on the caller's thread.
	 */
	public static void getAddressFromLatLong(Context context, double latitude, double longitude,
			AddressReceivedListener listener) throws IOException {
		List<Address> addresses = new Geocoder(context).getFromLocation(latitude, longitude, 1);
		listener.addressReceived(addresses != null && addresses.size() > 0 ? getAddressString(addresses.get(0)) : null);
	}

	/**
	 * The address lines joined with ", ".
	 */
	public static String getAddressString(Address address) {
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
			if (i > 0) builder.append(", ");
			builder.append(address.getAddressLine(i));
		}
		return builder.toString();
	}
}
