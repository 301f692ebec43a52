/*
 * Zoom callbacks: onZoom takes a scale and image x/y coordinates, and onComplete takes no
 * arguments.
 */
package net.drariria.model;

public interface ZoomAnimationListener {

	public void onZoom(float scale, float imageX, float imageY);
	public void onComplete();	
}
