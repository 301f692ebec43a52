/*
 * Shows one user's circle posts in a paged pull-to-refresh list and lets the viewer count a share,
 * favorite, unfavorite or delete a post through server calls. onCreate reads the target user id,
 * registers a broadcast receiver and requests page 1. loadViewLayout must run before findViewById,
 * because initDate sets lv_circle, which findViewById then gives an adapter. Each server call
 * builds a RequestVo, shows a progress dialog and handles the reply in a DataCallback, where a
 * reply of an unexpected type is shown as a toast. circleList backs the adapter, while pageIndex,
 * hasMore and recentTime carry paging state from one load to the next.
 */
package net.drariria.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

import net.drariria.Engine;
import net.drariria.R;
import net.drariria.adapter.SearchFriendCircleAdapter;
import net.drariria.constant.GlobalConstant;
import net.drariria.parser.CircleParser;
import net.drariria.parser.CommonParser;
import net.drariria.utils.CommUtil;
import net.drariria.utils.PreferenceUtil;
import net.drariria.utils.Utils;
import net.drariria.view.XListView;
import net.drariria.vo.CircleItem;
import net.drariria.vo.Common;
import net.drariria.vo.RequestVo;

/**
 * 指定用户的朋友圈列表
 */
public class SearchFriendCircleListActivity extends BaseActivity implements GlobalConstant, XListView.IXListViewListener {
	/**
	 * Reset to false in onDestroy.
	 */
	public static boolean isInit = false;
	public static final String DELETE_CIRCLE_ACTION = "delete_circle";
	private String targetUserId;
	private String userName;
	private TextView titleText;
	private ImageView backImg;
	private EditText etKeyword;
	private LinearLayout ll_empty;
	private ImageView rightImg;
	private Engine engine;
	private ImageLoader imageLoader;
	private ImageView ivHeadImg, ivBgHeader;
	private TextView tvUserName;
	private Handler mHandler = new Handler();
	private XListView lv_circle;//动态列表
	private ArrayList<CircleItem> circleList;
	private SearchFriendCircleAdapter mAdapter;
	Dialog dialog;
	boolean hasMore = false;
	/**
	 * One-based page counter: onRefresh sets it back to 1 and onLoadMore increments it before the
	 * delayed request.
	 */
	int pageIndex = 1;
	int pageSize = 20;
	/**
	 * Modify time of the last item in the most recent full page, sent as a cursor with every
	 * request after page 1.
	 */
	String recentTime;
	private boolean mHasLoadedOnce = false;
	private ImageView ivTipsCircle;
	CirclesListChangeBroadcastReceiver mBroadcastReceiver;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_activities_search_friend_list);
		// Read before initDate, because initDate uses it as the search box hint.
		userName = getIntent().getStringExtra("userName");
		initDate();
	}

	@Override
	protected void setListener() {


	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be read before the first request below, since that request sends it as
		// targetUserId.
		targetUserId = this.getIntent().getStringExtra("targetUserId");
		engine = Engine.getInstance();
		imageLoader = ImageLoader.getInstance();
		mBroadcastReceiver = new CirclesListChangeBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("delete_circle_action");
		intentFilter.addAction("refresh_circles");
		intentFilter.addAction("donated_share_report");
		// Unregistered in onDestroy. These three action strings must match the ones the receiver
		// compares against.
		registerReceiver(mBroadcastReceiver, intentFilter);
		getMyCircleList(pageIndex, pageSize);
	}


	@Override
	protected void findViewById() {
		// lv_circle is null until initDate has run, so this hook depends on loadViewLayout being
		// called first. The list given to the adapter is the one later cleared and trimmed by the
		// request callbacks.
		circleList = new ArrayList<CircleItem>();
		mAdapter = new SearchFriendCircleAdapter(this, circleList);
		lv_circle.setAdapter(mAdapter);
		// 滑动到列表底部自动加载
		lv_circle.setXListViewListener(this, 1);
	}

	/**
	 * 初始化数据
	 */
	private void initDate() {
		lv_circle = (XListView) findViewById(R.id.lv_dynamic);
		backImg = (ImageView) findViewById(R.id.back_img);
		etKeyword = (EditText) findViewById(R.id.etKeyword);
		etKeyword.setHint(userName);
		backImg.setVisibility(View.VISIBLE);
		backImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}


	/***********************************************
	 * 获取动态列表
	 *
	 ***********************************************/

	public void getMyCircleList(final int pageIndex, final int pageSize) {
		RequestVo vo = new RequestVo();
		vo.requestUrl = "getUserCircleList";
		vo.context = context;
		vo.jsonParser = new CircleParser();
		vo.requestDataMap = new HashMap<String, String>();
		vo.requestDataMap.put("userId", engine.getUserId(this));
		vo.requestDataMap.put("targetUserId", targetUserId);
		vo.requestDataMap.put("token", engine.getToken(this));
		vo.requestDataMap.put("pageIndex", String.valueOf(pageIndex));
		vo.requestDataMap.put("pageSize", String.valueOf(pageSize));
		// Page 1 is sent without a cursor. Later pages send the recentTime saved from the previous
		// full page.
		if (pageIndex != 1) {
			vo.requestDataMap.put("recentTime", recentTime);
		}
		showProgressDialog(getString(R.string.LoadContent));
		getDataFromServer(vo, new DataCallback<Object>() {
			@Override
			public void processData(Object result, boolean fromCache) {
				closeProgressDialog();
				// A String reply is taken as an error message and toasted. Any other reply is cast
				// to a list of posts.
				if (!(result instanceof String)) {
					ArrayList<CircleItem> circlelist = (ArrayList<CircleItem>) result;
					if (pageIndex == 1) {
						// -----重新刷新时需要清空list-----
						circleList.clear();
						// The empty notice appears only for an empty first page, not when a later
						// page comes back empty.
						if (circlelist.size() == 0) {
							CommUtil.showToastMessage(SearchFriendCircleListActivity.this, "暂无朋友圈信息");
						}
					}
					if (circlelist.size() > 0) {
						// 第一次进来提示点击朋友圈查看更多
						boolean hasShow = PreferenceUtil.getPrefBoolean(SearchFriendCircleListActivity.this, "tips", MODE_PRIVATE, "tips_circle", false);
						if (!hasShow && ivTipsCircle != null) {
							ivTipsCircle.setVisibility(View.VISIBLE);
							ivTipsCircle.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									ivTipsCircle.setVisibility(View.GONE);
									// 不再第一次进入提示内容
									PreferenceUtil.setPrefBoolean(SearchFriendCircleListActivity.this, "tips", MODE_PRIVATE, "tips_circle", true);
								}
							});
						}
					}
					// A short page ends paging. With pageSize 20, a page of 20 sets hasMore and
					// records the 20th item's modify time. A page of 13 clears hasMore and leaves
					// recentTime unchanged.
					if (circlelist.size() < pageSize) {
						hasMore = false;
					} else {
						hasMore = true;
						recentTime = circlelist.get(circlelist.size() - 1).getModifyTime();
					}
					mAdapter.addMoreData(circlelist);

					// Load-more is enabled from the adapter's count rather than this page's size.
					// If page 1 returns 13 posts, a count of 13 is below 20, so pulling up is
					// disabled.
					if (mAdapter.getCount() < pageSize) {
						lv_circle.setPullLoadEnable(false);
					} else {
						lv_circle.setPullLoadEnable(true);
					}

				} else {
					CommUtil.showToastMessage(SearchFriendCircleListActivity.this, result.toString());
				}
			}

			@Override
			public void processView() {
				// Also closes the dialog, so it is dismissed whichever of the two callbacks the
				// base class calls.
				closeProgressDialog();
			}
		});
	}

	/**
	 * 分享计数
	 *
	 * @param circleItem
	 */
	public void ShareCountCircle(final CircleItem circleItem, String platType) {
		RequestVo vo = new RequestVo();
		vo.requestUrl = "shareCircle";
		vo.context = context;
		vo.jsonParser = new CommonParser();
		vo.requestDataMap = new HashMap<String, String>();
		vo.requestDataMap.put("userId", engine.getUserId(this));
		vo.requestDataMap.put("token", engine.getToken(this));
		vo.requestDataMap.put("circleId", circleItem.getId());
		vo.requestDataMap.put("platType", platType);
		showProgressDialog(getString(R.string.LoadContent));
		getDataFromServer(vo, new DataCallback<Object>() {
			@Override
			public void processData(Object result, boolean fromCache) {
				closeProgressDialog();
				if (result instanceof Common) {
					// Only an ack of "200" counts as success. Any other ack leaves the item
					// unchanged and shows nothing.
					if ("200".equals(((Common) result).getAck())) {
						// The share count is bumped locally and the list redrawn, instead of
						// reloading the page.
						circleItem.setShareCount(circleItem.getShareCount() + 1);
						mAdapter.notifyDataSetChanged();
					}
				} else {
					CommUtil.showToastMessage(SearchFriendCircleListActivity.this, result.toString());
				}
			}

			@Override
			public void processView() {
				closeProgressDialog();
			}
		});
	}

	/***********************************************
	 * 动态收藏
	 *
	 * @param circleItem
	 ***********************************************/
	public void favCircle(final CircleItem circleItem) {
		RequestVo vo = new RequestVo();
		vo.requestUrl = "favCircle";
		vo.context = context;
		vo.jsonParser = new CommonParser();
		vo.requestDataMap = new HashMap<String, String>();
		vo.requestDataMap.put("userId", engine.getUserId(this));
		vo.requestDataMap.put("token", engine.getToken(this));
		vo.requestDataMap.put("circleId", circleItem.getId());
		showProgressDialog(getString(R.string.LoadContent));
		getDataFromServer(vo, new DataCallback<Object>() {
			@Override
			public void processData(Object result, boolean fromCache) {
				closeProgressDialog();
				if (result instanceof Common) {
					if ("200".equals(((Common) result).getAck())) {

						CommUtil.showToastMessage(SearchFriendCircleListActivity.this, "已收藏");
						// The favorite flag and count are changed in place, so the row updates
						// without another request.
						circleItem.setIsFav(1);
						circleItem.setFavsCount(circleItem.getFavsCount()+1);
						mAdapter.notifyDataSetChanged();
					}
				} else {
					CommUtil.showToastMessage(SearchFriendCircleListActivity.this, result.toString());
				}
			}

			@Override
			public void processView() {
				closeProgressDialog();
			}
		});
	}

	/**
	 * 动态取消收藏
	 */
	public void unfavCircle(final CircleItem circleItem) {
		RequestVo vo = new RequestVo();
		vo.requestUrl = "unfavCircle";
		vo.context = context;
		vo.jsonParser = new CommonParser();
		vo.requestDataMap = new HashMap<String, String>();
		vo.requestDataMap.put("userId", engine.getUserId(this));
		vo.requestDataMap.put("token", engine.getToken(this));
		vo.requestDataMap.put("circleId", circleItem.getId());
		showProgressDialog(getString(R.string.LoadContent));
		getDataFromServer(vo, new DataCallback<Object>() {
			@Override
			public void processData(Object result, boolean fromCache) {
				closeProgressDialog();
				if (result instanceof Common) {
					if ("200".equals(((Common) result).getAck())) {
						CommUtil.showToastMessage(SearchFriendCircleListActivity.this, "取消收藏");
						// Mirrors favCircle. The flag goes to 0 and the count drops by one
						// locally.
						circleItem.setIsFav(0);
						circleItem.setFavsCount(circleItem.getFavsCount()-1);
						mAdapter.notifyDataSetChanged();
					}
				} else {
					CommUtil.showToastMessage(SearchFriendCircleListActivity.this, result.toString());
				}
			}

			@Override
			public void processView() {
				closeProgressDialog();
			}
		});
	}

	/**
	 * 删除动态
	 */
	public void delCircle(final CircleItem circleItem) {
		RequestVo vo = new RequestVo();
		vo.requestUrl = "delCircle";
		vo.context = context;
		vo.jsonParser = new CommonParser();
		vo.requestDataMap = new HashMap<String, String>();
		vo.requestDataMap.put("userId", engine.getUserId(this));
		vo.requestDataMap.put("token", engine.getToken(this));
		vo.requestDataMap.put("circleId", circleItem.getId());
		showProgressDialog(getString(R.string.LoadContent));
		getDataFromServer(vo, new DataCallback<Object>() {
			@Override
			public void processData(Object result, boolean fromCache) {
				closeProgressDialog();
				if (result instanceof Common) {
					if ("200".equals(((Common) result).getAck())) {

						// Removes the post by object identity from the backing list, then shows
						// the empty notice if nothing remains.
						circleList.remove(circleItem);
						if (circleList.size() == 0) {
							CommUtil.showToastMessage(SearchFriendCircleListActivity.this, "暂无朋友圈信息");
						}
						mAdapter.notifyDataSetChanged();
					}
				} else {
					CommUtil.showToastMessage(SearchFriendCircleListActivity.this, result.toString());
				}
			}

			@Override
			public void processView() {
				closeProgressDialog();
				// Unlike the other requests, this one also drops the base class's dialog reference
				// after closing it.
				progressDialog = null;
			}
		});
	}


	@Override
	protected void processLogic() {
	}

	@Override
	public void onClick(View arg0) {
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mAdapter != null) {
			// Stops any recording and releases the wake lock held by the adapter when the screen
			// leaves the foreground.
			mAdapter.stopRecord();
			mAdapter.releaseWakeLock();
		}
	}

	// 朋友圈列表变化广播
	class CirclesListChangeBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// A delete broadcast reloads the current pageIndex. A refresh broadcast requests page
			// 1 without changing the pageIndex field.
			if (action.equals("delete_circle_action")) {
				getMyCircleList(pageIndex, pageSize);
			} else if (action.equals("refresh_circles")) {
				getMyCircleList(1, pageSize);
			} else if (action.equals("donated_share_report")) {
				Utils.donatedDialog(SearchFriendCircleListActivity.this);
			}
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Balances the registerReceiver call in onCreate, so the receiver does not outlive the
		// activity.
		unregisterReceiver(mBroadcastReceiver);
		isInit = false;
	}


	@Override
	public void onRefresh() {
		// The reset happens at once, but the request runs after a 1000 ms delay, and the refresh
		// header is stopped right after the request is sent.
		pageIndex = 1;
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				getMyCircleList(pageIndex, pageSize);
				lv_circle.setRefreshTime("刚刚更新");
				lv_circle.stopRefresh();
			}
		}, 1000);
	}

	@Override
	public void onLoadMore() {
		// After 1000 ms, the next page is requested only if the last page was full. Otherwise a
		// "no more data" toast is shown, and the footer is stopped in both cases.
		pageIndex++;
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (hasMore) {
					getMyCircleList(pageIndex, pageSize);
				} else {
					CommUtil.showToastIdMessage(SearchFriendCircleListActivity.this, R.string.no_more_data);
				}
				lv_circle.stopLoadMore();
			}
		}, 1000);
	}

	/**
	 * Gives callers the list adapter, which holds the loaded posts.
	 */
	public SearchFriendCircleAdapter getResultData() {
		return mAdapter;
	}

}
