/*
 * Describes one swipe menu button by its background, icon, title and pixel width; the list view
 * turns each item into a button and adds up the widths.
 */
package net.drariria.swipemenu;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class SwipeMenuItem {
	private Context context;
	private Drawable background;
	private Drawable icon;
	private String title;
	/**
	 * Width in pixels; the widths are summed into the row's menu width, so a zero-width item adds
	 * no swipe distance.
	 */
	private int width;

	public SwipeMenuItem(Context context) {
		this.context = context;
	}

	public Drawable getBackground() {
		return background;
	}

	public void setBackground(Drawable background) {
		this.background = background;
	}

	public Drawable getIcon() {
		return icon;
	}

	/**
	 * Resolves the resource id through the context passed to the constructor.
	 */
	public void setIcon(int resId) {
		icon = context.getResources().getDrawable(resId);
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}
}
