/*
 * Single-method callback interface whose create method is handed a SwipeMenu to work on.
 */
package net.drariria.swipemenu;

public interface SwipeMenuCreator {
	void create(SwipeMenu menu);
}
