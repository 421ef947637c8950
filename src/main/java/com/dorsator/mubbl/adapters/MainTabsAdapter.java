/*
 * Supplies the three tab buttons of the main view pager, Explore, Friends and Me. Each position
 * inflates a ViewPagerTabButton and styles it from a fixed Tab table built in the constructor.
 * Every tab carries a title, an icon selector, a white indicator line colour and a background
 * drawable.
 */
package com.dorsator.mubbl.adapters;

import android.app.Activity;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.astuetz.viewpager.extensions.TabsAdapter;
import com.astuetz.viewpager.extensions.ViewPagerTabButton;
import com.dorsator.mubbl.R;

public class MainTabsAdapter implements TabsAdapter {
    private Activity mContext;
    private Tab[] mTabs;

    public MainTabsAdapter(Activity ctx) {
        mContext = ctx;

        mTabs = new Tab[] { 
                new Tab("Explore", R.drawable.ic_explore_selector, 
                        mContext.getResources().getColor(R.color.white), R.drawable.tab_explore_button), 
                new Tab("Friends", R.drawable.ic_friends_selector,
                        mContext.getResources().getColor(R.color.white), R.drawable.tab_friends_button), 
                new Tab("Me", R.drawable.ic_me_selector, mContext.getResources().getColor(R.color.white),
                        R.drawable.tab_me_button)};
    }
    

    @Override
    public View getView(int position) {
        ViewPagerTabButton tab = (ViewPagerTabButton) mContext.getLayoutInflater().inflate(R.layout.view_pager_tab_button, null);

        // A position past the table still returns the inflated button, only without text, icon or
        // styling.
        if (position < mTabs.length) {
            tab.setText(mTabs[position].getTitle());
            tab.setLineColor(mTabs[position].getLineColor());
            // The unselected tab draws its line at height 15 and the selected one at height 0.
            tab.setLineHeight(15);
            tab.setBackgroundResource(mTabs[position].getBackground());
            tab.setLineHeightSelected(0);
            
            Drawable d = mContext.getResources().getDrawable(mTabs[position].getIcon());
            // The bounds shift the icon 20 pixels right of the left edge while keeping its
            // intrinsic size. setCompoundDrawables needs explicit bounds, unlike its
            // WithIntrinsicBounds variant.
            d.setBounds(new Rect(20, 0, d.getIntrinsicWidth()+20, d.getIntrinsicHeight()));
            tab.setCompoundDrawables(d, null, null, null);
        }
        

        return tab;
    }
    
    /**
     * Record of one tab's title, icon resource, line colour and background resource, set once in
     * the constructor.
     */
    class Tab {
        private String mTitle;
        private int mIcon;
        private int mLineColor;
        private int mBackground;
        
        public String getTitle() {
            return mTitle;
        }
        
        public int getLineColor() {
            return mLineColor;
        }
        
        public int getIcon() {
            return mIcon;
        }
        
        
        public int getBackground() {
            return mBackground;
        }

        public Tab(String title, int icon, int lineColor, int background) {
            mTitle = title;
            mIcon = icon;
            mLineColor = lineColor;
            mBackground = background;
        }
    }

}
