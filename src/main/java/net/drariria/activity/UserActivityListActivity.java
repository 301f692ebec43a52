/*
 * Lists the activities of the user named by the "targetUserId" extra in a pull-to-refresh list, 25
 * per request. Paging uses a cursor rather than an offset: recentTime holds the modify time of the
 * last item received and is sent with the next request. pageIndex only decides whether a reply
 * replaces the list (1) or is appended. Refresh resets both values, and load-more bumps pageIndex.
 * The first load starts from findViewById and is the only one that shows a progress dialog.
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

/**
 * 个人活动获取界面
 * 
 */
public class UserActivityListActivity extends BaseActivity implements
		View.OnClickListener, XListView.IXListViewListener {

	private int pageSize = 25;

	private int pageIndex = 1;

	private String token;

	private String userId;

	private XListView xListView;

	private ArrayList<Activity> all = new ArrayList<Activity>();

	private ImageView back_img;

	private TextView title_tv;

	private MySportListAdapter adapter;

	private Engine engine;

	private String targetUserId;

	/**
	 * Null means start from the newest entries, and the key is then left out of the request.
	 */
	private String recentTime = null;

	/**
	 * Cleared by either callback, so only the first request shows the dialog.
	 */
	private Boolean firstGointo = true;

	private Handler mHandler = new Handler();

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_activities_list_get);
		targetUserId = getIntent().getStringExtra("targetUserId");
	}

	private void getUserActivityList() {

		RequestVo vo = new RequestVo();
		vo.requestUrl = "getUserActivityList";
		vo.context = context;
		vo.jsonParser = new ActivityParser();

		vo.requestDataMap = new HashMap<String, String>();
		vo.requestDataMap.put("token", token);
		vo.requestDataMap.put("userId", userId);
		vo.requestDataMap.put("targetUserId", targetUserId);
		vo.requestDataMap.put("pageSize", String.valueOf(pageSize));

		if (recentTime != null) {
			vo.requestDataMap.put("recentTime", recentTime);
		}

		if (firstGointo) {
			showProgressDialog("加载数据中...");
		}

		super.getDataFromServer(vo, new DataCallback<Object>() {

			@Override
			public void processData(Object paramObject, boolean paramBoolean) {
				closeProgressDialog();
				firstGointo = false;

				if (paramObject instanceof ArrayList) {

					ArrayList<Activity> activitys = (ArrayList<Activity>) paramObject;
					int len = activitys.size();
					if (len > 0) {
						// The last item's modify time becomes the cursor for the next load-more
						// request.
						recentTime = activitys.get(len - 1).getModifyTime();
					}

					// A short page means there is no more data: 10 items against a page size of 25
					// turns load-more off, while a full 25 keeps it on.
					if (len < pageSize) {
						xListView.setPullLoadEnable(false);
					} else {
						xListView.setPullLoadEnable(true);
					}

					// On the first page the old list is cleared and all is pointed at the new
					// reply, so later appends go into that new list.
					if (pageIndex == 1) {
						all.clear();
						all = activitys;
					} else {
						
						all.addAll(activitys);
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

		back_img = (ImageView) findViewById(R.id.back_img);
		back_img.setVisibility(View.VISIBLE);
		back_img.setOnClickListener(this);
		title_tv = (TextView) findViewById(R.id.title_tv);
		title_tv.setText(this.getResources().getString(R.string.send_activity));
		engine = Engine.getInstance();
		token = engine.getToken(this);
		userId = engine.getUserId(this);
		adapter = new MySportListAdapter(all, this);
		xListView = (XListView) findViewById(R.id.lv_activities_list);
		xListView.setPullLoadEnable(false);
		xListView.setAdapter(adapter);
		xListView.setXListViewListener(this, 3);
		xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(UserActivityListActivity.this,
						GetActivityDetailActivity.class);
				// The clicked position is shifted down by one before indexing all, so row 1 opens
				// all[0].
				String activityId = all.get(position - 1).getId();
				intent.putExtra("activityId", activityId);
				startActivity(intent);
			}
		});

		getUserActivityList();
	}

	@Override
	protected void processLogic() {

	}

	@Override
	protected void setListener() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_img:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void onRefresh() {
		recentTime = null;
		pageIndex = 1;
		// Each request is delayed by 1000 ms, and stopRefresh runs in the same runnable right
		// after getUserActivityList returns.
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
		// Incrementing pageIndex only marks the reply for appending; where the next page starts
		// comes from recentTime.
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
