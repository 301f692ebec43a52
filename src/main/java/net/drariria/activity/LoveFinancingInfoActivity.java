/*
 * Shows the signed-in user's financing notices, fetched from the server page by page, in an
 * XListView with pull-to-refresh and load-more. processLogic reads an optional friend id,
 * registers a receiver for "new_chatinfo" broadcasts, binds the adapter to the shared list
 * LoveFinainfoList and requests page 1. getLoveFinancingList sends userId, token, pageIndex and
 * pageSize. Its callback replaces the list on page 1 or appends to it, and moves pageIndex on only
 * after a full page. A broadcast posts a message to mHandler, which clears the list and reloads
 * from page 1 when auto login is on.
 */
package net.drariria.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.drariria.Engine;
import net.drariria.R;
import net.drariria.constant.GlobalConstant;
import net.drariria.manager.NoticeManager;
import net.drariria.parser.LoveFinancingInfoParser;
import net.drariria.utils.CommUtil;
import net.drariria.utils.JsonUtil;
import net.drariria.view.XListView;
import net.drariria.vo.Friend;
import net.drariria.vo.LoveFinancingInfo;
import net.drariria.vo.RequestVo;

public class LoveFinancingInfoActivity extends BaseActivity implements XListView.IXListViewListener {

	/**
	 * Message code that mHandler treats as "clear and reload from page 1".
	 */
	public static final int REFRESH_CHATLSIT = 0;
	private ImageView back_img;// 返回箭头
	private XListView lv_lovefinainfolist;
	Engine engine;
	/**
	 * Set by the request callback and read by onLoadMore to choose between another request and a
	 * "no more data" toast.
	 */
	boolean hasMore = false;
	/**
	 * pageIndex is the next page to request: it is reset to 1 on refresh and incremented only
	 * after a full page of pageSize rows.
	 */
	int pageIndex = 1, pageSize = 25;
	/**
	 * Friend user id from the launching intent, or null when no friend was passed; it is parsed as
	 * an int notification id.
	 */
	String to;
	RefreshChatListBroadcastReciver mBroadcastReciver;
	String recentTime;
	NotificationManager nm;
	private LoveFinaInfoListAdapter mAdapter;
	private ArrayList<LoveFinancingInfo> LoveFinainfoList;
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case REFRESH_CHATLSIT:
				// The adapter shares this list, so clearing it here drops stale rows; when auto
				// login is off no request follows and the list stays empty.
				LoveFinainfoList.clear();
				// 同时更新状态
				NoticeManager.getInstance(LoveFinancingInfoActivity.this).updateStatusByFrom(to, 0);
				if (Engine.getInstance().isAutoLogin(context)) {
					pageIndex = 1;
					getLoveFinancingList();
				}
				mAdapter.notifyDataSetChanged();
				break;

			default:
				break;
			}

		}
	};

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_love_financing_info);

	}

	@Override
	protected void findViewById() {
		back_img = (ImageView) findViewById(R.id.back_img);
		lv_lovefinainfolist = (XListView) findViewById(R.id.lv_mylovefinainfolist);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_img:
			finish();
			break;

		}

	}

	@Override
	protected void processLogic() {
		Intent intent = getIntent();
		// The friend extra is optional; "to" is taken from the user id, though the null check is
		// on the user name.
		Friend mFriend = (Friend) intent.getSerializableExtra("friend");
		if (mFriend != null && mFriend.getUserName() != null) {
			to = mFriend.getUserId();
		}
		back_img.setVisibility(View.VISIBLE);
		engine = Engine.getInstance();
		mBroadcastReciver = new RefreshChatListBroadcastReciver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("new_chatinfo");
		// Registered here and unregistered in onDestroy; the two calls must stay paired.
		registerReceiver(mBroadcastReciver, intentFilter);
		LoveFinainfoList = new ArrayList<LoveFinancingInfo>();
		// The adapter holds this same ArrayList object, so later clear, removeAll and addAll calls
		// on LoveFinainfoList reach it through notifyDataSetChanged.
		mAdapter = new LoveFinaInfoListAdapter(this, LoveFinainfoList);
		lv_lovefinainfolist.setAdapter(mAdapter);
		lv_lovefinainfolist.setXListViewListener(this, 4);
		lv_lovefinainfolist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 is rejected and the others shift down by one, so position 3 shows the
				// title of the item at index 2.
				if (position < 1 || LoveFinainfoList == null || LoveFinainfoList.size() < 1)
					return;
				LoveFinancingInfo Info = LoveFinainfoList.get(position - 1);
				CommUtil.showToastMessage(context, Info.getTitle());
			}
		});
		pageIndex = 1;
		getLoveFinancingList();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mBroadcastReciver);
	}

	@Override
	protected void setListener() {
		back_img.setOnClickListener(this);

	}

	@Override
	public void onRefresh() {
		// 刷新
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				pageIndex = 1;
				getLoveFinancingList();
				lv_lovefinainfolist.setRefreshTime("刚刚更新");
				lv_lovefinainfolist.stopRefresh();
			}
		}, 1000);
	}

	private void getLoveFinancingList() {
		RequestVo vo = new RequestVo();
		vo.requestUrl = "getApplyNoticeList";
		vo.context = context;
		vo.jsonParser = new LoveFinancingInfoParser();
		vo.requestDataMap = new HashMap<String, String>();
		vo.requestDataMap.put("userId", engine.getUserId(context));
		vo.requestDataMap.put("token", engine.getToken(context));
		vo.requestDataMap.put("pageIndex", String.valueOf(pageIndex));
		vo.requestDataMap.put("pageSize", String.valueOf(pageSize));
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// 没有传入好友时不取消通知
		if (to != null) {
			// Cancels the notification whose id is the friend's numeric user id.
			mNotificationManager.cancel(Integer.parseInt(to));
		}
		showProgressDialog(getString(R.string.LoadContent));
		getDataFromServer(vo, new DataCallback<Object>() {

			@Override
			public void processData(Object paramObject, boolean paramBoolean) {
				closeProgressDialog();
				// A String result is treated as an error message and only shown as a toast; the
				// list is left unchanged.
				if (paramObject instanceof String) {
					CommUtil.showToastMessage(context, paramObject.toString());
				} else {
					ArrayList<LoveFinancingInfo> aboutMeArray = (ArrayList<LoveFinancingInfo>) paramObject;
					// Page 1 replaces the whole list; later pages append to it.
					if (pageIndex == 1) {
						LoveFinainfoList.removeAll(LoveFinainfoList);
					}
					// With pageSize 25, a page of 25 rows moves pageIndex from 1 to 2 and sets
					// hasMore; a page of 10 clears hasMore and leaves pageIndex as it was.
					if (aboutMeArray.size() < pageSize) {
						hasMore = false;
					} else {
						pageIndex++;
						hasMore = true;
						recentTime = aboutMeArray.get((aboutMeArray.size()) - 1).getModifyTime();
					}
					LoveFinainfoList.addAll(aboutMeArray);
					mAdapter.notifyDataSetChanged();
					// Load-more stays enabled only while the list holds at least pageSize rows: 25
					// rows enable it, 24 disable it.
					if (mAdapter.getCount() < pageSize) {
						lv_lovefinainfolist.setPullLoadEnable(false);
					} else {
						lv_lovefinainfolist.setPullLoadEnable(true);
					}
				}
			}

			@Override
			public void processView() {
				closeProgressDialog();
				// Clearing the reference after closing the dialog makes the next
				// showProgressDialog call start from no dialog.
				progressDialog = null;
			}

		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// On each resume, notices from "to" are set to status 0; "to" may be null here.
		NoticeManager.getInstance(this).updateStatusByFrom(to, 0);
	}

	@Override
	public void onLoadMore() {
		// 加载
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {

				// pageIndex was already advanced by the last full page, so this request fetches
				// the following page.
				if (hasMore) {
					getLoveFinancingList();
				} else {
					CommUtil.showToastIdMessage(context, R.string.no_more_data);
				}
				lv_lovefinainfolist.stopLoadMore();
			}
		}, 1000);
	}

	/**
	 * Adapter over the list given to it; a null argument leaves it with its own empty list.
	 */
	class LoveFinaInfoListAdapter extends BaseAdapter implements GlobalConstant {

		ArrayList<LoveFinancingInfo> LoveFinancingInfoList = new ArrayList<LoveFinancingInfo>();
		LayoutInflater mInflater;
		Engine engine;
		LoveFinancingInfoActivity mContext;
		Dialog delDialog;
		ImageLoader imageLoader;

		public LoveFinaInfoListAdapter(LoveFinancingInfoActivity context, ArrayList<LoveFinancingInfo> LoveFinancingInfoList) {
			mContext = context;
			if (LoveFinancingInfoList != null) {
				this.LoveFinancingInfoList = LoveFinancingInfoList;
			}
			engine = Engine.getInstance();
			mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			imageLoader = ImageLoader.getInstance();
		}

		@Override
		public int getCount() {
			return LoveFinancingInfoList.size();
		}

		@Override
		public LoveFinancingInfo getItem(int position) {
			return LoveFinancingInfoList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public void addMoreData(List<LoveFinancingInfo> beans) {
			LoveFinancingInfoList.addAll(beans);
			notifyDataSetChanged();
		}

		public void delData(LoveFinancingInfo beans) {
			LoveFinancingInfoList.remove(beans);
			notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// The row is looked up by its adapter position, which is already shifted from the list
			// view position.
			LoveFinancingInfo loveFinancingInfo = LoveFinancingInfoList.get(position);

			ViewHolder holder;
			// A new row is inflated only when no recycled view exists; its holder is stored as the
			// view tag so reused rows skip the findViewById calls.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.layout_lovefinancing_item, null);
				holder.ivHead = (ImageView) convertView.findViewById(R.id.ivHead);
				holder.tvName = (TextView) convertView.findViewById(R.id.tvNickName);
				holder.tvIntro = (TextView) convertView.findViewById(R.id.tvIntroduce);
				holder.tvLoveFinaDate = (TextView) convertView.findViewById(R.id.tvLoveFinaDate);
				holder.rlItem = (RelativeLayout) convertView.findViewById(R.id.rl_Item);
				holder.tvLoveFinancTitle = (TextView) convertView.findViewById(R.id.tvLoveFinancTitle);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			imageLoader.displayImage(loveFinancingInfo.getLogoUrl(), holder.ivHead);

			// Non-blank tips give a two-line row with title and tips; otherwise only the single
			// title view is shown. Both branches set visibility because recycled rows may come
			// from the other layout.
			if (loveFinancingInfo.getTips() != null && loveFinancingInfo.getTips().trim().length() > 0) {
				holder.tvName.setVisibility(View.VISIBLE);
				holder.tvIntro.setVisibility(View.VISIBLE);
				holder.tvLoveFinancTitle.setVisibility(View.GONE);
				holder.tvName.setText(loveFinancingInfo.getTitle());
				holder.tvIntro.setText(loveFinancingInfo.getTips());
			} else {
				holder.tvName.setVisibility(View.GONE);
				holder.tvIntro.setVisibility(View.GONE);
				holder.tvLoveFinancTitle.setVisibility(View.VISIBLE);
				holder.tvLoveFinancTitle.setText(loveFinancingInfo.getTitle());
			}
			holder.tvLoveFinaDate.setBackgroundDrawable(null);
			// modifyTime is parsed as an int and formatted by JsonUtil.getImMessageSendTime with
			// an empty first argument.
			String sentTime = JsonUtil.getImMessageSendTime("", Integer.parseInt(loveFinancingInfo.getModifyTime()));
			holder.tvLoveFinaDate.setText(sentTime);
			return convertView;
		}

		class ViewHolder {
			ImageView ivHead;
			TextView tvName;
			TextView tvIntro;
			TextView tvLoveFinaDate;
			TextView tvLoveFinancTitle;
			RelativeLayout rlItem;
		}

		class HandleFriendsClickListener implements View.OnClickListener {

			@Override
			public void onClick(View v) {

			}
		}

	}

	/**
	 * 
	 * 消息发送广播接收器
	 * 
	 */
	private class RefreshChatListBroadcastReciver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Only the "new_chatinfo" action triggers a reload, which mHandler then runs on its
			// own thread.
			if (action.equals("new_chatinfo")) {
				mHandler.obtainMessage(REFRESH_CHATLSIT, null).sendToTarget();
			}
		}
	}
}
