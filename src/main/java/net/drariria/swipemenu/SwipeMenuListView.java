/*
 * Extends a pull-to-refresh list so each row can be dragged left to show a row of buttons.
 * setAdapter wraps the caller's adapter, so every row view is a MenuLayout holding the caller's
 * view plus a menu built by the SwipeMenuCreator. onInterceptTouchEvent records where a touch
 * starts and which row it hit. Once a move is mostly horizontal and past the touch slop, the list
 * cancels its own handling and onTouchEvent scrolls that row. Touching another row closes the open
 * one, and releasing snaps the row open or shut at half the menu width.
 */
package net.drariria.swipemenu;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.util.List;

import net.drariria.view.XListView;

/**
 * 可下拉刷新、左滑出菜单的列表
 */
public class SwipeMenuListView extends XListView {

	public interface SwipeMenuListViewListener {
		void onRefresh();
	}

	public interface OnMenuItemClickListener {
		void onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	private SwipeMenuCreator menuCreator;
	private OnMenuItemClickListener menuItemClickListener;
	/**
	 * Distance in pixels a finger must move before the gesture can count as a swipe.
	 */
	private int touchSlop;
	private float downX;
	private float downY;
	/**
	 * Row's scroll offset at touch down, so dragging a row that is already open continues from its
	 * open position.
	 */
	private int downScrollX;
	/**
	 * True from startSwipe until up or cancel; while it is set, onTouchEvent scrolls the row
	 * instead of the list.
	 */
	private boolean swiping;
	/**
	 * Row under the current touch, or null when the touch did not land on a MenuLayout.
	 */
	private MenuLayout touchLayout;
	/**
	 * Row left open by the last swipe; cleared whenever that row is closed.
	 */
	private MenuLayout openLayout;

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/**
	 * Adapts the simpler listener to the parent's refresh listener and drops load-more events; the
	 * id is passed through unchanged.
	 */
	public void setOnSwipeMenuListViewListener(final SwipeMenuListViewListener listener, int id) {
		setXListViewListener(new IXListViewListener() {
			@Override
			public void onRefresh() {
				listener.onRefresh();
			}

			@Override
			public void onLoadMore() {
			}
		}, id);
	}

	public void setMenuCreator(SwipeMenuCreator menuCreator) {
		this.menuCreator = menuCreator;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		menuItemClickListener = listener;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Every row is wrapped so the touch handling can find a MenuLayout under the finger.
		super.setAdapter(new MenuAdapter(adapter));
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			downY = ev.getY();
			swiping = false;
			// pointToPosition gives an adapter position, and subtracting the first visible
			// position turns it into a child index. Example: touching adapter row 12 while row 10
			// is first on screen reads child 2. Anything other than a MenuLayout leaves
			// touchLayout null.
			View view = getChildAt(pointToPosition((int) downX, (int) downY) - getFirstVisiblePosition());
			touchLayout = view instanceof MenuLayout ? (MenuLayout) view : null;
			// Touching any other row closes the open one at once, without animation, so only one
			// menu stays open.
			if (openLayout != null && openLayout != touchLayout) {
				openLayout.scrollTo(0, 0);
				openLayout = null;
			}
			if (touchLayout != null) {
				downScrollX = touchLayout.getScrollX();
			}
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE && !swiping && isSwipe(ev)) {
			// Returning true takes the gesture from the child, so later moves arrive at
			// onTouchEvent.
			startSwipe(ev);
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Checked here as well because moves can arrive directly when no child consumed the down
		// event.
		if (ev.getAction() == MotionEvent.ACTION_MOVE && !swiping && isSwipe(ev)) {
			startSwipe(ev);
		}
		// Until a swipe starts, the list scrolls and handles clicks as usual.
		if (!swiping) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			// Moving the finger left increases the scroll. Example: downScrollX 0, downX 300 and
			// current X 220 give 80. The clamp below keeps the value between 0 and menuWidth, so
			// with a menuWidth of 200 a 250-pixel drag stops at 200.
			int scrollX = downScrollX + (int) (downX - ev.getX());
			touchLayout.scrollTo(Math.max(0, Math.min(touchLayout.menuWidth, scrollX)), 0);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			swiping = false;
			// Snaps at the halfway point: with menuWidth 200, a release at scrollX 101 opens the
			// menu fully and a release at 100 closes it.
			boolean open = touchLayout.getScrollX() > touchLayout.menuWidth / 2;
			touchLayout.scrollTo(open ? touchLayout.menuWidth : 0, 0);
			openLayout = open ? touchLayout : null;
			break;
		}
		// Every event in a swipe, including the final up, is consumed, so the list does not scroll
		// during the swipe.
		return true;
	}

	private boolean isSwipe(MotionEvent ev) {
		float dx = Math.abs(ev.getX() - downX);
		// Counts as a swipe only on a row whose menu has width, once past the slop, and when the
		// move is more horizontal than vertical.
		return touchLayout != null && touchLayout.menuWidth > 0 && dx > touchSlop
				&& dx > Math.abs(ev.getY() - downY);
	}

	/**
	 * Sends the list a cancel copied from the current event, so it drops any pending press, click
	 * or scroll before the row takes over.
	 */
	private void startSwipe(MotionEvent ev) {
		swiping = true;
		MotionEvent cancel = MotionEvent.obtain(ev);
		cancel.setAction(MotionEvent.ACTION_CANCEL);
		super.onTouchEvent(cancel);
		cancel.recycle();
	}

	/**
	 * Row container: the caller's view fills the width and the menu sits just past the right edge,
	 * so scrolling the row by up to menuWidth slides the menu into view.
	 */
	private class MenuLayout extends ViewGroup {
		private View content;
		private LinearLayout menuView;
		private SwipeMenu menu;
		private int menuWidth;
		/**
		 * Adapter position, updated on every getView and reported to the click listener.
		 */
		private int position;

		MenuLayout(View content, SwipeMenu menu) {
			super(content.getContext());
			this.content = content;
			this.menu = menu;
			menuView = new LinearLayout(getContext());
			// Each item becomes a white, centered TextView with the icon above the title, as wide
			// as the item and as tall as the row.
			List<SwipeMenuItem> items = menu.getMenuItems();
			for (int i = 0; i < items.size(); i++) {
				final int index = i;
				SwipeMenuItem item = items.get(i);
				TextView itemView = new TextView(getContext());
				itemView.setBackgroundDrawable(item.getBackground());
				itemView.setCompoundDrawablesWithIntrinsicBounds(null, item.getIcon(), null, null);
				itemView.setText(item.getTitle());
				itemView.setTextColor(Color.WHITE);
				itemView.setGravity(Gravity.CENTER);
				itemView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// A click closes the row and clears openLayout before notifying the
						// listener with the current position and this row's menu.
						scrollTo(0, 0);
						openLayout = null;
						menuItemClickListener.onMenuItemClick(position, MenuLayout.this.menu, index);
					}
				});
				menuView.addView(itemView, new LinearLayout.LayoutParams(item.getWidth(),
						LinearLayout.LayoutParams.MATCH_PARENT));
				// Total width of all buttons; when it is zero the row never swipes.
				menuWidth += item.getWidth();
			}
			addView(content);
			addView(menuView);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int width = MeasureSpec.getSize(widthMeasureSpec);
			// The content is forced to the list's width and takes its height from its own layout
			// params; the menu is then made exactly that tall.
			content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					getChildMeasureSpec(heightMeasureSpec, 0, content.getLayoutParams().height));
			int height = content.getMeasuredHeight();
			menuView.measure(MeasureSpec.makeMeasureSpec(menuWidth, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
			setMeasuredDimension(width, height);
		}

		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			int width = r - l;
			content.layout(0, 0, width, content.getMeasuredHeight());
			// Placed to the right of the visible area, so it only shows while the row is scrolled.
			menuView.layout(width, 0, width + menuWidth, menuView.getMeasuredHeight());
		}
	}

	private class MenuAdapter implements ListAdapter {
		private ListAdapter adapter;

		MenuAdapter(ListAdapter adapter) {
			this.adapter = adapter;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled views are MenuLayouts because every view this adapter returns is one.
			MenuLayout layout = (MenuLayout) convertView;
			// The wrapped adapter gets the inner view to recycle, not the wrapper.
			View content = adapter.getView(position, layout == null ? null : layout.content, parent);
			// If the wrapped adapter returned a new view, a new wrapper and menu are built; the
			// menu creator runs once per wrapper, not on every bind.
			if (layout == null || content != layout.content) {
				SwipeMenu menu = new SwipeMenu();
				if (menuCreator != null) {
					menuCreator.create(menu);
				}
				layout = new MenuLayout(content, menu);
			} else {
				// A reused row starts closed, even if it was open when it scrolled off screen.
				layout.scrollTo(0, 0);
			}
			layout.position = position;
			return layout;
		}

		/**
		 * This and the remaining methods forward to the wrapped adapter unchanged, so counts, ids,
		 * view types and observers match it.
		 */
		@Override
		public int getCount() {
			return adapter.getCount();
		}

		@Override
		public Object getItem(int position) {
			return adapter.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return adapter.getItemId(position);
		}

		@Override
		public boolean hasStableIds() {
			return adapter.hasStableIds();
		}

		@Override
		public int getItemViewType(int position) {
			return adapter.getItemViewType(position);
		}

		@Override
		public int getViewTypeCount() {
			return adapter.getViewTypeCount();
		}

		@Override
		public boolean isEmpty() {
			return adapter.isEmpty();
		}

		@Override
		public boolean areAllItemsEnabled() {
			return adapter.areAllItemsEnabled();
		}

		@Override
		public boolean isEnabled(int position) {
			return adapter.isEnabled(position);
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			adapter.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			adapter.unregisterDataSetObserver(observer);
		}
	}
}
