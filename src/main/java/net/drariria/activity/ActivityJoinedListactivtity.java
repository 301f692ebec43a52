/*
 * Shows the paged list of people signed up for one activity, which is picked by the "activityId"
 * intent extra. findViewById sets up the list, a header that shows the signup count and the item
 * click handler, then sends the first request. onRefresh and onLoadMore send the same request
 * again after a one-second delay. Paging works by cursor: recentTime holds the modifyTime of the
 * last row received and goes out with the next request. pageIndex only decides whether a reply
 * replaces or extends the shared list `all`, which the adapter shows and the click handler
 * indexes.
 */
package net.drariria.activity;

import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.drariria.Engine;
import net.drariria.R;
import net.drariria.adapter.ActivityJoinedListAdapter;
import net.drariria.parser.JoinParser;
import net.drariria.utils.CommUtil;
import net.drariria.view.XListView;
import net.drariria.vo.RequestVo;
import net.drariria.vo.UserDonate;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityJoinedListactivtity extends BaseActivity implements
		View.OnClickListener, XListView.IXListViewListener {
	private ImageView back_img;
	private TextView title_tv;

	private XListView xListView;
	private String token;
	private String userId;
	private String activityId;
	private Engine engine;
	private TextView tvSum;
	/**
	 * Sent to the server and also compared with the row count of each reply; a reply with fewer
	 * rows than this means there are no more pages.
	 */
	private int pageSize = 25;
	private int pageIndex = 1;
	private ArrayList<UserDonate> all = new ArrayList<UserDonate>();
	/**
	 * Only the first request shows the progress dialog; both callbacks clear this flag, so later
	 * refresh and load-more requests run without a dialog.
	 */
	private Boolean firstGointo = true;
	private String modifyTime;
	/**
	 * Null means no cursor; onRefresh resets it to null so the next reply starts the list over.
	 */
	private String recentTime = null;
	private Handler mHandler = new Handler();
	private ActivityJoinedListAdapter adapter;
	String isGroup = null;
	private TextView tView;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_circle_donate_member_list);
		activityId = getIntent().getStringExtra("activityId");
	}

	private void getActivityJoinedList() {

		RequestVo vo = new RequestVo();
		vo.requestUrl = "getActivityJoinedList";
		vo.context = context;
		vo.jsonParser = new JoinParser();

		vo.requestDataMap = new HashMap<String, String>();
		vo.requestDataMap.put("token", token);
		vo.requestDataMap.put("userId", userId);
		vo.requestDataMap.put("activityId", activityId);
		vo.requestDataMap.put("pageSize", pageSize + "");
		// The cursor is sent only after a page has arrived, so the first load and every refresh go
		// out without it.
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
				try {
					JSONObject jso = new JSONObject((String) paramObject);
					// A "msg" key marks an error reply, and its whole text is shown as a toast; in
					// a success reply any missing field throws JSONException, which is only
					// printed, so the list is not updated.
					if (!jso.has("msg")) {
						String userJoinCount = jso.getString("userJoinCount");
						tvSum.setText("已报名" + userJoinCount + "人");
						JSONArray jsoa = jso.getJSONArray("userList");
						List<UserDonate> users = new ArrayList<UserDonate>();
						int len = jsoa.length();
						for (int i = 0; i < len; i++) {
							UserDonate userItem = new UserDonate();
							JSONObject jsoItem = (JSONObject) jsoa.get(i);
							userItem.setPhoneNum(jsoItem.getString("phoneNum"));
							userItem.setHeadImg(jsoItem.getString("headImg"));
							userItem.setSchoolName(jsoItem
									.getString("schoolName"));
							userItem.setUserId(jsoItem.getString("userId"));
							userItem.setOrientHeadImg(jsoItem
									.getString("orientHeadImg"));
							// Rows with isGroup "1" are read for groupName; all other rows are
							// read for userName and className instead.
							isGroup = jsoItem.getString("isGroup");
							userItem.setIsGroup(jsoItem.getString("isGroup"));
							if (isGroup.equals("1")) {
								userItem.setGroupName(jsoItem
										.getString("groupName"));
							} else {
								userItem.setUserName(jsoItem
										.getString("userName"));
								userItem.setClassName(jsoItem
										.getString("className"));
							}
							users.add(userItem);
							// The last row's modifyTime becomes the cursor for the next load-more;
							// with 25 rows that is the row at index 24.
							if (i == jsoa.length() - 1) {
								recentTime = jsoItem.getString("modifyTime");
							}
						}
						// With pageSize 25, a reply of 25 rows keeps pull-to-load on, and a reply
						// of 10 rows turns it off.
						if (len < pageSize) {
							xListView.setPullLoadEnable(false);
						} else {
							xListView.setPullLoadEnable(true);
						}
						// Page one replaces the shared list and later pages append to it;
						// onRefresh sets pageIndex to 1 and onLoadMore raises it.
						if (pageIndex == 1) {
							all.clear();
							all = (ArrayList<UserDonate>) users;
						} else {
							all.addAll(users);
						}
						adapter.Update(all);

					} else {
						CommUtil.showToastMessage(context,
								paramObject.toString());

					}
				} catch (JSONException e) {
					e.printStackTrace();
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
		title_tv.setText(getResources().getString(R.string.joins));
		engine = Engine.getInstance();
		token = engine.getToken(this);
		userId = engine.getUserId(this);

		adapter = new ActivityJoinedListAdapter(all, this);
		xListView = (XListView) findViewById(R.id.lv_activities_list);
		View viewHeadView = LayoutInflater.from(this).inflate(
				R.layout.layout_circle_donate_head, null);
		tvSum = (TextView) viewHeadView.findViewById(R.id.tvsum);
		// Pull-to-load stays off until a reply arrives with a full page.
		xListView.setPullLoadEnable(false);
		xListView.addHeaderView(viewHeadView);
		xListView.setDividerHeight(0);
		xListView.setAdapter(adapter);
		xListView.setXListViewListener(this, 9);
		xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> paramAdapterView,
					View paramView, int paramInt, long paramLong) {
				// positions 0 and 1 are the list headers
				if (paramInt > 1) {
					Intent intent = new Intent(ActivityJoinedListactivtity.this,
							UserInfoActivity.class);
					intent.putExtra("activityId", activityId);
					intent.putExtra("targetUserId",
							all.get(paramInt - 2).getUserId());
					startActivity(intent);
				}

			}
		});
		getActivityJoinedList();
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
		// Both the cursor and the page index are reset before the delayed request, so its reply
		// replaces the list.
		recentTime = null;
		pageIndex = 1;
		// The request runs one second later on the main-thread Handler; stopRefresh is called as
		// soon as the request is sent, not when its reply arrives.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				getActivityJoinedList();
				xListView.setRefreshTime("刚刚更新");
				xListView.stopRefresh();
			}
		}, 1000);
	}

	@Override
	public void onLoadMore() {
		// The page index only marks the reply as an append; the server page is chosen by
		// recentTime.
		pageIndex++;
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				getActivityJoinedList();
				xListView.stopLoadMore();
			}
		}, 1000);
	}

}
