package com.belnemex.greencampus.framework.photoselector.polites;

/**
 * A simple interface that allows velocity animations to be executed on the image.
 */

public interface Animation {
	/**
	 * Update the animation and apply it to the image.
	 * @param view The view to update
	 * @param deltaTime The time since the last update in milliseconds
	 */
	public boolean update(GestureImageView view, long deltaTime);
}
