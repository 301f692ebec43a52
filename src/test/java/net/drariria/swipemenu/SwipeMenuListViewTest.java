/*
 * Checks that a left swipe on a row of SwipeMenuListView opens that row's menu by exactly the
 * menu's width. It also checks that clicking the menu item reports the position and item index and
 * closes the menu again. The touches are dispatched by hand, and only after layout, so the rows
 * have positions to hit.
 */
package net.drariria.swipemenu;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import net.drariria.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class SwipeMenuListViewTest {
	/**
	 * Last "position:index" pair reported by the menu listener; null until a click.
	 */
	private String clicked;

	@Test
	public void swipeLeftOpensMenuWhoseItemReportsTheRow() {
		final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		SwipeMenuListView list = new SwipeMenuListView(activity, null);
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,
				new String[] { "张三", "李四", "王五" }));
		list.setMenuCreator(new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {
				SwipeMenuItem deleteItem = new SwipeMenuItem(activity);
				deleteItem.setBackground(new ColorDrawable(0xfff93f25));
				// 80 is the menu width, and the opened row is expected to scroll by exactly this
				// amount.
				deleteItem.setWidth(80);
				deleteItem.setIcon(R.drawable.ic_delete);
				menu.addMenuItem(deleteItem);
			}
		});
		list.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public void onMenuItemClick(int position, SwipeMenu menu, int index) {
				clicked = position + ":" + index;
			}
		});
		activity.setContentView(list);
		// Runs pending main-looper work so the list lays out its rows before any touch is sent.
		Shadows.shadowOf(Looper.getMainLooper()).idle();

		// Touches aim at the vertical middle of the list's third child view.
		ViewGroup row = (ViewGroup) list.getChildAt(2);
		int y = row.getTop() + row.getHeight() / 2;
		long time = SystemClock.uptimeMillis();
		// Down at x=250, then moves to 200 and 150: a 100-pixel leftward swipe, longer than the
		// 80-pixel menu, after which the row is expected to rest fully open.
		list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 250, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(time, time + 20, MotionEvent.ACTION_MOVE, 200, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(time, time + 40, MotionEvent.ACTION_MOVE, 150, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(time, time + 60, MotionEvent.ACTION_UP, 150, y, 0));
		assertEquals(80, row.getScrollX());

		((ViewGroup) row.getChildAt(1)).getChildAt(0).performClick();
		assertEquals("1:0", clicked);
		assertEquals(0, row.getScrollX());
	}
}
