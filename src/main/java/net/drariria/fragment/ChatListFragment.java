package net.drariria.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.drariria.Engine;
import net.drariria.R;
import net.drariria.activity.ChatActivity;
import net.drariria.activity.MainActivity;
import net.drariria.adapter.ChatListAdapter;
import net.drariria.manager.ConversationManager;
import net.drariria.manager.MessageManager;
import net.drariria.manager.NoticeManager;
import net.drariria.model.ConversionModleChat;
import net.drariria.swipemenu.SwipeMenu;
import net.drariria.swipemenu.SwipeMenuCreator;
import net.drariria.swipemenu.SwipeMenuListView;
import net.drariria.utils.CommUtil;
import net.drariria.vo.Friend;

/**
 * 聊天界面
 * 
 */
@SuppressLint("HandlerLeak")
public class ChatListFragment extends BaseFragment implements
		SwipeMenuListView.SwipeMenuListViewListener {
	private static final String TAG = ChatListFragment.class.getSimpleName();
	private Activity mActivity;

	Engine engine;

	SwipeMenuListView lv_chatlist;

	ArrayList<ConversionModleChat> chatList;
	ChatListAdapter mAdapter;
	LinearLayout ll_empty;
	public static boolean isInit = false;
	public static final int REFRESH_CHATLSIT = 0;
	RefreshChatListBroadcastReciver mBroadcastReciver;
	TextView tvTips,tvTipsline;
    private Dialog dialog;
    LinearLayout chatblankline;
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_CHATLSIT:
				// 显示聊天列表
				chatList.clear();
				List<ConversionModleChat> data = null;
				if(Engine.getInstance().isAutoLogin(context)){
					data = ConversationManager.getInstance(mActivity).getConversionList();
				}
				if (null != data && !data.isEmpty()) {
					lv_chatlist.setVisibility(View.VISIBLE);
					chatblankline.setVisibility(View.VISIBLE);
					String text1="<font color=\"#ff5730\"></font>";
					tvTipsline.setText(Html.fromHtml(text1));
					chatList.addAll(data);
					mAdapter.notifyDataSetChanged();
				} else {
					Log.d("Result", "data is null or empty");
					ll_empty.setVisibility(View.VISIBLE);
					lv_chatlist.setVisibility(View.GONE);
					String text1="<font color=\"#ff5730\">duang！！</font>";
					String text2="<font color=\"#4d4f59\">您还没有聊天记录，赶紧去找学弟学妹学长学姐老师…同学，呼！聊起来！！(^o^)</font>";
					tvTips.setText(Html.fromHtml(text1+text2));
					
				}
				//登值更新以读标记UI.
				mActivity.sendBroadcast(new Intent(
						"update_unread_count"));
				refreshunReadNoticeCount();
				break;
			
			}
		}
		
	};

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
		isInit = true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_chat_list, container,
				false);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initViews(view);
	}

	private void initViews(View view) {
		View headView = View.inflate(getActivity(), R.layout.layout_chatheadview, null);
		chatblankline = (LinearLayout) headView.findViewById(R.id.chatblankline);
		tvTipsline=(TextView) headView.findViewById(R.id.tvTipsline);
		lv_chatlist = (SwipeMenuListView) view.findViewById(R.id.lv_chatlist);
		ll_empty = (LinearLayout) view.findViewById(R.id.ll_empty);
		tvTips = (TextView) view.findViewById(R.id.tvTips);
		lv_chatlist.addHeaderView(headView);
	}

	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		chatList = new ArrayList<ConversionModleChat>();
		mAdapter = new ChatListAdapter(this, chatList);
		lv_chatlist.setAdapter(mAdapter);
		lv_chatlist.setOnSwipeMenuListViewListener(this, 2000);

		 // step 1. create a MenuCreator
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
            }
        };
        // set creator
        lv_chatlist.setMenuCreator(creator);
		
		lv_chatlist.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				if(arg2>1){
					showMyDialog(getActivity(), "删除", arg2);
					return true;
				}else{
					return false;
				}
			}
		});
		lv_chatlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			if(position > 1){
				ConversionModleChat chatModel = chatList.get(position - 2);
				Intent intent = new Intent(mActivity, ChatActivity.class);
				Friend friend = new Friend();
				friend.setUserId(chatModel.getFromId());
				friend.setUserName(chatModel.getNickName());
				friend.setHeadImg(chatModel.getHeadImg());
				intent.putExtra("friend", friend);
				startActivity(intent);
			}
				}
		});
		mHandler.obtainMessage(REFRESH_CHATLSIT, null).sendToTarget();
		mBroadcastReciver = new RefreshChatListBroadcastReciver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("refresh_chatlsit");
		intentFilter.addAction("refresh_all_list");
		intentFilter.addAction("flash_main");
		mActivity.registerReceiver(mBroadcastReciver, intentFilter);
	}
	@Override
	public void onActivityResult(int paramInt1, int paramInt2, Intent paramIntent)
	    {
	        super.onActivityResult(paramInt1, paramInt2, paramIntent);
	    }
	
	private void showMyDialog(final Context context,String title,final int position){
		final AlertDialog dlg = new AlertDialog.Builder(context).create();
		dlg.setCanceledOnTouchOutside(true);
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.alertdialog);
		TextView tv_content1 = (TextView) window.findViewById(R.id.tv_content1); 
		tv_content1.setText("删除该聊天");
		tv_content1.setId(position - 2);
		tv_content1.setOnClickListener(new View.OnClickListener() {
					@Override
					@SuppressLint("SdCardPath")
					public void onClick(View v) {
						ConversionModleChat chatModel = chatList.get(v.getId());
						chatList.remove(v.getId());
					ConversationManager.getInstance(context)
							.deleteConversationByFrom(
									chatModel.getFromId());
					MessageManager.getInstance(context).delChatHisWithSb(
							chatModel.getFromId());
					mHandler.obtainMessage(REFRESH_CHATLSIT, null)
							.sendToTarget();
					dlg.cancel();
					CommUtil.showToastMessage(
							context,
							getResources()
									.getString(
											R.string.deletesussess));
				}

			});
	
	}
	
	
	@Override
	public void onResume() {

		super.onResume();
		// 每次到页面的时候，去查询数据库
		mHandler.obtainMessage(REFRESH_CHATLSIT, null).sendToTarget();
	}

	@Override
	public void onDestroy() {
		mActivity.unregisterReceiver(mBroadcastReciver);
		isInit = false;
		if ((this.dialog != null) && (this.dialog.isShowing()))
	      {
	        this.dialog.dismiss();
	      }
		super.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public String getFragmentName() {
		return TAG;
	}

	private class RefreshChatListBroadcastReciver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("refresh_chatlsit")) {
				// 刷新聊天列表
				mHandler.obtainMessage(REFRESH_CHATLSIT, null).sendToTarget();
			} else if (action.equals("refresh_all_list")) {
				mHandler.sendEmptyMessage(REFRESH_CHATLSIT);
			} else if(action.equals("flash_main")){
				mHandler.sendEmptyMessage(2);
			}
		}

	}

	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, dp, getResources()
						.getDisplayMetrics());
	}

	@Override
	public void onRefresh() {
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				lv_chatlist.setRefreshTime("刚刚更新");
				lv_chatlist.stopRefresh();
			}
		}, 1000);
	}

	/**
	 * 刷新未读消息提示.
	 */
	public void refreshunReadNoticeCount(){
		int unReadCount = NoticeManager.getInstance(mActivity).getUnReadNoticeCount();
		if(unReadCount==0){
			MainActivity.getInstance().mTabWidget.setIndicateDisplay(mActivity, 1, false);
		}
		
	}
}
