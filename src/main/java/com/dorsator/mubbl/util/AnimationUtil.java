package com.dorsator.mubbl.util;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public class AnimationUtil {

	/**
	 * Gives the screen's translate animation ready to start again: the one it already has, reset,
	 * or a new one from (fromX, fromY) to (toX, toY) when it has none yet.
	 */
	public static TranslateAnimation checkAnimation(TranslateAnimation animation, int fromX, int toX, int fromY, int toY,
			int duration, int startOffset, Animation.AnimationListener listener) {
		if (animation == null) {
			animation = new TranslateAnimation(fromX, toX, fromY, toY);
		} else {
			animation.reset();
		}
		animation.setDuration(duration);
		animation.setStartOffset(startOffset);
		animation.setAnimationListener(listener);
		return animation;
	}
}
