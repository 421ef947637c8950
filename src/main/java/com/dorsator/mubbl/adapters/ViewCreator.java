/*
 * Factory contract for a list's item views, header and load-more cell.
 */
package com.dorsator.mubbl.adapters;

import android.view.View;

public interface ViewCreator {
	public View createView();
	public View createHeader();
	public View createLoadMoreCell(String text, View.OnClickListener listener);
}
