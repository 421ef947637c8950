package com.dorsator.mubbl.request;

import com.dorsator.mubbl.response.wrappers.LocationsSearchResponseWrapper;

/**
 * The request type GetLocationsSearchService answers (event locations matching a search text).
 * Nothing in the app sends one: place searches go through GetLocationCollectionRequest.
 */
public abstract class GetLocationsSearchRequest extends MubblRequest<LocationsSearchResponseWrapper> {

    /**
     * Protected, so only a subclass can create one, and it picks the HTTP method.
     */
    protected GetLocationsSearchRequest(RequestType requestType) {
        super(requestType);
    }
}
