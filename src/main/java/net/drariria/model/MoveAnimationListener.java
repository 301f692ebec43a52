/*
 * A single callback that receives a movement offset as dx and dy.
 */
package net.drariria.model;

public interface MoveAnimationListener {
	public void onMove(float dx, float dy);
}
