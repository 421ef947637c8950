package com.dorsator.mubbl.response.wrappers;

import com.dorsator.mubbl.response.LocationsSearchResponse;
import com.dorsator.mubbl.response.MubblResponse;

import java.util.ArrayList;

/**
 * The Results of a request for a Collection of Locations
 */
public class LocationsSearchResponseWrapper extends MubblResponse<ArrayList<LocationsSearchResponse>> {
	
}
