/*
 * Wraps one list or grid, declared as the only child in XML, in a vertical layout with a refresh
 * header above it and a load-more footer below. Both pulls work by moving the header's top margin.
 * Dragging down brings the header into view; dragging up pushes the margin further negative, so
 * the list and footer slide up. onInterceptTouchEvent takes the gesture once it passes the slop
 * with the list at the matching end. onTouchEvent then tracks the drag and, on release, either
 * starts a refresh through a listener or snaps back. The owner must call the matching complete
 * method to end each refresh.
 */
package net.drariria.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import net.drariria.R;

/**
 * 包着一个列表/网格，下拉刷新、上拉加载更多
 */
public class PullToRefreshView extends LinearLayout {

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshView view);
	}

	public interface OnFooterRefreshListener {
		void onFooterRefresh(PullToRefreshView view);
	}

	private View header;
	private ImageView headerImage;
	private ProgressBar headerProgress;
	private TextView headerText;
	/**
	 * Taken from the header layout's fixed height. The header is hidden by a top margin of minus
	 * this value.
	 */
	private int headerHeight;
	private ImageView footerImage;
	private ProgressBar footerProgress;
	private TextView footerText;
	private int footerHeight;
	private AdapterView<?> adapterView;
	private int touchSlop;
	private float downY;
	private boolean pullingDown;
	/**
	 * True from a triggered refresh or load until its complete method runs. While it is set, new
	 * pulls are not intercepted.
	 */
	private boolean refreshing;
	/**
	 * Off by default, so pulling up does nothing until this is enabled.
	 */
	private boolean enablePullLoadMore;
	private OnHeaderRefreshListener onHeaderRefreshListener;
	private OnFooterRefreshListener onFooterRefreshListener;

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		header = LayoutInflater.from(context).inflate(R.layout.refresh_header, this, false);
		headerImage = (ImageView) header.findViewById(R.id.pull_to_refresh_image);
		headerProgress = (ProgressBar) header.findViewById(R.id.pull_to_refresh_progress);
		headerText = (TextView) header.findViewById(R.id.pull_to_refresh_text);
		// Read from the layout params, so the header layout must declare a fixed height rather
		// than wrap or match its parent.
		headerHeight = header.getLayoutParams().height;
		addView(header);
		// The header starts fully above the visible area.
		setHeaderTop(-headerHeight);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The header was added in the constructor before the XML children, so the first XML child
		// sits at index 1. That child must be an AdapterView.
		adapterView = (AdapterView<?>) getChildAt(1);
		View footer = LayoutInflater.from(getContext()).inflate(R.layout.refresh_footer, this, false);
		footerImage = (ImageView) footer.findViewById(R.id.pull_to_load_image);
		footerProgress = (ProgressBar) footer.findViewById(R.id.pull_to_load_progress);
		footerText = (TextView) footer.findViewById(R.id.pull_to_load_text);
		footerHeight = footer.getLayoutParams().height;
		// Added last, so the footer sits below the list and appears only when the margin pushes
		// the content up.
		addView(footer);
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		onHeaderRefreshListener = listener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
		onFooterRefreshListener = listener;
	}

	public void setEnablePullLoadMoreDataStatus(boolean enable) {
		enablePullLoadMore = enable;
	}

	public void onHeaderRefreshComplete() {
		refreshing = false;
		setHeaderTop(-headerHeight);
		headerImage.setVisibility(View.VISIBLE);
		headerProgress.setVisibility(View.GONE);
		headerText.setText(R.string.pull_to_refresh_pull_label);
	}

	public void onFooterRefreshComplete() {
		refreshing = false;
		// Load-more also works through the header margin, so completing it returns the header to
		// its hidden position.
		setHeaderTop(-headerHeight);
		footerImage.setVisibility(View.VISIBLE);
		footerProgress.setVisibility(View.GONE);
		footerText.setText(R.string.pull_to_refresh_footer_pull_label);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = e.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = e.getRawY() - downY;
			// Intercepts only when idle, past the touch slop, and when canPull allows that
			// direction. canPull also records the direction for onTouchEvent to use.
			return !refreshing && Math.abs(deltaY) > touchSlop && canPull(deltaY > 0);
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		// Half the raw finger travel since the down point, which adds resistance: a 200px drag
		// moves the content 100px.
		int distance = (int) ((e.getRawY() - downY) / 2);
		// The current margin. The release branch uses it to decide whether a threshold was
		// crossed.
		int top = getHeaderTop();
		switch (e.getAction()) {
		case MotionEvent.ACTION_MOVE:
			if (pullingDown) {
				// Pulling down, the margin grows from minus headerHeight. With a 60px header, a
				// 120px drag gives a distance of 60 and a top of 0, which is the release point.
				top = -headerHeight + Math.max(distance, 0);
				headerImage.setImageResource(top >= 0 ? R.drawable.ic_pulltorefresh_arrow_up : R.drawable.ic_pulltorefresh_arrow);
				headerText.setText(top >= 0 ? R.string.pull_to_refresh_release_label : R.string.pull_to_refresh_pull_label);
			} else {
				// Pulling up, the margin goes below minus headerHeight. The load point is reached
				// once the extra travel equals the footer height: a 60px header and a 50px footer
				// need a top of -110 or less.
				top = -headerHeight + Math.min(distance, 0);
				boolean release = -top >= headerHeight + footerHeight;
				footerImage.setImageResource(release ? R.drawable.ic_pulltorefresh_arrow : R.drawable.ic_pulltorefresh_arrow_up);
				footerText.setText(release ? R.string.pull_to_refresh_footer_release_label : R.string.pull_to_refresh_footer_pull_label);
			}
			setHeaderTop(top);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Past a threshold, the margin is pinned so the header or footer stays fully shown
			// while the listener works. Otherwise the margin snaps back to hidden.
			if (pullingDown && top >= 0) {
				refreshing = true;
				setHeaderTop(0);
				headerImage.setVisibility(View.GONE);
				headerProgress.setVisibility(View.VISIBLE);
				headerText.setText(R.string.pull_to_refresh_refreshing_label);
				// The matching listener must be set before a pull can complete.
				onHeaderRefreshListener.onHeaderRefresh(this);
			} else if (!pullingDown && -top >= headerHeight + footerHeight) {
				refreshing = true;
				setHeaderTop(-headerHeight - footerHeight);
				footerImage.setVisibility(View.GONE);
				footerProgress.setVisibility(View.VISIBLE);
				footerText.setText(R.string.pull_to_refresh_footer_refreshing_label);
				onFooterRefreshListener.onFooterRefresh(this);
			} else {
				setHeaderTop(-headerHeight);
			}
			break;
		}
		// Always consumes the event, so the rest of the gesture keeps arriving here.
		return true;
	}

	private boolean canPull(boolean down) {
		pullingDown = down;
		if (down) {
			// Pulling down is allowed when the list is empty, or when its first item is at the top
			// and not scrolled under the top padding.
			View first = adapterView.getChildAt(0);
			return first == null || (adapterView.getFirstVisiblePosition() == 0
					&& first.getTop() >= adapterView.getPaddingTop());
		}
		// Pulling up needs load-more enabled and a non-empty list whose last visible item is the
		// last adapter item. That item's bottom must also lie fully above the bottom padding.
		View last = adapterView.getChildAt(adapterView.getChildCount() - 1);
		return enablePullLoadMore && last != null
				&& adapterView.getLastVisiblePosition() == adapterView.getCount() - 1
				&& last.getBottom() <= adapterView.getHeight() - adapterView.getPaddingBottom();
	}

	private int getHeaderTop() {
		// The header's top margin is the only position state for both pulls, so the touch code
		// reads back whatever setHeaderTop last stored.
		return ((LayoutParams) header.getLayoutParams()).topMargin;
	}

	private void setHeaderTop(int top) {
		LayoutParams lp = (LayoutParams) header.getLayoutParams();
		lp.topMargin = top;
		// Setting the params again triggers a new layout, so the margin change shows on screen.
		header.setLayoutParams(lp);
	}
}
