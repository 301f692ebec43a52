/*
 * Pager adapter for ad images that reports zero pages, so a pager using it shows none.
 */
package net.drariria.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;

/**
 * 广告图片翻页适配器
 */
public class MyAdListPagerAdapter extends PagerAdapter {

	@Override
	public int getCount() {
		return 0;
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}
}
