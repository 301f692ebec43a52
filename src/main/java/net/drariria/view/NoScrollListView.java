/*
 * A ListView measured with an effectively unbounded AT_MOST height, so it takes the height of all
 * its items instead of scrolling inside a scrolling parent.
 */
package net.drariria.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 嵌在滚动布局中、展开全部条目的列表
 */
public class NoScrollListView extends ListView {

	public NoScrollListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The widened height spec goes to super, so ListView measures every item and sums their
		// heights.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
