/*
 * A ViewPager for use inside a scrolling list. Once a move is more horizontal than vertical, it
 * asks the parent not to intercept the gesture. A tap that stays within the touch slop reports the
 * page under the finger to a listener. Every event still goes on to the ViewPager, so normal
 * paging keeps working.
 */
package net.drariria.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * 嵌在列表里的广告轮播：横向滑动不让列表拦截，轻点回调当前页
 */
public class InsideViewPage extends ViewPager {

	public interface OnSingleTouchListener {
		void onSingleTouch(View v);
	}

	private OnSingleTouchListener onSingleTouchListener;
	private int touchSlop;
	private float downX;
	private float downY;

	public InsideViewPage(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnSingleTouchListener(OnSingleTouchListener onSingleTouchListener) {
		this.onSingleTouchListener = onSingleTouchListener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Distances are measured from the last ACTION_DOWN point. On a DOWN event they are
		// computed from the previous gesture's point but are not read.
		float dx = Math.abs(ev.getX() - downX);
		float dy = Math.abs(ev.getY() - downY);
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (dx > dy) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_UP:
			// A tap is a release that stays under the system touch slop on both axes. With a slop
			// of 16px, moving 10px right and 3px down still counts as a tap.
			if (onSingleTouchListener != null && dx < touchSlop && dy < touchSlop) {
				onSingleTouchListener.onSingleTouch(pageAt(ev.getX()));
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	private View pageAt(float x) {
		// Turns the touch x into content coordinates by adding the scroll offset, because pages
		// are laid out side by side. Returns null if no child covers that point.
		int left = (int) x + getScrollX();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (left >= child.getLeft() && left < child.getRight()) {
				return child;
			}
		}
		return null;
	}
}
