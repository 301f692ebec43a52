/*
 * Shows text in a vertical layout with a clickable toggle line under it. The text is capped at
 * three lines until the toggle is tapped. The toggle is shown only when the laid-out text has more
 * than three lines.
 */
package net.drariria.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 超过三行时收起，点“展开”看全文
 */
public class CollapsibleTextView extends LinearLayout {
	private static final int COLLAPSED_LINES = 3;

	private TextView desc;
	private TextView op;
	private boolean expanded;

	public CollapsibleTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		desc = new TextView(context);
		op = new TextView(context);
		op.setTextColor(0xff3d9bff);
		op.setVisibility(View.GONE);
		op.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showExpanded(!expanded);
			}
		});
		addView(desc);
		addView(op);
	}

	public void setDesc(CharSequence text, TextView.BufferType bufferType) {
		desc.setText(text, bufferType);
		// New text always starts collapsed, whatever state the previous text was in.
		showExpanded(false);
		// The line count is known only after layout, so the visibility check is posted to run
		// after the new text has been laid out.
		desc.post(new Runnable() {
			@Override
			public void run() {
				op.setVisibility(desc.getLineCount() > COLLAPSED_LINES ? View.VISIBLE : View.GONE);
			}
		});
	}

	/**
	 * Both the line cap and the toggle's label follow the stored flag, so a click simply flips it.
	 */
	private void showExpanded(boolean expanded) {
		this.expanded = expanded;
		desc.setMaxLines(expanded ? Integer.MAX_VALUE : COLLAPSED_LINES);
		op.setText(expanded ? "收起" : "展开");
	}
}
