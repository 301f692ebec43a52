/*
 * Shows the current user's incoming friend requests as a paged, pull-to-refresh list and sends the
 * server's accept, reject and delete actions for single entries. processLogic builds the shared
 * newFriendsList, binds it to the adapter and requests page 1. Each page response is merged
 * through the adapter, and the response sets hasMore and the recentTime cursor that the next page
 * request reads. answerReq and deleteNewFriend are public, so code holding this activity can
 * change one request; they update that entry or drop it from the adapter only when the server
 * acknowledges with "200". A "clear_unread_flag" broadcast is sent when page 1 loads and when the
 * user leaves by the back image or the back key.
 */
package net.drariria.activity;

import android.content.Intent;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import net.drariria.Engine;
import net.drariria.R;
import net.drariria.adapter.NewFriendsLsitAdapter;
import net.drariria.fragment.ContactsFragment;
import net.drariria.parser.CommonParser;
import net.drariria.parser.NewFriendsParser;
import net.drariria.utils.CommUtil;
import net.drariria.view.XListView;
import net.drariria.vo.Common;
import net.drariria.vo.NewFriend;
import net.drariria.vo.RequestVo;

public class NewFriendsActivity extends BaseActivity implements XListView.IXListViewListener{
   
	private ImageView back_img;
	private TextView title_tv;
	private XListView lv_newfriendslist;
	 /**
	  * Set by each successful page response: true only when that page came back full, so
	  * onLoadMore knows whether to ask the server again.
	  */
	 boolean hasMore = false ;
	 int pageIndex = 1;
	 int pageSize = 20;
	 
	 Engine engine;
	 
	 /**
	  * Cursor for paging: the modifyTime of the last item of the latest full page, sent with every
	  * request after page 1.
	  */
	 String recentTime;
	 
	 private NewFriendsLsitAdapter mAdapter;
	 private ArrayList<NewFriend> newFriendsList;
	 private Handler mHandler;
	 
	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_new_friendslist);
	}

	@Override
	protected void findViewById() {
		back_img = (ImageView) findViewById(R.id.back_img);
		title_tv = (TextView) findViewById(R.id.title_tv);
		lv_newfriendslist = (XListView) findViewById(R.id.lv_newfriendslist);
	}

	@Override
	public void onClick(View v) {
		CommUtil.hideSoftKeybord(this);
		switch (v.getId()) {
		case R.id.back_img:
			sendBroadcast(new Intent("clear_unread_flag"));
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void processLogic() {
		back_img.setVisibility(View.VISIBLE);
		title_tv.setText(getString(R.string.new_friends));
		
		engine = Engine.getInstance();
		mHandler = new Handler();
		newFriendsList = new ArrayList<NewFriend>();
		mAdapter = new NewFriendsLsitAdapter(this, newFriendsList);
		lv_newfriendslist.setAdapter(mAdapter);
		lv_newfriendslist.setXListViewListener(this, 4);
		
		// Loads the first page as soon as the screen is set up, with pageIndex 1 and pageSize 20.
		getNewFriendList(pageIndex,pageSize);
	}

	/**
	 * 获取 好友请求的列表
	 * @param pageIndex
	 * @param pageSize
	 */
	private void getNewFriendList(final int pageIndex,final int pageSize) {
		RequestVo requestVo = new RequestVo();
		requestVo.requestUrl = "getNewFriendList";
		requestVo.context = context;
		requestVo.jsonParser = new NewFriendsParser();
		requestVo.requestDataMap = new HashMap<String, String>();
		requestVo.requestDataMap.put("userId",engine.getUserId(context));
		requestVo.requestDataMap.put("token", engine.getToken(context));
		requestVo.requestDataMap.put("pageIndex", pageIndex+"");
		requestVo.requestDataMap.put("pageSize", pageSize+"");
		// Page 1 is always fetched without a cursor; later pages send the recentTime saved from
		// the previous full page.
		if(pageIndex != 1){
			requestVo.requestDataMap.put("recentTime", recentTime);
		}

		showProgressDialog(getString(R.string.LoadContent));
		getDataFromServer(requestVo, new DataCallback<Object>() {

			@Override
			public void processData(Object object, boolean paramBoolean) {
				closeProgressDialog();
				if(object instanceof String){
					CommUtil.showToastMessage(context, object.toString());
				}else{
					ArrayList<NewFriend> newFriendlist = (ArrayList<NewFriend>)object;
					// A first-page result clears the new-friends flag in ContactsFragment, tells
					// other screens to clear their unread mark, and empties the list so a refresh
					// replaces the old rows rather than appending to them.
					if(pageIndex == 1){
						ContactsFragment.hasNewFreinds = false;
						sendBroadcast(new Intent("clear_unread_flag"));
						newFriendsList.clear();//获取第一页 就 清空 从头开始加载
					}
					// A short page means the server has nothing more: with pageSize 20, a page of
					// 12 sets hasMore false, while a page of 20 sets hasMore true and keeps the
					// last item's modifyTime as the next cursor.
					if(newFriendlist.size() < pageSize){
						hasMore = false;
					}else{
						hasMore = true;
						recentTime = newFriendlist.get(newFriendlist.size()-1).getModifyTime();
					}
					mAdapter.addMoreData(newFriendlist);
					
					// Checks the adapter's total count, not the size of this page: after pages of
					// 20 and 5 the count is 25, so pull-to-load stays enabled.
					if(mAdapter.getCount() < pageSize){
						lv_newfriendslist.setPullLoadEnable(false);
					}else{
						lv_newfriendslist.setPullLoadEnable(true);
					}
				}
			}
			
			@Override
			public void processView() {
				closeProgressDialog();
				progressDialog = null;
			}
		});
	}
	
	/**
	 * 处理好友请求
	 * @param newfriend
	 * @param status
	 */
	public void answerReq(final NewFriend newfriend, final int status){
		RequestVo requestVo = new RequestVo();
		requestVo.requestUrl = "answerReq";
		requestVo.context = context;
		requestVo.jsonParser = new CommonParser();
		requestVo.requestDataMap = new HashMap<String, String>();
		requestVo.requestDataMap.put("userId",engine.getUserId(context));
		requestVo.requestDataMap.put("token", engine.getToken(context));
		requestVo.requestDataMap.put("id", newfriend.getId());
		requestVo.requestDataMap.put("status", status+"");

		showProgressDialog(getString(R.string.LoadContent));
		getDataFromServer(requestVo, new DataCallback<Object>() {

			@Override
			public void processData(Object object, boolean paramBoolean) {
				closeProgressDialog();
				if(object instanceof Common){
					Common c = (Common) object;
					if("200".equals(c.getAck())){
						// Maps the requested action to the status stored locally: request 0 stores
						// 4, request 1 stores 2, and request 2 stores 3; any other value changes
						// nothing, though the list is still redrawn.
						if(status==0){
							newfriend.setStatus(4);
						}else if(status==1){
							newfriend.setStatus(2);
						}else if(status==2){
							newfriend.setStatus(3);
						}
						
						mAdapter.notifyDataSetChanged();
					}
				}else{
					CommUtil.showToastMessage(context, object.toString());
				}
			}
			
			@Override
			public void processView() {
				closeProgressDialog();
				progressDialog = null;
			}
		});
	}
	/**
	 * 删除好友请求
	 * @param newFriend
	 */
	public void deleteNewFriend(final NewFriend newFriend){
		RequestVo requestVo = new RequestVo();
		requestVo.requestUrl = "deleteNewFriend";
		requestVo.context = context;
		requestVo.jsonParser = new CommonParser();
		requestVo.requestDataMap = new HashMap<String, String>();
		requestVo.requestDataMap.put("userId",engine.getUserId(context));
		requestVo.requestDataMap.put("token", engine.getToken(context));
		requestVo.requestDataMap.put("id", newFriend.getId());

		showProgressDialog(getString(R.string.LoadContent));
		getDataFromServer(requestVo, new DataCallback<Object>() {

			@Override
			public void processData(Object object, boolean paramBoolean) {
				closeProgressDialog();
				if(object instanceof Common){
					Common c = (Common) object;
					// The entry leaves the adapter only after the server acknowledges with "200";
					// a non-Common result is shown as a toast instead.
					if("200".equals(c.getAck())){
						mAdapter.delData(newFriend);
					}
				}else{
					CommUtil.showToastMessage(context, object.toString());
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
				getNewFriendList(pageIndex,pageSize);
				lv_newfriendslist.setRefreshTime("刚刚更新");
				lv_newfriendslist.stopRefresh();
			}

		}, 1000);
	}

	@Override
	public void onLoadMore() {
		// The page number is advanced before the delayed check, and a request goes out only while
		// the last response was a full page; otherwise a "no more data" toast is shown.
		pageIndex++;
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if(hasMore){
					getNewFriendList(pageIndex,pageSize);
				}else{
					CommUtil.showToastIdMessage(context, R.string.no_more_data);
				}
				lv_newfriendslist.stopLoadMore();
			}

		}, 1000);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			sendBroadcast(new Intent("clear_unread_flag"));//发广播使主页面清空未读标志
		}
		return super.onKeyDown(keyCode, event);
	}
}
