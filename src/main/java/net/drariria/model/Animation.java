/*
 * Contract for one timed animation step on a GestureImageView; FlingAnimation returns true while
 * it should keep running.
 */
package net.drariria.model;

public interface Animation
{
	public boolean update(GestureImageView imageView, long time);
}
