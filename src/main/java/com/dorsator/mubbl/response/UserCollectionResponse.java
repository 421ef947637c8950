/*
 * Concrete CollectionResponse subclass whose items are UserResponse objects.
 */
package com.dorsator.mubbl.response;

public class UserCollectionResponse extends CollectionResponse<UserResponse> { }
