/*
 * Geocodes a search string on the device and posts the matching places on the event bus.
 * executeRequest asks LocationMethods for the addresses that match the request's search text. It
 * turns each address into a LocationResponse and wraps them in a collection and a wrapper.
 * handleResponse then posts the collection when a wrapper exists. No rows are written to the
 * content provider.
 */
package com.dorsator.mubbl.service;

import android.content.Context;
import android.location.Address;

import com.dorsator.mubbl.methods.LocationMethods;
import com.dorsator.mubbl.request.GetLocationCollectionRequest;
import com.dorsator.mubbl.response.LocationCollectionResponse;
import com.dorsator.mubbl.response.LocationResponse;
import com.dorsator.mubbl.response.wrappers.LocationCollectionResponseWrapper;
import com.dorsator.mubbl.util.AddressUtils;

import java.util.ArrayList;
import java.util.List;

import org.springframework.http.HttpStatus;

public class GetLocationCollectionService extends
        MubblRequestService<GetLocationCollectionRequest, LocationCollectionResponseWrapper> {

    public GetLocationCollectionService() {
        super("GetLocationCollectionService");
    }

    @Override
    public LocationCollectionResponseWrapper executeRequest(GetLocationCollectionRequest request) {
        // The lookup uses the service's base context. A null result makes this method return null,
        // and handleResponse then posts nothing.
        List<Address> response = LocationMethods.getLocationBySearch(getBaseContext(), request.getSearch());

        if (response != null) {
            ArrayList<Address> addresses = new ArrayList<Address>(response);

            ArrayList<LocationResponse> responseItems = new ArrayList<LocationResponse>();
            // Each Address becomes one item, in the same order. Only the formatted address text,
            // latitude and longitude are carried over. An empty lookup still produces a wrapper,
            // with an empty item list.
            for (Address address : addresses) {
                LocationResponse locationResponse = new LocationResponse();
                locationResponse.setAddress(AddressUtils.getAddressString(address));
                locationResponse.setLatitude(address.getLatitude());
                locationResponse.setLongitude(address.getLongitude());

                responseItems.add(locationResponse);
            }

            LocationCollectionResponseWrapper wrapper = new LocationCollectionResponseWrapper();
            LocationCollectionResponse locationCollection = new LocationCollectionResponse();
            locationCollection.setItems(responseItems);
            wrapper.setData(locationCollection);

            return wrapper;
        }

        return null;
    }

    @Override
	public Class<?> getServiceClass() {
		return getClass();
	}

    @Override
    public void handleResponse(Context context, GetLocationCollectionRequest request,
            HttpStatus status, LocationCollectionResponseWrapper response) {

        // The status is not checked here. Only a null wrapper, from a failed lookup, suppresses
        // the post.
        if (response != null) {
            mEventBus.post(response.getData());
        }

    }
}
