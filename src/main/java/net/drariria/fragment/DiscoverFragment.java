/*
 * Shows a discover screen whose list header holds a wallet entry and a school activity entry, each
 * with a count and an unread badge. On attach it sends a "getFindInfo" request; the callback
 * parses the JSON reply into two fields and sends UPDATE to a Handler, which writes them into the
 * header TextViews. A broadcast receiver, registered in onActivityCreated, shows or hides the
 * badges and the tab widget indicator at tab 2. It uses the static flags myWallet and
 * schoolActivity to decide which badges stay. Pull-to-refresh reruns the request after a
 * one-second delay.
 */
package net.drariria.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.drariria.Engine;
import net.drariria.R;
import net.drariria.activity.MainActivity;
import net.drariria.activity.MyWalletActivity;
import net.drariria.activity.SchoolSportActivity;
import net.drariria.constant.GlobalConstant;
import net.drariria.parser.FindInfoParser;
import net.drariria.view.XListView;
import net.drariria.vo.Pic;
import net.drariria.vo.RequestVo;

import org.json.JSONException;
import org.json.JSONObject;

public class DiscoverFragment extends BaseFragment implements View.OnClickListener,GlobalConstant,XListView.IXListViewListener{

	private RelativeLayout rl_myWallet, rl_school_activity;
	private DiscoverAdapter adapter;
	private TextView tvSchoolSportActivityCount;
	private TextView schoolActivityCount;
	private TextView walletCount;
	/**
	 * Static, so the value is shared by every instance and outlives the fragment. The receiver's
	 * clear branch reads these flags to decide which badges it may hide.
	 */
	public static boolean myWallet = false;
	public static boolean schoolActivity = false;
	private XListView listView;
	private List<Pic> alList=new ArrayList<Pic>();
	private Engine engine;

	private static final int UPDATE =1;
	
	private Activity mActivity;
	private TextView tvMyWalletActivityCount;

	/**
	 * Written by the network callback and read by the Handler on UPDATE, so the view is only
	 * touched through the Handler.
	 */
	private int schoolCount;
	private double wallet_count;

	private DescoverPageReciver descoverPageReciver;
	/**
	 * The Handler binds to the Looper of the thread that constructs the fragment, and the text
	 * updates run there.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what == UPDATE){
				schoolActivityCount.setText(schoolCount+"");
				// A double is concatenated through Double.toString, so 12.5 shows as "￥12.5" and 3
				// shows as "￥3.0".
				walletCount.setText("￥"+wallet_count);
			}
		}
	};

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
		engine=Engine.getInstance();

		// The request starts before onCreateView; the result waits in fields until UPDATE applies
		// it.
		getFindInfo();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.discover_fragment, container, false);

		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initViews(view);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Unregisters any receiver left from an earlier call so that only one stays registered.
		// "new_today" is in the filter, but onReceive has no branch for it, so it changes nothing.
		if (descoverPageReciver != null) {
			mActivity.unregisterReceiver(descoverPageReciver);
		}
		descoverPageReciver=new DescoverPageReciver();
		IntentFilter intentFilter=new IntentFilter();
		intentFilter.addAction("new_wallet");
		intentFilter.addAction("new_today");
		intentFilter.addAction("clear_unread_flag");
		mActivity.registerReceiver(descoverPageReciver, intentFilter);

	}

	private void initViews(View rootView){

		listView=(XListView) rootView.findViewById(R.id.lv_discover);

		// The header is inflated without a parent, and the wallet and school rows below are looked
		// up in this header view rather than in rootView.
		View view=LayoutInflater.from(mActivity).inflate(R.layout.discover_fragment_headview, null);
		listView.addHeaderView(view);

		adapter=new DiscoverAdapter();
		listView.setAdapter(adapter);
		listView.setXListViewListener(this,106);
		// Only pull-to-refresh is used, and onLoadMore does nothing.
		listView.setPullLoadEnable(false);

		rl_myWallet = (RelativeLayout) view.findViewById(R.id.rl_myWallet);
		rl_myWallet.setOnClickListener(this);
		rl_school_activity = (RelativeLayout) view.findViewById(R.id.rl_school_activity);
		rl_school_activity.setOnClickListener(this);

		tvSchoolSportActivityCount = (TextView) view.findViewById(R.id.tvSchoolSportActivityCount);
		tvMyWalletActivityCount = (TextView) view.findViewById(R.id.tvMyWalletActivityCount);

		schoolActivityCount =(TextView) view.findViewById(R.id.tv_send_activity_count);
		walletCount =(TextView) view.findViewById(R.id.tv_sponsor_activity_count);

		if (MainActivity.getInstance().mTabWidget != null) {

			// Caps the badge text: 5 unread shows "5" and 150 shows "99+".
			if (MainActivity.getInstance().mTabWidget.getUnreadcount() > 0) {
				tvMyWalletActivityCount.setVisibility(View.VISIBLE);
				if (MainActivity.getInstance().mTabWidget.getUnreadcount() < 100) {
					tvMyWalletActivityCount.setText(MainActivity.getInstance().mTabWidget.getUnreadcount() + "");
				} else {
					tvMyWalletActivityCount.setText("99+");
				}
				myWallet = true;
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mActivity.unregisterReceiver(descoverPageReciver);
	}

	@Override
	public String getFragmentName() {
		return "drariria";
	}

	@Override
	public void onClick(View v) {
		// The login dialog appears only when both user id and token are null; otherwise the
		// clicked row's id picks the activity to start.
		if(engine.getUserId(mActivity)==null&&engine.getToken(mActivity)==null){
			showLoginDialog(mActivity);
		}else {
			closeLoginDialog();
			switch (v.getId()) {
				case R.id.rl_school_activity:
					startActivity(new Intent(mActivity, SchoolSportActivity.class));
					break;
				case R.id.rl_myWallet:

					startActivity(new Intent(mActivity, MyWalletActivity.class));
					break;
			}
		}
	}

	private void getFindInfo(){
		RequestVo vo=new RequestVo();
		vo.requestUrl = "getFindInfo";
		vo.context = mActivity;
		vo.requestDataMap = new HashMap<>();
		// Credentials are added only when both are present; otherwise the request goes out with an
		// empty data map.
		if (engine != null && engine.getUserId(mActivity) != null && engine.getToken(mActivity) != null) {
			vo.requestDataMap.put("userId", engine.getUserId(mActivity));
			vo.requestDataMap.put("token", engine.getToken(mActivity));
		}
		vo.jsonParser=new FindInfoParser();
		getDataFromServer(vo, new DataCallback<Object>() {
			
			@Override
			public void processData(Object paramObject, boolean paramBoolean) {
				// Expects a JSON string whose "ack" is "200" and whose "findInfo" has an int
				// "schoolActivitys" and a double "remainIncome". On any other ack, or on a
				// JSONException, the fields keep their old values and no UPDATE is sent.
				String msg = (String) paramObject;
				
				try {
					JSONObject obj = new JSONObject(msg);
					if (obj.getString("ack").equals("200")) {
						JSONObject findMap = obj.getJSONObject("findInfo");
						schoolCount = findMap.getInt("schoolActivitys");
						wallet_count = findMap.getDouble("remainIncome");
						mHandler.sendEmptyMessage(UPDATE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void processView() {
				
			}
		});
	}
	/**
	 * Backed by alList, which nothing in this class fills, so getCount returns 0 and the list
	 * shows only the header.
	 */
	private class DiscoverAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return alList.size();
		}

		@Override
		public Object getItem(int position) {
			return alList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			return convertView;
		}

	}
	@Override
	public void onRefresh() {
		// getFindInfo only starts the request, so stopRefresh runs about one second after the
		// pull, not after the reply arrives.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				listView.setRefreshTime("刚刚更新");
				getFindInfo();
				listView.stopRefresh();
			}
		},1000);

		
	}
	@Override
	public void onLoadMore() {
	}


	private class DescoverPageReciver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			String action=intent.getAction();
			if(action.equals("new_wallet")){
				tvMyWalletActivityCount.setVisibility(View.VISIBLE);
				// The extra is parsed as an int: "42" is shown as is, "120" shows "99+". The full
				// number is also passed to the tab widget, and its indicator at tab 2 is turned
				// on.
				if (Integer.parseInt(intent.getStringExtra("newWalletInfo")) < 100) {
					tvMyWalletActivityCount.setText(intent.getStringExtra("newWalletInfo"));
				}else{
					tvMyWalletActivityCount.setText("99+");
				}
				myWallet=true;
				MainActivity.getInstance().mTabWidget.setUnreadcount(Integer.parseInt(intent.getStringExtra("newWalletInfo")));
				MainActivity.getInstance().mTabWidget.setIndicateDisplay(getActivity(),
						2, true);
			}else if(action.equals("clear_unread_flag")){

				// A badge is hidden only when its flag is false, and the tab 2 indicator is
				// cleared only when both flags are false.
				if(!myWallet){
					tvMyWalletActivityCount.setVisibility(View.GONE);
				}
				if(!schoolActivity){
					tvSchoolSportActivityCount.setVisibility(View.GONE);
				}

				if(!myWallet && !schoolActivity){
					MainActivity.getInstance().mTabWidget.setIndicateDisplay(getActivity(),2, false);
				}
			}

		}

	}

}
