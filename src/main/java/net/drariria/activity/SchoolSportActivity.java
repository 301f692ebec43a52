/*
 * Lists school activities in an XListView. The first page loads on creation and later pages are
 * keyed by the modify time of the last loaded item. getData sends pageSize and, for later pages,
 * recentTime. Its callback replaces or appends to activitiesArray, the list the adapter shares,
 * updates recentTime, and posts message 200 or 100 to end the refresh or load-more animation. A
 * receiver for "refresh_activities", registered in onCreate and unregistered in onDestroy, reloads
 * the first page. Each list reply also clears DiscoverFragment.schoolActivity and broadcasts
 * "clear_unread_flag".
 */
package net.drariria.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import net.drariria.Engine;
import net.drariria.R;
import net.drariria.adapter.SchoolSportAdapter;
import net.drariria.fragment.DiscoverFragment;
import net.drariria.model.ActivitiesItem;
import net.drariria.parser.ActivitiesParser;
import net.drariria.utils.CommUtil;
import net.drariria.view.XListView;
import net.drariria.vo.RequestVo;

public class SchoolSportActivity extends BaseActivity implements XListView.IXListViewListener{

	private SchoolSportAdapter adapter;
	private ArrayList<ActivitiesItem> activitiesArray;
	
	private XListView lv_activities;
	private ImageView back_img;
	private TextView title_tv;
	private TextView tvTitleRight;

	private Engine engine;

	/**
	 * An empty string means no cursor, and getData then leaves recentTime out of the request.
	 */
	private String recentTime = "";// 板块活动最后一个帖子的更新时间

	private int pageSize = 20; // 每次加载更多时所加载的条目数

	private boolean mHasLoadedOnce = false;

	public static boolean isInit = false;

	/**
	 * Ends the list animations on the thread that created the activity. What 200 stops is the
	 * pull-to-refresh, which also gets a time label. What 100 stops is the load-more footer.
	 */
	private Handler handler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 200:
				lv_activities.stopRefresh();
				lv_activities.setRefreshTime("刚刚更新");
				break;
			case 100:
				lv_activities.stopLoadMore();
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}
		
	};
	private ActivitiesBroadcastReceiver broadcast;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_school_sport);
	}

	
	@Override
	public void onCreate(Bundle paramBundle) {
		super.onCreate(paramBundle);
		engine = Engine.getInstance();
		broadcast = new ActivitiesBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("refresh_activities");
		// This registration is paired with unregisterReceiver in onDestroy.
		registerReceiver(broadcast, intentFilter);
		// isFirst true: no recentTime is sent and the callback replaces the list.
		getData(true);
	}
	
	@SuppressLint("NewApi")
	@Override
	protected void findViewById() {
		lv_activities = (XListView) findViewById(R.id.lv_school_sport_list);
		// The adapter holds this same list, and getData only changes it in place, so
		// notifyDataSetChanged is enough to redraw.
		activitiesArray = new ArrayList<ActivitiesItem>();
		adapter = new SchoolSportAdapter(this, activitiesArray);
		lv_activities.setAdapter(adapter);

		lv_activities.setPullLoadEnable(true);
		lv_activities.setXListViewListener(this,1);

		back_img = (ImageView) findViewById(R.id.back_img);
		back_img.setVisibility(View.VISIBLE);
		back_img.setOnClickListener(this);
		title_tv = (TextView) findViewById(R.id.title_tv);
		tvTitleRight = (TextView) findViewById(R.id.tvTitleRight);
		tvTitleRight.setText(getString(R.string.str_publish));
		tvTitleRight.setGravity(Gravity.CENTER);
		tvTitleRight.setTextColor(getResources().getColor(R.color.me));
		tvTitleRight.setBackground(getResources().getDrawable(
				R.drawable.commit_btn_bg));
		tvTitleRight.setVisibility(View.VISIBLE);
		tvTitleRight.setOnClickListener(this);
		title_tv.setText("校园活动");

	}

	/**
	 * 获取校园活动板块列表
	 * 
	 * @param isFirst
	 */
	public void getData(final boolean isFirst) {
		RequestVo vo = new RequestVo();
		vo.requestUrl = "getSchoolActivityList";
		vo.context = context;
		vo.jsonParser = new ActivitiesParser();

		vo.requestDataMap = new HashMap<String, String>();
		vo.requestDataMap.put("token", engine.getToken(context));
		vo.requestDataMap.put("userId", engine.getUserId(context));
		vo.requestDataMap.put("pageSize", String.valueOf(pageSize));
		// A cursor is sent only when loading more and only once one has been recorded.
		if (!isFirst) {
			if (!"".equals(recentTime)) {
				vo.requestDataMap.put("recentTime", recentTime);
			}
		}
		super.getDataFromServer(vo, new DataCallback<Object>() {

			@Override
			public void processData(Object paramObject, boolean paramBoolean) {
				closeProgressDialog();// 进度条关闭

				// A String reply is an error message. Anything else is cast to a list of
				// activities.
				if (paramObject instanceof String) {
					CommUtil.showToastMessage(context, paramObject.toString());
				} else {

					if (isFirst) {
						// Emptying the list in place keeps the adapter's reference to it valid.
						activitiesArray.removeAll(activitiesArray);
					}

					@SuppressWarnings("unchecked")
					ArrayList<ActivitiesItem> activityArray = (ArrayList<ActivitiesItem>) paramObject;
					activitiesArray.addAll(activityArray);

					// The cursor comes from the last item in the whole list. After two pages of
					// 20, it is the 40th item's modify time.
					if (activitiesArray.size() > 0) {
						recentTime = activitiesArray.get(
								activitiesArray.size() - 1).getModifyTime();
					}

					// 通知适配器数据变化
					adapter.notifyDataSetChanged();

					// Ends whichever animation started this load.
					if (isFirst) {
						handler.obtainMessage(200).sendToTarget();
					} else {
						handler.obtainMessage(100).sendToTarget();
					}

					// This is judged on this reply alone. A page of 20 keeps load-more on, and a
					// page of 7 turns it off.
					if (activityArray.size() < pageSize) {
						lv_activities.setPullLoadEnable(false);
					} else {
						lv_activities.setPullLoadEnable(true);
					}

					// 进入该板块后清除该板块的红点标示
					DiscoverFragment.schoolActivity = false;
					// 发送广播，清除Discovery上的红点标示
					sendBroadcast(new Intent(
							"clear_unread_flag"));
				}

			}

			@Override
			public void processView() {
				closeProgressDialog();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_img:// 返回上一页
			finish();
			break;
		case R.id.tvTitleRight:// 发布校园活动
			Intent intent = new Intent(SchoolSportActivity.this,
					PublicActivitiesActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	

	@Override
	protected void processLogic() {
		

	}

	@Override
	protected void setListener() {

	}

	@Override
	public void onRefresh() {
		// The cursor is dropped. The new first page sets it again.
		recentTime = "";
		getData(true);
	}

	@Override
	public void onLoadMore() {
		getData(false);
	}

	private class ActivitiesBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only "refresh_activities" triggers a full reload of the first page.
			if (intent.getAction()
					.equals("refresh_activities")) {
				getData(true);
			}
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(broadcast);
		isInit = false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		return super.onKeyDown(keyCode, event);
	}
}
