/*
 * Lists the favourites of the user named by the "targetUserId" extra in pages of 25, and opens an
 * activity or circle detail screen when a row is tapped. findViewById does the setup and the first
 * getUserFavList call. onRefresh and onLoadMore adjust pageIndex and recentTime, then request
 * again after one second. Each response is sorted into row types, merged into the shared list all
 * according to pageIndex, and pushed to GetUserFavListAdapter through Update.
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
import net.drariria.adapter.GetUserFavListAdapter;
import net.drariria.parser.FavParser;
import net.drariria.utils.CommUtil;
import net.drariria.view.XListView;
import net.drariria.vo.Fav;
import net.drariria.vo.RequestVo;

public class UserFavListActivity extends BaseActivity implements View.OnClickListener,XListView.IXListViewListener{
	private ImageView back_img;
	private TextView title_tv;
	private GetUserFavListAdapter adapter;
	private Engine engine;
	private int pageSize = 25;
	private int pageIndex = 1;
	private ArrayList<Fav> all = new ArrayList<Fav>();
	private String startTime=null;
	/**
	 * Stays true until the first processData or processView callback, and the loading dialog
	 * appears only while it is true.
	 */
	private Boolean firstGointo = true;
	private Handler mHandler = new Handler();
	private ImageView iv;
	private XListView xListView;
	private String targetUserId;
	/**
	 * Modify time of the last favourite received; it is sent as recentTime on the next request and
	 * cleared by a refresh.
	 */
	private String recentTime;
	private String token;
	private String userId;
	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_getuser_favlist);
		// Read here so that it is set before findViewById triggers the first request.
		this.targetUserId = getIntent().getStringExtra("targetUserId");
	}

	@Override
	protected void findViewById() {
		back_img = (ImageView) findViewById(R.id.back_img);
		back_img.setVisibility(View.VISIBLE);
		back_img.setOnClickListener(this);
		title_tv = (TextView) findViewById(R.id.title_tv);
		title_tv.setText(getResources().getString(R.string.collection));//收藏
		engine=Engine.getInstance();
		// Token and user id are read once and reused for every page.
		token=engine.getToken(UserFavListActivity.this);
		userId=engine.getUserId(UserFavListActivity.this);
		adapter = new GetUserFavListAdapter(all, this);
		xListView = (XListView) findViewById(R.id.lv_users_favs);
		// Loading more stays off until a full page arrives.
		xListView.setPullLoadEnable(false);
		xListView.setAdapter(adapter);
		xListView.setXListViewListener(UserFavListActivity.this, 3);
		
		xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// List positions run one ahead of the data, so position 1 maps to all[0].
				String activityId=all.get(arg2-1).getActivityId();
				String circleId=all.get(arg2-1).getCircleId();
				
				// A non-null activityId opens activity details; otherwise the row's circle id
				// opens circle details.
				if(activityId!=null){
					 //活动详情
					 Intent intent=new Intent(UserFavListActivity.this,GetActivityDetailActivity.class);
					 intent.putExtra("activityId", activityId);
					 startActivity(intent);
				 }else{
					 Intent intent=new Intent(UserFavListActivity.this,CirCleDetailActivity.class);
					 intent.putExtra("circleId", circleId);
					 startActivity(intent);
					 
				 }
			}
		});

		getUserFavList();
	}

	private void getUserFavList() {
		RequestVo requestVo = new RequestVo();
		requestVo.requestUrl = "getUserFavList";
		requestVo.context = context;
		requestVo.jsonParser = new FavParser();

		requestVo.requestDataMap = new HashMap<String, String>();
		requestVo.requestDataMap.put("token", token);
		requestVo.requestDataMap.put("userId", userId);
		requestVo.requestDataMap.put("targetUserId", targetUserId);
		requestVo.requestDataMap.put("pageSize", pageSize+"");
		requestVo.requestDataMap.put("pageIndex", pageIndex+"");
		// Left out on the first load and after a refresh, when it is null.
		if(recentTime!=null){
			requestVo.requestDataMap.put("recentTime", recentTime);
		}
		if(firstGointo){
			showProgressDialog("加载数据中...");
		}
		super.getDataFromServer(requestVo, new DataCallback<Object>() {
			@Override
			public void processData(Object paramObject, boolean paramBoolean) {
				closeProgressDialog();
				firstGointo = false;
				if(paramObject instanceof ArrayList<?>){
					@SuppressWarnings("unchecked")
					ArrayList<Fav> userFavList= (ArrayList<Fav>) paramObject;
					for (Fav fav : userFavList) {
						// Picks the row type: 0 when the relevant text is non-blank, 1 when there
						// are only images. A row counts as an activity when activityId is
						// non-blank. An activity with neither text nor images is given no type
						// here, while a circle falls back to 2.
						if ((fav.getActivityId()!=null)	&&	(!fav.getActivityId().trim().equals(""))) {
							fav.setIsActivty(true);
							if ((fav.getActivityContent()!=null)&&	(!fav.getActivityContent().trim().equals(""))){
								fav.setTypeItem(0);
							} else {
								if (( fav != null) && (fav.getImgList() != null ) && (fav.getImgList().size() > 0)  ) {
									fav.setTypeItem(1);
								} 
							}
						} else {
							fav.setIsActivty(false);
							if ((fav.getCircleContent()!=null)&&	(!fav.getCircleContent().trim().equals(""))){
								fav.setTypeItem(0);
							} else {
								if (( fav != null) && (fav.getImgList() != null ) && (fav.getImgList().size() > 0)  ) {
									fav.setTypeItem(1);
								} else{
									fav.setTypeItem(2);
								}
							}
						}
					}
	
				int len = userFavList.size();
				if (len > 0) {
					recentTime = userFavList.get(len - 1).getModifyTime();
				}
				// With pageSize 25, a page of 25 items turns loading more on and a page of 24
				// turns it off.
				if (len < pageSize) {
					xListView.setPullLoadEnable(false);
				}
				else {
					xListView.setPullLoadEnable(true);
				}
				// The first page swaps in the parsed list object itself, so all now refers to it;
				// later pages are appended to it.
				if (pageIndex == 1) {
					all.clear();
					all = userFavList;
				}
				else {
					all.addAll(userFavList);
				}
				adapter.Update(all);
				
				}else{
					// Any result that is not a list is shown as a toast of its string form.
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
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back_img:
			this.finish();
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
		// Clearing the cursor and the page together makes the next response replace the list from
		// the start.
		recentTime = null;
		pageIndex = 1;
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				getUserFavList();
				xListView.setRefreshTime("刚刚更新");
				// The indicator stops as soon as the request is issued, not when its response
				// arrives.
				xListView.stopRefresh();
			}
		}, 1000);
	}

	@Override
	public void onLoadMore() {
		// Incremented before the delayed request so that its response is appended.
		pageIndex = pageIndex + 1;
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				getUserFavList();
				xListView.stopLoadMore();
			}
		}, 1000);
		
	}
}
