/*
 * Shows one activity, chosen by the activityId extra, as a list whose header holds the activity
 * fields and a picture grid and whose rows are its comments. processLogic loads the detail through
 * getActivityDetail, which stores the parsed ActivityInfo in info; showInfo then copies info into
 * the header views, picList and commentList. Joining, commenting, the donate-share step and the
 * joined-people list all need a loaded info and a logged-in user. Joining and commenting reload
 * the whole detail afterwards, so the join button, the count and the comment wall show the
 * server's new state.
 */
package net.drariria.activity;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import net.drariria.Engine;
import net.drariria.R;
import net.drariria.adapter.ActivityCommentAdapter;
import net.drariria.parser.ActivityInfoParser;
import net.drariria.parser.NewDonatedParser;
import net.drariria.photoview.image.ImagePagerActivity;
import net.drariria.utils.CommUtil;
import net.drariria.utils.StringUtil;
import net.drariria.utils.Utils;
import net.drariria.view.MyGridView;
import net.drariria.vo.ActivityInfo;
import net.drariria.vo.Comment;
import net.drariria.vo.Pic;
import net.drariria.vo.RequestVo;

/**
 * 活动详情：活动内容、留言墙、留言、报名、打赏（分享）
 */
public class GetActivityDetailActivity extends BaseActivity {
	private ImageView back_img;
	private TextView title_tv;
	private ListView lv_activity_detail;
	/**
	 * These views live in the inflated header view, not in the activity layout, so findViewById
	 * looks them up on headView.
	 */
	private TextView tvActivityTitle, tvActivityDate, tvActivityContent,
			tvActivityAdr, tvStartTime, tvPlanMoney, tvRaiseFinishTime,
			tvThanksWay, tvJoinActivityCount;
	private MyGridView myGridview;
	private Button btnVisited, btnDonate, messageSendBtn;
	private EditText messageInput;

	private Engine engine;
	/**
	 * Read from the intent extra; request() adds it to every request this screen sends.
	 */
	private String activityId;
	/**
	 * Stays null until the first successful load; onClick ignores every button except back while
	 * it is null.
	 */
	private ActivityInfo info;
	/**
	 * The adapter is built with this same list object, so showInfo clears and refills it instead
	 * of replacing it.
	 */
	private List<Comment> commentList = new ArrayList<Comment>();
	private ActivityCommentAdapter adapter;
	/**
	 * Holds the original image URLs; the grid adapter reads it directly, and it is also passed
	 * whole to ImagePagerActivity.
	 */
	private ArrayList<String> picList = new ArrayList<String>();
	private BaseAdapter picAdapter;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_activity_detail_about);
		engine = Engine.getInstance();
		activityId = getIntent().getStringExtra("activityId");
	}

	@Override
	protected void findViewById() {
		back_img = (ImageView) findViewById(R.id.back_img);
		back_img.setVisibility(View.VISIBLE);
		title_tv = (TextView) findViewById(R.id.title_tv);
		title_tv.setText(getString(R.string.activities_detail));

		// Inflated without a parent and later added as the list header, so the activity details
		// scroll together with the comments.
		View headView = LayoutInflater.from(this).inflate(
				R.layout.head_activity_nifo, null);
		tvActivityTitle = (TextView) headView.findViewById(R.id.tvActivityTitle);
		tvActivityDate = (TextView) headView.findViewById(R.id.tvActivityDate);
		tvActivityContent = (TextView) headView.findViewById(R.id.tvActivityContent);
		tvActivityAdr = (TextView) headView.findViewById(R.id.tvActivityAdr);
		tvStartTime = (TextView) headView.findViewById(R.id.tvStartTime);
		tvPlanMoney = (TextView) headView.findViewById(R.id.tvPlanMoney);
		tvRaiseFinishTime = (TextView) headView.findViewById(R.id.tvRaiseFinishTime);
		tvThanksWay = (TextView) headView.findViewById(R.id.tvThanksWay);
		tvJoinActivityCount = (TextView) headView.findViewById(R.id.tvJoinActivityCount);
		myGridview = (MyGridView) headView.findViewById(R.id.myGridview);
		// The adapter reads picList on every call, so refilling picList and calling
		// notifyDataSetChanged is enough to refresh the grid.
		picAdapter = new BaseAdapter() {
			@Override
			public int getCount() {
				return picList.size();
			}

			@Override
			public Object getItem(int position) {
				return picList.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// A recycled ImageView already has its 100dp height and center-crop set, so only
				// newly created views are configured.
				ImageView imageView = (ImageView) convertView;
				if (imageView == null) {
					imageView = new ImageView(GetActivityDetailActivity.this);
					imageView.setLayoutParams(new AbsListView.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT, CommUtil.dip2px(context, 100)));
					imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				}
				// Universal Image Loader loads the URL asynchronously into the view, which also
				// covers recycled views that still show an old picture.
				ImageLoader.getInstance().displayImage(picList.get(position), imageView);
				return imageView;
			}
		};
		myGridview.setAdapter(picAdapter);

		lv_activity_detail = (ListView) findViewById(R.id.lv_activity_detail);
		// The header is added before setAdapter, which older Android versions require.
		lv_activity_detail.addHeaderView(headView);
		adapter = new ActivityCommentAdapter(commentList, this);
		lv_activity_detail.setAdapter(adapter);

		btnVisited = (Button) findViewById(R.id.btnVisited);
		btnDonate = (Button) findViewById(R.id.btnDonate);
		messageInput = (EditText) findViewById(R.id.messageInput);
		messageSendBtn = (Button) findViewById(R.id.messageSendBtn);
	}

	@Override
	protected void setListener() {
		back_img.setOnClickListener(this);
		btnVisited.setOnClickListener(this);
		btnDonate.setOnClickListener(this);
		messageSendBtn.setOnClickListener(this);
		tvJoinActivityCount.setOnClickListener(this);
		myGridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The grid has no header, so the clicked position is also the index into picList
				// that the pager opens at.
				Intent intent = new Intent(GetActivityDetailActivity.this, ImagePagerActivity.class);
				intent.putExtra("position", position);
				intent.putExtra("picList", picList);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void processLogic() {
		showProgressDialog("加载数据中...");
		getActivityDetail();
	}

	@Override
	public void onClick(View v) {
		// Back is handled before the info check so the user can leave while loading or after a
		// failed load.
		if (v.getId() == R.id.back_img) {
			finish();
			return;
		}
		if (info == null) {
			return;
		}
		switch (v.getId()) {
		case R.id.btnVisited:// 报名
			if (loginFirst()) {
				joinActivity();
			}
			break;
		case R.id.btnDonate:// 打赏：分享赞助商的文字
			if (loginFirst()) {
				getDonateShareContent();
			}
			break;
		case R.id.messageSendBtn:// 留言
			if (loginFirst()) {
				sendComment();
			}
			break;
		case R.id.tvJoinActivityCount:// 已报名的人
			if (loginFirst()) {
				Intent intent = new Intent(this, ActivityJoinedListactivtity.class);
				intent.putExtra("activityId", activityId);
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Both userId and token must be present. Otherwise the login dialog is shown and false is
	 * returned, so the caller skips its action.
	 */
	private boolean loginFirst() {
		if (engine.getUserId(context) == null || engine.getToken(context) == null) {
			showLoginDialog(this);
			return false;
		}
		return true;
	}

	/**
	 * Builds the common request for an endpoint name. userId and token are added only when both
	 * exist, so a user who is not logged in can still load the detail. activityId is always sent,
	 * and callers add their own extras and parser.
	 */
	private RequestVo request(String url) {
		RequestVo vo = new RequestVo();
		vo.requestUrl = url;
		vo.context = context;
		vo.requestDataMap = new HashMap<String, String>();
		if (engine.getUserId(context) != null && engine.getToken(context) != null) {
			vo.requestDataMap.put("userId", engine.getUserId(context));
			vo.requestDataMap.put("token", engine.getToken(context));
		}
		vo.requestDataMap.put("activityId", activityId);
		return vo;
	}

	/**
	 * 获取活动详情（含留言）
	 */
	private void getActivityDetail() {
		RequestVo vo = request("getActivityInfo");
		vo.jsonParser = new ActivityInfoParser();
		// A successful load yields an ActivityInfo. Any other result is shown as a toast and the
		// screen closes, because there is nothing to display.
		getDataFromServer(vo, new DataCallback<Object>() {
			@Override
			public void processData(Object paramObject, boolean paramBoolean) {
				closeProgressDialog();
				if (paramObject instanceof ActivityInfo) {
					info = (ActivityInfo) paramObject;
					showInfo();
				} else {
					CommUtil.showToastMessage(context, paramObject.toString());
					finish();
				}
			}

			@Override
			public void processView() {
				closeProgressDialog();
			}
		});
	}

	private void showInfo() {
		tvActivityTitle.setText(info.getActivityTitle());
		// Time fields are strings of seconds since the epoch; date() scales them to milliseconds
		// before formatting.
		tvActivityDate.setText(info.getUserName() + "  发布于 " + date(info.getModifyTime()));
		tvActivityContent.setText(info.getActivityContent());
		tvActivityAdr.setText("活动地点：" + info.getActivityPlace());
		tvStartTime.setText("活动时间：" + date(info.getStartTime()) + " 至 " + date(info.getFinishTime()));
		// Example: a planMoney of "500" shows the label, then 500, then 元; an empty value hides
		// the row.
		showOptional(tvPlanMoney, "计划筹款：", info.getPlanMoney(), "元");
		// The deadline is formatted only when present. Otherwise null is passed, and showOptional
		// hides the row.
		showOptional(tvRaiseFinishTime, "筹款截止：",
				StringUtil.isNotEmpty(info.getRaiseFinishTime()) ? date(info.getRaiseFinishTime()) : null, "");
		showOptional(tvThanksWay, "答谢方式：", info.getThanksWay(), "");
		tvJoinActivityCount.setText("已报名" + info.getJoinActivityCount() + "人");
		// When isJoined equals "1", the button is disabled with the joined text; any other value
		// enables it.
		if ("1".equals(info.getIsJoined())) {
			btnVisited.setText("已报名");
			btnVisited.setEnabled(false);
		} else {
			btnVisited.setText("我要报名");
			btnVisited.setEnabled(true);
		}
		// 自己的活动不能打赏
		btnDonate.setVisibility(info.getUserId().equals(engine.getUserId(context)) ? View.GONE : View.VISIBLE);

		// Cleared on every load so a reload after joining or commenting does not duplicate the
		// pictures.
		picList.clear();
		if (info.getImgList() != null) {
			for (Pic pic : info.getImgList()) {
				picList.add(pic.getOrientUrl());
			}
		}
		picAdapter.notifyDataSetChanged();
		// Refilled from the server copy, so a new comment appears after the reload that
		// sendComment triggers.
		commentList.clear();
		if (info.getCommentList() != null) {
			commentList.addAll(info.getCommentList());
		}
		adapter.Update(commentList);
	}

	/**
	 * Shows the label, value and unit when the value is non-empty; otherwise the whole view is
	 * hidden, leaving no empty label.
	 */
	private void showOptional(TextView textView, String label, String value, String unit) {
		if (StringUtil.isNotEmpty(value)) {
			textView.setText(label + value + unit);
			textView.setVisibility(View.VISIBLE);
		} else {
			textView.setVisibility(View.GONE);
		}
	}

	/**
	 * Converts epoch seconds to a formatted date; for example, "90" becomes new Date(90000).
	 */
	private String date(String seconds) {
		return Utils.getFormatDate(new Date(Long.parseLong(seconds) * 1000));
	}

	/**
	 * 报名参加活动
	 */
	private void joinActivity() {
		// The Runnable shows a success toast and reloads the detail, so the button switches to the
		// disabled joined state once the server reports it.
		submit(request("joinActivity"), new Runnable() {
			@Override
			public void run() {
				CommUtil.showToastMessage(context, "报名成功");
				getActivityDetail();
			}
		});
	}

	/**
	 * 发表留言
	 */
	private void sendComment() {
		// The content is trimmed, so input made only of spaces counts as empty and is rejected.
		String content = messageInput.getText().toString().trim();
		if (content.length() == 0) {
			CommUtil.showToastMessage(this, "评论内容不能为空");
			return;
		}
		RequestVo vo = request("commentActivity");
		vo.requestDataMap.put("comment", content);
		// After sending, the input is cleared, the keyboard hidden and the detail reloaded, so the
		// new comment shows up in the list.
		submit(vo, new Runnable() {
			@Override
			public void run() {
				messageInput.setText("");
				CommUtil.hideSoftKeybord(GetActivityDetailActivity.this);
				getActivityDetail();
			}
		});
	}

	/**
	 * 取打赏要分享的文字，再到打赏页选择分享平台
	 */
	private void getDonateShareContent() {
		// Fetches the share text with platType "0". The callback opens NewDonatedActivity with
		// type 0, the loaded info, activityId and the returned text.
		RequestVo vo = request("getDonateShareContent");
		vo.jsonParser = new NewDonatedParser();
		vo.requestDataMap.put("platType", "0");
		getDataFromServer(vo, new DataCallback<Object>() {
			@Override
			public void processData(Object paramObject, boolean paramBoolean) {
				Intent intent = new Intent(GetActivityDetailActivity.this, NewDonatedActivity.class);
				intent.putExtra("type", 0);
				intent.putExtra("ActivityInfo", info);
				intent.putExtra("activityId", activityId);
				intent.putExtra("shareContent", (String) paramObject);
				startActivity(intent);
			}

			@Override
			public void processView() {
			}
		});
	}
}
