/*
 * Animation that moves the scale and centre linearly from start to target values over DURATION
 * milliseconds, reporting each step to a ZoomAnimationListener.
 */
package net.drariria.model;

public class ZoomAnimation implements Animation {
	private static final long DURATION = 200;

	private float fromScale;
	private float toScale;
	private float fromX;
	private float fromY;
	private float toX;
	private float toY;
	private long elapsed;
	private ZoomAnimationListener listener;

	public ZoomAnimation(float fromScale, float toScale, float fromX, float fromY, float toX, float toY,
			ZoomAnimationListener listener) {
		this.fromScale = fromScale;
		this.toScale = toScale;
		this.fromX = fromX;
		this.fromY = fromY;
		this.toX = toX;
		this.toY = toY;
		this.listener = listener;
	}

	@Override
	public boolean update(GestureImageView view, long time) {
		elapsed += time;
		// elapsed sums the deltas passed in; at 50 ms the ratio is 0.25, so a zoom from 2 to 4
		// reports 2.5. Clamping at 1 makes the last step land exactly on the targets, after which
		// onComplete runs once and returning false stops the frames.
		float ratio = Math.min(1f, (float) elapsed / DURATION);
		listener.onZoom(fromScale + (toScale - fromScale) * ratio, fromX + (toX - fromX) * ratio,
				fromY + (toY - fromY) * ratio);
		if (ratio < 1f) {
			return true;
		}
		listener.onComplete();
		return false;
	}
}
