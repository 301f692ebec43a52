/*
 * Keeps a row of page indicator views in step with a ViewPager: when a page is selected, each
 * child of the given LinearLayout has its background reset according to whether its index matches
 * that page.
 */
package net.drariria.listener;

import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;

import net.drariria.R;

public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

	LinearLayout view;

	public MyOnPageChangeListener(LinearLayout view) {
		this.view = view;
	}

	public void onPageScrollStateChanged(int arg0) {

	}

	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	/**
	 * Only selection matters here, so the scroll callbacks are left empty.
	 */
	public void onPageSelected(int arg0) {
		updateSelectedIndex(arg0);

	}

	private void updateSelectedIndex(int currentSelectIndex) {
		int childCount = view.getChildCount();
		for (int i = 0; i < childCount; i++) {
			if (currentSelectIndex == i) {
				view.getChildAt(i).setBackgroundResource(R.drawable.page_unfocused);
			} else {
				view.getChildAt(i).setBackgroundResource(R.drawable.page_focused);
			}
		}
	}
}
