/*
 * A horizontal bottom bar whose tabs come from the bottom_labels XML attribute. Each tab is
 * inflated from a shared item layout, and its label and indicator views are kept in two lists at
 * the same index. Tapping a tab restyles every label so only that one shows the selected icon and
 * colour, then reports the index to the listener. The first tab is shown as selected when the bar
 * is built.
 */
package net.drariria.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.drariria.R;

/**
 * 主界面底部的标签栏：首页、消息、发现、联系人，各带未读红点
 */
public class MyTabWidget extends LinearLayout {
	/**
	 * Indexed by tab position, so the XML must not supply more than four labels, or setTabsDisplay
	 * reads past the end of this array.
	 */
	private static final int[] ICONS = { R.drawable.bar_home_normal, R.drawable.bar_message_normal,
			R.drawable.discover_btn_d, R.drawable.bar_contacts_normal };
	/**
	 * Parallel to ICONS: entry i is the selected form of tab i's icon.
	 */
	private static final int[] SELECTED_ICONS = { R.drawable.bar_home_selected, R.drawable.bar_message_selected,
			R.drawable.discover_btn_selected_d, R.drawable.bar_contacts_selected };

	public interface OnTabSelectedListener {
		void onTabSelected(int index);
	}

	private List<TextView> labels = new ArrayList<TextView>();
	/**
	 * Unread indicator views, one per tab, in the same order as labels.
	 */
	private List<View> indicates = new ArrayList<View>();
	private OnTabSelectedListener listener;
	/**
	 * Only stored and returned; setting it does not change any indicator.
	 */
	private int unreadcount;

	public MyTabWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TabWidget);
		CharSequence[] texts = a.getTextArray(R.styleable.TabWidget_bottom_labels);
		a.recycle();
		setOrientation(HORIZONTAL);
		LayoutInflater inflater = LayoutInflater.from(context);
		for (int i = 0; i < texts.length; i++) {
			// A final copy of the loop index, for the click listener to capture.
			final int index = i;
			View tab = inflater.inflate(R.layout.tab_item, this, false);
			TextView label = (TextView) tab.findViewById(R.id.item_name);
			label.setText(texts[i]);
			labels.add(label);
			indicates.add(tab.findViewById(R.id.indicate_img));
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					setTabsDisplay(getContext(), index);
					// The listener has to be set before any tab is tapped.
					listener.onTabSelected(index);
				}
			});
			addView(tab);
		}
		setTabsDisplay(context, 0);
	}

	public void setOnTabSelectedListener(OnTabSelectedListener listener) {
		this.listener = listener;
	}

	public void setTabsDisplay(Context context, int index) {
		for (int i = 0; i < labels.size(); i++) {
			TextView label = labels.get(i);
			// The icon is set as the top compound drawable, so it sits above the label text.
			label.setCompoundDrawablesWithIntrinsicBounds(0, i == index ? SELECTED_ICONS[i] : ICONS[i], 0, 0);
			label.setTextColor(context.getResources().getColor(
					i == index ? R.color.home_tab_text_selected_color : R.color.home_tab_text_color));
		}
	}

	public void setIndicateDisplay(Context context, int position, boolean visible) {
		// The position indexes the indicator list, so it must run from zero to the tab count minus
		// one.
		indicates.get(position).setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public int getUnreadcount() {
		return unreadcount;
	}

	public void setUnreadcount(int unreadcount) {
		this.unreadcount = unreadcount;
	}
}
