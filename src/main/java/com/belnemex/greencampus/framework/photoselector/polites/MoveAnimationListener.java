/*
 * Callback that receives an x and y offset for a move.
 */
package com.belnemex.greencampus.framework.photoselector.polites;

public interface MoveAnimationListener {
	public void onMove( float dx, float dy );
}
