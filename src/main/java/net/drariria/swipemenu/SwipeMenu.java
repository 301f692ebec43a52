/*
 * Ordered holder of one row's swipe menu items; the list view turns them into buttons in this
 * order.
 */
package net.drariria.swipemenu;

import java.util.ArrayList;
import java.util.List;

public class SwipeMenu {
	private List<SwipeMenuItem> menuItems = new ArrayList<SwipeMenuItem>();

	public void addMenuItem(SwipeMenuItem item) {
		menuItems.add(item);
	}

	public List<SwipeMenuItem> getMenuItems() {
		return menuItems;
	}
}
