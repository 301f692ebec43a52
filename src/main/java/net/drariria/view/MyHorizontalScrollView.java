/*
 * A HorizontalScrollView subclass that adds only the XML-inflation constructor and no behaviour of
 * its own.
 */
package net.drariria.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

public class MyHorizontalScrollView extends HorizontalScrollView {

	public MyHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
