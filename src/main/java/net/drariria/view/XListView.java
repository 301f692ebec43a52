/*
 * A ListView with a pull-down refresh header and a pull-up load-more footer. onTouchEvent tracks
 * finger movement event by event, scaled down by a ratio. At the top it grows the header's visible
 * height; at the end it grows the footer's bottom margin. On release it fires onRefresh or
 * onLoadMore if a threshold was passed. It then animates the header or footer back with a shared
 * Scroller, which computeScroll applies frame by frame. The caller ends each operation with
 * stopRefresh or stopLoadMore.
 */
package net.drariria.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Scroller;
import android.widget.TextView;

import net.drariria.R;

/**
 * 支持下拉刷新、上拉加载更多的列表
 */
public class XListView extends ListView {
	/**
	 * Finger travel is divided by this: an 18px move changes the header or footer by 10px.
	 */
	private static final float OFFSET_RADIO = 1.8f;
	/**
	 * The footer margin in pixels that must be exceeded on release to start a load.
	 */
	private static final int PULL_LOAD_MORE_DELTA = 50;
	private static final int SCROLL_DURATION = 400;

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private IXListViewListener listener;
	private Scroller scroller;
	/**
	 * Which of the header or footer the shared Scroller is animating. Starting one animation
	 * replaces the other.
	 */
	private boolean scrollingHeader;
	/**
	 * -1 means no gesture is in progress; the first event after that seeds the position.
	 */
	private float lastY = -1;

	private XListViewHeader header;
	private boolean enablePullRefresh = true;
	private boolean pullRefreshing;

	private View footerContent;
	private ProgressBar footerProgress;
	private TextView footerHint;
	/**
	 * The normal footer hint. It is restored when a load ends and shown while the pull is below
	 * the threshold.
	 */
	private String footHint;
	private boolean pullLoading;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context, new DecelerateInterpolator());
		header = new XListViewHeader(context);
		// Added as a non-selectable header at position 0, so getFirstVisiblePosition() == 0 means
		// the header row is showing.
		addHeaderView(header, null, false);

		View footer = LayoutInflater.from(context).inflate(R.layout.xlistview_footer, null);
		footerContent = footer.findViewById(R.id.xlistview_footer_content);
		footerProgress = (ProgressBar) footer.findViewById(R.id.xlistview_footer_progressbar);
		footerHint = (TextView) footer.findViewById(R.id.xlistview_footer_hint_textview);
		footHint = context.getString(R.string.xlistview_footer_hint_normal);
		// Tapping the footer starts a load, just as a pull does.
		footer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		addFooterView(footer, null, false);
		// The footer starts hidden, and canLoadMore requires it to be visible, so pull-up loading
		// stays off until setPullLoadEnable(true) is called.
		toHideFooView();
	}

	public void setXListViewListener(IXListViewListener listener, int id) {
		this.listener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		enablePullRefresh = enable;
	}

	public void setPullLoadEnable(boolean enable) {
		if (enable) {
			toShowFooView();
		} else {
			toHideFooView();
		}
	}

	public void toShowFooView() {
		footerContent.setVisibility(View.VISIBLE);
	}

	public void toHideFooView() {
		footerContent.setVisibility(View.GONE);
	}

	public void setFootHint(String hint) {
		footHint = hint;
		// While a load runs, the hint is hidden behind the progress bar, so the new text waits for
		// stopLoadMore to show it.
		if (!pullLoading) {
			setFooterHint(hint);
		}
	}

	public void hintLogoView() {
		header.hideLogo();
	}

	public void setRefreshTime(String time) {
		header.setTime(time);
	}

	/**
	 * Does nothing unless a refresh is running. resetHeaderHeight then animates the header from
	 * its current height down to zero.
	 */
	public void stopRefresh() {
		if (pullRefreshing) {
			pullRefreshing = false;
			header.setState(XListViewHeader.STATE_NORMAL);
			resetHeaderHeight();
		}
	}

	public void stopLoadMore() {
		if (pullLoading) {
			pullLoading = false;
			footerProgress.setVisibility(View.INVISIBLE);
			setFooterHint(footHint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Seeds the position when this view did not see the gesture's ACTION_DOWN, so the first
		// move does not jump.
		if (lastY == -1) {
			lastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			// The header pull takes priority. It applies at the top when dragging down, or when
			// the header is already partly open, so pushing back up shrinks it again.
			if (enablePullRefresh && getFirstVisiblePosition() == 0
					&& (header.getVisibleHeight() > 0 || deltaY > 0)) {
				updateHeaderHeight(deltaY / OFFSET_RADIO);
			} else if (canLoadMore() && (getFooterMargin() > 0 || deltaY < 0)) {
				updateFooterMargin(-deltaY / OFFSET_RADIO);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			lastY = -1;
			if (getFirstVisiblePosition() == 0) {
				// A refresh starts only if the header was dragged taller than its content. The
				// listener set with setXListViewListener must exist by then.
				if (enablePullRefresh && !pullRefreshing
						&& header.getVisibleHeight() > header.getContentHeight()) {
					pullRefreshing = true;
					header.setState(XListViewHeader.STATE_REFRESHING);
					listener.onRefresh();
				}
				resetHeaderHeight();
			}
			if (canLoadMore()) {
				// For example, dragging up 108px gives a margin of 60, which passes the 50
				// threshold, so a load starts.
				if (getFooterMargin() > PULL_LOAD_MORE_DELTA) {
					startLoadMore();
				}
				resetFooterMargin();
			}
			break;
		}
		// Events still reach ListView, so normal scrolling and clicks keep working.
		return super.onTouchEvent(ev);
	}

	@Override
	public void computeScroll() {
		// Each frame applies the Scroller's current value to the header height or the footer
		// margin. It then posts another frame until the animation ends.
		if (scroller.computeScrollOffset()) {
			if (scrollingHeader) {
				header.setVisibleHeight(scroller.getCurrY());
			} else {
				setFooterMargin(scroller.getCurrY());
			}
			postInvalidate();
		}
		super.computeScroll();
	}

	private boolean canLoadMore() {
		// Load-more is possible only when the footer is visible and the last adapter row, the
		// footer itself, is on screen.
		return footerContent.getVisibility() == View.VISIBLE
				&& getLastVisiblePosition() == getCount() - 1;
	}

	private void startLoadMore() {
		// Prevents a second load from starting while one is running.
		if (pullLoading) {
			return;
		}
		pullLoading = true;
		footerProgress.setVisibility(View.VISIBLE);
		footerHint.setVisibility(View.INVISIBLE);
		listener.onLoadMore();
	}

	private void setFooterHint(String hint) {
		footerHint.setVisibility(View.VISIBLE);
		footerHint.setText(hint);
	}

	private void updateHeaderHeight(float delta) {
		header.setVisibleHeight((int) delta + header.getVisibleHeight());
		if (!pullRefreshing) {
			header.setState(header.getVisibleHeight() > header.getContentHeight()
					? XListViewHeader.STATE_READY : XListViewHeader.STATE_NORMAL);
		}
		// Keeps the list pinned at the top while the header grows.
		setSelection(0);
	}

	private void resetHeaderHeight() {
		int height = header.getVisibleHeight();
		// Nothing to animate when the header is already closed, or when it is refreshing and not
		// pulled past its content height.
		if (height == 0 || (pullRefreshing && height <= header.getContentHeight())) {
			return;
		}
		// While refreshing, the header settles at its content height so the refresh indicator
		// stays visible. Otherwise it closes fully.
		int finalHeight = pullRefreshing ? header.getContentHeight() : 0;
		scrollingHeader = true;
		scroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION);
		invalidate();
	}

	private int getFooterMargin() {
		return ((LinearLayout.LayoutParams) footerContent.getLayoutParams()).bottomMargin;
	}

	private void setFooterMargin(int margin) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) footerContent.getLayoutParams();
		// Negative margins are clamped to zero, so pushing back down closes the footer without
		// going past it.
		lp.bottomMargin = Math.max(margin, 0);
		footerContent.setLayoutParams(lp);
	}

	private void updateFooterMargin(float delta) {
		int margin = getFooterMargin() + (int) delta;
		if (!pullLoading) {
			// The hint switches to the ready text once the margin passes the threshold, and back
			// to the normal hint below it.
			setFooterHint(margin > PULL_LOAD_MORE_DELTA
					? getContext().getString(R.string.xlistview_footer_hint_ready) : footHint);
		}
		setFooterMargin(margin);
	}

	private void resetFooterMargin() {
		int margin = getFooterMargin();
		if (margin > 0) {
			scrollingHeader = false;
			// Animates the margin from its current value down to zero.
			scroller.startScroll(0, margin, 0, -margin, SCROLL_DURATION);
			invalidate();
		}
	}
}
