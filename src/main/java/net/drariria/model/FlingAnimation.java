package net.drariria.model;

public class FlingAnimation implements Animation
{
	private float velocityX;
	private float velocityY;	

	/**
	 * Velocity is multiplied by this once per update, regardless of how long that update's
	 * timeDelta was.
	 */
	private float factor = 0.85f;
	/**
	 * The fling stops once both axis speeds are at or below 10 units per second.
	 */
	private float threshold = 10.0f;
	
	
	private FlingAnimationListener listener;

	@Override
	public boolean update(GestureImageView view, long timeDelta) {
		// Milliseconds to seconds. For example, 16 ms gives 0.016, so a velocity of 1000 moves 16
		// units.
		float ms = Float.valueOf(timeDelta) / 1000f;
		
		float dx = velocityX * ms;
		float dy = velocityY * ms;
		
		// Decay comes after the displacement, so each frame moves at the speed it started with.
		velocityX = velocityX * factor;
		velocityY = velocityY * factor;
		
		// Starting at 1000, speed drops to about 8.98 after 29 updates, since 0.85^29 × 1000 ≈
		// 8.98.
		boolean update = (Math.abs(velocityX) > threshold) || (Math.abs(velocityY) > threshold);
		
		if(listener != null) {
			listener.onMove(dx, dy);
			
			// onComplete fires only if a listener is set. The return value is false either way.
			if(!update) {
				listener.onComplete();
			}
		}
		
		return update;
	}

	/**
	 * @param velocityX the velocityX to set
	 */
	public void setVelocityX(float velocityX) {
		this.velocityX = velocityX;
	}

	/**
	 * @param velocityY the velocityY to set
	 */
	public void setVelocityY(float velocityY) {
		this.velocityY = velocityY;
	}

	/**
	 * @param factor the factor to set
	 */
	public void setFactor(float factor) {
		this.factor = factor;
	}

	/**
	 * @param listener the listener to set
	 */
	public void setListener(FlingAnimationListener listener) {
		this.listener = listener;
	}
		
}
