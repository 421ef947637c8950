package com.dorsator.mubbl.util;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

import com.dorsator.mubbl.methods.ScreenMethods;

public class UIUtils {

	/** An ImageFetcher that scales images down to the screen. */
	public static ImageFetcher getImageFetcher(FragmentActivity activity) {
		return getImageFetcher(activity, ScreenMethods.getScreenWidth(activity), ScreenMethods.getScreenHeight(activity));
	}

	/** An ImageFetcher that scales images down to about width x height pixels. */
	public static ImageFetcher getImageFetcher(FragmentActivity activity, int width, int height) {
		return new ImageFetcher(activity, width, height);
	}

	/**
	 * The view's layout params must be MarginLayoutParams, or the cast throws ClassCastException.
	 * Setting them back makes the view lay out again with the new margin.
	 */
	public static void setMarginTop(View view, int topMargin) {
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
		params.topMargin = topMargin;
		view.setLayoutParams(params);
	}
}
