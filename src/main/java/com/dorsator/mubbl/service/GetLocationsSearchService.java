/*
 * Posts the data of a location search response on the event bus whenever a wrapper is present,
 * whatever the status. getLastStatus reports OK for every request.
 */
package com.dorsator.mubbl.service;

import android.content.Context;

import com.dorsator.mubbl.request.GetLocationsSearchRequest;
import com.dorsator.mubbl.response.wrappers.LocationsSearchResponseWrapper;

import org.springframework.http.HttpStatus;

public class GetLocationsSearchService extends
        MubblRequestService<GetLocationsSearchRequest, LocationsSearchResponseWrapper> {

    public GetLocationsSearchService() {
        super("GetLocationCollectionService");
    }

    /**
     * A constant OK is returned, so this value never reflects a failure.
     */
    @Override
    protected HttpStatus getLastStatus() {
        return HttpStatus.OK;
    }

    @Override
	public Class<?> getServiceClass() {
		return getClass();
	}

    @Override
    public void handleResponse(Context context, GetLocationsSearchRequest request,
            HttpStatus status, LocationsSearchResponseWrapper response) {

        if (response != null) {
            mEventBus.post(response.getData());
        }

    }
}
