/*
 * Checks XListView's two triggers. Pressing the footer, or dragging up while pull-load is enabled,
 * loads more; only a long enough downward drag fires a refresh. The listener calls are counted in
 * two fields. stopLoadMore is called between steps so each step starts from a list that is not
 * loading.
 */
package net.drariria.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;

import net.drariria.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class XListViewTest {
	private int refreshes;
	private int loads;

	/**
	 * Sends a down event, four evenly spaced moves and an up event at x=100, over 100 ms in total.
	 * For example, a drag from 300 to 100 moves through y=250, 200, 150 and 100.
	 */
	private static void drag(View view, int fromY, int toY) {
		long time = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 100, fromY, 0));
		for (int i = 1; i <= 4; i++) {
			int y = fromY + (toY - fromY) * i / 4;
			view.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 20, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_UP, 100, toY, 0));
	}

	@Test
	public void pullDownRefreshesAndFooterLoadsMore() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		XListView list = new XListView(activity, null);
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,
				new String[] { "北京大学", "清华大学", "复旦大学" }));
		list.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				refreshes++;
			}

			@Override
			public void onLoadMore() {
				loads++;
			}
		}, 1);
		list.setPullLoadEnable(true);
		activity.setContentView(list);
		Shadows.shadowOf(Looper.getMainLooper()).idle();

		((View) list.findViewById(R.id.xlistview_footer_content).getParent()).performClick();
		assertEquals(1, loads);
		list.stopLoadMore();
		// An upward drag of 200 pixels with pull-load enabled is expected to load more a second
		// time.
		drag(list, 300, 100);
		assertEquals(2, loads);
		list.stopLoadMore();
		list.setPullLoadEnable(false);
		// With pull-load disabled, the same drag must not change the count.
		drag(list, 300, 100);
		assertEquals(2, loads);

		// A 90-pixel pull-down is expected to be too short to refresh, while the 290-pixel pull
		// below refreshes once.
		drag(list, 10, 100);
		assertEquals(0, refreshes);
		drag(list, 10, 300);
		assertEquals(1, refreshes);
	}
}
