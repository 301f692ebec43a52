package net.drariria.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.drariria.Engine;
import net.drariria.R;
import net.drariria.activity.ThemeListActivity;
import net.drariria.adapter.FollowSchoolCircleAdapter;
import net.drariria.adapter.MyAdListPagerAdapter;
import net.drariria.constant.GlobalConstant;
import net.drariria.manager.CircleManager;
import net.drariria.parser.CircleParser;
import net.drariria.parser.CommonParser;
import net.drariria.utils.CommUtil;
import net.drariria.utils.PreferenceUtil;
import net.drariria.utils.StringUtil;
import net.drariria.view.XListView;
import net.drariria.vo.CircleItem;
import net.drariria.vo.Common;
import net.drariria.vo.RequestVo;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeTabFourFragment extends BaseFragment implements
		XListView.IXListViewListener, GlobalConstant {

	private Activity mActivity;

	private XListView lv_circle;

	public static final String DELETE_CIRCLE_ACTION = "delete_circle";

	public FollowSchoolCircleAdapter mAdapter;
	boolean hasMore = false;
	/**
	 * This is static, so it is shared by every instance. It is true from attach until destroy.
	 */
	public static boolean isInit = false;
	int pageIndex = 1;
	int pageSize = 20;
	private Handler mHandler;
	private ArrayList<CircleItem> circleList;
	Dialog dialog;
	private BaseFragment.DataCallback<Object> myCallback;
	private static final String TAG = HomeTabFourFragment.class.getSimpleName();
	public CirclesListChangeBroadcastReceiver mBroadcastReceiver;
	private ImageView ivTipsCircle;
	private LinearLayout ll_empty;

	public Engine engine;
	private ImageLoader imageLoader;
	private MyAdListPagerAdapter myAdPagerAdapter;
	private ArrayList<View> viewList = new ArrayList<View>();
	public boolean updateFirst;
	private boolean mHasLoadedOnce = false;
	private String adWebUrl;
	String recentTime;
	private boolean reflash = true;

	/**
	 * Every view in viewList must carry its image URL as a non-null tag. The message content is
	 * ignored.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			for (View v : viewList) {
				imageLoader.displayImage(v.getTag().toString(), (ImageView) v);
			}
		}
	};

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
		isInit = true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_circle, container,
				false);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initViews(view);

	}

	private void initViews(View view) {
		lv_circle = (XListView) view.findViewById(R.id.lv_dynamic);
		ivTipsCircle = (ImageView) view.findViewById(R.id.ivTipsCircle);
		ll_empty = (LinearLayout) view.findViewById(R.id.ll_empty);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		engine = Engine.getInstance();
		imageLoader = ImageLoader.getInstance();
		mBroadcastReceiver = new CirclesListChangeBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("delete_circle_action");
		intentFilter.addAction("refresh_circles");
		intentFilter.addAction("refresh_all_list");
		intentFilter.addAction("flash_main");
		intentFilter.addAction("destroy_login_activity");
		mActivity.registerReceiver(mBroadcastReceiver, intentFilter);
		initDisplay();
		PreferenceUtil.getPrefString(mActivity, "user_info",
				Context.MODE_PRIVATE, "is_login", "");
		initCallBack();
		getdataFromNative();
	}

	private void initDisplay() {
		mHandler = new Handler();
		PreferenceUtil.getPrefString(mActivity, "user_info",
				Context.MODE_PRIVATE, "user_headimg", null);
		PreferenceUtil.getPrefString(mActivity, "user_info",
				Context.MODE_PRIVATE, "user_name", null);

		circleList = new ArrayList<CircleItem>();
		mAdapter = new FollowSchoolCircleAdapter(this, circleList);
		lv_circle.setAdapter(mAdapter);
		lv_circle.setXListViewListener(this, 1);
	}

	@Override
	public void onResume() {
		String circleThemeImg = PreferenceUtil.getPrefString(mActivity,
				"user_info", Context.MODE_PRIVATE, "user_theme", null);
		if (!StringUtil.isEmpty(circleThemeImg)) {
			// When a theme image is stored, any pending redraw of the image views is dropped.
			handler.removeMessages(0);
		}
		String headImgUrl = PreferenceUtil.getPrefString(mActivity, "user_info",
				Context.MODE_PRIVATE, "user_headimg", null);
		if (headImgUrl != null && !"".equals(headImgUrl)) {
		}
		super.onResume();
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}

	}

	/**
	 * This reposts a circle. On ack "200" it raises the count of the item at pos and refreshes the
	 * cached first page when that item lies on it.
	 */
	public void repostCircle(String content, String repostCircleId, final int pos) {
		RequestVo vo = new RequestVo();
		vo.requestUrl = "repostCircle";
		vo.context = mActivity;
		vo.jsonParser = new CommonParser();
		vo.requestDataMap = new HashMap<String, String>();
		if (engine != null && engine.getUserId(mActivity) != null
				&& engine.getToken(mActivity) != null) {
			Log.e("havelog", "yes");
			Log.e("logUserInfo", "id:" + engine.getUserId(mActivity));
			vo.requestDataMap.put("userId", engine.getUserId(mActivity));
			vo.requestDataMap.put("token", engine.getToken(mActivity));
		}

		vo.requestDataMap.put("content", content);
		vo.requestDataMap.put("circleId", repostCircleId);
		if (pageIndex != 1) {
			vo.requestDataMap.put("recentTime", recentTime);
		}

		showProgressDialog(getString(R.string.LoadContent));
		getDataFromServer(vo, new DataCallback<Object>() {

			@Override
			public void processData(Object paramObject, boolean paramBoolean) {
				closeProgressDialog();
				Common comm = paramObject instanceof Common ? (Common) paramObject : null;
				// Any reply that is not a Common with ack "200" is reported as a failed repost.
				if (comm != null && comm.getAck().equals("200")) {
					Toast.makeText(mActivity, "转发成功", Toast.LENGTH_LONG).show();
					Log.e("转发", "转发成功");
					CircleItem item = mAdapter.getItem(pos);
					String count = item.getRepostCount();
					// The repost count is kept as a decimal string. It is parsed, raised by one
					// and stored back as a string, so "4" becomes "5".
					int _count = Integer.parseInt(count);
					_count = _count + 1;
					item.setRepostCount(_count + "");
					// the first page is cached, so refresh it when the reposted item lies on it
					if (pos < pageSize) {
						updateFirstPage();
					}
					mAdapter.notifyDataSetChanged();

				} else {
					Toast.makeText(mActivity, "转发失败", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void processView() {
				closeProgressDialog();
				Toast.makeText(mActivity, "转发失败", Toast.LENGTH_SHORT).show();
			}

		});
	}

	public void getFollowSchoolCircleList(int pageIndex, int pageSize) {
		RequestVo vo = new RequestVo();
		vo.requestUrl = "getFollowSchoolCircleList";
		vo.context = mActivity;
		vo.requestDataMap = new HashMap<String, String>();
		if (engine != null && engine.getUserId(mActivity) != null
				&& engine.getToken(mActivity) != null) {
			vo.requestDataMap.put("userId", engine.getUserId(mActivity));
			vo.requestDataMap.put("token", engine.getToken(mActivity));
		}
		// The field is overwritten with the requested page so the shared callback's pageIndex == 1
		// check matches this request. Broadcasts that pass 1 therefore also reset paging.
		this.pageIndex = pageIndex;
		vo.requestDataMap.put("pageIndex", String.valueOf(pageIndex));
		vo.requestDataMap.put("pageSize", String.valueOf(pageSize));
		// Later pages send recentTime as a cursor from the previous full page. Only page 1 uses
		// the two-argument CircleParser and sets updateFirst.
		if (pageIndex != 1) {
			vo.requestDataMap.put("recentTime", recentTime);
			vo.jsonParser = new CircleParser();
			updateFirst = false;
		} else {
			vo.jsonParser = new CircleParser(true, this);
			updateFirst = true;
		}
		showProgressDialog(getString(R.string.LoadContent));
		getDataFromServer(vo, myCallback);
	}

	/**
	 * This fetches page 1 with the first-page parser and an empty callback. It leaves circleList,
	 * pageIndex and the progress dialog untouched.
	 */
	public void updateFirstPage() {
		RequestVo vo = new RequestVo();
		vo.requestUrl = "getFollowSchoolCircleList";
		vo.context = mActivity;
		vo.jsonParser = new CircleParser(true, this);
		vo.requestDataMap = new HashMap<String, String>();

		if (engine.getUserId(mActivity) != null
				&& engine.getToken(mActivity) != null) {
			vo.requestDataMap.put("userId", engine.getUserId(mActivity));
			vo.requestDataMap.put("token", engine.getToken(mActivity));
		}
		vo.requestDataMap.put("pageIndex", "1");
		vo.requestDataMap.put("pageSize", String.valueOf(pageSize));
		getDataFromServer(vo, new DataCallback<Object>() {

			@Override
			public void processData(Object paramObject, boolean paramBoolean) {
			}

			@Override
			public void processView() {
			}

		});
	}

	public void delCircle(final CircleItem circleItem) {
		RequestVo vo = new RequestVo();
		vo.requestUrl = "delCircle";
		vo.context = mActivity;
		vo.jsonParser = new CommonParser();
		vo.requestDataMap = new HashMap<String, String>();
		vo.requestDataMap.put("userId", engine.getUserId(mActivity));
		vo.requestDataMap.put("token", engine.getToken(mActivity));
		vo.requestDataMap.put("circleId", circleItem.getId());
		showProgressDialog(getString(R.string.LoadContent));
		getDataFromServer(vo, new DataCallback<Object>() {

			@Override
			public void processData(Object paramObject, boolean paramBoolean) {
				closeProgressDialog();
				if (paramObject instanceof Common) {
					if ("200".equals(((Common) paramObject).getAck())) {
						// circleList is the list handed to the adapter at creation. The item is
						// removed by identity and the view is then redrawn.
						circleList.remove(circleItem);
						circleList.size();
						mAdapter.notifyDataSetChanged();
					}
				} else {
					CommUtil.showToastMessage(mActivity, paramObject.toString());
				}
			}

			@Override
			public void processView() {
				closeProgressDialog();
				// The reference is cleared after closing, so the next showProgressDialog starts
				// without the old dialog.
				progressDialog = null;
			}

		});
	}

	@Override
	public String getFragmentName() {
		return TAG;
	}

	@Override
	public void onPause() {
		super.onPause();
		if (mAdapter != null) {
			// Recording is stopped and the wake lock released whenever the tab is paused.
			mAdapter.stopRecord();
			mAdapter.releaseWakeLock();
		}
	}

	@Override
	public void onDestroy() {
		// This pairs with the registration in onActivityCreated.
		mActivity.unregisterReceiver(mBroadcastReceiver);
		isInit = false;
		super.onDestroy();
	}

	@Override
	public void onRefresh() {
		pageIndex = 1;
		// The list is asked for after a one-second delay. stopRefresh is called as soon as the
		// request is sent, not when its reply arrives.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				getFollowSchoolCircleList(pageIndex, pageSize);
				lv_circle.setRefreshTime("刚刚更新");
				lv_circle.stopRefresh();
			}

		}, 1000);
	}

	@Override
	public void onLoadMore() {
		// The page number advances now. The request runs one second later and only if the last
		// reply was a full page, so pageIndex also advances when nothing is sent.
		pageIndex++;
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (hasMore) {
					getFollowSchoolCircleList(pageIndex, pageSize);
				} else {
					CommUtil.showToastIdMessage(mActivity, R.string.no_more_data);
				}
				lv_circle.stopLoadMore();
			}

		}, 1000);
	}

	public FollowSchoolCircleAdapter getResultData() {
		return mAdapter;
	}

	public void initCallBack() {
		myCallback = new BaseFragment.DataCallback<Object>() {

			@Override
			public void processData(Object paramObject, boolean paramBoolean) {
				closeProgressDialog();
				// A String reply is an error message. Any other reply is treated as a list of
				// CircleItem.
				if (paramObject instanceof String) {
					CommUtil.showToastMessage(mActivity, paramObject.toString());
				} else {
					ArrayList<CircleItem> circlelist = (ArrayList<CircleItem>) paramObject;

					// Only page 1 replaces the list and decides the empty view. Later pages are
					// appended through addMoreData.
					if (pageIndex == 1) {
						circleList.clear();

						if (circlelist.size() == 0) {
							ll_empty.setVisibility(View.VISIBLE);
						} else {
							ll_empty.setVisibility(View.GONE);
						}
					}

					if (circlelist.size() > 0) {
						boolean hasShow = PreferenceUtil.getPrefBoolean(
								mActivity, "tips", Context.MODE_PRIVATE,
								"tips_circle", false);
						// The tip is hidden either way. A tap stores tips_circle as true, so later
						// pages skip this block.
						if (!hasShow) {
							ivTipsCircle.setVisibility(View.GONE);
							ivTipsCircle.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									ivTipsCircle.setVisibility(View.GONE);
									PreferenceUtil.setPrefBoolean(mActivity,
											"tips", Context.MODE_PRIVATE,
											"tips_circle", true);
								}

							});
						}

					}
					// A page shorter than pageSize is taken as the last one. With pageSize 20, a
					// reply of 20 items keeps hasMore true and moves recentTime to the last item's
					// modify time, while a reply of 7 ends paging.
					if (circlelist.size() < pageSize) {
						hasMore = false;
					} else {
						hasMore = true;
						recentTime = circlelist.get(circlelist.size() - 1)
								.getModifyTime();
					}

					mAdapter.addMoreData(circlelist);
					// Pull-to-load is judged on the adapter's total count, not the last reply. For
					// example, 12 items in all with pageSize 20 disables it.
					if (mAdapter.getCount() < pageSize) {
						lv_circle.setPullLoadEnable(false);
					} else {
						lv_circle.setPullLoadEnable(true);
						reflash = false;
					}
				}
				// This runs on every processData call, error strings included. It announces the
				// refresh and hides the tab-four unread badge held in HomeFragment.
				mActivity.sendBroadcast(new Intent("refresh_follow_school_circles"));
				HomeFragment.tvTab4UnreadCount.setVisibility(View.GONE);
			}

			@Override
			public void processView() {
				closeProgressDialog();
			}

		};
	}

	// Shows the locally cached circle list; falls back to the server when there is none
	public void getdataFromNative() {
		String msg = CircleManager
				.findSchoolCircleByUserId(mActivity, engine.getUserId(mActivity));
		if (msg != null) {
			try {
				String circleListJson = new JSONObject(msg)
						.getString("circleList");
				List<CircleItem> circleList = JSON.parseArray(circleListJson,
						CircleItem.class);
				// The cached list goes through the same callback as a server reply while pageIndex
				// is still 1. It therefore clears the list, sets the empty view and the paging
				// state the same way.
				myCallback.processData(circleList, true);
			} catch (JSONException e) {
				e.printStackTrace();
				getFollowSchoolCircleList(pageIndex, pageSize);
			}
		} else {
			getFollowSchoolCircleList(pageIndex, pageSize);
		}
	}

	public class CirclesListChangeBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// A deletion reloads the page currently shown. Every other action reloads from page 1.
			if (action.equals("delete_circle_action")) {
				getFollowSchoolCircleList(pageIndex, pageSize);
			} else if (action.equals("refresh_circles")) {
				getFollowSchoolCircleList(1, pageSize);
			} else if (action.equals("refresh_all_list")) {
				getFollowSchoolCircleList(1, pageSize);
			} else if (action.equals("flash_main")) {
				getFollowSchoolCircleList(1, pageSize);
			} else if (action.equals("destroy_login_activity")) {
				getFollowSchoolCircleList(1, pageSize);
			}
		}

	}

	public void unregisterTabReceiver() {
		mActivity.unregisterReceiver(mBroadcastReceiver);
	}

	/**
	 * This replaces mBroadcastReceiver, so unregisterTabReceiver and onDestroy act on the receiver
	 * registered last. The share_position and donated_share_report actions have no branch in
	 * onReceive and change nothing.
	 */
	public void registerTabReceiver(int prio) {
		mBroadcastReceiver = new CirclesListChangeBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("delete_circle_action");
		intentFilter.addAction("refresh_circles");
		intentFilter.addAction("refresh_all_list");
		intentFilter.addAction("flash_main");
		intentFilter.addAction("destroy_login_activity");
		intentFilter.addAction("share_position");
		intentFilter.addAction("donated_share_report");
		intentFilter.setPriority(prio);
		mActivity.registerReceiver(mBroadcastReceiver, intentFilter);
	}

	/**
	 * This opens a dialog whose button starts ThemeListActivity and then closes the dialog.
	 */
	class OnClickBgListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			View ppLayout = LayoutInflater.from(mActivity).inflate(
					R.layout.layout_me_theme, null);
			dialog = new Dialog(mActivity, R.style.Custom_Progress);
			dialog.setContentView(ppLayout);
			dialog.setCanceledOnTouchOutside(true);
			dialog.show();

			Button btn_change_theme = (Button) ppLayout
					.findViewById(R.id.btn_change_theme);
			btn_change_theme.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					Intent intent = new Intent(mActivity,
							ThemeListActivity.class);
					startActivity(intent);
					dialog.dismiss();
				}

			});
		}
	}

	public void ShareCountCircle(final CircleItem circleItem,
			final String platType) {
		RequestVo vo = new RequestVo();
		vo.requestUrl = "shareCircle";
		vo.context = mActivity;
		vo.jsonParser = new CommonParser();
		vo.requestDataMap = new HashMap<String, String>();
		vo.requestDataMap.put("userId", engine.getUserId(mActivity));
		vo.requestDataMap.put("token", engine.getToken(mActivity));
		vo.requestDataMap.put("circleId", circleItem.getId());
		vo.requestDataMap.put("platType", platType);
		showProgressDialog(getString(R.string.LoadContent));
		getDataFromServer(vo, new DataCallback<Object>() {

			@Override
			public void processData(Object paramObject, boolean paramBoolean) {
				closeProgressDialog();
				if (paramObject instanceof Common) {
					if ("200".equals(((Common) paramObject).getAck())) {
						// On success, only the local share count is raised. The list is not
						// reloaded.
						circleItem.setShareCount(circleItem.getShareCount() + 1);
						mAdapter.notifyDataSetChanged();
					}
				} else {
					CommUtil.showToastMessage(mActivity, paramObject.toString());
				}
			}

			@Override
			public void processView() {
				closeProgressDialog();
			}

		});

	}

}
