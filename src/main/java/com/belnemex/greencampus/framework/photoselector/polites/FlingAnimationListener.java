/*
 * Receives each fling step's offset, then completion once the fling stops.
 */
package com.belnemex.greencampus.framework.photoselector.polites;

public interface FlingAnimationListener {
	public void onMove(float dx, float dy);
	public void onComplete();
}
