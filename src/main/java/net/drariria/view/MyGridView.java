/*
 * A GridView measured with an effectively unbounded AT_MOST height, so it takes the height of all
 * its rows instead of scrolling inside a scrolling parent.
 */
package net.drariria.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 嵌在滚动布局中、展开全部条目的网格
 */
public class MyGridView extends GridView {

	public MyGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Integer.MAX_VALUE >> 2 fits in the 30 size bits of a MeasureSpec, leaving the top two
		// bits for the mode.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
