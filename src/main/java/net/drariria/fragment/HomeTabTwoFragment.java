/*
 * Shows the alumni circle feed in a pull-to-refresh list, paged 20 items at a time by page index
 * and by the modifyTime of the last item. On start it first shows the first page cached by
 * CircleManager, then asks the server. Both paths go through the same callback, whose boolean
 * tells fresh server data apart from cached data. Fresh first pages are saved back to the cache. A
 * receiver reloads page one on any of four broadcast actions. Repost, delete and share requests
 * reload or update the list when the server answers with ack "200".
 */
package net.drariria.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.drariria.Engine;
import net.drariria.R;
import net.drariria.adapter.CircleAdapter;
import net.drariria.manager.CircleManager;
import net.drariria.parser.CircleParser;
import net.drariria.parser.CommonParser;
import net.drariria.utils.CommUtil;
import net.drariria.view.XListView;
import net.drariria.vo.CircleItem;
import net.drariria.vo.Common;
import net.drariria.vo.RequestVo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页校友圈：我的学校的校友动态
 */
public class HomeTabTwoFragment extends BaseFragment implements
		XListView.IXListViewListener {
	private static final String TAG = HomeTabTwoFragment.class.getSimpleName();

	private XListView lv_circle;
	private LinearLayout ll_empty;

	public CircleAdapter mAdapter;
	private ArrayList<CircleItem> circleList;
	/**
	 * True when the last page came back full, so another page may exist.
	 */
	boolean hasMore = false;
	int pageIndex = 1;
	int pageSize = 20;
	/**
	 * The modifyTime of the last item on the last full page; it is sent as recentTime with every
	 * request after page one.
	 */
	String recentTime;
	private Handler mHandler;
	/**
	 * Shared by the cache load and every feed request, so it must be built before either one runs.
	 */
	private BaseFragment.DataCallback<Object> myCallback;
	public CirclesListChangeBroadcastReceiver mBroadcastReceiver;

	public Engine engine;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.activity_circle, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		lv_circle = (XListView) view.findViewById(R.id.lv_dynamic);
		ll_empty = (LinearLayout) view.findViewById(R.id.ll_empty);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		engine = Engine.getInstance();
		mHandler = new Handler();
		// Order matters here. The callback must exist before getdataFromNative, which calls it
		// directly, and the adapter must be built on circleList before any result clears or fills
		// it.
		registerTabReceiver(0);
		circleList = new ArrayList<CircleItem>();
		mAdapter = new CircleAdapter(this, circleList);
		lv_circle.setAdapter(mAdapter);
		lv_circle.setXListViewListener(this, 1);
		initCallBack();
		getdataFromNative();
		getCircleList(pageIndex, pageSize);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 获取我的学校的校友圈
	 */
	public void getCircleList(int pageIndex, int pageSize) {
		RequestVo vo = new RequestVo();
		vo.requestUrl = "getCircleList";
		vo.context = context;
		vo.jsonParser = new CircleParser();
		vo.requestDataMap = new HashMap<String, String>();
		// Credentials are sent only when both the id and the token exist; without them the feed is
		// still requested.
		if (engine.getUserId(context) != null
				&& engine.getToken(context) != null) {
			vo.requestDataMap.put("userId", engine.getUserId(context));
			vo.requestDataMap.put("token", engine.getToken(context));
		}
		vo.requestDataMap.put("pageIndex", String.valueOf(pageIndex));
		vo.requestDataMap.put("pageSize", String.valueOf(pageSize));
		// Page one starts from the newest items and omits recentTime. Later pages carry the time
		// saved from the previous full page.
		if (pageIndex != 1) {
			vo.requestDataMap.put("recentTime", recentTime);
		}
		getDataFromServer(vo, myCallback);
	}

	public void initCallBack() {
		myCallback = new BaseFragment.DataCallback<Object>() {

			@Override
			public void processData(Object paramObject, boolean paramBoolean) {
				// A String result is shown as a toast message and nothing else changes.
				if (paramObject instanceof String) {
					CommUtil.showToastMessage(context, paramObject.toString());
					return;
				}
				ArrayList<CircleItem> circlelist = (ArrayList<CircleItem>) paramObject;
				// pageIndex is read when the result arrives, not when the request was sent, so
				// this branch follows the latest page number set by refresh or load-more.
				if (pageIndex == 1) {
					// Page one replaces the list: the old items are cleared before the new ones
					// are added. The empty view shows only when page one has no items.
					circleList.clear();
					if (circlelist.size() == 0) {
						ll_empty.setVisibility(View.VISIBLE);
					} else {
						ll_empty.setVisibility(View.GONE);
					}
					// 第一页存到本地，下次先显示
					if (paramBoolean) {
						// Only server data is saved; cached data, which arrives with false, is not
						// written back. The list is wrapped as {"circleList":[...]}, which
						// getdataFromNative unwraps.
						CircleManager.saveCircl("{\"circleList\":" + JSON.toJSONString(circlelist) + "}",
								context, engine.getUserId(context));
					}
				}
				// With pageSize 20, a page of 20 items sets hasMore and records the modifyTime of
				// item 19. A page of 7 clears hasMore and leaves recentTime as it was.
				if (circlelist.size() < pageSize) {
					hasMore = false;
				} else {
					hasMore = true;
					recentTime = circlelist.get(circlelist.size() - 1).getModifyTime();
				}
				mAdapter.addMoreData(circlelist);
				// Load-more stays disabled until the adapter holds at least one full page, so 15
				// items in total keeps it off.
				if (mAdapter.getCount() < pageSize) {
					lv_circle.setPullLoadEnable(false);
				} else {
					lv_circle.setPullLoadEnable(true);
				}
				// Only server results broadcast refresh_my_circles and hide the second tab's
				// unread badge on HomeFragment; cached results do neither.
				if (paramBoolean) {
					context.sendBroadcast(new Intent("refresh_my_circles"));
					HomeFragment.tvTab2UnreadCount.setVisibility(View.GONE);
				}
			}

			@Override
			public void processView() {
			}

		};
	}

	/**
	 * 先显示本地保存的校友圈
	 */
	public void getdataFromNative() {
		// Returns null when nothing is cached for this user, which leaves the list empty until the
		// server replies.
		String msg = CircleManager.findCircleByUserId(context,
				engine.getUserId(context));
		if (msg != null) {
			try {
				String circleListJson = new JSONObject(msg).getString("circleList");
				List<CircleItem> list = JSON.parseArray(circleListJson, CircleItem.class);
				// Passing false marks the data as cached, so processData neither saves it again
				// nor broadcasts.
				myCallback.processData(list, false);
			} catch (JSONException e) {
				// A malformed cache entry is only logged, and the server request that follows
				// still fills the list.
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onRefresh() {
		// Resets to page one before the delayed request. The refresh header stops 1000 ms later,
		// right after the request is started, not when its data arrives.
		pageIndex = 1;
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				getCircleList(pageIndex, pageSize);
				lv_circle.setRefreshTime("刚刚更新");
				lv_circle.stopRefresh();
			}

		}, 1000);
	}

	@Override
	public void onLoadMore() {
		// The page number advances before hasMore is checked. When hasMore is false, only the
		// no-more-data toast shows. Either way, the footer stops after 1000 ms.
		pageIndex++;
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (hasMore) {
					getCircleList(pageIndex, pageSize);
				} else {
					CommUtil.showToastIdMessage(context, R.string.no_more_data);
				}
				lv_circle.stopLoadMore();
			}

		}, 1000);
	}

	/**
	 * 转发到我的校友圈
	 */
	public void repostCircle(String content, String repostCircleId) {
		RequestVo vo = new RequestVo();
		vo.requestUrl = "repostCircle";
		vo.context = context;
		vo.jsonParser = new CommonParser();
		vo.requestDataMap = new HashMap<String, String>();
		if (engine.getUserId(context) != null
				&& engine.getToken(context) != null) {
			vo.requestDataMap.put("userId", engine.getUserId(context));
			vo.requestDataMap.put("token", engine.getToken(context));
		}
		vo.requestDataMap.put("content", content);
		vo.requestDataMap.put("circleId", repostCircleId);
		showProgressDialog(getString(R.string.LoadContent));
		getDataFromServer(vo, new DataCallback<Object>() {

			@Override
			public void processData(Object paramObject, boolean paramBoolean) {
				closeProgressDialog();
				// Success needs both a Common result and ack "200", and then the feed reloads from
				// page one.
				if (paramObject instanceof Common
						&& "200".equals(((Common) paramObject).getAck())) {
					Toast.makeText(context, "转发成功", Toast.LENGTH_LONG).show();
					pageIndex = 1;
					getCircleList(pageIndex, pageSize);
				} else {
					Toast.makeText(context, "转发失败", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void processView() {
				closeProgressDialog();
				Toast.makeText(context, "转发失败", Toast.LENGTH_SHORT).show();
			}

		});
	}

	public void delCircle(final CircleItem circleItem) {
		RequestVo vo = new RequestVo();
		vo.requestUrl = "delCircle";
		vo.context = context;
		vo.jsonParser = new CommonParser();
		vo.requestDataMap = new HashMap<String, String>();
		// Unlike getCircleList, the id and token are sent here without a null check.
		vo.requestDataMap.put("userId", engine.getUserId(context));
		vo.requestDataMap.put("token", engine.getToken(context));
		vo.requestDataMap.put("circleId", circleItem.getId());
		showProgressDialog(getString(R.string.LoadContent));
		getDataFromServer(vo, new DataCallback<Object>() {

			@Override
			public void processData(Object paramObject, boolean paramBoolean) {
				closeProgressDialog();
				if (paramObject instanceof Common) {
					if ("200".equals(((Common) paramObject).getAck())) {
						// On ack "200" the item is removed from the same list the adapter was
						// built on, then the view redraws. Any other ack leaves the list unchanged
						// without a message.
						circleList.remove(circleItem);
						mAdapter.notifyDataSetChanged();
					}
				} else {
					CommUtil.showToastMessage(context, paramObject.toString());
				}
			}

			@Override
			public void processView() {
				closeProgressDialog();
			}

		});
	}

	/**
	 * 分享成功后记分享数
	 */
	public void ShareCountCircle(final CircleItem circleItem,
			final String platType) {
		RequestVo vo = new RequestVo();
		vo.requestUrl = "shareCircle";
		vo.context = context;
		vo.jsonParser = new CommonParser();
		vo.requestDataMap = new HashMap<String, String>();
		vo.requestDataMap.put("userId", engine.getUserId(context));
		vo.requestDataMap.put("token", engine.getToken(context));
		vo.requestDataMap.put("circleId", circleItem.getId());
		vo.requestDataMap.put("platType", platType);
		showProgressDialog(getString(R.string.LoadContent));
		getDataFromServer(vo, new DataCallback<Object>() {

			@Override
			public void processData(Object paramObject, boolean paramBoolean) {
				closeProgressDialog();
				if (paramObject instanceof Common) {
					if ("200".equals(((Common) paramObject).getAck())) {
						// The share count goes up by one locally instead of the feed being
						// reloaded.
						circleItem.setShareCount(circleItem.getShareCount() + 1);
						mAdapter.notifyDataSetChanged();
					}
				} else {
					CommUtil.showToastMessage(context, paramObject.toString());
				}
			}

			@Override
			public void processView() {
				closeProgressDialog();
			}

		});
	}

	/**
	 * Any of the registered actions resets to page one and reloads the whole feed.
	 */
	public class CirclesListChangeBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			pageIndex = 1;
			getCircleList(pageIndex, pageSize);
		}

	}

	public void unregisterTabReceiver() {
		context.unregisterReceiver(mBroadcastReceiver);
	}

	/**
	 * Registers on the host context with the given priority, which is 0 here; onDestroy
	 * unregisters it.
	 */
	public void registerTabReceiver(int prio) {
		mBroadcastReceiver = new CirclesListChangeBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("delete_circle_action");
		intentFilter.addAction("refresh_circles");
		intentFilter.addAction("refresh_all_list");
		intentFilter.addAction("destroy_login_activity");
		intentFilter.setPriority(prio);
		context.registerReceiver(mBroadcastReceiver, intentFilter);
	}

	@Override
	public String getFragmentName() {
		return TAG;
	}

	@Override
	public void onPause() {
		// Stops recording in the adapter and releases its wake lock whenever the fragment leaves
		// the foreground.
		super.onPause();
		if (mAdapter != null) {
			mAdapter.stopRecord();
			mAdapter.releaseWakeLock();
		}
	}

	@Override
	public void onDestroy() {
		context.unregisterReceiver(mBroadcastReceiver);
		super.onDestroy();
	}
}
