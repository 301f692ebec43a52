/*
 * Shows a list header whose visible height the caller sets in pixels, plus one of three states
 * drawn with an arrow, a progress bar and a hint text. The constructor inflates the layout into a
 * container that starts at zero height and looks up the child views once. setVisibleHeight and
 * getVisibleHeight work on that container's layout height, and setState switches the views between
 * states.
 */
package net.drariria.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import net.drariria.R;

class XListViewHeader extends LinearLayout {
	/**
	 * Values that setState understands; any other value reaches the default branch and shows the
	 * loading hint.
	 */
	static final int STATE_NORMAL = 0;
	static final int STATE_READY = 1;
	static final int STATE_REFRESHING = 2;

	private View container;
	private View content;
	private View logo;
	private ImageView arrow;
	private ProgressBar progressBar;
	private TextView hint;
	private TextView time;
	private int state = STATE_NORMAL;

	XListViewHeader(Context context) {
		super(context);
		container = LayoutInflater.from(context).inflate(R.layout.xlistview_header, null);
		// The height of 0 hides the header until setVisibleHeight grows it; these params resolve
		// to LinearLayout.LayoutParams, which is what the cast in setVisibleHeight expects.
		addView(container, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
		content = container.findViewById(R.id.xlistview_header_content);
		logo = container.findViewById(R.id.logo);
		arrow = (ImageView) container.findViewById(R.id.xlistview_header_arrow);
		progressBar = (ProgressBar) container.findViewById(R.id.xlistview_header_progressbar);
		hint = (TextView) container.findViewById(R.id.xlistview_header_hint_textview);
		time = (TextView) container.findViewById(R.id.xlistview_header_time);
	}

	void setState(int state) {
		// Setting the same state again returns at once, so the views are not reset on every call.
		if (state == this.state) {
			return;
		}
		arrow.setVisibility(state == STATE_REFRESHING ? View.INVISIBLE : View.VISIBLE);
		progressBar.setVisibility(state == STATE_REFRESHING ? View.VISIBLE : View.INVISIBLE);
		// The arrow turns 180 degrees only in the ready state and returns to 0 in the other two.
		arrow.setRotation(state == STATE_READY ? 180 : 0);
		switch (state) {
		case STATE_NORMAL:
			hint.setText(R.string.xlistview_header_hint_normal);
			break;
		case STATE_READY:
			hint.setText(R.string.xlistview_header_hint_ready);
			break;
		default:
			hint.setText(R.string.xlistview_header_hint_loading);
			break;
		}
		// The new state is stored last, so the early-return check always compares against the
		// previous state.
		this.state = state;
	}

	void setVisibleHeight(int height) {
		LayoutParams lp = (LayoutParams) container.getLayoutParams();
		// Negative heights are clamped to zero, e.g. -15 becomes 0, so a pull past the top cannot
		// give the container a negative height.
		lp.height = Math.max(height, 0);
		container.setLayoutParams(lp);
	}

	int getVisibleHeight() {
		return container.getLayoutParams().height;
	}

	/**
	 * Returns the height declared in the content view's layout params, not a measured height.
	 */
	int getContentHeight() {
		return content.getLayoutParams().height;
	}

	void setTime(String text) {
		time.setText(text);
	}

	void hideLogo() {
		logo.setVisibility(View.GONE);
	}
}
