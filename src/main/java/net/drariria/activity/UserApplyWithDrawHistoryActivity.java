/*
 * Shows the current user's withdrawal-request history as a paged list in a pull-to-refresh
 * XListView. findViewById wires the back button and title, reads the token and user id from
 * Engine, binds the adapter to the shared list `all` and starts the first request.
 * getUserApplyWithDrawHistory sends token, userId, pageSize, pageIndex and, when set, recentTime.
 * Its callback merges the parsed page into `all`, moves pageIndex forward and turns load-more on
 * or off depending on whether a full page came back. onRefresh resets the paging state before a
 * delayed reload, and firstGointo makes only the first load show a progress dialog.
 */
package net.drariria.activity;

import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.drariria.Engine;
import net.drariria.R;
import net.drariria.adapter.UserApplyWithDrawHistoryAdapter;
import net.drariria.parser.DrawHistoryParser;
import net.drariria.utils.CommUtil;
import net.drariria.view.XListView;
import net.drariria.vo.DrawHistory;
import net.drariria.vo.RequestVo;

/**
 * 用户申请提现的历史记录Activity
 */
public class UserApplyWithDrawHistoryActivity extends BaseActivity implements
		View.OnClickListener, XListView.IXListViewListener {

	private TextView title_tv;
	private ImageView back_img;
	private Engine engine;
	private String token;
	private String userId;
	private UserApplyWithDrawHistoryAdapter adapter;
	private XListView xListView;// 下拉刷新listview {@link XListView}

	/**
	 * Sent as a request parameter and also used as the end-of-data test: a page shorter than this
	 * turns load-more off.
	 */
	private int pageSize = 25;
	/**
	 * Page number sent with each request; page 1 replaces the list contents and any other page
	 * appends to them.
	 */
	private int pageIndex = 1;
	/**
	 * Holds the modifyTime of the last item of the latest non-empty page; it stays null until then
	 * and is cleared again on refresh.
	 */
	private String recentTime;

	/**
	 * Backing list shared with the adapter and refilled by each callback.
	 */
	private ArrayList<DrawHistory> all = new ArrayList<DrawHistory>();
	/**
	 * Stays true until the first callback runs, so only the initial load shows the progress
	 * dialog.
	 */
	private Boolean firstGointo = true;
	/**
	 * Posts the delayed reloads from refresh and load-more back onto the thread that created the
	 * activity.
	 */
	private Handler mHandler = new Handler();

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_activities_list_get);
	}

	/**
	 * get the draw withdraw history list
	 */
	private void getUserApplyWithDrawHistory() {
		// 构建请求对象
		RequestVo vo = new RequestVo();
		vo.requestUrl = "getUserApplyWithDrawHistory";
		vo.context = context;
		vo.jsonParser = new DrawHistoryParser();
		vo.requestDataMap = new HashMap<String, String>();
		vo.requestDataMap.put("token", token);
		vo.requestDataMap.put("userId", userId);
		vo.requestDataMap.put("pageSize", pageSize + "");
		vo.requestDataMap.put("pageIndex", pageIndex + "");
		// The parameter is left out entirely on the first load and after a refresh, because
		// recentTime is null then.
		if (recentTime != null) {
			vo.requestDataMap.put("recentTime", recentTime);
		}

		// 显示loading progressDialog
		if (firstGointo)
			showProgressDialog("加载数据中...");

		super.getDataFromServer(vo, new DataCallback<Object>() {

			@Override
			public void processData(Object object, boolean isSucess) {
				closeProgressDialog();
				firstGointo = false;
				// A List result is a parsed page; any other result is treated as a message and
				// shown as a toast.
				if (object instanceof List) {
					List<DrawHistory> items = new ArrayList<DrawHistory>();
					items = (List<DrawHistory>) object;
					int len = items.size();
					// With pageSize 25, a page of 10 items turns load-more off, while exactly 25
					// items keeps it on.
					if (len < pageSize) {
						xListView.setPullLoadEnable(false);
						xListView.setPullRefreshEnable(true);
					} else {
						xListView.setPullLoadEnable(true);
						xListView
								.setPullRefreshEnable(true);
					}

					if (len > 0) {
						recentTime = items.get(len - 1).getModifyTime();
					}
					// Page 1 comes from the initial load or a refresh, so the old rows are dropped
					// before the new ones are added.
					if (pageIndex == 1) {
						all.clear();
					}
					all.addAll(items);
					pageIndex++;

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
	protected void findViewById() {
		back_img = (ImageView) findViewById(R.id.back_img);
		back_img.setVisibility(View.VISIBLE);
		back_img.setOnClickListener(this);
		title_tv = (TextView) findViewById(R.id.title_tv);
		title_tv.setText(getResources().getString(R.string.draw_histroy));
		// The token and user id are read once here and reused by every later request.
		engine = Engine.getInstance();
		token = engine.getToken(this);
		userId = engine.getUserId(this);
		adapter = new UserApplyWithDrawHistoryAdapter(all, this);
		xListView = (XListView) findViewById(R.id.lv_activities_list);
		xListView.setAdapter(adapter);
		xListView.setXListViewListener(this,
				12);
		xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
			}
		});
		// The first load runs last, after the adapter and list exist, because its callback updates
		// both.
		getUserApplyWithDrawHistory();
	}

	@Override
	protected void processLogic() {
	}

	@Override
	protected void setListener() {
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
		// Resets paging so the reload asks for page 1 without recentTime, and its callback then
		// clears `all`.
		recentTime = null;
		pageIndex = 1;
		// The reload runs after one second, and stopRefresh is called as soon as the request call
		// returns.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				getUserApplyWithDrawHistory();
				xListView.setRefreshTime("刚刚更新");
				xListView.stopRefresh();
			}
		}, 1000);
	}

	@Override
	public void onLoadMore() {
		pageIndex = 0;
		// After a one-second delay, requests with the current paging state and then ends the
		// footer's loading state.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				getUserApplyWithDrawHistory();
				xListView.stopLoadMore();
			}
		}, 1000);
	}

}
