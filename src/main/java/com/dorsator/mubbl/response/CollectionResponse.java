/*
 * Generic page of results exchanged through Jackson. It holds four int paging counters and a list
 * of items, and each is mapped to the same snake_case key on both its getter and its setter, so
 * reading and writing use one set of names. Subclasses fix TItem so the item type is known during
 * deserialization.
 */
package com.dorsator.mubbl.response;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonProperty;

public class CollectionResponse<TItem>
{
    private int                 mTotalItems;
    private int                 mItemsPerPage;
    private int                 mCurrentPage;
    private int                 mTotalPages;
    /**
     * Protected so subclasses can reach the list directly. It is null until setItems runs, and the
     * list passed in is stored as is rather than copied.
     */
    protected ArrayList<TItem> mItems;
    
    @JsonProperty("total_items")
    public int getTotalItems()
    {
        return mTotalItems;
    }
    
    @JsonProperty("total_items")
    public void setTotalItems(int mTotalItems)
    {
        this.mTotalItems = mTotalItems;
    }
    
    @JsonProperty("items_per_page")
    public int getItemsPerPage()
    {
        return mItemsPerPage;
    }
    
    @JsonProperty("items_per_page")
    public void setItemsPerPage(int mItemsPerPage)
    {
        this.mItemsPerPage = mItemsPerPage;
    }
    
    @JsonProperty("current_page")
    public int getCurrentPage()
    {
        return mCurrentPage;
    }
    
    @JsonProperty("current_page")
    public void setCurrentPage(int mCurrentPage)
    {
        this.mCurrentPage = mCurrentPage;
    }
    
    @JsonProperty("total_pages")
    public int getTotalPages()
    {
        return mTotalPages;
    }
    
    @JsonProperty("total_pages")
    public void setTotalPages(int mTotalPages)
    {
        this.mTotalPages = mTotalPages;
    }
    
    @JsonProperty("items")
    public ArrayList<TItem> getItems()
    {
        return mItems;
    }
    
    @JsonProperty("items")
    public void setItems(ArrayList<TItem> mItems)
    {
        this.mItems = mItems;
    }
}
