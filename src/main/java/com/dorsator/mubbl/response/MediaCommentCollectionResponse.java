/*
 * Concrete CollectionResponse subclass whose items are MediaCommentResponse objects.
 */
package com.dorsator.mubbl.response;

public class MediaCommentCollectionResponse extends CollectionResponse<MediaCommentResponse> { }
