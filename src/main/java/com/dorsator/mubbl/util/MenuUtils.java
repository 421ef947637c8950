/*
 * Pushes ActionBarSherlock menu icons down by wrapping each one in a LayerDrawable inset 11 pixels
 * from the top.
 */
package com.dorsator.mubbl.util;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

public class MenuUtils {
	
	public static void setDrawablePadding(Menu menu) {
		for (int i = 0; i < menu.size(); i++) {
			setDrawablePadding(menu.getItem(i));
		}
	}
	
	/**
	 * Only StateListDrawable or BitmapDrawable icons are wrapped, so an icon that is already a
	 * LayerDrawable is not wrapped again on a repeat call. Other icons are left unchanged.
	 */
	public static void setDrawablePadding(MenuItem item) {
		if (item.getIcon() instanceof StateListDrawable
				|| item.getIcon() instanceof BitmapDrawable) {
			Drawable[] layers = { item.getIcon() };
			LayerDrawable layerDrawable = new LayerDrawable(layers);
			// The arguments are the layer index, then the left, top, right and bottom insets.
			layerDrawable.setLayerInset(0, 0, 11, 0, 0);
			item.setIcon(layerDrawable);
		}
	}
}
