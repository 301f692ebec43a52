/*
 * Shows a paged list of the activities the signed-in user joined, loaded from the
 * "getMyActivitysJoinedList" request. findViewById sets up the views, reads the session token and
 * user id, and makes the first request; refresh and load-more post another request one second
 * later. Paging uses the modifyTime of the last item received as a cursor in recentTime, while
 * pageIndex only chooses between replacing the shown list and appending to it. A row tap opens
 * ActivityJoinedListactivtity with the row's activityId.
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
import java.util.List;

import net.drariria.Engine;
import net.drariria.R;
import net.drariria.adapter.MyActivitysJoinedListAdapter;
import net.drariria.parser.ActivityDonateParser;
import net.drariria.utils.CommUtil;
import net.drariria.view.XListView;
import net.drariria.vo.Activity;
import net.drariria.vo.RequestVo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 参与的活动列表
 *
 */
public class MyActivitysJoinedListActivity extends BaseActivity implements View.OnClickListener,XListView.IXListViewListener{

	
	private TextView title_tv;
	private XListView xListView;
	private ImageView back_img;
	private Engine engine;
	private String token;
	private MyActivitysJoinedListAdapter adapter;
	private String userId;
	/**
	 * Null asks for the first page; any other value is sent as the cursor.
	 */
	private String recentTime;// 最后一条记录时间
	/**
	 * A shorter response marks the last page and disables load-more.
	 */
	private int pageSize = 25;
	private int pageIndex = 1;
	/**
	 * Used by the adapter and by the click handler; a first-page response replaces it with a new
	 * list object.
	 */
	private ArrayList<Activity> all = new ArrayList<Activity>();
	/**
	 * True only until the first response or view callback, so the progress dialog appears once.
	 */
	private Boolean firstGointo = true;
	private Handler mHandler = new Handler();
	
		@Override
		protected void loadViewLayout() {
			setContentView(R.layout.activity_activities_list_get);
		}

		/**
		 * Sends the token, user id, page size and optional cursor, with no target user, then
		 * merges the parsed activities into all.
		 */
		private void getMyActivitysJoinedList() {
			
			RequestVo vo = new RequestVo();
			vo.requestUrl = "getMyActivitysJoinedList";
			vo.context = context;
			vo.jsonParser = new ActivityDonateParser();
			vo.requestDataMap = new HashMap<String, String>();
			vo.requestDataMap.put("token", this.token);
			vo.requestDataMap.put("userId", this.userId);
			vo.requestDataMap.put("pageSize", new StringBuilder(String.valueOf(this.pageSize)).toString());
			// The cursor is left out when null, which happens at the start and after a refresh.
			if (this.recentTime != null) {
				vo.requestDataMap.put("recentTime", this.recentTime);
			}

			if (firstGointo) {
				showProgressDialog("加载数据中...");
			}
			super.getDataFromServer(vo, new DataCallback() {

				@Override
				public void processData(Object paramObject,
						boolean paramBoolean) {
						closeProgressDialog();
						firstGointo = false;
						try {
							if (paramObject != null) {
								
								JSONObject jso = new JSONObject(paramObject.toString());
								List<Activity> activtysList = new ArrayList<Activity> ();
								
								// When the response carries "msg", that text is shown as a toast
								// and the list is left as it was.
								if(!jso.has("msg")){
									
									// A missing key throws JSONException, which is printed and
									// swallowed, so nothing from a bad page is shown.
									JSONArray jsoa = jso.getJSONArray("activityList");
									for(int i = 0; i < jsoa.length(); i ++){
										JSONObject jsoItem = (JSONObject) jsoa.get(i);
										Activity activityItem = new Activity();
										activityItem.setActivityTitle(jsoItem .getString("activityTitle"));
										activityItem.setModifyTime(jsoItem.getString("modifyTime"));
										activityItem.setActivityId(jsoItem.getString("activityId"));
										activtysList.add(activityItem);
									}
									
									int len = activtysList.size();
									if (len > 0) {
										// The next cursor is the last item's modifyTime; an empty
										// page keeps the old cursor.
										recentTime = ((Activity) activtysList .get(len - 1)) .getModifyTime();
									}
									
									// With pageSize 25, receiving 25 items keeps load-more on,
									// while receiving 7 turns it off.
									if (len < pageSize) {
										xListView.setPullLoadEnable(false);
									} else {
										xListView.setPullLoadEnable(true);
									}
									
									// Only pageIndex 1 clears the list and replaces it with the
									// new page; other values append.
									if (pageIndex == 1) {
										all.clear();
										all = (ArrayList<Activity>) activtysList;
									} else {
										all.addAll(activtysList);
									}
									
									// Passes the current list object, which may no longer be the
									// one the adapter was constructed with.
									adapter.updata(all);
									
								}else{
									CommUtil.showToastMessage(context,jso.getString("msg"));
								}
					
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
			title_tv.setText(getResources().getString(R.string.activitysjoinelist));
			
			engine = Engine.getInstance();
			token = engine.getToken(this);
			userId = engine.getUserId(this);
			
			// The adapter starts with the empty list; it is filled through updata once data
			// arrives.
			adapter = new MyActivitysJoinedListAdapter(all, this);
			
			xListView = (XListView) findViewById(R.id.lv_activities_list);
			xListView.setPullLoadEnable(false);
			xListView.setAdapter(adapter);
			xListView.setXListViewListener(this,11);
			xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
						long arg3) {
					Intent intent = new Intent(MyActivitysJoinedListActivity.this,ActivityJoinedListactivtity.class);
					// Click positions are shifted down by one, so position 1 reads all.get(0).
					String activityId = all.get(arg2 - 1).getActivityId();
					intent.putExtra("activityId", activityId);
					startActivity(intent);
				}
			});
			// Issued last, after the adapter and list view exist, because the callback updates
			// both.
			getMyActivitysJoinedList();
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
		}

		@Override
		protected void setListener() {
		}

		@Override
		public void onRefresh() {
			// With the cursor cleared and pageIndex at 1, the next response replaces the whole
			// list.
			recentTime = null;
			pageIndex = 1;

			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					getMyActivitysJoinedList();
					xListView.setRefreshTime("刚刚更新");
					// Called as soon as the request is issued, not from the data callback.
					xListView.stopRefresh();
				}
			}, 1000);
		}

		@Override
		public void onLoadMore() {
			pageIndex = pageIndex - pageIndex;

			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					getMyActivitysJoinedList();
					xListView.stopLoadMore();
				}
			}, 1000);
		}

}
