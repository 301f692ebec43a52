/*
 * Shows the user's wallet: income totals in a list header and a paged list of wallet records
 * below, loaded from the "getMyWalletList" request. The list setup issues the first request for
 * page 1. The pull-to-refresh and load-more callbacks then re-enter the same loader with a page
 * index. Each response fills the header, replaces or extends the shared record list and notifies
 * its adapter. It also updates the static recentTime cursor and hasMore flag that the next
 * load-more relies on. The withdraw button passes the last known remaining income to the next
 * screen.
 */
package net.drariria.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import net.drariria.Engine;
import net.drariria.R;
import net.drariria.adapter.DynamicAdapter;
import net.drariria.adapter.WalletAdapter;
import net.drariria.fragment.DiscoverFragment;
import net.drariria.model.App;
import net.drariria.model.DynamicItem;
import net.drariria.model.MyWallet;
import net.drariria.model.MyWalletItem;
import net.drariria.model.TodayDynamic;
import net.drariria.parser.MyWalletParser;
import net.drariria.parser.TodayDynamicParser;
import net.drariria.utils.CommUtil;
import net.drariria.view.XListView;
import net.drariria.vo.RequestVo;

public class MyWalletActivity extends BaseActivity implements
		XListView.IXListViewListener {
	public static int witchPageSelect = 0;
	/**
	 * Paging cursor, static and so shared beyond this instance: the modifyTime of the last row of
	 * the latest full page. It is sent as recentTime on every request after page 1, and onRefresh
	 * resets it to empty.
	 */
	public static String recentTime = "";
	/**
	 * True from onCreate until onDestroy, so other classes can check through this static field
	 * whether the wallet screen is alive.
	 */
	public static boolean isInit = false;
	/** 标题 */
	private TextView titleText;
	/** 返回按钮 */
	private ImageView backImg;
	private ImageView rightImg;
	private XListView xListView;

	private ArrayList<App> list = new ArrayList<App>();

	private Handler mHandler = new Handler();

	private ArrayList<DynamicItem> dynamicList;
	private XListView lv_dynamic;
	private DynamicAdapter dynamicAdapter;
	private Engine engine;

	private View headView;
	private TextView harvest_txt;
	private TextView contribution_txt;
	private TextView rate_txt;
	private TextView inOutCount_txt;
	private ArrayList<MyWallet> myWalletList;
	private WalletAdapter walletAdapter;
	private LinearLayout ll_empty;
	private TextView tvTips;
	private ImageView withdrawals_btn;

	/**
	 * Sent to the server as the page size and also used as the threshold: a response with fewer
	 * rows than this ends paging.
	 */
	private int pageSize = 20;
	private int pageIndex = 1;

	/**
	 * Set by each wallet response; onLoadMore only sends a request while this is true.
	 */
	private boolean hasMore = false;

	/**
	 * Remaining income from the latest response; stays 0.0 until one arrives, and is what the
	 * withdraw button hands on as "money".
	 */
	private float remainIncome;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_mywallet);
		// Runs after setContentView because initDate looks up the title bar views inside that
		// layout.
		initDate();
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		isInit = true;
	}

	@Override
	protected void findViewById() {
		engine = Engine.getInstance();

		lv_dynamic = (XListView) findViewById(R.id.lv_myWallet);
		lv_dynamic.setPullLoadEnable(true);

		headView = LayoutInflater.from(this).inflate(
				R.layout.layout_header_mywallet, null);
		// The header is added before setAdapter below, which older ListView releases require.
		lv_dynamic.addHeaderView(headView);

		// These views live in the inflated header, so they are looked up on headView and not on
		// the activity.
		ll_empty = (LinearLayout) headView.findViewById(R.id.ll_empty);

		tvTips = (TextView) headView.findViewById(R.id.tips);

		harvest_txt = (TextView) headView.findViewById(R.id.harvest_txt);
		contribution_txt = (TextView) headView
				.findViewById(R.id.contribution_txt);
		rate_txt = (TextView) headView.findViewById(R.id.rate_txt);
		inOutCount_txt = (TextView) headView.findViewById(R.id.inOutCount_txt);
		withdrawals_btn = (ImageView) headView
				.findViewById(R.id.withdrawals_btn);

		withdrawals_btn.setOnClickListener(this);

		myWalletList = new ArrayList<MyWallet>();
		walletAdapter = new WalletAdapter(myWalletList, this);
		lv_dynamic.setAdapter(walletAdapter);
		lv_dynamic.setXListViewListener(this, 7);

		// Initial load of page 1; the response callback fills both the header and the list.
		getMyWalletData(pageIndex, pageSize);
	}

	private void initDate() {
		backImg = (ImageView) findViewById(R.id.back_img);
		rightImg = (ImageView) findViewById(R.id.right_img);
		titleText = (TextView) findViewById(R.id.title_tv);

		titleText.setText("我的钱包");
		titleText.setTextColor(getResources().getColor(R.color.me));
		backImg.setVisibility(View.VISIBLE);

		backImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	private void initViews(View view) {
	}

	@Override
	protected void processLogic() {
	}

	@Override
	protected void setListener() {

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Requests one page of wallet records; the callback treats page 1 as a full reload and later
	 * pages as appends.
	 */
	private void getMyWalletData(final int pageIndex, int pageSize) {
		RequestVo requestVo = new RequestVo();
		requestVo.requestUrl = "getMyWalletList";
		requestVo.context = context;
		requestVo.jsonParser = new MyWalletParser();
		requestVo.requestDataMap = new HashMap<String, String>();
		requestVo.requestDataMap.put("token", engine.getToken(context));
		requestVo.requestDataMap.put("userId", engine.getUserId(context));
		requestVo.requestDataMap.put("pageSize", String.valueOf(pageSize));
		requestVo.requestDataMap.put("pageIndex", String.valueOf(pageIndex));
		// Page 1 is requested without a cursor; later pages continue from the modifyTime of the
		// last row already shown.
		if (pageIndex != 1) {
			requestVo.requestDataMap.put("recentTime", recentTime);
		}

		getDataFromServer(requestVo, new DataCallback<Object>() {

			@Override
			public void processData(Object paramObject, boolean paramBoolean) {
				if (paramObject instanceof MyWalletItem) {

					// Shows at most one decimal and drops a zero fraction, e.g. 12.34 -> "12.3"
					// and 12.0 -> "12".
					DecimalFormat decimalFormat = new DecimalFormat("#0.#");

					MyWalletItem item = (MyWalletItem) paramObject;
					// Stores the numeric value for the withdraw button; a non-numeric string would
					// throw NumberFormatException here. The local String of the same name below
					// shadows this field only for the rate text.
					remainIncome = Float.parseFloat(item.getRemainIncome());
					String totalIncome = item.getTotalIncome();

					harvest_txt.setText(decimalFormat.format(Double
							.valueOf(totalIncome)));
					String donateIncome = item.getDonateIncome();
					contribution_txt.setText(decimalFormat.format(Double
							.valueOf(donateIncome)));
					String remainIncome = item.getRemainIncome();
					rate_txt.setText(decimalFormat.format(Double
							.valueOf(remainIncome)));
					inOutCount_txt.setText(item.getInOutCount() + "笔");

					ArrayList<MyWallet> walletList = item.getResultList();

					// Only a first-page response clears old rows and decides whether the
					// empty-state tip is shown.
					if (pageIndex == 1) {
						myWalletList.removeAll(myWalletList);
						if (walletList.size() == 0) {
							ll_empty.setVisibility(View.VISIBLE);
							String tips1 = "<font color=\"#ff5730\">duang！！</font>";
							String tips2 = "<font color=\"#4d4f59\">好忧伤！您的大学还没有打赏消息.还等什么，赶紧去打赏.(^o^)</font>";
							tvTips.setText(Html.fromHtml(tips1 + tips2));
						} else {
							ll_empty.setVisibility(View.GONE);
						}
					}
					if (walletList.size() > 0) {
						myWalletList.addAll(walletList);
						walletAdapter.notifyDataSetChanged();
					}
					// With pageSize 20, a full page of 20 rows keeps paging on and moves the
					// cursor to row 20's modifyTime. A page of 7 rows disables pull-load and sets
					// hasMore false.
					if (walletList.size() < pageSize) {
						lv_dynamic.setPullLoadEnable(false);
						hasMore = false;
					} else {
						hasMore = true;
						if (walletList.size() > 0) {
							recentTime = walletList.get(walletList.size() - 1)
									.getModifyTime();

						}
						lv_dynamic.setPullLoadEnable(true);
					}
					// After a successful load, the static unread marker in DiscoverFragment is
					// cleared and a broadcast tells listeners to clear the unread flag.
					DiscoverFragment.myWallet = false;
					sendBroadcast(new Intent("clear_unread_flag"));
				} else {
					CommUtil.showToastMessage(context,
							paramObject.toString());

				}
			}

			@Override
			public void processView() {

			}
		});

	}

	/**
	 * Loads the today-dynamics list; isFirst replaces the list and resets the refresh header,
	 * otherwise rows are appended and load-more is stopped.
	 */
	public void getData(final boolean isFirst) {

		RequestVo requestVo = new RequestVo();
		requestVo.requestUrl = "getTodayDynamicsList";
		requestVo.context = context;
		requestVo.jsonParser = new TodayDynamicParser();
		requestVo.requestDataMap = new HashMap<String, String>();
		requestVo.requestDataMap.put("token", engine.getToken(context));
		requestVo.requestDataMap.put("userId", engine.getUserId(context));
		requestVo.requestDataMap.put("pageSize", String.valueOf(pageSize));

		// The cursor is sent only on a load-more and only once a cursor value exists.
		if (!isFirst && !"".equals(recentTime)) {
			requestVo.requestDataMap.put("recentTime", recentTime);
		}

		getDataFromServer(requestVo, new DataCallback<Object>() {

			@Override
			public void processData(Object paramObject, boolean paramBoolean) {
				if (paramObject instanceof TodayDynamic) {
					TodayDynamic today = (TodayDynamic) paramObject;

					ArrayList<DynamicItem> dynamicArray = today.getResultList();

					if (isFirst) {
						dynamicList.removeAll(dynamicList);
						if (dynamicArray.size() == 0) {
							ll_empty.setVisibility(View.VISIBLE);
							String tips1 = "<font color=\"#ff5730\">duang！！</font>";
							String tips2 = "<font color=\"#4d4f59\">好忧伤！您的大学还没有打赏消息.还等什么，赶紧去打赏.(^o^)</font>";
							tvTips.setText(Html.fromHtml(tips1 + tips2));
						} else {
							ll_empty.setVisibility(View.GONE);
						}
					}
					if (dynamicArray.size() > 0) {
						dynamicList.addAll(dynamicArray);
						dynamicAdapter.notifyDataSetChanged();
					}

					if (dynamicArray.size() < pageSize) {
						lv_dynamic.setPullLoadEnable(false);
					} else {
						lv_dynamic.setPullLoadEnable(true);
					}
				} else {
					CommUtil.showToastMessage(context,
							paramObject.toString());

				}
				// The indicator is stopped both here and in processView, matching the mode the
				// request was made in.
				if (isFirst) {
					lv_dynamic.setRefreshTime("刚刚更新");
					lv_dynamic.stopRefresh();
				} else {
					lv_dynamic.stopLoadMore();
				}
			}

			@Override
			public void processView() {
				if (isFirst) {
					lv_dynamic.setRefreshTime("刚刚更新");
					lv_dynamic.stopRefresh();
				} else {
					lv_dynamic.stopLoadMore();
				}
			}
		});
	}

	@Override
	public void onRefresh() {
		// A refresh restarts from page 1 with no cursor.
		recentTime = "";
		pageIndex = 1;
		getMyWalletData(pageIndex, pageSize);
		// The refresh indicator is stopped right after the request is issued, not in the response
		// callback.
		lv_dynamic.setRefreshTime("刚刚更新");
		lv_dynamic.stopRefresh();
	}

	@Override
	public void onLoadMore() {
		// Asks for the next page only when the last response was a full page; otherwise shows the
		// no-more-data message.
		pageIndex += 1;
		if (hasMore) {
			getMyWalletData(pageIndex, pageSize);
		} else {
			CommUtil.showToastIdMessage(this,
					R.string.no_more_data);
		}
		lv_dynamic.stopLoadMore();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		isInit = false;
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.withdrawals_btn:
			Intent intent = new Intent(this, GetCrashActivity.class);
			// Passes the float parsed from the last response's remaining income.
			intent.putExtra("money", remainIncome);
			startActivity(intent);
			break;

		default:
			break;
		}

	}
}
