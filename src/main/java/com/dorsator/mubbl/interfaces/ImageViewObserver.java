package com.dorsator.mubbl.interfaces;

/**
 * Single no-argument callback, imageChanged, for observers to implement.
 */
public interface ImageViewObserver {
	void imageChanged();
}
