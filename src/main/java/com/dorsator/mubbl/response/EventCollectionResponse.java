/*
 * Binds CollectionResponse to EventResponse so Jackson knows the item type.
 */
package com.dorsator.mubbl.response;

public class EventCollectionResponse extends CollectionResponse<EventResponse>
{

}
