/*
 * Shows the image posts of the user named by the "targetUserId" extra, under a header holding that
 * user's background image. Tapping a row opens a full-screen pager over every loaded image.
 * getUserImgList pages with the recentTime cursor and sends no page number; pageIndex only decides
 * locally whether a response replaces or extends all. listViewcount tracks how many rows are
 * loaded so the click handler can flatten their images into one URL list. Two helpers at the end
 * turn resource-id strings into small drawables and convert spaces and newlines for HTML text.
 */
package net.drariria.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

import net.drariria.Engine;
import net.drariria.R;
import net.drariria.adapter.UserImgListAdapter;
import net.drariria.constant.GlobalConstant;
import net.drariria.parser.UserImgParser;
import net.drariria.photoview.image.ImagePagerActivity;
import net.drariria.utils.CommUtil;
import net.drariria.utils.Utils;
import net.drariria.view.XListView;
import net.drariria.vo.Pic;
import net.drariria.vo.RequestVo;
import net.drariria.vo.UserImg;
import net.drariria.vo.Userimg_vo;

public class UserImgListActivity extends BaseActivity implements
		XListView.IXListViewListener, GlobalConstant {
	private String targetUserId;
	private XListView listView; // 动态信息列表显示
	private UserImgListAdapter adapter; // 获取动态信息数据适配显示
	private String recentTime = null;
	private ArrayList<UserImg> all = new ArrayList<UserImg>();
	private int pageSize = 25;
	/**
	 * Only compared with 1: a value of 1 replaces the list, and any other value appends to it.
	 */
	private int pageIndex;
	private Handler mHandler = new Handler();
	private Engine engine;
	private boolean isFirstLoad = true;
	private ImageLoader imageLoader;
	/**
	 * Number of rows loaded so far; the click handler walks this many entries of all.
	 */
	private int listViewcount = 0;// 显示部分的列表总数目

	private ImageView ivBackGroupImg;
	private String userId;
	private String token;
	private ImageView back_img;
	private TextView title_tv;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_user_img);
		targetUserId = getIntent().getStringExtra("targetUserId");

		back_img = (ImageView) findViewById(R.id.back_img);
		back_img.setVisibility(View.VISIBLE);
		// Back-arrow clicks reach onClick below, which finishes the activity.
		back_img.setOnClickListener(this);
		title_tv = (TextView) findViewById(R.id.title_tv);
		title_tv.setText(getResources().getString(R.string.activity_photo));

	}

	@Override
	protected void findViewById() {
		listView = (XListView) findViewById(R.id.lv_user_img);
		// This header holds the background image set from each response, and it shifts the data
		// rows down in list positions.
		View headView = LayoutInflater.from(this).inflate(
				R.layout.layout_head_background, null);
		ivBackGroupImg = (ImageView) headView.findViewById(R.id.iv_theme_bg);
		listView.addHeaderView(headView);
		engine = Engine.getInstance();
		userId = engine.getUserId(UserImgListActivity.this);
		token = engine.getToken(UserImgListActivity.this);
		adapter = new UserImgListAdapter(all, UserImgListActivity.this);
		listView.setAdapter(adapter);
		listView.setXListViewListener(UserImgListActivity.this, 2);
		listView.setPullLoadEnable(false);
		pageIndex = 1;
		getUserImgList();

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent = new Intent(UserImgListActivity.this,
						ImagePagerActivity.class);
				// Does nothing until at least one row has loaded.
				if (listViewcount > 0) {
					int imgListcount = 0;
					ArrayList<String> imageUrlList = new ArrayList<String>();
					for (int j = 0; j < listViewcount; j++) {
						ArrayList<Pic> imgList = new ArrayList<Pic>();
						imgList = all.get(j).getImgList();
						// Counts the images in rows before the tapped one, since positions run two
						// ahead of rows. Tapping position 4 sums rows 0 and 1, for example 3 + 2 =
						// 5, which is the index of row 2's first image in the flattened list.
						if (j < arg2 - 2) {
							imgListcount += imgList.size();
						}
						// The original URLs of every loaded row are added, so the pager can swipe
						// across all of them.
						for (int i = 0; i < imgList.size(); i++) {
							String subOrientUrl = imgList.get(i)
									.getOrientUrl();
							imageUrlList.add(subOrientUrl);
						}
					}
					intent.putExtra("position", imgListcount);
					intent.putExtra("picList", imageUrlList);
					startActivity(intent);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_img:
			this.finish();
			break;
		}
	}

	@Override
	protected void processLogic() {

	}

	@Override
	protected void setListener() {
	}

	private void getUserImgList() {
		RequestVo requestVo = new RequestVo();
		requestVo.requestUrl = "getUserImgList";
		requestVo.context = context;
		requestVo.jsonParser = new UserImgParser();
		requestVo.requestDataMap = new HashMap<String, String>();

		requestVo.requestDataMap.put("token", token);
		requestVo.requestDataMap.put("userId", userId);
		requestVo.requestDataMap.put("targetUserId", targetUserId);
		requestVo.requestDataMap.put("pageSize", pageSize + "");
		// The last row's modify time serves as the paging cursor, since no pageIndex is sent.
		if (recentTime != null) {
			requestVo.requestDataMap.put("recentTime", recentTime);
		}
		// The flag is cleared as soon as the dialog is first shown, so later loads run without a
		// dialog.
		if (isFirstLoad) {
			showProgressDialog("加载数据中...");
			isFirstLoad = false;
		}

		super.getDataFromServer(requestVo, new DataCallback<Object>() {
			@Override
			public void processData(Object paramObject, boolean paramBoolean) {
				closeProgressDialog();
				if (paramObject instanceof Userimg_vo) {
					Userimg_vo userimg_vo = (Userimg_vo) paramObject;
					ArrayList<UserImg> userImg = (ArrayList<UserImg>) userimg_vo
							.getList();
					// Only a non-empty page moves the cursor; an empty page keeps the previous
					// one.
					if (userImg != null && userImg.size() > 0)
						recentTime = userImg.get(userImg.size() - 1)
								.getModifyTime();
					// A page shorter than 25 turns loading more off, and a full page turns it on.
					if (userImg.size() < pageSize) {
						listView.setPullLoadEnable(false);
					} else {
						listView.setPullLoadEnable(true);
					}

					String backGroupImaUrl = userimg_vo.getBackGroupImg();
					// The image loader singleton is fetched on first use and kept for later
					// responses.
					if (imageLoader == null) {
						imageLoader = ImageLoader.getInstance();
					}
					imageLoader.displayImage(backGroupImaUrl, ivBackGroupImg);

					// Page 1 resets the row count and replaces all; other pages add to both.
					if (pageIndex == 1) {
						listViewcount = userImg.size();
						all.clear();
						all = userImg;
					} else {
						listViewcount += userImg.size();
						all.addAll(userImg);
					}
					// 系统当前时间
					String iSysTime = userimg_vo.getSysTime();
					// The server's time is passed to the adapter together with the rows.
					adapter.Update(all, iSysTime);
				} else {
					CommUtil.showToastMessage(context,
							paramObject.toString());
				}
			}

			@Override
			public void processView() {
				closeProgressDialog();
			}
		});
	}

	@Override
	public void onRefresh() {
		recentTime = null;
		pageIndex = 1;
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				getUserImgList();
				listView.setRefreshTime("刚刚更新");
				listView.stopRefresh();
			}
		}, 1000);
	}

	@Override
	public void onLoadMore() {
		// Set to 0 so the next response is appended rather than replacing the list; the request
		// itself pages by recentTime.
		pageIndex = 0;
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				getUserImgList();
				listView.stopLoadMore();
			}
		}, 1000);
	}

	final Html.ImageGetter imageGetter_resource = new Html.ImageGetter() {
		@Override
		public Drawable getDrawable(String source) {

			// source must be a decimal resource id; a non-numeric string makes Integer.parseInt
			// throw NumberFormatException.
			int i = Integer.parseInt(source);
			Drawable d = context.getResources().getDrawable(i);
			// Every drawable is sized to a 15 dp square, converted to pixels for the screen.
			d.setBounds(
					0,
					0,
					Utils.dip2px(context, 15.0F),
					Utils.dip2px(context, 15.0F));
			return d;

		}
	};

	/**
	 * TextView内容及时间行的空格问题的处理
	 */
	public String replaceSpaceToCode(String str) {
		// Null is returned unchanged; "a b" followed by a newline and "c" becomes
		// "a&nbsp;b<br/>c".
		if (str != null) {
			str = str.replace(" ", "&nbsp;");
			str = str.replace("\n", "<br/>");
		}
		return str;
	}
}
