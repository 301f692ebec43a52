/*
 * Builds MyTabWidget from the bottom_bar_labels array and checks that it creates one child per
 * label. Clicking a child must report its index and colour only that tab's label as selected.
 * setIndicateDisplay must show or hide the dot of the tab it names and leave every other dot
 * alone.
 */
package net.drariria.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import net.drariria.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyTabWidgetTest {
	/**
	 * Stays -1 until the listener reports a tab.
	 */
	private int selected = -1;

	@Test
	public void clickSelectsTabAndDotsFollowTheirTab() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		MyTabWidget widget = new MyTabWidget(activity, Robolectric.buildAttributeSet()
				.addAttribute(R.attr.bottom_labels, "@array/bottom_bar_labels").build());
		widget.setOnTabSelectedListener(new MyTabWidget.OnTabSelectedListener() {
			@Override
			public void onTabSelected(int index) {
				selected = index;
			}
		});
		// The label array is expected to yield four tabs.
		assertEquals(4, widget.getChildCount());

		widget.getChildAt(2).performClick();
		assertEquals(2, selected);
		int selectedColor = activity.getResources().getColor(R.color.home_tab_text_selected_color);
		assertEquals(selectedColor, label(widget, 2).getCurrentTextColor());
		assertEquals("首页", label(widget, 0).getText().toString());
		assertEquals(activity.getResources().getColor(R.color.home_tab_text_color), label(widget, 0).getCurrentTextColor());

		widget.setIndicateDisplay(activity, 3, true);
		widget.setIndicateDisplay(activity, 1, true);
		// Showing and then hiding tab 1 must leave its dot gone while tab 3 keeps its dot; tab 0's
		// dot was never shown.
		widget.setIndicateDisplay(activity, 1, false);
		assertEquals(View.VISIBLE, dot(widget, 3));
		assertEquals(View.GONE, dot(widget, 1));
		assertEquals(View.GONE, dot(widget, 0));
	}

	/**
	 * Looks up a tab's label by child index; item_name is the label view inside each tab.
	 */
	private static TextView label(MyTabWidget widget, int index) {
		return (TextView) widget.getChildAt(index).findViewById(R.id.item_name);
	}

	private static int dot(MyTabWidget widget, int index) {
		return widget.getChildAt(index).findViewById(R.id.indicate_img).getVisibility();
	}
}
