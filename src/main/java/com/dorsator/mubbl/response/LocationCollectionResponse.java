/*
 * Concrete CollectionResponse subclass whose items are LocationResponse objects.
 */
package com.dorsator.mubbl.response;

public class LocationCollectionResponse extends CollectionResponse<LocationResponse> { }
