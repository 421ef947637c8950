package com.dorsator.mubbl.response.wrappers;

import com.dorsator.mubbl.response.LocationCollectionResponse;
import com.dorsator.mubbl.response.MubblResponse;

/**
 * The Results of a request for a Collection of Locations
 */
public class LocationCollectionResponseWrapper extends MubblResponse<LocationCollectionResponse> {
}
