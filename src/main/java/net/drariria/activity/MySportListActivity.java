/*
 * Shows a paged, pull-to-refresh list of activities posted by a target user and opens an
 * activity's detail screen on tap. loadViewLayout reads targetUserId from the intent; findViewById
 * wires the views, reads token and userId from Engine and starts the first request. processLogic
 * uses title_tv and userId from findViewById to pick the title. Paging works by cursor: recentTime
 * holds the modify time of the last item received and is sent with the next request, while
 * pageIndex only decides whether a response replaces or extends the list.
 */
package net.drariria.activity;

import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import net.drariria.Engine;
import net.drariria.R;
import net.drariria.adapter.MySportListAdapter;
import net.drariria.parser.ActivityParser;
import net.drariria.utils.CommUtil;
import net.drariria.view.XListView;
import net.drariria.vo.Activity;
import net.drariria.vo.RequestVo;

public class MySportListActivity extends BaseActivity implements View.OnClickListener,XListView.IXListViewListener{
	private XListView xListView;
	private ImageView back_img;	// 返回按钮
	private TextView title_tv;	// 标题栏
	private Engine engine;
	private String token;
	private String userId;
	private String targetUserId;
	private int pageSize = 25;
	private int pageIndex = 1;
	/**
	 * Cursor for the next page; while it is null, the parameter is left out of the request.
	 */
	private String recentTime = null;
	private ArrayList<Activity> all = new ArrayList<Activity>();
	private MySportListAdapter adapter;
	private Boolean firstGointo = true;
	// 自动刷新
	private Handler mHandler = new Handler();
	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_activities_sport_list);
		targetUserId = getIntent().getStringExtra("targetUserId");
		
	}
	/***
	 * 获取用户活动列表
	 * 
	 * ***/
	private void getUserActivityList() {
		RequestVo requestVo = new RequestVo();
		requestVo.requestUrl = "getUserActivityList";
		requestVo.context = context;
		requestVo.jsonParser = new ActivityParser();
		requestVo.requestDataMap = new HashMap<String, String>();
		requestVo.requestDataMap.put("token", token);
		requestVo.requestDataMap.put("userId", userId);
		requestVo.requestDataMap.put("targetUserId", targetUserId);
		requestVo.requestDataMap.put("pageSize", pageSize + "");
		if (recentTime != null) {
			requestVo.requestDataMap.put("recentTime", recentTime);
		}
		if (firstGointo) {
			showProgressDialog("加载数据中...");
		}
		super.getDataFromServer(requestVo, new DataCallback<Object>() {
			@Override
			public void processData(Object paramObject, boolean paramBoolean) {
				closeProgressDialog();
				firstGointo = false;
				if (paramObject instanceof ArrayList) {
					ArrayList<Activity> tempall = (ArrayList<Activity>) paramObject;
					int length = tempall.size();
					if (length > 0) {
						// The last item's modify time becomes the cursor, so the next load-more
						// continues after it; an empty page leaves the cursor unchanged.
						recentTime = tempall.get(length - 1).getModifyTime();
					}
					// Same rule as the page size: a page shorter than 25 items disables load-more.
					if (length < pageSize) {
						xListView.setPullLoadEnable(false);
					} else {
						xListView.setPullLoadEnable(true);
					}

					// pageIndex is not part of the request; it only chooses between replacing the
					// list (page 1, after a refresh) and appending to it.
					if (pageIndex == 1) {
						all.clear();
						all = tempall;
					} else {
						all.addAll(tempall);
					}
					adapter.updata(all);
				} else {
					CommUtil.showToastMessage(context, paramObject.toString());
				}
			}

			@Override
			public void processView() {
				closeProgressDialog();
				firstGointo = false;
			}
		});
	}
	
	
	@Override
	protected void findViewById() {
		back_img = (ImageView)findViewById(R.id.back_img);
		back_img.setVisibility(View.VISIBLE);
		back_img.setOnClickListener(this);
		title_tv = (TextView)findViewById(R.id.title_tv);
		// Provisional title; processLogic sets it again once the target user is compared with the
		// current user.
		title_tv.setText(getResources().getString(R.string.send_activity));
		engine = Engine.getInstance();
		token = engine.getToken(MySportListActivity.this);
		userId = engine.getUserId(MySportListActivity.this);
		// 适配器
		adapter = new MySportListAdapter(all, MySportListActivity.this);
		xListView = (XListView) findViewById(R.id.lv_activities_list);
		xListView.setPullLoadEnable(false);
		xListView.setAdapter(adapter);
		// 设置监听器和字段类型
		xListView.setXListViewListener(MySportListActivity.this, 3);
		xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent=new Intent(MySportListActivity.this,GetActivityDetailActivity.class);
				// Subtracts 1 so that list position 1 maps to all.get(0).
				String activityId = all.get(arg2-1).getId();
				intent.putExtra("activityId", activityId);
				startActivity(intent);
			}
		});
		getUserActivityList();
	}
	
	
	
	@Override
	protected void setListener() {
	}

	@Override
	protected void processLogic() {
		// Needs targetUserId from the intent and userId from findViewById; both branches set the
		// same colour, and only the text differs.
		if(targetUserId.equals(userId)){
			// 是个人的活动列表
			title_tv.setText(getResources().getString(R.string.send_activity));
			title_tv.setTextColor(getResources().getColor(R.color.me));
		}else{
			// 用户 发的活动列表
			title_tv.setText(getResources().getString(R.string.user_send_activity));
			title_tv.setTextColor(getResources().getColor(R.color.me));
			
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_img:
			// 返回
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void onRefresh() {
		// Clearing the cursor and resetting the page makes the next response start from the top
		// and replace the list.
		recentTime = null;
		pageIndex = 1;
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				getUserActivityList();
				xListView.setRefreshTime("刚刚更新");
				xListView.stopRefresh();
			}
		}, 1000);
	}

	@Override
	public void onLoadMore() {
		// Only marks the response for appending; the page actually fetched is chosen by
		// recentTime.
		pageIndex++;
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				getUserActivityList();
				xListView.stopLoadMore();
			}
		}, 1000);
	}
}
