/*
 * Shows a paged, pull-to-refresh list of the users that a target user follows, and an empty-state
 * panel when a page comes back with no entries. loadViewLayout reads targetUserId from the intent,
 * and findViewById needs that value: it wires the views, reads token and userId from Engine and
 * starts the first request. getMyFollowUserList sends pageIndex and pageSize, then hands the
 * resulting list to the adapter. Page 1 replaces the shared list all, while later pages are
 * appended to it. onRefresh and onLoadMore set pageIndex and re-request after a one-second delay
 * posted on mHandler.
 */
package net.drariria.activity;

import android.content.Intent;
import android.os.Handler;
import android.text.Html;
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
 * 
 * 我的关注列表
 * 
 * **/

public class MyFollowUserListActivity extends BaseActivity implements View.OnClickListener,XListView.IXListViewListener{
	private XListView xListView;
	private ImageView back_img;	// 返回按钮
	private TextView title_tv;	// 标题栏
	private Engine engine;
	private String token;
	private String userId;
	/**
	 * Sent to the server as the page size and also used as the threshold for load-more: a full
	 * page of 25 means another page may follow.
	 */
	private int pageSize = 25;
	/**
	 * 1-based page number; when it is 1, the response replaces the list instead of extending it.
	 */
	private int pageIndex = 1;
	private String recentTime;
	private String targetUserId;  // 根据这个判断 显示 我的同行设置哪边或是用户 的
	/**
	 * Backs both the adapter and the click lookups; it is swapped for the response list on page 1
	 * and extended on later pages.
	 */
	private ArrayList<FollowUserItem> all = new ArrayList<FollowUserItem>();
	private MyFollowUserListAdapter adapter;
	private LinearLayout ll_empty;
	private TextView tips;
	/**
	 * Stays true only until the first callback of either kind, so the progress dialog shows on the
	 * initial load but not on refresh or load-more.
	 */
	private Boolean firstGointo = true;
	// 自动刷新
	private Handler mHandler = new Handler();
	
	
	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_my_follow_user_list);	
		targetUserId = getIntent().getStringExtra("targetUserId");
	}
	
	/****
	 * 获取我的关注同行列表
	 * ***/
	private void getMyFollowUserList(){
		RequestVo requestVo = new RequestVo();
		requestVo.requestUrl = "getFollowUserList";
		requestVo.context = context;
		requestVo.jsonParser = new FollowUserParser();
		requestVo.requestDataMap = new HashMap<String, String>();
		requestVo.requestDataMap.put("token",token);
		requestVo.requestDataMap.put("userId",userId);
		requestVo.requestDataMap.put("pageSize",pageSize+"");
		requestVo.requestDataMap.put("pageIndex",pageIndex+"");
		requestVo.requestDataMap.put("targetUserId",targetUserId);
		if(firstGointo){
			showProgressDialog("加载数据中...");
		}
		super.getDataFromServer(requestVo, new DataCallback<Object>() {

			@Override
			public void processData(Object paramObject, boolean paramBoolean) {
				closeProgressDialog();
				firstGointo = false;
				if (paramObject instanceof ArrayList) {
					ArrayList<FollowUserItem> tempAll = (ArrayList<FollowUserItem>) paramObject;
					if(pageIndex == 1){
						all.clear();
						all = tempAll;
					}else{
						all.addAll(tempAll);
					}
					int length = tempAll.size();
					// Runs when this page returned nothing: the list is hidden and the empty panel
					// shows a message built from two coloured HTML fragments.
					if(length == 0){
						// 设置 我的跟踪 提示
						ll_empty.setVisibility(View.VISIBLE);
						String s1 = "<font color=\"#ff5730\">duang！！</font>" ;
						String s2 = "<font color=\"#4d4f59\">好忧伤！您无追捧其他的人，赶紧去关注吧.(^o^)</font>";
						tips.setText(Html.fromHtml(s1+s2));
						CommUtil.showToastMessage(context, "无追捧的人!");
						xListView.setVisibility(View.GONE);
					}else{
						ll_empty.setVisibility(View.GONE);
						xListView.setVisibility(View.VISIBLE);
					}
					// Example: 25 items returned keeps load-more enabled; 12 items disables it,
					// since no further page is expected.
					if(length < pageSize){
						xListView.setPullLoadEnable(false);
					}else{
						xListView.setPullLoadEnable(true);
					}
					adapter.updata(all);
				} else {
					CommUtil.showToastMessage(context, paramObject.toString());
				}
			}
			@Override
			public void processView() {
				// The other callback path also clears the dialog and the first-load flag, so the
				// dialog is not left open.
				closeProgressDialog();
				firstGointo = false;
			}
		});
	}
	

	@Override
	protected void findViewById() {
		// back_img
		back_img = (ImageView)findViewById(R.id.back_img);
		back_img.setVisibility(View.VISIBLE);
		back_img.setOnClickListener(this);
		// 主布局 封面
		ll_empty = (LinearLayout)findViewById(R.id.ll_empty);
		tips = (TextView)findViewById(R.id.tips);
		engine = Engine.getInstance();
		// token and userId must be set here, before the first request at the end of this method
		// reads them.
		token = engine.getToken(MyFollowUserListActivity.this);
		userId = engine.getUserId(MyFollowUserListActivity.this);
		
		// 标题
		title_tv = (TextView)findViewById(R.id.title_tv);
		// targetUserId was set in loadViewLayout; when it equals the current user, the own-list
		// title is used instead of the other-user title.
		if(title_tv!= null && targetUserId.equals(userId)){
			title_tv.setText(getResources().getString(R.string.myfollowlist));
		}else if(title_tv!= null){
			title_tv.setText(getResources().getString(R.string.userinfofollowlist));
		}
		// 适配器
		adapter = new MyFollowUserListAdapter(all,MyFollowUserListActivity.this);
		xListView = (XListView)findViewById(R.id.lv_my_follow_list);
		xListView.setPullLoadEnable(false);
		xListView.setAdapter(adapter);
		// 设置监听器和字段类型
		xListView.setXListViewListener(this, 19);
		xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// arg2 从 1 开始  进行跳转   0为 布局用
				if(arg2 >= 1){
					// The list index is the position minus 1, so position 3 reads all.get(2).
					String userId = all.get(arg2-1).getUserId(); // 当前 点击的 项
					// Another user's entry opens their profile, while the current user's own entry
					// opens CircleListActivity; both pass the clicked id as targetUserId.
					if(!userId.equals(engine.getUserId(MyFollowUserListActivity.this))){
						// 点击某项 我的关注、关注我的 时 进入的是  个人其他详情
						Intent intent = new Intent(MyFollowUserListActivity.this, UserInfoActivity.class);
						intent.putExtra("targetUserId", userId);
						startActivity(intent);
					}else{
						Intent intent = new Intent(MyFollowUserListActivity.this, CircleListActivity.class);
						intent.putExtra("targetUserId", userId);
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
	protected void processLogic() {
		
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

	/***
	 *  按返回按钮 返回
	 * ***/
	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}

	@Override
	public void onRefresh() {
		// recentTime is cleared here, but this screen's request never sends it.
		recentTime = null;
		pageIndex = 1;
		// The request starts one second later on the handler created with the activity, and
		// stopRefresh runs in the same runnable right after the request is started.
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
		// The page is advanced before the delayed request, so getMyFollowUserList asks for the
		// next page and appends the result.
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
