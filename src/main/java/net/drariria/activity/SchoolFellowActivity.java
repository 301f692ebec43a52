/*
 * Shows classmates from the user's school for one graduation year ("届"). A year picker sits on one
 * list and paged results on a pull-to-refresh XListView. processLogic fills the year list from the
 * current year down to 1950, makes the current year the default schoolTime and asks for the first
 * page. Picking a year, pulling down and pulling up all lead to searchSchoolFellow, which sends
 * pageIndex, pageSize, schoolTime and, after page 1, recentId. Its callback clears `all` on page
 * 1, appends the results, keeps the last user's ID as the next cursor and sets hasMore and
 * pull-to-load from the page size.
 */
package net.drariria.activity;

import android.content.Intent;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import net.drariria.Engine;
import net.drariria.R;
import net.drariria.adapter.SameSessionFellowAdapter;
import net.drariria.parser.SchoolFellowParse;
import net.drariria.utils.CommUtil;
import net.drariria.utils.PreferenceUtil;
import net.drariria.view.XListView;
import net.drariria.vo.RequestVo;
import net.drariria.vo.SchoolFellow;

/**
 * 新的朋友
 */
public class SchoolFellowActivity extends BaseActivity implements XListView.IXListViewListener {
	/**
	 * Bound to the same view as title_tv, so the school name set later replaces the "new friends"
	 * title.
	 */
	private TextView tvTtile;//标题
	private TextView title_tv;
	private ImageView right_img, back_img;
	/**
	 * Written only by the search callback. It is true when the last response filled a whole page,
	 * and onLoadMore checks it before asking for the next page.
	 */
	boolean hasMore = false;
	/**
	 * Reset to 1 when a year is picked or the list is refreshed, and raised by one in onLoadMore.
	 */
	int pageIndex = 1; //当前需要获取第几页的数据
	int pageSize = 20;
	private SameSessionFellowAdapter fellowsAdapter; //列表适配器

	private ListView listView_school_time;
	/**
	 * Year labels, newest first. The index of each label is the row position in
	 * listView_school_time and the value checkPosition refers to.
	 */
	private List<String> allSchoolTime = new ArrayList<String>();

	private List<SchoolFellow> all = new ArrayList<>(); //所有待显示的数据
	private XListView xListView; //支持下拉刷新，上拉加载的列表控件
	/**
	 * Paging cursor: the user ID of the last fellow in the latest full page, sent only for pages
	 * after the first.
	 */
	private String recentId; //当前查询列表中最后一个同学的ID
	private Handler mHandler;
	String recentTime;

	Engine engine;
	private SchoolTimeAdapter schoolTimeAdapter;
	private int currentYear;// 当前年

	/**
	 * Year label sent with every search. It defaults to the current year in getSchoolTimeList and
	 * changes when a year row is tapped.
	 */
	String schoolTime;

	/**
	 * A single holder reused by every getView call, valid only during that call.
	 */
	ViewHodTime vHodTime;

	@Override
	protected void loadViewLayout() {
		// 设置布局文件
		setContentView(R.layout.activity_school_fellow);
	}

	@Override
	protected void findViewById() {
		back_img = (ImageView) findViewById(R.id.back_img);
		title_tv = (TextView) findViewById(R.id.title_tv);
		xListView = (XListView) findViewById(R.id.lv_newfriendslist);
		listView_school_time = (ListView) findViewById(R.id.lv_school_time);
		tvTtile = (TextView) findViewById(R.id.title_tv);
		right_img = (ImageView) findViewById(R.id.right_img);

	}

	@Override
	public void onClick(View view) {
		// The soft keyboard is hidden before any click is handled.
		CommUtil.hideSoftKeybord(SchoolFellowActivity.this);

		switch (view.getId()) {
		case R.id.back_img:
			finish();
			break;

		case R.id.right_img:
			Intent toAddFriend = new Intent(this, AddFriendsActivity.class);
			startActivity(toAddFriend);

			break;

		default:

			break;
		}
	}

	@Override
	protected void processLogic() {

		back_img.setVisibility(View.VISIBLE);
		title_tv.setText(getString(R.string.new_friends));
		// School name read from the "user_info" preferences, mode 0, with null as the default.
		String schoolName = (String) PreferenceUtil.getPrefString(context,
				"user_info", 0, "user_school_name",
				null);
		tvTtile.setText(schoolName);
		tvTtile.setVisibility(View.VISIBLE);
		right_img.setImageDrawable(getResources().getDrawable(
				R.drawable.tb_search));
		right_img.setVisibility(View.VISIBLE);
		right_img.setOnClickListener(this);

		engine = Engine.getInstance();
		mHandler = new Handler();

		// The adapter must be attached before getSchoolTimeList, which calls notifyDataSetChanged
		// on it.
		schoolTimeAdapter = new SchoolTimeAdapter();
		listView_school_time.setAdapter(schoolTimeAdapter);

		//记录届年列表数据
		getSchoolTimeList();

		//查找同学的适配器
		fellowsAdapter = new SameSessionFellowAdapter(this, all);
		// Load-more stays off until the list holds at least pageSize rows.
		xListView.setPullLoadEnable(false);
		xListView.setAdapter(fellowsAdapter);
		xListView.setXListViewListener(this, 20);

		// The first search uses the default schoolTime, the current year.
		searchSchoolFellow(pageIndex, pageSize);

		listView_school_time.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// checkPosition moves the highlight, and notifyDataSetChanged makes getView redraw
				// the rows with it.
				checkPosition = position;
				schoolTime = allSchoolTime.get(position);

				schoolTimeAdapter.notifyDataSetChanged();

				// Going back to page 1 makes the callback clear the previous year's rows instead
				// of appending to them.
				pageIndex = 1;
				searchSchoolFellow(pageIndex, pageSize);

			}
		});
	}

	/**
	 * 搜索同一学校同一届的同学
	 * 
	 * @param pageIndex
	 * @param pageSize
	 */
	private void searchSchoolFellow(final int pageIndex, final int pageSize) {

		RequestVo vo = new RequestVo();

		vo.requestUrl = "searchSchoolFellow"; //请求的方法名
		vo.context = context;

		vo.jsonParser = new SchoolFellowParse();

		vo.requestDataMap = new HashMap<String, String>();
		vo.requestDataMap.put("userId", engine.getUserId(context));
		vo.requestDataMap.put("token", engine.getToken(context));
		vo.requestDataMap.put("pageIndex", String.valueOf(pageIndex));
		vo.requestDataMap.put("pageSize", String.valueOf(pageSize));
		vo.requestDataMap.put("schoolTime", schoolTime);

		// Page 1 starts fresh with no cursor. Later pages continue after recentId.
		if (pageIndex != 1) {
			vo.requestDataMap.put("recentId", recentId);
		}
		// The dialog only appears for first-page loads. Later pages rely on the list's own footer.
		if (pageIndex == 1) {
			showProgressDialog(getString(R.string.LoadContent)); //显示进度条
		}
		super.getDataFromServer(vo, new DataCallback<Object>() {

			@Override
			public void processData(Object paramObject, boolean paramBoolean) {
				closeProgressDialog();

				if (paramObject instanceof ArrayList) {

					// 返回是一个list数据
					List<SchoolFellow> schoolFellows = (ArrayList<SchoolFellow>) paramObject;

					// This is the parameter captured when the request was built, not the field, so
					// a reply for page 1 clears the list even if pageIndex has moved on since.
					if (pageIndex == 1) {
						all.clear();
					}

					// With pageSize 20, a reply of 20 rows sets hasMore and makes the 20th row's
					// user ID the new recentId. A reply of 13 clears hasMore and leaves recentId
					// as it was.
					if (schoolFellows.size() < pageSize) { //数据量不够，不必做下次加载
						hasMore = false;
					} else {
						hasMore = true;
						recentId = schoolFellows.get(schoolFellows.size() - 1)
								.getUserId(); //下次加载数据的参照（最近一个数据的标记）
					}
					all.addAll(schoolFellows);
					fellowsAdapter.update(all); //刷新搜索数据
					// This checks the total rows shown, not the last page. With 40 rows, 40 is at
					// least 20, so load-more stays on.
					if (fellowsAdapter.getCount() < pageSize) {
						xListView.setPullLoadEnable(false);
					} else {
						xListView.setPullLoadEnable(true);
					}

				} else {
					// A reply that is not a list is shown as message text.
					CommUtil.showToastMessage(context, paramObject.toString());
				}
			}

			@Override
			public void processView() {
				closeProgressDialog();
				// The dialog reference is also dropped, so the next showProgressDialog works with
				// a fresh one.
				progressDialog = null;
			}
		});
	}

	@Override
	protected void setListener() {
		back_img.setOnClickListener(this);
	}

	@Override
	public void onRefresh() {
		// A refresh keeps the selected schoolTime and reloads only its first page.
		pageIndex = 1; //下拉刷新的目的就是搜索第一页的数据

		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {

				searchSchoolFellow(pageIndex, pageSize);
				// 停止刷新，并记下刷新时间
				xListView.setRefreshTime("刚刚更新");
				xListView.stopRefresh();

			}
		}, 1000); //1秒后执行run方法内的操作
	}

	@Override
	public void onLoadMore() {
		// The page number goes up at once. The request waits one second and is only sent if the
		// previous page was full.
		pageIndex++; //加载更多的目的就是搜索下一页的数据
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (hasMore) { //数据未加载完;
					searchSchoolFellow(pageIndex, pageSize);
				} else {
					CommUtil.showToastIdMessage(context, R.string.no_more_data); //显示没有更多数据
				}
				xListView.stopLoadMore(); //停止正在加载的加载框
			}
		}, 1000);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// On back press, "clear_unread_flag" is broadcast before the default handling runs.
			sendBroadcast(new Intent("clear_unread_flag")); //发送清楚未读消息的广播
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 加载届年列表
	 */
	private void getSchoolTimeList() {

		long current = System.currentTimeMillis();
		// A four-digit year from the current time, in the default time zone.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy");
		Date currentDate = new Date(current);
		String currentYearStr = sdf.format(currentDate);
		currentYear = Integer.parseInt(currentYearStr);

		schoolTime = currentYear + "届"; // 设置当前年为默认

		int minYear = 1950;

		// Counts down to 1950 inclusive, giving currentYear − 1949 labels. Index 0 is the current
		// year, which matches the default checkPosition of 0.
		for (int i = 0; currentYear - i >= minYear; i++) {

			allSchoolTime.add((currentYear - i) + "届");
		}

		schoolTimeAdapter.notifyDataSetChanged();

	}

	/**
	 * Row index of the highlighted year. It starts at 0, the current year.
	 */
	int checkPosition = 0;

	/**
	 * 届年选择适配器
	 */
	class SchoolTimeAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return allSchoolTime.size();
		}

		@Override
		public Object getItem(int position) {
			return allSchoolTime.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// A recycled row keeps its holder in its tag, so the child view is only looked up
			// once.
			if (convertView == null) {

				vHodTime = new ViewHodTime();

				convertView = LayoutInflater.from(SchoolFellowActivity.this)
						.inflate(R.layout.layout_lv_school_time_item, null);

				vHodTime.tvTime = (TextView) convertView
						.findViewById(R.id.tvTime);

				convertView.setTag(vHodTime);
			} else {

				vHodTime = (ViewHodTime) convertView.getTag();

			}

			// Both branches set a background, so a recycled row never keeps the previous row's
			// highlight.
			if (position == checkPosition) {

				vHodTime.tvTime.setBackground(getResources().getDrawable(
						R.drawable.selected_school_time_selected));
			} else {

				vHodTime.tvTime.setBackground(getResources().getDrawable(
						R.drawable.selected_school_time));
			}

			vHodTime.tvTime.setText(allSchoolTime.get(position));

			return convertView;
		}

	}

	/**
	 * ViewHod
	 */
	class ViewHodTime {
		TextView tvTime;
	}

}
