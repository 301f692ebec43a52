/*
 * Lists the activities sponsored by the user whose id arrives as the intent extra "targetUserId",
 * in a paged pull-to-refresh XListView. loadViewLayout sets the layout and reads that id.
 * findViewById wires the views, reads the token and viewer id from Engine, binds the adapter to
 * `all`, installs a row-click handler that opens GetActivityDetailActivity, and starts the first
 * request. getUserDonateActivityList's callback replaces or extends the list depending on
 * pageIndex and turns load-more on or off by page size. onRefresh goes back to page 1, and
 * onLoadMore advances the page before a delayed reload.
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
import net.drariria.adapter.MyActivitysDonatedListWithAdapter;
import net.drariria.parser.ActivityParser;
import net.drariria.utils.CommUtil;
import net.drariria.view.XListView;
import net.drariria.vo.Activity;
import net.drariria.vo.RequestVo;

/**
 * 获取当前用户赞助的活动列表
 */
public class UserDonateActivityListActivity extends BaseActivity implements
		View.OnClickListener, XListView.IXListViewListener {

	private TextView title_tv;
	private ImageView back_img;
	private Engine engine;
	private String token;
	private MyActivitysDonatedListWithAdapter adapter;
	private XListView xListView;// 下拉刷新listview {@link XListView}
	/**
	 * Id of the user whose sponsored activities are listed; it is sent alongside the viewer's own
	 * userId.
	 */
	private String targetUserId;
	private int pageSize = 25;
	/**
	 * Page number in the request; page 1 replaces the list and later pages append to it.
	 */
	private int pageIndex = 1;
	/**
	 * Set from the modifyTime of the last item of each non-empty page.
	 */
	private String recentTime;// 传pageIndex=1时 该字段可传null

	/**
	 * Backing list for the adapter; on page 1 the field is pointed at the freshly parsed list.
	 */
	private ArrayList<Activity> all = new ArrayList<Activity>();
	/**
	 * Only the first load shows the progress dialog; both callbacks clear this flag.
	 */
	private Boolean firstGointo = true;
	private Handler mHandler = new Handler();
	private String userId;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_getuser_favlist);
		targetUserId = getIntent().getStringExtra("targetUserId");
	}

	@Override
	protected void findViewById() {
		back_img = (ImageView) findViewById(R.id.back_img);
		back_img.setVisibility(View.VISIBLE);
		back_img.setOnClickListener(this);
		title_tv = (TextView) findViewById(R.id.title_tv);
		title_tv.setText(getResources().getString(R.string.sponsor_activity));
		engine = Engine.getInstance();
		token = engine.getToken(this);
		userId =engine.getUserId(this);
		adapter = new MyActivitysDonatedListWithAdapter(all, this);
		xListView = (XListView) findViewById(R.id.lv_users_favs);
		// Load-more starts disabled and is turned on only once a full page has arrived.
		xListView.setPullLoadEnable(false);
		xListView.setAdapter(adapter);
		xListView.setXListViewListener(this, 14);
		xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// onitem 少一个是由于第一行的原因
				String activityId = all.get(position - 1).getActivityId();
				// Rows without an activity id show a toast instead of opening the detail screen.
				if (activityId != null) {
					Intent intent = new Intent(
							UserDonateActivityListActivity.this,
							GetActivityDetailActivity.class);
					// The detail screen gets the id under the key "activityId".
					intent.putExtra("activityId", activityId);
					UserDonateActivityListActivity.this.startActivity(intent);
				} else {
					CommUtil.showToastMessage(UserDonateActivityListActivity.this, "跳转到--校友圈的详情");
				}
			}
		});
		// The first load runs once the adapter and list are in place.
		getUserDonateActivityList();
	}

	/**
	 * 当前用户赞助的活动列表
	 */
	private void getUserDonateActivityList() {
		// 构建请求对象
		RequestVo vo = new RequestVo();
		vo.requestUrl = "getUserDonateActivityList";
		vo.context = context;
		vo.jsonParser = new ActivityParser();
		vo.requestDataMap = new HashMap<String, String>();
		vo.requestDataMap.put("token", token);
		vo.requestDataMap.put("userId", userId);
		vo.requestDataMap.put("targetUserId", targetUserId);
		vo.requestDataMap.put("pageSize", pageSize + "");
		vo.requestDataMap.put("pageIndex", pageIndex + "");
		if (recentTime != null) {
			vo.requestDataMap.put("recentTime", recentTime);
		}
		// 显示loading progressDialog
		if (firstGointo)
			showProgressDialog("加载数据中...");

		super.getDataFromServer(vo, new DataCallback<Object>() {
			@SuppressWarnings("unchecked")
			@Override
			public void processData(Object object, boolean isSucess) {
				closeProgressDialog();
				firstGointo = false;
				// Only an ArrayList counts as a parsed page; any other result is shown as a toast
				// message.
				if (object instanceof ArrayList) {
					ArrayList<Activity> items = new ArrayList<Activity>();
					items = (ArrayList<Activity>) object;
					int len = items.size();
					if (len > 0) {
						recentTime = items.get(len - 1).getModifyTime();
					}
					// With pageSize 25, a page of 25 keeps load-more on, while a page of 24 or
					// fewer means no further page is offered.
					if (len < pageSize) {
						xListView.setPullLoadEnable(false);

					} else {
						xListView.setPullLoadEnable(true);

					}
					// Page 1 (the first load or a refresh) discards the earlier rows; any later
					// page is added after them.
					if (pageIndex == 1) {
						all.clear();
						all = items;
					} else {
						all.addAll(items);
					}
					// The adapter is given the current list, since `all` may now refer to a new
					// object.
					adapter.updata(all);
				} else {
					CommUtil.showToastMessage(context, object.toString());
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
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.back_img:
			finish();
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
		// Clearing recentTime and going back to page 1 makes the reload fetch from the top and
		// replace the list.
		recentTime = null;
		pageIndex = 1;
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				getUserDonateActivityList();
				xListView.setRefreshTime("刚刚更新");
				xListView.stopRefresh();
			}
		}, 1000);
	}

	@Override
	public void onLoadMore() {
		// The page number is advanced before the delayed request, so load-more asks for the next
		// page while keeping the last recentTime.
		pageIndex++;
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				getUserDonateActivityList();
				// stopLoadMore runs right after the request call returns, after the same
				// one-second delay.
				xListView.stopLoadMore();
			}
		}, 1000);
	}

}
