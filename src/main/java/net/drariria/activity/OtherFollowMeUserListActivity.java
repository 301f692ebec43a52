/*
 * Shows the list of users who follow a given target user, loaded page by page from the server's
 * fans endpoint with pull-to-refresh and load-more. The target id comes from the launching intent
 * in loadViewLayout, and findViewById then reads the login token, sets the title, binds the
 * adapter and makes the first request, so that id must be present before views are set up. Each
 * response either replaces the shared list `all` (page 1) or is appended to it, then the
 * empty-state panel, the pull-to-load switch and the adapter are updated. Tapping a row opens the
 * tapped user's profile, or the circle list when that user is the current user.
 */
package net.drariria.activity;

import android.content.Intent;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import net.drariria.Engine;
import net.drariria.R;
import net.drariria.adapter.MyFollowUserListAdapter;
import net.drariria.model.FollowUserItem;
import net.drariria.parser.FollowUserParser;
import net.drariria.utils.CommUtil;
import net.drariria.view.XListView;
import net.drariria.vo.RequestVo;

/**
 * 某人的粉丝列表
 *
 */
public class OtherFollowMeUserListActivity extends BaseActivity implements
		View.OnClickListener,XListView.IXListViewListener {

	private XListView xListView;
	private MyFollowUserListAdapter adapter;
	/**
	 * Backing list shared with the adapter and the item-click handler; a page-1 response replaces
	 * it with the newly returned list.
	 */
	private ArrayList<FollowUserItem> all;
	private Engine engine;
	private String userId, token;
	private ImageView back_img;
	/**
	 * True only until the first response or view callback, so the blocking progress dialog appears
	 * for the initial load but not for later refreshes or loads.
	 */
	private Boolean firstGointo = true;
	private TextView title_tv,tips;
	private String targetUserId;
	private int pageSize = 25;
	private int pageIndex = 1;
	private String recentTime;
	private Handler mHandler;
	private LinearLayout ll_empty;

	{
		mHandler = new Handler();
		all = new ArrayList<FollowUserItem>();
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_my_follow_user_list);
		// Read here so targetUserId is already set when findViewById compares it with the current
		// user and when the first request is built.
		targetUserId = getIntent().getStringExtra("targetUserId");
	}

	// 全部关注或全部粉丝url，此时要掉别人的接口
	private void getMyFollowUserList() {
		RequestVo requestVo = new RequestVo();

		requestVo.requestUrl = "getFansUserList";
		requestVo.context = context;
		requestVo.jsonParser = new FollowUserParser();
		requestVo.requestDataMap = new HashMap<String, String>();
		requestVo.requestDataMap.put("token", token);
		requestVo.requestDataMap.put("userId", userId);
		requestVo.requestDataMap.put("pageIndex", pageIndex + "");
		requestVo.requestDataMap.put("pageSize", pageSize + "");
		requestVo.requestDataMap.put("targetUserId", targetUserId);

		if (firstGointo) {
			showProgressDialog("加载数据中...");
		}
		super.getDataFromServer(requestVo, new DataCallback<Object>() {
			@Override
			public void processData(Object object, boolean paramBoolean) {
				closeProgressDialog();
				firstGointo = false;
				if (object instanceof ArrayList) {
					@SuppressWarnings("unchecked")
					ArrayList<FollowUserItem> followList = (ArrayList<FollowUserItem>) object;
					// Page 1 replaces the list; later pages are appended. For example, pages of 25
					// and 10 leave 35 users in all.
					if (pageIndex == 1) {
						all.clear();
						all = followList;
					} else {
						all.addAll(followList);
					}
					int len = followList.size();
					// With no users at all, the list is hidden and the empty panel shows two
					// coloured HTML segments plus a toast.
					if (all.isEmpty()) {
						ll_empty.setVisibility(View.VISIBLE);
						String duang = "<font color=\"#ff5730\">duang！！</font>";
						String text = "<font color=\"#4d4f59\">好忧伤！无追捧您的人，赶紧去关注吧.(^o^)</font>";
						tips.setText(Html.fromHtml(duang+text));
						CommUtil.showToastMessage(context, "无追捧我的人!");
						xListView.setVisibility(View.GONE);
					} else {
						ll_empty.setVisibility(View.GONE);
						xListView.setVisibility(View.VISIBLE);
					}
					// A page shorter than pageSize ends loading: 25 returned users keep
					// pull-to-load enabled, while 10 disable it.
					if (len < pageSize) {
						xListView.setPullLoadEnable(false);
					} else {
						xListView.setPullLoadEnable(true);
					}
					// The adapter is given the current list each time, because a page-1 response
					// makes `all` a different list object.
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
	protected void processLogic() {
	}

	@Override
	protected void findViewById() {

		back_img = (ImageView) findViewById(R.id.back_img);
		back_img.setVisibility(View.VISIBLE);
		back_img.setOnClickListener(this);
		
		ll_empty = (LinearLayout) findViewById(R.id.ll_empty);
		tips = (TextView) findViewById(R.id.tips);
		
		engine = Engine.getInstance();
		token = engine.getToken(this);
		userId = engine.getUserId(this);
		title_tv = (TextView) findViewById(R.id.title_tv);
		// The title depends on whether the list being shown is the current user's own followers or
		// another user's.
		if (title_tv != null && targetUserId.equals(userId)) {
			title_tv.setText(getResources().getString(R.string.otherfollowmylist));
		} else if (title_tv != null) {
			title_tv.setText(getResources().getString(R.string.userinfootherfollowmylist));
		}
		adapter = new MyFollowUserListAdapter(all, this);
		xListView = (XListView) findViewById(R.id.lv_my_follow_list);
		xListView.setPullLoadEnable(false);
		xListView.setAdapter(adapter);
		xListView.setXListViewListener(this, 19);
		xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Row positions from 1 upward map to index position - 1 in all, so position 3
				// opens all.get(2); position 0 does nothing.
				if (position >= 1) {
					Log.e("pos", position + "");
					String userid = all.get(position - 1).getUserId();
					// Tapping another user opens their profile page; tapping the current user's
					// own row opens CircleListActivity with that id instead.
					if (!userid.equals(engine.getUserId(OtherFollowMeUserListActivity.this))) {
						Intent intent = new Intent(OtherFollowMeUserListActivity.this,
								UserInfoActivity.class);
						intent.putExtra("targetUserId", userid);
						startActivity(intent);
					} else {
						Intent intent = new Intent(OtherFollowMeUserListActivity.this,
								CircleListActivity.class);
						intent.putExtra("targetUserId", userid);
						startActivity(intent);
					}
				}
			}
		});
		getMyFollowUserList();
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
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}

	@Override
	public void onRefresh() {
		// Refresh clears the cursor and returns to page 1 after a one-second delay; the page-1
		// branch then replaces the list.
		recentTime = null;
		pageIndex = 1;
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				getMyFollowUserList();
				xListView.setRefreshTime("刚刚更新");
				xListView.stopRefresh();
			}

		}, 1000);
	}

	@Override
	public void onLoadMore() {
		// Load-more asks for the next page after a one-second delay; the response appends to all.
		pageIndex++;
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				getMyFollowUserList();
				xListView.stopLoadMore();
			}

		}, 1000);
	}

}
