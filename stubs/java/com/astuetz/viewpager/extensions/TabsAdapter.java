// Stand-in for com.astuetz.viewpager.extensions.TabsAdapter of astuetz's ViewPagerExtensions (not served
// by any registry): gives the view of each tab.
package com.astuetz.viewpager.extensions;

import android.view.View;

public interface TabsAdapter {
	View getView(int position);
}
