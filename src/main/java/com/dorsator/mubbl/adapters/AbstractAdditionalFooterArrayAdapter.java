/*
 * Adds a footer row after every row of the header-capable array adapter it extends, while the
 * footer flag is on. getCount reports one extra slot, and getView sends that last slot to
 * getAdditionalFooter and every other slot to the parent, which handles the header and the item
 * rows.
 */
package com.dorsator.mubbl.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * A base class for array adapters who wish to support an additional view at the
 * bottom of the data.
 */
@SuppressLint("ViewConstructor")
public abstract class AbstractAdditionalFooterArrayAdapter<TType> extends AbstractAdditionalViewArrayAdapter<TType> {

    private boolean mShowFooter = true;
    protected Context mContext;

    public AbstractAdditionalFooterArrayAdapter(Context context, List<TType> objects) {
        super(context, objects);
        mContext = context;
    }

    public void setShowFooter(boolean show) {
        mShowFooter = show;
    }

    public boolean isShowFooter() {
        return mShowFooter;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // super.getCount() already counts the header slot, so it is the footer's index: with the
        // header shown and 3 items, positions 0 to 3 go to the parent and 4 is the footer.
        return (mShowFooter && position == super.getCount()) ? getAdditionalFooter(position, convertView, parent) : super
                .getView(position, convertView, parent);
    }

    @Override
    public int getCount() {
        return (!mShowFooter) ? super.getCount() : super.getCount() + 1;
    }

    public abstract View getAdditionalFooter(int position, View convertView, ViewGroup parent);

    @Override
    public abstract View newView(Context context, int position, ViewGroup parent);

    @Override
    public abstract void bindView(View view, Context context, int position);
}
