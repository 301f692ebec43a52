/*
 * Shows fellows from the same session in a pull-to-refresh XListView, loading them from the server
 * one page at a time. loadViewLayout sets the layout and findViewById binds the views.
 * processLogic, which uses those views, sets up the title bar, adapter and list, then requests
 * page 1. Each response either replaces the shared all list (page 1) or extends it, and a full
 * page records its last user id as recentId for the next request. onRefresh and onLoadMore reset
 * or advance pageIndex and fetch after a one-second delay.
 */
package net.drariria.activity;

import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.drariria.Engine;
import net.drariria.R;
import net.drariria.adapter.SameSessionFellowAdapter;
import net.drariria.fragment.ContactsFragment;
import net.drariria.parser.SchoolFellowParse;
import net.drariria.utils.CommUtil;
import net.drariria.utils.PreferenceUtil;
import net.drariria.view.XListView;
import net.drariria.vo.RequestVo;
import net.drariria.vo.SchoolFellow;

public class SameSessionFellowActivity extends BaseActivity implements
		XListView.IXListViewListener {

	private ImageView back_img, right_img;

	private TextView title_tv;

	Engine engine;

	/**
	 * True when the last page came back full, which means a further page may exist.
	 */
	boolean hasMore = false;

	/**
	 * User id of the last fellow on the most recent full page. It is sent as recentId with every
	 * page after the first.
	 */
	String recentId;

	/**
	 * Page counter that starts at 1. onRefresh resets it and onLoadMore increments it.
	 */
	int pageIndex = 1;

	int pageSize = 20;

	private Handler mHandler;

	/**
	 * Rows gathered across all pages. The adapter is built on this list and refreshed with it
	 * through update.
	 */
	private List<SchoolFellow> all = new ArrayList<SchoolFellow>();

	private XListView xListView;

	private TextView tvTtile;

	private SameSessionFellowAdapter fellowsAdapter;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_same_session_fellow);

	}

	@Override
	protected void findViewById() {
		back_img = (ImageView) findViewById(R.id.back_img);
		title_tv = (TextView) findViewById(R.id.title_tv);
		xListView = (XListView) findViewById(R.id.lv_newfriendslist);
		// tvTtile and title_tv bind the same view, so the school name that processLogic sets later
		// replaces the new_friends title.
		tvTtile = (TextView) findViewById(R.id.title_tv);
		right_img= (ImageView) findViewById(R.id.right_img);
		
	}

	@Override
	public void onClick(View view) {
		CommUtil.hideSoftKeybord(this);
		switch (view.getId()) {
		case R.id.back_img:
			finish();
			break;
		case R.id.right_img: {
			Intent toAddFriend = new Intent(SameSessionFellowActivity.this,AddFriendsActivity.class);
			startActivity(toAddFriend);
		}

			break;	
		
			
		}
	}

	@Override
	protected void processLogic() {
		back_img.setVisibility(View.VISIBLE);
		title_tv.setText(getString(R.string.new_friends));
		
		// Reads user_school_name from the user_info preferences, with null as the fallback value.
		String schoolName =PreferenceUtil.getPrefString(context, "user_info", MODE_PRIVATE,"user_school_name", null);
		tvTtile.setText(schoolName);
		
		tvTtile.setVisibility(View.VISIBLE);
		
		right_img.setImageDrawable(getResources().getDrawable(R.drawable.tb_search));
		right_img.setVisibility(View.VISIBLE);
		right_img.setOnClickListener(this);
		
		engine = Engine.getInstance();
		mHandler = new Handler();
		fellowsAdapter = new SameSessionFellowAdapter(this, all);
		xListView.setPullLoadEnable(false);
		xListView.setAdapter(fellowsAdapter);
		xListView.setXListViewListener(this, 20);
		searchSameSessionFellow(pageIndex,pageSize);
	}
	/**
	 * 加载数据
	 * @param pageIndex
	 * @param pageSize
	 */
	private void searchSameSessionFellow(int pageIndex,int pageSize){
		// 数据请求
		RequestVo vo = new RequestVo();
		vo.requestUrl = "searchSameSessionFellow";
		vo.context = context;
		vo.jsonParser = new SchoolFellowParse();
		vo.requestDataMap = new HashMap<String, String>();
		vo.requestDataMap.put("userId", engine.getUserId(context));
		vo.requestDataMap.put("token", engine.getToken(context));
		vo.requestDataMap.put("pageIndex", String.valueOf(pageIndex));
		vo.requestDataMap.put("pageSize", String.valueOf(pageSize));
		// Page 1 carries no recentId, so a refresh does not depend on pages loaded earlier.
		if(pageIndex != 1){
			vo.requestDataMap.put("recentId", recentId);
		}
		showProgressDialog(getString(R.string.LoadContent));
		getDataFromServer(vo, new DataCallback<Object>() {
			@Override
			public void processData(Object param, boolean isSuccess) {
				closeProgressDialog();
				if (param instanceof ArrayList) {
					List<SchoolFellow> schoolFellows = (ArrayList<SchoolFellow>) param;
					
					// pageIndex here is the method parameter, not the field. Page 1 clears old
					// rows, resets the new-fellow flag on ContactsFragment and broadcasts
					// clear_unread_flag.
					if (pageIndex == 1) {
						all.clear();
						//刷新清理新消息标记
						ContactsFragment.hasNewSameSssionFellow =false;
						sendBroadcast(new Intent("clear_unread_flag"));
					}
					
					// A short page ends paging. With pageSize 20, a page of 13 rows sets hasMore
					// to false. A page of 20 rows sets it to true and stores the 20th row's userId
					// as recentId.
					if(schoolFellows.size() < pageSize){
						//加载到头啦
						hasMore = false ;
					} else {
						hasMore = true;
						recentId = schoolFellows.get(schoolFellows.size() - 1).getUserId();
					}
					
					all.addAll(schoolFellows);
					
					fellowsAdapter .update(all);

					// Pull-to-load is turned on only once the adapter's count reaches one full
					// page.
					if (fellowsAdapter.getCount() < pageSize) {
						xListView.setPullLoadEnable(false);
					} else {
						xListView.setPullLoadEnable(true);
					}


				} else {
					CommUtil.showToastMessage(context, param.toString());
				}
			}

			@Override
			public void processView() {
				closeProgressDialog();
				progressDialog = null;
			}

		});
	}

	@Override
	protected void setListener() {
		back_img.setOnClickListener(this);
	}


	@Override
	public void onRefresh() {
		pageIndex = 1;
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				searchSameSessionFellow( pageIndex, pageSize);
				xListView.setRefreshTime("刚刚更新");
				xListView.stopRefresh();
			}
		}, 1000);
		
		
	}

	@Override
	public void onLoadMore() {
		// The page number advances before the delayed check runs. A fetch happens only while
		// hasMore is true; otherwise a no_more_data toast appears. The load-more footer is stopped
		// in both cases.
		pageIndex++;
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (hasMore) {
					searchSameSessionFellow(pageIndex, pageSize);
				} else {
					CommUtil.showToastIdMessage(context, R.string.no_more_data);
				}
				xListView.stopLoadMore();
			}
		}, 1000);
	}

}
