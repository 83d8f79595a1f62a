package com.belnemex.greencampus.framework.photoselector.polites;

/**
 * A listener for a zoom animation.
 */

public interface ZoomAnimationListener {
	/**
	 * Called on every update of the zoom animation.
	 */
	public void onZoom(float scale, float deltaScale, float dx);
	/**
	 * Called when the zoom animation ends, separately from the per-update onZoom calls.
	 */
	public void onComplete();
}
