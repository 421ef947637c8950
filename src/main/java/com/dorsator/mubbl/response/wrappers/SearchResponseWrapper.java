/*
 * Types the MubblResponse payload as a SearchResponse over any item type TItem.
 */
package com.dorsator.mubbl.response.wrappers;

import com.dorsator.mubbl.response.MubblResponse;
import com.dorsator.mubbl.response.SearchResponse;

public class SearchResponseWrapper<TItem> extends MubblResponse<SearchResponse<TItem>> {

}
