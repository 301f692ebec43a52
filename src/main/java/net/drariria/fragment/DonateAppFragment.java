/*
 * Shows a screen that pairs a swipeable pager of advertised apps with three tabs, each swapping a
 * child fragment into R.id.center_layout. Setup follows the lifecycle: onAttach keeps the host
 * activity, and onViewCreated gets the Engine singleton and the child fragment manager and binds
 * the views. onActivityCreated then reads circleId and activityId from the host intent, shows the
 * social tab and requests the ad list. The server reply is split into four pages of up to four
 * ads, each a two-column GridView, with one dot per page added to llSelectedIndex. Tab children
 * are created once and afterwards only hidden or shown.
 */
package net.drariria.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import net.drariria.Engine;
import net.drariria.R;
import net.drariria.activity.WebViewActivity;
import net.drariria.adapter.MyGridViewAdapter;
import net.drariria.adapter.FollowSchoolCircleAdapter.RepostClickListener.MyPagerAdapter;
import net.drariria.listener.MyOnPageChangeListener;
import net.drariria.model.AD;
import net.drariria.parser.DonateAppParser;
import net.drariria.view.InsideViewPage;
import net.drariria.vo.AppVo;
import net.drariria.vo.RequestVo;

/**
 * 推荐应用
 */
public class DonateAppFragment extends BaseFragment implements
		OnClickListener {
	private static final String TAG = DonateAppFragment.class.getSimpleName();
	
	/**
	 * Host activity captured in onAttach; used as the context for views, intents and the request,
	 * and as the source of the intent extras.
	 */
	private Activity mActivity;

	/**
	 * Child fragment manager, so the tab fragments are nested inside this fragment rather than in
	 * the activity.
	 */
	private FragmentManager mFragmentManager;

	Engine engine;

	private InsideViewPage adViewPager;
	private LinearLayout llSelectedIndex;
	private TextView tvTip;
	private LinearLayout llSocial, llTool, llGame;
	private TextView tvSocial, tvTool, tvGame;
	/**
	 * Filled from the host intent in initDisplay; onClick passes them to newly created tab
	 * fragments, and getDonateAppList sends each only when it is non-null and non-empty.
	 */
	String circleId, activityId;

	int pageIndex = 1;
	int pageSize = 20;

	/**
	 * One inner list per pager page; each inner list backs one GridView.
	 */
	private ArrayList<ArrayList<AD>> adList = new ArrayList<ArrayList<AD>>();
	private ArrayList<GridView> grids;
	private MyPagerAdapter myPagerAdapter;

	/**
	 * Each stays null until its tab is first shown; a non-null reference means it was already
	 * added to center_layout, so later switches use show instead of add.
	 */
	private SocialFragment sFragment;
	private ToolFragment tFragment;
	private GameFragment gFragment;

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
		return inflater.inflate(R.layout.activity_donate_app, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		engine = Engine.getInstance();
		// Must be set before onActivityCreated and onClick, both of which open transactions on it.
		mFragmentManager = getChildFragmentManager();
		initViews(view);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after onViewCreated, so mFragmentManager and the bound views are ready here.
		initDisplay();
	}

	/**
	 * 初始化处理逻辑
	 */
	private void initDisplay() {
		this.circleId = mActivity.getIntent().getStringExtra("circleId");
		this.activityId = mActivity.getIntent().getStringExtra("activityId");
		FragmentTransaction transaction = mFragmentManager.beginTransaction();
		// Hiding every existing child first leaves only the chosen one visible once the
		// transaction commits.
		hideFragments(transaction);
		if (sFragment == null) {
			sFragment = new SocialFragment();
			transaction.add(R.id.center_layout, sFragment);
		} else {
			transaction.show(sFragment);
		}
		// commitAllowingStateLoss lets the commit go through even after the activity has saved its
		// state, at the cost of the change possibly not being restored.
		transaction.commitAllowingStateLoss();

		getDonateAppList();
	}

	private void initViews(View view) {
		adViewPager = (InsideViewPage) view.findViewById(R.id.adViewPager);
		llSelectedIndex = (LinearLayout) view.findViewById(R.id.llSelectedIndex);
		tvTip = (TextView) view.findViewById(R.id.tvTip);
		llSocial = (LinearLayout) view.findViewById(R.id.llSocial);
		llTool = (LinearLayout) view.findViewById(R.id.llTool);
		llGame = (LinearLayout) view.findViewById(R.id.llGame);
		tvSocial = (TextView) view.findViewById(R.id.tvSocial);
		tvTool = (TextView) view.findViewById(R.id.tvTool);
		tvGame = (TextView) view.findViewById(R.id.tvGame);

		llSocial.setOnClickListener(this);
		llTool.setOnClickListener(this);
		llGame.setOnClickListener(this);

		// The listener gets llSelectedIndex, the container that getDonateAppList later fills with
		// one dot per page.
		adViewPager
		.setOnPageChangeListener(new MyOnPageChangeListener(llSelectedIndex));
	}

	@Override
	public void onClick(View v) {
		// One transaction per click: each case hides all existing children, adds or shows its own,
		// commits, then gives its tab text bg_click and the other two bg_unclick. An unknown id
		// reaches default and the transaction is never committed.
		FragmentTransaction transaction = mFragmentManager.beginTransaction();
		switch (v.getId()) {
		case R.id.llSocial:
			hideFragments(transaction);
			if (sFragment == null) {
				sFragment = new SocialFragment();
				// The bundle carries the circleId and activityId read in initDisplay; it is
				// attached only when the child is first created.
				Bundle bundle = new Bundle();
				bundle.putString("circleId", circleId);
				bundle.putString("activityId", activityId);
				sFragment.setArguments(bundle);
				transaction.add(R.id.center_layout, sFragment);
			} else {
				transaction.show(sFragment);
			}
			transaction.commitAllowingStateLoss();

			tvSocial.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_click));
			tvTool.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_unclick));
			tvGame.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_unclick));
			break;
		case R.id.llTool:
			hideFragments(transaction);
			if (tFragment == null) {
				tFragment = new ToolFragment();
				Bundle bundle = new Bundle();
				bundle.putString("circleId", circleId);
				bundle.putString("activityId", activityId);
				tFragment.setArguments(bundle);
				transaction.add(R.id.center_layout, tFragment);
			} else {
				transaction.show(tFragment);
			}
			transaction.commitAllowingStateLoss();

			tvSocial.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_unclick));
			tvTool.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_click));
			tvGame.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_unclick));
			break;
		case R.id.llGame:
			hideFragments(transaction);
			if (gFragment == null) {
				gFragment = new GameFragment();
				Bundle bundle = new Bundle();
				bundle.putString("circleId", circleId);
				bundle.putString("activityId", activityId);
				gFragment.setArguments(bundle);
				transaction.add(R.id.center_layout, gFragment);
			} else {
				transaction.show(gFragment);
			}
			transaction.commitAllowingStateLoss();

			tvSocial.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_unclick));
			tvTool.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_unclick));
			tvGame.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_click));
			break;
		default:
			break;
		}
	}

	/**
	 * 获取感兴趣的应用列表
	 */
	private void getDonateAppList(){
		// Builds the getDonateAppList request, whose reply is parsed by DonateAppParser; userId
		// and token are always sent.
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
		// Fixed platform 0 and type 1; no pageIndex or pageSize are sent, unlike the request in
		// GameFragment.
		vo.requestDataMap.put("appPlatform", String.valueOf(0));
		vo.requestDataMap.put("appType", String.valueOf(1));

		// The dialog is closed again in both processData and processView.
		showProgressDialog(getString(R.string.LoadContent));
		getDataFromServer(vo, new DataCallback<Object>() {

			@Override
			public void processData(Object paramObject, boolean paramBoolean) {
				closeProgressDialog();
				// A String result is skipped entirely; any other result is cast to AppVo.
				if (!(paramObject instanceof String)) {
					AppVo donateApp = (AppVo)paramObject;
					ArrayList<AD> adlist = donateApp.getAdList();
					ArrayList<AD> list1 = new ArrayList<AD>();
					ArrayList<AD> list2 = new ArrayList<AD>();
					ArrayList<AD> list3 = new ArrayList<AD>();
					ArrayList<AD> list4 = new ArrayList<AD>();
					// Splits ads by index into blocks of four. For example, 10 ads give pages of
					// 4, 4, 2 and 0 items; ads at index 16 and above go into no page.
					for(int i=0; i<adlist.size(); i++){
						if(i<4){
							list1.add(adlist.get(i));
						}else if(i<8){
							list2.add(adlist.get(i));
						}else if(i<12){
							list3.add(adlist.get(i));
						}else if(i<16){
							list4.add(adlist.get(i));
						}
					}
					// Appends to the field, adding four pages for each reply that is not a String.
					adList.add(list1);
					adList.add(list2);
					adList.add(list3);
					adList.add(list4);
					grids = new ArrayList<GridView>();
					// Always builds four grids and four dots, even when some pages are empty.
					for (int i = 0; i < 4; i++) {
						GridView gv = new GridView(mActivity);
						gv.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
								LayoutParams.WRAP_CONTENT));
						gv.setNumColumns(2);
						gv.setGravity(Gravity.CENTER);
						gv.setPadding(4, 4, 4, 4);
						gv.setHorizontalSpacing(4);
						gv.setVerticalSpacing(4);
						// Final local so the click listener reads the item from this page's own
						// list by position.
						final ArrayList<AD> list = adList.get(i);
						MyGridViewAdapter mAdapter = new MyGridViewAdapter(mActivity,
								list);
						gv.setAdapter(mAdapter);
						gv.setSelector(new ColorDrawable(Color.TRANSPARENT));
						gv.setOnItemClickListener(new OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
								Intent intent = new Intent(mActivity, WebViewActivity.class);
								// The tapped ad's goUrl is handed to WebViewActivity under the key
								// "webUrl".
								intent.putExtra("webUrl", list.get(position).getGoUrl());
								startActivity(intent);
							}
						});
						grids.add(gv);

						// 添加ViewPager下的远点标记
						ImageView iv = new ImageView(mActivity);
						// The 10 by 10 size and 5 margin are raw pixels, not density-scaled
						// values.
						LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(10, 10);
						lp.leftMargin = 5;
						iv.setLayoutParams(lp);
						if (i == 0) {
							iv.setBackgroundResource(R.drawable.page_unfocused);
						} else {
							iv.setBackgroundResource(R.drawable.page_focused);
						}
						llSelectedIndex.addView(iv);
					}
					// The pager adapter is set only after all four grids exist, so the pager shows
					// them all at once.
					myPagerAdapter = new MyPagerAdapter(grids);
					adViewPager.setAdapter(myPagerAdapter);
					tvTip.setText(donateApp.getTip());
				}
			}

			@Override
			public void processView() {
				closeProgressDialog();
				// Also clears the inherited progressDialog field after closing it.
				progressDialog = null;
			}
		});
	}

	@Override
	public String getFragmentName() {
		return TAG;
	}

	/**
	 * Hides each tab child that exists; a null child has never been added, so there is nothing to
	 * hide.
	 */
	private void hideFragments(FragmentTransaction transaction) {
		if (sFragment != null) {
			transaction.hide(sFragment);
		}
		if (tFragment != null) {
			transaction.hide(tFragment);
		}
		if (gFragment != null) {
			transaction.hide(gFragment);
		}
	}
}
