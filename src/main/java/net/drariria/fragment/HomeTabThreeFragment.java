/*
 * Shows a paged list of school activities with pull-to-refresh and load-more. The first page loads
 * once, when the tab first becomes visible to the user. It loads again on refresh or when a
 * "refresh_activities" or "refresh_all_list" broadcast arrives. Load-more pages from the modify
 * time of the last item held. getData's callback replaces or extends activitiesArray, then posts a
 * message to the handler, which ends the list's refresh or load-more state.
 */
package net.drariria.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.HashMap;

import net.drariria.Engine;
import net.drariria.R;
import net.drariria.adapter.ActivitiesAdapter;
import net.drariria.model.ActivitiesItem;
import net.drariria.parser.ActivitiesParser;
import net.drariria.utils.CommUtil;
import net.drariria.view.XListView;
import net.drariria.vo.RequestVo;

/**
 * 首页活动
 *
 */
public class HomeTabThreeFragment extends BaseFragment implements XListView.IXListViewListener {
	// 视图相关
    private XListView lv_activities;
    private ActivitiesAdapter adapter;
    private AnimationDrawable adPlay;
    // 数据相关
	private Engine engine;
	/**
	 * The same list instance is held by the adapter, so it is only emptied and refilled, never
	 * reassigned.
	 */
	private ArrayList<ActivitiesItem> activitiesArray;
	// 业务逻辑
	private ActivitiesBroadcastReceiver broadcast;
	/**
	 * Paging cursor: the modifyTime of the last item held, sent on load-more and cleared on
	 * refresh.
	 */
	private String recentTime = "";
    private int pageSize = 20;
    /**
     * Makes the load triggered from setUserVisibleHint happen once per instance.
     */
    private boolean mHasLoadedOnce = false;

    public static boolean isInit = false;
    
    public HomeTabThreeFragment() {
    }

    @Override
    public String getFragmentName() {
        // Returns null, unlike the other home tabs, which return a name.
        return null;
    }

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_activities_list, container, false);
		return view;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initViews(view);
	}

	/**
	 * 初始化视图
	 */
	private void initViews(View view) {
		lv_activities = (XListView) view.findViewById(R.id.lv_activities);
		activitiesArray = new ArrayList<ActivitiesItem>();
		adapter = new ActivitiesAdapter(this, activitiesArray);
		lv_activities.setAdapter(adapter);
		lv_activities.setPullLoadEnable(true);
        // Pull-to-load starts on; each reply then turns it on or off depending on its size.
        lv_activities.setXListViewListener(this, 1);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);   // 到此，view创建完毕
		engine = Engine.getInstance();
        // Unregisters any receiver from an earlier call first, so only one stays registered.
        if (broadcast != null) {
        	getActivity().unregisterReceiver(broadcast);
        }
        broadcast = new ActivitiesBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("refresh_activities");
        intentFilter.addAction("refresh_all_list");
        getActivity().registerReceiver(broadcast, intentFilter);

	}

	@Override
	public void onPause() {
		super.onPause();
		if (getActivity() != null) {
			// Looked up in the activity's layout; if present, its background is cast to
			// AnimationDrawable and stopped.
			ImageView ivAnimation = (ImageView)getActivity().findViewById(R.id.ivAnimation);
			if(ivAnimation != null){
				adPlay = (AnimationDrawable)ivAnimation.getBackground();
				adPlay.stop();
			}
		}
	}

    /**
     * 获取数据
     * @param isFirst 是否是刷新数据
     */
    public void getData(final boolean isFirst) {
    	RequestVo vo = new RequestVo();
        vo.requestUrl = "getSchoolActivityList";
        vo.context = context;
        vo.jsonParser = new ActivitiesParser();
        vo.requestDataMap = new HashMap<String, String>();
        // userId and token are sent only when both are present, so a request without login carries
        // only paging fields.
        if(engine.getUserId(context) != null && engine.getToken(context) != null) {
        	vo.requestDataMap.put("userId", engine.getUserId(context));
        	vo.requestDataMap.put("token", engine.getToken(context));
        }
        vo.requestDataMap.put("pageSize", String.valueOf(pageSize));
        // On a first load the cursor is never sent, even if it is set.
        if(!isFirst && !"".equals(recentTime)) {
        	vo.requestDataMap.put("recentTime", recentTime);
        }
		// 从后台得到数据
        getDataFromServer(vo, new DataCallback<Object>() {
            @Override
            public void processData(Object paramObject, boolean paramBoolean) {
            	// Called before handling the reply, for success and error alike.
            	closeProgressDialog(); // 先关闭已存在的
        		// A String reply is an error message; anything else is cast as the parsed
        		// ArrayList of items.
        		if (!(paramObject instanceof String)) {
        			if(isFirst) {
    					activitiesArray.removeAll(activitiesArray);
    				}
        			ArrayList<ActivitiesItem> activityArray = (ArrayList<ActivitiesItem>)paramObject;
    				activitiesArray.addAll(activityArray);
    				if (activitiesArray.size() > 0) {
    					// For example, after two pages of 20 the cursor becomes the modifyTime of
    					// item 39.
    					recentTime = activitiesArray.get(activitiesArray.size() - 1).getModifyTime();
    				}
    				adapter.notifyDataSetChanged();
    				if(isFirst) {
    					// Message 200 ends the refresh and stamps the time label; 100 ends
    					// load-more.
    					handler.obtainMessage(200).sendToTarget();
    				} else {
    					handler.obtainMessage(100).sendToTarget();
    				}
        			// With pageSize 20, a page of 5 turns load-more off.
        			if (activityArray.size() < pageSize) {
        				lv_activities.setPullLoadEnable(false);
        			} else {
        				lv_activities.setPullLoadEnable(true);
        			}
        			HomeFragment.tvTab3UnreadCount.setVisibility(View.GONE);
        		} else {
        			CommUtil.showToastMessage(context, paramObject.toString());
        			if(isFirst) {
        				lv_activities.stopRefresh();
        			} else {
        				lv_activities.stopLoadMore();
        			}
        		}
			}

            @Override
            public void processView() {
            	// Only closes the dialog; the list's loading state is ended in processData or via
            	// the handler.
            	closeProgressDialog();
            }
        });
    }

    /**
     * Created with the fragment, so it uses the looper of the thread that constructs the fragment.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
	            case 100: {
	            	lv_activities.stopLoadMore();
                    break;
	            }
	            case 200: {
	            	lv_activities.stopRefresh();
            		lv_activities.setRefreshTime("刚刚更新");
                    break;
	            }
	            default:
	            	break;
            }
            super.handleMessage(msg);
        }
    };
   
    @Override
    public void onRefresh() {
		recentTime = "";
        getData(true);
    }
    @Override
    public void onLoadMore() {
        getData(false);
    }

	private class ActivitiesBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Both actions reload the first page.
			if (action.equals("refresh_activities")) {
				getData(true);
			} else if(action.equals("refresh_all_list")) {
                getData(true);
            }
		}
	}

	@Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        isInit = true;
    }

    @Override
    public void onDestroy() {
    	super.onDestroy();
    	getActivity().unregisterReceiver(broadcast);
    	isInit = false;
    }
    
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Loads only on the first time the tab becomes visible; later visibility changes rely on
		// refresh or broadcasts.
		if (isVisibleToUser && mHasLoadedOnce == false) {
			getData(true);
			mHasLoadedOnce = true;
		}
    }
}
