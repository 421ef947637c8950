/*
 * Concrete CollectionResponse subclass whose items are MediaResponse objects.
 */
package com.dorsator.mubbl.response;

public class MediaCollectionResponse extends CollectionResponse<MediaResponse> { }
