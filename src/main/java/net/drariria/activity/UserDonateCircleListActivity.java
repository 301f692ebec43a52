/*
 * Lists the alumni circles sponsored by the user whose id arrives as the intent extra
 * "targetUserId", in a paged pull-to-refresh XListView. Setup is split across three methods:
 * findViewById only looks up the views, and processLogic relies on those views to read the intent
 * and Engine values, bind the adapter, install the row-click handler that opens
 * CirCleDetailActivity, and start the first load. setListener attaches the back button and the
 * refresh/load-more listener. getUserDonateCircleList's callback replaces the list on page 1,
 * appends on later pages, and turns load-more on or off by page size.
 */
package net.drariria.activity;

import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import net.drariria.Engine;
import net.drariria.R;
import net.drariria.adapter.MyCirclesDonatedLisAdapter;
import net.drariria.parser.CircleParser;
import net.drariria.utils.CommUtil;
import net.drariria.utils.StringUtil;
import net.drariria.view.XListView;
import net.drariria.vo.CircleItem;
import net.drariria.vo.RequestVo;

/**
 * 获取当前用户赞助的校友圈列表
 */
public class UserDonateCircleListActivity extends BaseActivity implements
		View.OnClickListener, XListView.IXListViewListener {
	
	private TextView title_tv;
	private ImageView back_img;
	private Engine engine;
	private String token;
	private MyCirclesDonatedLisAdapter adapter;
	private XListView xListView;// 下拉刷新listview {@link XListView}
	/**
	 * Read from the intent in processLogic and sent with every request next to the viewer's
	 * userId.
	 */
	private String targetUserId;
	/**
	 * Sent as the page size and used to detect the last page: a shorter page turns load-more off.
	 */
	private int pageSize = 25;
	/**
	 * Starts at 1; refresh resets it to 1 and load-more increments it before the reload.
	 */
	private int pageIndex = 1;
	private String userId;
	/**
	 * Null means the request omits recentTime, which is the case on the first load and after a
	 * refresh.
	 */
	private String recentTime = null;

	/**
	 * Backing list for the adapter; on page 1 the field is pointed at the parsed list.
	 */
	private ArrayList<CircleItem> all = new ArrayList<CircleItem>();
	private Boolean firstGointo = true;
	private Handler mHandler = new Handler();

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_getuser_favlist);
	}

	@Override
	protected void findViewById() {
		back_img = (ImageView) findViewById(R.id.back_img);
		title_tv = (TextView) findViewById(R.id.title_tv);
		// Only the lookups happen here; every use of these views is in processLogic and
		// setListener.
		xListView = (XListView) findViewById(R.id.lv_users_favs);
	}

	@Override
	protected void processLogic() {
		targetUserId = getIntent().getStringExtra("targetUserId");
		back_img.setVisibility(View.VISIBLE);
		title_tv.setText(getResources().getString(R.string.donate_circle));
		engine = Engine.getInstance();
		token = engine.getToken(this);
		userId=engine.getUserId(this);
		adapter = new MyCirclesDonatedLisAdapter(all, this);

		// Load-more stays off until a page of pageSize items arrives.
		xListView.setPullLoadEnable(false);

		xListView.setAdapter(adapter);
		xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// Subtract one because the list's first row comes before the data rows, so
				// position 1 maps to all.get(0).
				CircleItem item = all.get(position - 1);
				String circleId = item.getId();
				// Rows whose circle id is empty are ignored and open nothing.
				if (StringUtil.isNotEmpty(circleId)) {
					Intent intent = new Intent(UserDonateCircleListActivity.this,
							CirCleDetailActivity.class);
					intent.putExtra("circleId", circleId);
					UserDonateCircleListActivity.this.startActivity(intent);
				}

			}
		});
		// The first load starts only after the adapter is bound, because the callback updates it.
		getUserDonateCircleList();
	}

	@Override
	protected void setListener() {
		back_img.setOnClickListener(this);
		// The refresh and load-more callbacks below are only delivered once this listener is
		// registered.
		xListView.setXListViewListener(this, 14);
		
	}

	/**
	 * 当前用户赞助的校友圈列表
	 */
	private void getUserDonateCircleList() {
		RequestVo vo = new RequestVo();
		vo.requestUrl = "getUserDonateCircleList";
		vo.context = context;

		vo.jsonParser = new CircleParser();
		vo.requestDataMap = new HashMap<String, String>();
		vo.requestDataMap.put("token", token);
		vo.requestDataMap.put("userId", userId);
		vo.requestDataMap.put("targetUserId", targetUserId);
		vo.requestDataMap.put("pageSize", pageSize + "");
		vo.requestDataMap.put("pageIndex", pageIndex + "");
		if (recentTime != null) {
			vo.requestDataMap.put("recentTime", recentTime);
		}
		// Later refreshes and page loads skip the dialog, because the callbacks clear firstGointo.
		if (firstGointo)
			showProgressDialog("加载数据中...");
		super.getDataFromServer(vo, new DataCallback<Object>() {
			@SuppressWarnings("unchecked")
			@Override
			public void processData(Object object, boolean isSucess) {
				closeProgressDialog();
				firstGointo = false;
				// A non-ArrayList result is treated as an error message and shown as a toast.
				if (object instanceof ArrayList) {
					ArrayList<CircleItem> items = new ArrayList<CircleItem>();
					items = (ArrayList<CircleItem>) object;
					int len = items.size();
					// An empty page leaves recentTime unchanged.
					if (len > 0) {
						recentTime = items.get(len - 1).getModifyTime();
					}
					// With pageSize 25, a page of 25 keeps load-more on, while a page of 12
					// switches it off.
					if (len < pageSize) {
						xListView.setPullLoadEnable(false);
					} else {
						xListView.setPullLoadEnable(true);
					}
					// On page 1 the old rows are dropped; on later pages the new rows go after the
					// existing ones.
					if (pageIndex == 1) {
						all.clear();
						all = items;
					} else {
						all.addAll(items);
					}
					adapter.updata(all);
				} else {
					CommUtil.showToastMessage(context, object.toString());
				}
			}

			@Override
			public void processView() {
				closeProgressDialog();
				firstGointo = false;
			}
		});
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.back_img:
			finish();
			break;
		default:
			break;
		}

	}

	@Override
	public void onRefresh() {
		// Resetting both fields makes the reload fetch page 1 from the top and replace the list.
		recentTime = null;
		pageIndex = 1;
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				getUserDonateCircleList();
				xListView.setRefreshTime("刚刚更新");
				xListView.stopRefresh();
			}
		}, 1000);
	}

	@Override
	public void onLoadMore() {
		// The page number advances before the delayed request, so load-more asks for the following
		// page.
		pageIndex++;
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				getUserDonateCircleList();
				xListView.stopLoadMore();
			}
		}, 1000);
	}
}
