package net.drariria.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.drariria.R;
import net.drariria.manager.NoticeManager;
import net.drariria.utils.PreferenceUtil;

/**
 * 消息：聊天和关于我的评论
 */
public class MessageFragment extends BaseFragment implements OnClickListener {
	private static final String TAG = MessageFragment.class.getSimpleName();

	private FragmentManager mFragmentManager;

	private RelativeLayout rlchat, rlcomment;
	private TextView tvchat, tvcomment;
	private TextView tvUnreadChatCount, tvUnreadCount;

	private ChatListFragment mChatListFragment;
	private CommentListFragment mCommentListFragment;
	private UnreadCountBroadcastReceiver mBroadcastReceiver;

	@Override
	public String getFragmentName() {
		return TAG;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.activity_message, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mFragmentManager = getChildFragmentManager();
		rlchat = (RelativeLayout) view.findViewById(R.id.rlchat);
		rlcomment = (RelativeLayout) view.findViewById(R.id.rlcomment);
		tvchat = (TextView) view.findViewById(R.id.tvchat);
		tvcomment = (TextView) view.findViewById(R.id.tvcomment);
		tvUnreadChatCount = (TextView) view.findViewById(R.id.tvUnreadChatCount);
		tvUnreadCount = (TextView) view.findViewById(R.id.tvUnreadCount);
		rlchat.setOnClickListener(this);
		rlcomment.setOnClickListener(this);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mBroadcastReceiver = new UnreadCountBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("update_unread_count");
		intentFilter.addAction("new_comment");
		context.registerReceiver(mBroadcastReceiver, intentFilter);
		showTab(0);
		setTvUnreadChatCount();
		setTvUnreadCount();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rlchat:
			showTab(0);
			break;
		case R.id.rlcomment:
			showTab(1);
			break;
		default:
			break;
		}
	}

	/**
	 * 切换聊天/评论页签；评论页签每次打开都刷新
	 */
	private void showTab(int index) {
		FragmentTransaction transaction = mFragmentManager.beginTransaction();
		if (mChatListFragment != null) {
			transaction.hide(mChatListFragment);
		}
		if (mCommentListFragment != null) {
			transaction.hide(mCommentListFragment);
		}
		if (index == 0) {
			if (mChatListFragment == null) {
				mChatListFragment = new ChatListFragment();
				transaction.add(R.id.center_layout, mChatListFragment);
			} else {
				transaction.show(mChatListFragment);
			}
		} else {
			if (mCommentListFragment == null) {
				mCommentListFragment = new CommentListFragment();
				transaction.add(R.id.center_layout, mCommentListFragment);
			} else {
				transaction.show(mCommentListFragment);
			}
		}
		transaction.commitAllowingStateLoss();
		tvchat.setTextColor(getResources().getColor(index == 0 ? R.color.home_tab_text_selected_color
				: R.color.home_tab_text_color));
		tvcomment.setTextColor(getResources().getColor(index == 1 ? R.color.home_tab_text_selected_color
				: R.color.home_tab_text_color));
		if (index == 1) {
			mFragmentManager.executePendingTransactions();
			mCommentListFragment.onRefresh();
		}
	}

	/**
	 * 未读聊天数
	 */
	private void setTvUnreadChatCount() {
		int count = NoticeManager.getInstance(context).getUnReadNoticeCount();
		showCount(tvUnreadChatCount, count);
	}

	/**
	 * 未读评论数（评论列表读完后为0）
	 */
	public void setTvUnreadCount() {
		int count = PreferenceUtil.getPrefInt(context, "user_info", 0, "unreadRepliesOld", 0);
		showCount(tvUnreadCount, count);
	}

	private void showCount(TextView tv, int count) {
		if (count > 0) {
			tv.setText(String.valueOf(count));
			tv.setVisibility(View.VISIBLE);
		} else {
			tv.setVisibility(View.GONE);
		}
	}

	@Override
	public void onDestroy() {
		context.unregisterReceiver(mBroadcastReceiver);
		super.onDestroy();
	}

	private class UnreadCountBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("update_unread_count")) {
				setTvUnreadChatCount();
			} else if (action.equals("new_comment")) {
				showCount(tvUnreadCount, Integer.parseInt(intent.getStringExtra("unreadReplies")));
			}
		}
	}
}
