/*
 * Binds CollectionResponse to ActivityResponse so Jackson knows the item type.
 */
package com.dorsator.mubbl.response;

public class ActivityCollectionResponse extends CollectionResponse<ActivityResponse>
{

}
