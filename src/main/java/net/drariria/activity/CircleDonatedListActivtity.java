/*
 * Shows a paged list of users who donated to one circle, with a header line giving the donor
 * total. After the views are set up, the first page is requested with the stored token and user
 * id. The reply callback reads the count, builds UserDonate rows and either replaces or extends
 * the shared list before handing it to the adapter. Pull-to-refresh resets to page 1 and pull-up
 * advances pageIndex, both after a one second delay through mHandler. Tapping a row opens
 * AppAndAdvActivity for that donor in this circle.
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
import net.drariria.adapter.GetCircleDonatedListAdapter;
import net.drariria.parser.UserDonateParser;
import net.drariria.utils.CommUtil;
import net.drariria.view.XListView;
import net.drariria.vo.RequestVo;
import net.drariria.vo.UserDonate;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public  class CircleDonatedListActivtity extends BaseActivity implements View.OnClickListener,XListView.IXListViewListener{
	private String token,userId;
	private Engine engine;
	private TextView title_tv,tView;
	private ImageView back_img;
	private XListView xListView;
	private GetCircleDonatedListAdapter  adapter;
	private String circleId,recentTime,isGroup;
	/**
	 * A reply with fewer rows than this page length turns off pull-up loading.
	 */
	private int pageSize = 25;//每页显示条数
	private int pageIndex=1;
	private TextView tvSum;
	private ArrayList<UserDonate> all=new ArrayList<UserDonate>();
	private String startTime=null;
	/**
	 * True only until the first reply or failure callback, so the progress dialog shows on the
	 * first load but not on refresh or load-more.
	 */
	private Boolean	firstGointo = true;
	private Handler mHandler=new Handler();
	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_circle_donate_member_list);
		// circleId comes from the launching intent; it is sent with every list request and passed
		// on when a row is tapped.
		circleId=getIntent().getStringExtra("circleId");
	}
	/**
	 * Builds the request from the current token, userId, circleId, pageSize and pageIndex, so
	 * callers must set pageIndex before calling.
	 */
	private void getCircleDonatedList(){
		RequestVo vo = new RequestVo();
		vo.requestUrl="getCircleDonatedList";
		vo.context=context;
		vo.jsonParser=new UserDonateParser();
		vo.requestDataMap=new HashMap<String,String>();
		vo.requestDataMap.put("token",token);
		vo.requestDataMap.put("userId",userId);
		vo.requestDataMap.put("circleId",circleId);
		vo.requestDataMap.put("pageSize",String.valueOf(pageSize));
		vo.requestDataMap.put("pageIndex",String.valueOf(pageIndex));
		if(recentTime!=null)
		{
            vo.requestDataMap.put("recentTime", startTime);
		}
		if(firstGointo){
			showProgressDialog("加载数据中...");
		}
		super.getDataFromServer(vo, new BaseActivity.DataCallback<Object>(){

			@Override
			public void processData(Object paramObject, boolean paramBoolean) {
				closeProgressDialog();
				firstGointo = false;
				try {
					// A reply that has a msg key is treated as an error and its raw text is
					// toasted; otherwise the userDonateCount and userList fields are read.
					JSONObject jso  = new JSONObject((String)paramObject);
					if (!jso.has("msg")) {
						String userDonateCount = jso.getString("userDonateCount");
						tvSum.setText("已经打赏" + userDonateCount + "人");

						JSONArray jsoa=jso.getJSONArray("userList");
						List<UserDonate> users = new ArrayList<UserDonate>();
						for (int i = 0; i < jsoa.length(); i++) {
							UserDonate userItem=new UserDonate();
							JSONObject jsoItem = (JSONObject) jsoa.get(i);
							userItem.setPhoneNum(jsoItem.getString("phoneNum"));
							userItem.setHeadImg(jsoItem.getString("headImg"));
							userItem.setSchoolName(jsoItem.getString("schoolName"));
							userItem.setIsGroup(jsoItem.getString("isGroup"));
							userItem.setUserId(jsoItem.getString("userId"));
							userItem.setOrientHeadImg(jsoItem.getString("orientHeadImg"));
							// An isGroup of "1" makes the row a group entry that reads only
							// groupName; any other value reads className and userName instead. The
							// field keeps the value from the last row parsed.
							isGroup = jsoItem.getString("isGroup");
							if (isGroup.equals("1"))
							{
								userItem.setGroupName(jsoItem.getString("groupName"));
							} else {
								userItem.setClassName(jsoItem.getString("className"));
								userItem.setUserName(jsoItem.getString("userName"));
							}
							users.add(userItem);
						}
						// With pageSize 25, a page of 25 rows leaves pull-up loading on, while 24
						// rows means the end was reached and turns it off.
						int len = users.size();
						if (len < pageSize) {
							xListView.setPullLoadEnable(false);
						} else {
							xListView.setPullLoadEnable(true);
						}
						// Page 1 replaces the list with the fresh rows and later pages append to
						// it; the adapter is then given the current list either way.
						if (pageIndex == 1) {
							all.clear();
							all = (ArrayList<UserDonate>) users;
						} else {
							all.addAll(users);
						}
						adapter.Update(all);
					}else{
						CommUtil.showToastMessage(context, paramObject.toString());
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
        title_tv=(TextView)findViewById(R.id.title_tv);
		title_tv.setText(getResources().getString(R.string.donatepeoplelist));
		engine=Engine.getInstance();
		token=engine.getToken(CircleDonatedListActivtity.this);
		userId=engine.getUserId(CircleDonatedListActivtity.this);
		adapter=new GetCircleDonatedListAdapter(all,this);
		xListView=(XListView)findViewById(R.id.lv_activities_list);
		View viewHeadView  =  LayoutInflater.from(this).inflate(R.layout.layout_circle_donate_head, null);
		tvSum=(TextView)viewHeadView.findViewById(R.id.tvsum);
		xListView.setPullLoadEnable(false);
		xListView.addHeaderView(viewHeadView);
		xListView.setDividerHeight(0);
		xListView.setAdapter(adapter);
		xListView.setXListViewListener(CircleDonatedListActivtity.this,9);
		xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The first two positions are not data rows, and one of them is the head view
				// added above, so position 2 maps to all.get(0).
				if (position > 1) {
					Intent intent = new Intent(CircleDonatedListActivtity.this, AppAndAdvActivity.class);
					intent.putExtra("circleId", circleId);
					intent.putExtra("targetUserId", all.get(position - 2).getUserId());
					startActivity(intent);
				}
			}
		});
		getCircleDonatedList();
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
		// Refresh restarts at page 1, so the callback replaces the rows rather than appending
		// them.
		recentTime=null;
		pageIndex=1;
		mHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				getCircleDonatedList();
				xListView.setRefreshTime("刚刚更新");
				xListView.stopRefresh();
			}
		}, 1000);	
	}
	@Override
	public void onLoadMore() {
		// pageIndex is raised before the delayed request, so that request fetches the next page.
		pageIndex++;
		mHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				getCircleDonatedList();
				xListView.stopLoadMore();
			}
		}, 1000);
	}



}
