package com.belnemex.greencampus.framework.photoselector.polites;

/**
 * A simple fling animation to increment the scroll position of an image.
 */

public class FlingAnimation implements Animation {
	// Velocity in pixels per second
	private float velocityX;
	private float velocityY;
	// How quickly velocity decays
	private float factor = 0.95f;
	private float threshold = 10.0f;
	// Optional listener
	private FlingAnimationListener listener;

	/**
	 * Decay is applied once per call, not per elapsed time, so the fling's length depends on
	 * update rate.
	 */
	@Override
	public boolean update(GestureImageView view, long deltaTime) {
		// convert from ms to seconds
		float secondsElapsed = ((float)deltaTime) / 1000;
		// Calculate how far we should move since the last update
		float dx = ( velocityX * secondsElapsed );
		// For example, 1000 px/s over a 16 ms update moves 16 px, then decays to 950.
		float dy = ( velocityY * secondsElapsed );

		// decay the velocity
		velocityX *= factor;
		velocityY *= factor;

		// Ends once either axis is at or below the threshold, even if the other is still fast.
		boolean keepSpinning = (Math.abs(velocityX) > threshold && Math.abs(velocityY) > threshold);

		// Report the move, and signal completion once the fling has stopped.
		if( listener != null  ){
			listener.onMove( dx, dy );
			if( !keepSpinning ){
				listener.onComplete();
			}
		}

		return keepSpinning;
	}

	/**
	 * Set the initial X velocity in pixels per second
	 */
	public void setVelocityX(float vx){
		this.velocityX = vx;
	}

	/**
	 * Set the initial Y velocity in pixels per second
	 */
	public void setVelocityY(float vy){
		this.velocityY = vy;
	}

	/**
	 * Set how quickly velocity decays.
	 * 1.0 means the velocity will never decay.
	 * 0 means that the velocity will instantly go to zero
	 */
	public void setFactor(float factor){
		this.factor = factor;
	}

	public void setListener( FlingAnimationListener listener ){
		this.listener = listener;
	}
}
