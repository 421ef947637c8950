/*
 * Generic CollectionResponse subclass for search results of any item type TItem.
 */
package com.dorsator.mubbl.response;

public class SearchResponse<TItem> extends CollectionResponse<TItem> { }
