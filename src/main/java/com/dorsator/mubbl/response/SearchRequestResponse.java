/*
 * Bundles a search request, its response and a class token in public fields.
 */
package com.dorsator.mubbl.response;

import com.dorsator.mubbl.request.GetSearchRequest;

import java.util.ArrayList;

public class SearchRequestResponse<TItem> {	
	
	public GetSearchRequest<TItem> request;
	public SearchResponse<TItem> response;
	public ArrayList<TItem> items;
	public Class<?> type;
	
	public SearchRequestResponse(GetSearchRequest<TItem> request, SearchResponse<TItem> response, Class<?> type) {
		this.request = request;
		this.response = response;
		// The items are taken once here, so response must be non-null, and replacing response
		// later does not refresh items.
		items = response.getItems();
		this.type = type;
	}
}
