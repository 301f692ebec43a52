/*
 * Shows the paged list of users who donated to one circle, whose id arrives as the "circleId"
 * intent extra. processLogic attaches the adapter and fires the first request. onRefresh and
 * onLoadMore change the shared pageIndex and, after a one-second delay, call getCircleDonatedList
 * again. Its callback replaces or extends userList depending on pageIndex, shows or hides the
 * footer from the page size, and notifies the inner adapter, which renders rows straight from
 * userList.
 */
package net.drariria.activity;

import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import net.drariria.Engine;
import net.drariria.R;
import net.drariria.parser.CircleDonateListParser;
import net.drariria.view.CircularImage;
import net.drariria.view.XListView;
import net.drariria.vo.CircleDonateList;
import net.drariria.vo.DonateUser;
import net.drariria.vo.RequestVo;

public class UserDonateListActivity extends BaseActivity implements
		XListView.IXListViewListener {

	private ImageView back;
	private TextView title_tv;
	private XListView listViewDonate;
	private Handler mHandler;
	private String circleId;
	/**
	 * One-based page number: 1 means the next response replaces the list, and any other value
	 * appends to it.
	 */
	private int pageIndex = 1;
	/**
	 * Static, so it is shared by all instances; it is also the size below which a page is treated
	 * as the last one.
	 */
	private static int pageSize = 25;

	private ArrayList<DonateUser> userList;
	private UserDonateListAdapter mAdapter;
	/**
	 * Overwritten with the response's system time on every successful load.
	 */
	private String sysUpdateTime; // 上次更新时间

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.user_donate_list_layout);

	}

	@Override
	protected void findViewById() {
		back = (ImageView) findViewById(R.id.back_img);
		title_tv = (TextView) findViewById(R.id.title_tv);
		listViewDonate = (XListView) findViewById(R.id.listViewDonate);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_tv:
			this.finish();
			break;
		}
	}

	@Override
	protected void processLogic() {
		mHandler = new Handler();
		// Sent unchanged as the circleId request parameter, so a missing extra sends null.
		circleId = getIntent().getStringExtra("circleId");

		// Must exist before the adapter is attached, because the adapter reads this list directly.
		userList = new ArrayList<DonateUser>();

		mAdapter = new UserDonateListAdapter();
		listViewDonate.setAdapter(mAdapter);
		listViewDonate.setDivider(null);
		listViewDonate.setXListViewListener(this, 21);
		listViewDonate.setPullRefreshEnable(true);
		listViewDonate.setPullLoadEnable(true);

		back.setVisibility(View.VISIBLE);
		title_tv.setText("打赏人");
		getCircleDonatedList(pageSize, pageIndex, circleId);

	}

	@Override
	protected void setListener() {
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Builds a request carrying the current user's id and token plus the circle and paging values,
	 * and hands it to the base class with a callback. The index argument is what gets sent, but
	 * the callback checks the pageIndex field, not the argument, to choose between replacing and
	 * appending.
	 */
	public void getCircleDonatedList(int pagesize, int index,
			String circleId) {
		RequestVo requestVo = new RequestVo();
		requestVo.requestUrl = "getCircleDonatedList";
		requestVo.context = this;
		requestVo.jsonParser = new CircleDonateListParser();

		requestVo.requestDataMap = new HashMap<String, String>();
		requestVo.requestDataMap.put("userId", Engine.getInstance()
				.getUserId(this));
		requestVo.requestDataMap.put("token",
				Engine.getInstance().getToken(this));
		requestVo.requestDataMap.put("circleId", circleId);
		requestVo.requestDataMap.put("pageIndex", index + "");
		requestVo.requestDataMap.put("pageSize", pagesize + "");

		this.getDataFromServer(requestVo, new DataCallback<Object>() {

			@Override
			public void processData(Object paramObject, boolean paramBoolean) {

				closeProgressDialog();
				CircleDonateList list = (CircleDonateList) paramObject;
				// Only the first page clears old rows; later pages are added after them.
				if (pageIndex == 1)
					userList.clear();
				userList.addAll(list.getUserList());
				sysUpdateTime = list.getSysTime();
				listViewDonate.getChildCount();
				if (list.getUserList() != null) {
					// A short page means no more data: with pageSize 25, a response of 10 users
					// hides the footer, while exactly 25 keeps it shown.
					if (pageSize > list.getUserList().size()) {
						listViewDonate.toHideFooView();
					} else {
						listViewDonate.toShowFooView();
					}
				}
				mAdapter.notifyDataSetChanged();
			}

			@Override
			public void processView() {
				closeProgressDialog();
			}
		});

		// The dialog is shown after the request is handed off; both callbacks close it.
		showProgressDialog("加载中");
	}

	@Override
	public void onRefresh() {
		// Reset before the delayed call so that the response replaces the list.
		pageIndex = 1;
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				getCircleDonatedList(pageSize, pageIndex, circleId);
				listViewDonate.setRefreshTime("刚刚更新");
				// The refresh indicator stops right after the request is issued, not when its
				// response arrives.
				listViewDonate.stopRefresh();
			}
		}, 1000);
	}

	@Override
	public void onLoadMore() {
		// Advanced before the request, for example from 1 to 2, so the callback appends instead of
		// clearing.
		pageIndex = pageIndex + 1;
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				getCircleDonatedList(pageSize, pageIndex, circleId);
				listViewDonate.stopLoadMore();
			}
		}, 1000);
	}

	private class UserDonateListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Returns 0 for a null list; getItem and getView assume the list exists.
			return userList == null ? 0 : userList.size();
		}

		@Override
		public Object getItem(int position) {
			return userList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			DonateUser donateUser = userList.get(position);
			// On first use a row is inflated and its views are cached in a Holder; recycled rows
			// reuse the cached Holder.
			if (convertView == null) {
				Holder holder = new Holder();
				convertView = LayoutInflater.from(UserDonateListActivity.this)
						.inflate(R.layout.user_donate_list_item, null);

				holder.userDonateHead = (CircularImage) convertView
						.findViewById(R.id.userDonateHead);
				holder.userDonateModifyTime = (TextView) convertView
						.findViewById(R.id.userDonateModifyTime);
				holder.userDonateMoney = (TextView) convertView
						.findViewById(R.id.userDonateMoney);
				holder.userDonateNickName = (TextView) convertView
						.findViewById(R.id.userDonateNickName);
				convertView.setTag(holder);
			}

			Holder holder = (Holder) convertView.getTag();

			ImageLoader.getInstance().displayImage(donateUser.getHeadImg(),
					holder.userDonateHead);
			// The row position is stored on the avatar, so the click handler reads the index of
			// the row currently shown even after the view is recycled.
			holder.userDonateHead.setTag(position);
			holder.userDonateHead.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					int i = (Integer) v.getTag();
					// Another user's id opens UserInfoActivity and the current user's own id opens
					// MeActivity; both receive the id as targetUserId.
					Intent intent = null;
					// 另外一个人信息
					if (!userList.get(i).getUserId()
							.equals(Engine.getInstance().getUserId(UserDonateListActivity.this))) {
						intent = new Intent(UserDonateListActivity.this,
								UserInfoActivity.class);
					} else {
						intent = new Intent(UserDonateListActivity.this,
								MeActivity.class);
					}
					intent.putExtra("targetUserId", userList.get(i).getUserId());
					UserDonateListActivity.this.startActivity(intent);
				}
			});
			holder.userDonateNickName.setText(donateUser.getUserName());
			holder.userDonateMoney.setText(donateUser.getDonateMoney() + "元");
			// modifyTime is read as seconds and multiplied by 1000 into milliseconds, so "90"
			// becomes 90000; a non-numeric value makes Long.parseLong throw.
			SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");
			String mTimeString = sdf.format(new Date(Long.parseLong(donateUser
					.getModifyTime()) * 1000));
			holder.userDonateModifyTime.setText(mTimeString);
			return convertView;
		}

		/**
		 * Caches one row's views so the lookups run only when a row is first inflated.
		 */
		public class Holder {
			CircularImage userDonateHead;
			TextView userDonateModifyTime;
			TextView userDonateMoney;
			TextView userDonateNickName;
		}
	}
}
