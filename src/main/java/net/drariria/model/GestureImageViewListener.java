/*
 * Three callbacks that receive a touch point, position coordinates and a scale factor as floats.
 */
package net.drariria.model;

public interface GestureImageViewListener {
	public void onTouch(float x, float y);
	public void onPosition(float x, float y);
	public void onScale(float scale);
}
