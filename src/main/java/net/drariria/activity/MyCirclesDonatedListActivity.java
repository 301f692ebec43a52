/*
 * Shows a paged list of circles tied to a target user, loaded from the "getUserCirclesDonatedList"
 * request and parsed by CircleParser into CircleItem objects. findViewById only looks up the
 * views, processLogic configures them and starts the first request, and setListener attaches the
 * back button. Both pageIndex and the recentTime cursor, the last item's modifyTime, are sent with
 * each request. pageIndex 1 replaces the shown list and any other value appends to it. Tapping a
 * row opens CircleDonatedListActivtity with the circle's id.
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
import net.drariria.adapter.MyCirclesDonatedLisAdapter;
import net.drariria.parser.CircleParser;
import net.drariria.utils.CommUtil;
import net.drariria.view.XListView;
import net.drariria.vo.CircleItem;
import net.drariria.vo.RequestVo;

public class MyCirclesDonatedListActivity extends BaseActivity implements View.OnClickListener,XListView.IXListViewListener{

	
	private TextView title_tv;
	private XListView xListView;
	private ImageView back_img;
	private Engine engine;
	private String token;
	private MyCirclesDonatedLisAdapter adapter;
	private String userId;
	/**
	 * Null requests the first page; any other value is sent as the cursor.
	 */
	private String recentTime;// 最后一条记录时间
	private String targetUserId;
	private int pageSize = 25;
	private int pageIndex = 1;
	/**
	 * Adapter data and click lookup source; it is replaced by the parsed list on page 1.
	 */
	private ArrayList<CircleItem> all = new ArrayList<CircleItem>();
	/**
	 * Limits the progress dialog to the first request; both callbacks set it false.
	 */
	private Boolean firstGointo = true;
	private Handler mHandler = new Handler();
	
		@Override
		protected void loadViewLayout() {
			setContentView(R.layout.activity_activities_list_get);
		}

		/**
		 * Only looks up the views; processLogic depends on these fields being set first.
		 */
		@Override
		protected void findViewById() {
			back_img = (ImageView) findViewById(R.id.back_img);
			title_tv = (TextView) findViewById(R.id.title_tv);
			xListView = (XListView) findViewById(R.id.lv_activities_list);
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_img:
				finish();
				break;
			}
		}

		/**
		 * Reads the session and target user before the request at its end, which sends both.
		 */
		@Override
		protected void processLogic() {
			
			back_img.setVisibility(View.VISIBLE);
			title_tv.setText(getResources().getString(R.string.alumnus));
			engine = Engine.getInstance();
			token = engine.getToken(this);
			userId = engine.getUserId(this);
			
			adapter = new MyCirclesDonatedLisAdapter(all, this);
			targetUserId = getIntent().getStringExtra("targetUserId");
			xListView.setPullLoadEnable(false);
			xListView.setAdapter(adapter);
			xListView.setXListViewListener(this,8);
			xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
						Intent intent = new Intent(MyCirclesDonatedListActivity.this,CircleDonatedListActivtity.class);
						// Positions are shifted down by one, so position 1 opens all.get(0).
						String cirlceId = all.get(arg2 - 1).getId();
						intent.putExtra("circleId", cirlceId);
						startActivity(intent);
					}
			});
			getUserCirclesDonatedList();
		}

		@Override
		protected void setListener() {
			back_img.setOnClickListener(this);
		}
		
		private void getUserCirclesDonatedList() {

			RequestVo vo = new RequestVo();
			vo.requestUrl = "getUserCirclesDonatedList";
			vo.context = context;
			vo.jsonParser = new CircleParser();
			vo.requestDataMap = new HashMap<String, String>();
			vo.requestDataMap.put("token", this.token);
			vo.requestDataMap.put("userId", this.userId);
			// Unlike the activity lists, the page number is sent alongside the cursor.
			vo.requestDataMap.put("pageIndex", new StringBuilder(String.valueOf(this.pageIndex)).toString());
			vo.requestDataMap.put("pageSize", new StringBuilder(String.valueOf(this.pageSize)).toString());
			vo.requestDataMap.put("targetUserId", targetUserId);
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
						// A list result is treated as data; any other result is shown as a toast.
						if (paramObject instanceof ArrayList) {
							
							ArrayList<CircleItem> circles = (ArrayList) paramObject;

							int len = circles.size();
							if (len > 0) {
								// The last circle's modifyTime becomes the next cursor; an empty
								// page leaves it unchanged.
								recentTime = ((CircleItem) circles .get(len - 1)) .getModifyTime();
							}
							
							// For pageSize 25, a 25-item page keeps load-more on and a 3-item page
							// turns it off.
							if (len < pageSize) {
								xListView.setPullLoadEnable(false);
							} else {
								xListView.setPullLoadEnable(true);
							}
							
							// The parser's list itself becomes the backing list on page 1, and
							// later pages are appended to it.
							if (pageIndex == 1) {
								all.clear();
								all = circles;
							} else {
								all.addAll(circles);
							}
							
							adapter.updata(all);
							
						}else{
							CommUtil.showToastMessage(context,paramObject.toString());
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
		public void onRefresh() {
			// Resets paging so the next response replaces the list and is requested without a
			// cursor.
			recentTime = null;
			pageIndex = 1;

			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					getUserCirclesDonatedList();
					xListView.setRefreshTime("刚刚更新");
					// Called right after the request is issued, not when its data arrives.
					xListView.stopRefresh();
				}
			}, 1000);
		}

		@Override
		public void onLoadMore() {
			// Sent as pageIndex on the next request and makes that response append.
			pageIndex += 1;

			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					getUserCirclesDonatedList();
					xListView.stopLoadMore();
				}
			}, 1000);
		}

}
