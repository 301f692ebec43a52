package net.drariria.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.drariria.R;
import net.drariria.utils.PreferenceUtil;

/**
 * 消息：评论列表（CommentListFragment）的父页，评论读完后由它刷新未读评论数。
 * MainActivity只声明了它，消息页签用的是ChatListFragment。
 */
public class MessageFragment extends BaseFragment {
	private static final String TAG = MessageFragment.class.getSimpleName();

	private TextView tvUnreadCount;

	@Override
	public String getFragmentName() {
		return TAG;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_message, container, false);
		// Stays null until onCreateView runs. setTvUnreadCount must not be called before then.
		tvUnreadCount = (TextView) view.findViewById(R.id.tvUnreadCount);
		return view;
	}

	/**
	 * 未读评论数（评论列表读完后为0）
	 */
	public void setTvUnreadCount() {
		// Read from the "user_info" preferences, defaulting to 0 when unset.
		int count = PreferenceUtil.getPrefInt(context, "user_info", 0, "unreadRepliesOld", 0);
		// Zero or a negative value hides the badge.
		if (count > 0) {
			tvUnreadCount.setText(String.valueOf(count));
			tvUnreadCount.setVisibility(View.VISIBLE);
		} else {
			tvUnreadCount.setVisibility(View.GONE);
		}
	}
}
