/*
 * Keeps the paging state for an incremental search list: the search term, the current page,
 * whether more results exist and whether a load is running. setHasMore also shows or hides the
 * footer, so the footer appears only while more pages exist. The setters for the loading flag and
 * the has-more flag refresh the list.
 */
package com.dorsator.mubbl.adapters;

import android.content.Context;

import java.util.List;

public abstract class PartialSearchAdapter<TType> extends AbstractAdditionalFooterArrayAdapter<TType> {

	private String mSearchTerm;
	private int mCurrentPage;
	private boolean mHasMore;
	private boolean mIsLoading = false;

	public PartialSearchAdapter(Context context, List<TType> objects) {
		super(context, objects);
	}

	public void setSearchTerm(String searchTerm)
	{
		mSearchTerm = searchTerm;
	}

	public String getSearchTerm()
	{
		return mSearchTerm;
	}

	/**
	 * Adds the items one by one and refreshes the list once at the end.
	 */
	public void addItems(List<TType> items)
	{
		for (TType itemToAdd : items)
		{
			add(itemToAdd);
		}

		notifyDataSetChanged();
	}

	/**
	 * A null list only clears the adapter.
	 */
	public void reset(List<TType> items)
	{
		clear();
		if (items != null) {
			this.addItems(items);
		}
		notifyDataSetChanged();
	}

	public boolean getHasMore() {
		return mHasMore;
	}

	public void setHasMore(boolean hasMore) {
		mHasMore = hasMore;
		setShowFooter(hasMore);
		notifyDataSetChanged();
	}

	public int getCurrentPage() {
		return mCurrentPage;
	}

	/**
	 * Unlike the other setters, this one does not refresh the list.
	 */
	public void setCurrentPage(int currentPage) {
		mCurrentPage = currentPage;
	}

	public void setIsLoading(boolean isLoading) {
		mIsLoading = isLoading;
		notifyDataSetChanged();
	}

	public boolean isLoading() {
		return mIsLoading;
	}

}
