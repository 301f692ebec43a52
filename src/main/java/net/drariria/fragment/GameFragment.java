/*
 * Lists apps of one type in a non-scrolling list and opens a detail screen on tap. onViewCreated
 * binds the list; onActivityCreated then reads circleId and activityId from the intent of the
 * parent fragment's activity, attaches an adapter over appList, requests the list and sets the
 * click handler. Apps in the reply are appended through addMoreData. The type sent with the
 * request comes from appType(), which subclasses can override.
 */
package net.drariria.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import java.util.ArrayList;
import java.util.HashMap;

import net.drariria.Engine;
import net.drariria.R;
import net.drariria.activity.AppDetailActivity;
import net.drariria.adapter.AppListAdapter;
import net.drariria.model.App;
import net.drariria.parser.DonateAppParser;
import net.drariria.view.NoScrollListView;
import net.drariria.vo.AppVo;
import net.drariria.vo.RequestVo;

public class GameFragment extends BaseFragment {
	private static final String TAG = GameFragment.class.getSimpleName();
	
	private Activity mActivity;

	Engine engine;

	private NoScrollListView lv_applist;

	private AppListAdapter mAdapter;

	/**
	 * Backing list given to AppListAdapter; replies grow it through the adapter.
	 */
	private ArrayList<App> appList = new ArrayList<App>();

	int pageIndex = 1;
	/**
	 * A single request for up to 200 entries; pageIndex stays 1 because nothing here changes it.
	 */
	int pageSize = 200;

	String circleId, activityId;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.activity_app_list, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initViews(view);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		engine = Engine.getInstance();
		// The ids come from the intent of the activity hosting the parent fragment.
		circleId = getParentFragment().getActivity().getIntent().getStringExtra("circleId");
		activityId = getParentFragment().getActivity().getIntent().getStringExtra("activityId");
		// The adapter has to exist before getDonateAppList runs, because its reply calls
		// mAdapter.addMoreData.
		mAdapter = new AppListAdapter(mActivity, appList);
		lv_applist.setAdapter(mAdapter);
		lv_applist.setFocusable(false);
		getDonateAppList();
		lv_applist.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(mActivity, AppDetailActivity.class);
				// Sends the appId of the adapter item at the tapped position; the ids are added
				// only when non-empty, the same rule the request uses.
				intent.putExtra("appId", mAdapter.getItem(position).getAppId());
				if (circleId!=null&&!"".equals(circleId)) {
					intent.putExtra("circleId", circleId);
				}
				if (activityId!=null&&!"".equals(activityId)) {
					intent.putExtra("activityId", activityId);
				}
				startActivity(intent);
			}
		});
	}

	private void initViews(View view) {
		lv_applist = (NoScrollListView) view.findViewById(R.id.lv_applist);
	}

	/**
	 * 获取感兴趣的应用列表
	 */
	private void getDonateAppList(){
		RequestVo vo = new RequestVo();
		vo.requestUrl = "getDonateAppList";
		vo.context = mActivity;
		vo.jsonParser = new DonateAppParser();
		vo.requestDataMap = new HashMap<String, String>();
		vo.requestDataMap.put("userId", engine.getUserId(mActivity));
		vo.requestDataMap.put("token",engine.getToken(mActivity));
		if (circleId!=null&&!"".equals(circleId)) {
			vo.requestDataMap.put("circleId", circleId);
		}
		if (activityId!=null&&!"".equals(activityId)) {
			vo.requestDataMap.put("activityId", activityId);
		}
		vo.requestDataMap.put("appPlatform", String.valueOf(0));
		// Taken from appType(), so a subclass changes the requested type by overriding it.
		vo.requestDataMap.put("appType", String.valueOf(appType()));
		vo.requestDataMap.put("pageIndex", String.valueOf(pageIndex));
		vo.requestDataMap.put("pageSize", String.valueOf(pageSize));

		showProgressDialog(getString(R.string.LoadContent));
		getDataFromServer(vo, new DataCallback<Object>() {

			@Override
			public void processData(Object paramObject, boolean paramBoolean) {
				closeProgressDialog();
				// String results are skipped; otherwise the AppVo's app list is appended to the
				// adapter.
				if (!(paramObject instanceof String)) {
					AppVo donateApp = (AppVo)paramObject;
					ArrayList<App> applist = donateApp.getAppList();
					mAdapter.addMoreData(applist);
				}
			}

			@Override
			public void processView() {
				closeProgressDialog();
				progressDialog = null;
			}
		});
	}

	/** 应用类型：游戏 3（SocialFragment 社交 1） */
	protected int appType() {
		return 3;
	}

	@Override
	public String getFragmentName() {
		return TAG;
	}
}
