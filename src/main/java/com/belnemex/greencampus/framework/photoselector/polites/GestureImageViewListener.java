package com.belnemex.greencampus.framework.photoselector.polites;

/**
 * A listener for events on {@link GestureImageView}.
 */

public interface GestureImageViewListener {
	/**
	 * Implementations receive touch and position coordinates and scale changes from the view.
	 */
	public void onTouch(float x, float y);
	public void onPosition(float x, float y);
	public void onScale(float scale);
}
