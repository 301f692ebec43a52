/*
 * Callbacks from FlingAnimation: onMove with each step's offset, then onComplete once both
 * velocities fall to the threshold.
 */
package net.drariria.model;

public interface FlingAnimationListener {
	public void onMove(float dx, float dy);
	public void onComplete();
}
