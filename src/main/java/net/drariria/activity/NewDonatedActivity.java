/*
 * Lets the user share a donation message to a social platform and reports donations to the server.
 * The launching intent supplies the target (activity or circle id, info objects, list position)
 * and a type. Type 0 uses the message passed in. Any other type fetches the text with
 * "getDonateShareContent", and a Handler writes it into the content field and the text view. The
 * share buttons hand that content and the chosen item to ShareUtil. The two donate requests send
 * the content with a platform type, report the result by broadcast and close the screen.
 */
package net.drariria.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;

import java.util.HashMap;

import net.drariria.Engine;
import net.drariria.R;
import net.drariria.parser.CommonParser;
import net.drariria.parser.NewDonatedParser;
import net.drariria.utils.CommUtil;
import net.drariria.utils.ShareUtil;
import net.drariria.view.CustomProgress;
import net.drariria.vo.ActivityInfo;
import net.drariria.vo.BaseItem;
import net.drariria.vo.CircleItem;
import net.drariria.vo.Common;
import net.drariria.vo.RequestVo;

public class NewDonatedActivity extends BaseActivity {
	/**
	 * Read from the "type" extra, default 0: 0 uses the passed shareContent as is, any other value
	 * loads the text from the server.
	 */
	private int type;
	private CircleItem circle;
	private ActivityInfo info;
	/** 返回按钮 */
	private ImageView backImg;
	private TextView titleText;
	private Engine engine;
	/**
	 * Holds the "activityId" extra; it is sent as activityId in both the content and
	 * donate-activity requests.
	 */
	private String topicId;
	private String circleId;
	private String shareContent;
	private TextView shareContentText;
	private LinearLayout ll_share_wechat;
	private LinearLayout ll_share_sina;
	private LinearLayout ll_share_qqzone;

	private String newShareContent;
	private String content;
	/**
	 * List position from the "pos" extra, -1 when absent; donateShareCircle echoes it back so the
	 * receiver can update that row.
	 */
	private int itemPos;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_mynewdonated);

		engine = Engine.getInstance();

		Intent intent = getIntent();
		type = intent.getIntExtra("type", 0);

		shareContent = intent.getStringExtra("shareContent");
		topicId = intent.getStringExtra("activityId");
		circleId = intent.getStringExtra("circleId");
		itemPos = intent.getIntExtra("pos", -1);
		info = (ActivityInfo) intent.getSerializableExtra("ActivityInfo");
		circle = (CircleItem) intent.getSerializableExtra("CircleItem");

		if (type == 0) {
			content = shareContent;
		} else {
			// Asynchronous: content stays null until the Handler below writes the fetched text.
			getDonateShareContent();
		}
		initDate();

	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	protected void findViewById() {
		shareContentText = (TextView) findViewById(R.id.share_content);
		ll_share_wechat = (LinearLayout) findViewById(R.id.ll_share_wechat);
		ll_share_sina = (LinearLayout) findViewById(R.id.ll_share_sina);
		ll_share_qqzone = (LinearLayout) findViewById(R.id.ll_share_qqzone);

		ll_share_sina.setOnClickListener(this);
		ll_share_wechat.setOnClickListener(this);
		ll_share_qqzone.setOnClickListener(this);

		// For type 0 this shows the passed text; for other types it may be null until the server
		// text arrives.
		shareContentText.setText(content);

	}

	private void initDate() {
		backImg = (ImageView) findViewById(R.id.back_img);
		titleText = (TextView) findViewById(R.id.title_tv);

		titleText.setText("打赏");
		titleText.setTextColor(getResources().getColor(R.color.me));
		backImg.setVisibility(View.VISIBLE);

		backImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	@Override
	protected void processLogic() {

	}

	@Override
	protected void setListener() {
		ll_share_wechat.setOnClickListener(this);
		ll_share_sina.setOnClickListener(this);
		ll_share_qqzone.setOnClickListener(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		Platform wechat = ShareSDK.getPlatform(context, Wechat.NAME);
		ShareSDK.getPlatform(context, SinaWeibo.NAME);
		Platform qzone = ShareSDK.getPlatform(context, QZone.NAME);

		// A circle target takes precedence; the activity info is used only when no CircleItem was
		// passed.
		final BaseItem item = circle != null ? circle : info;
		switch (v.getId()) {
		case R.id.ll_share_wechat:
			// Without an installed WeChat client the user is told so and a browser view is opened
			// on the client download page instead of sharing.
			if (wechat.isClientValid()) {
				new ShareUtil(NewDonatedActivity.this);
				ShareUtil.showDonatedWechatComment(this, content, item, 5,
						topicId, false);
			} else {
				CommUtil
						.showToastMessage(context, "您还没安装微信客户端，请自行下载");
				Uri uri = Uri.parse("http://weixin.qq.com/m");
				Intent intent = new Intent("android.intent.action.VIEW", uri);
				context.startActivity(intent);
			}
			break;
		// Sina sharing runs without a client-installed check, unlike the WeChat and QZone cases.
		case R.id.ll_share_sina:
			new ShareUtil(NewDonatedActivity.this);
			ShareUtil.showDonatedSina(this, content, item, 5, topicId, false);
			break;
		case R.id.ll_share_qqzone:
			if (qzone.isClientValid()) {
				new ShareUtil(NewDonatedActivity.this);
				ShareUtil.showDonatedQzone(this, content, item, 5, topicId,
						false);
			} else
				CommUtil.showToastMessage(context, "您还没安装QQ客户端，请自行下载");
			break;
		default:
			break;
		}
	}

	/**
	 * Records a donation for the activity identified by topicId, sending the current content and
	 * the given platform type.
	 */
	public void donateShareActivity(int type) {
		RequestVo requestVo = new RequestVo();
		requestVo.requestUrl = "donateShareActivity";
		requestVo.context = this;
		requestVo.jsonParser = new CommonParser();
		requestVo.requestDataMap = new HashMap<String, String>();
		requestVo.requestDataMap.put("token", engine.getToken(this));
		requestVo.requestDataMap.put("userId", engine.getUserId(this));
		requestVo.requestDataMap.put("activityId", topicId);
		requestVo.requestDataMap.put("shareContent", content);
		requestVo.requestDataMap.put("platType", type + "");
		getDataFromServer(requestVo, new DataCallback<Object>() {

			@Override
			public void processData(Object paramObject, boolean paramBoolean) {
				if (paramObject instanceof Common) {
					CommUtil.showToastMessage(
							NewDonatedActivity.this, "打赏成功");
					sendBroadcast(new Intent("donated_share_report"));
				} else if (paramObject instanceof String
						&& ((String) paramObject).equals("您24小时之内打赏次数已超过10次，请稍后再试")) {
					CommUtil.showToastMessage(
							NewDonatedActivity.this, "您24小时之内打赏次数已超过10次，请稍后再试");
				}
				finish();
			}

			@Override
			public void processView() {
			}
		});

	}

	public void donateShareCircle(int type) {
		RequestVo requestVo = new RequestVo();
		requestVo.requestUrl = "donateShareCircle";
		requestVo.context = this;
		requestVo.jsonParser = new CommonParser();
		requestVo.requestDataMap = new HashMap<String, String>();
		requestVo.requestDataMap.put("token", engine.getToken(this));
		requestVo.requestDataMap.put("userId", engine.getUserId(this));
		// circleId and content are only added when present, so a null value leaves the key out of
		// the request.
		if (circleId != null) {
			requestVo.requestDataMap.put("circleId", circleId);
		}
		if (content != null) {
			requestVo.requestDataMap.put("shareContent", content);
		}

		requestVo.requestDataMap.put("platType", type + "");
		getDataFromServer(requestVo, new DataCallback<Object>() {

			@Override
			public void processData(Object paramObject, boolean paramBoolean) {
				// The result is reported back with the original list position; donate is true on
				// success and false on a String reply, and stays unset if the reply is neither.
				Intent inten = new Intent("donated_share_report");
				inten.putExtra("pos", itemPos);
				if (paramObject instanceof Common) {
					CommUtil.showToastMessage(
							NewDonatedActivity.this, "打赏成功");
					inten.putExtra("donate", true);
				} else if (paramObject instanceof String) {
					inten.putExtra("donate", false);
					if (((String) paramObject).equals("您24小时之内打赏次数已超过10次，请稍后再试")) {
						CommUtil.showToastMessage(
								NewDonatedActivity.this, "您24小时之内打赏次数已超过10次，请稍后再试");
					}
				}
				// Sent as an ordered broadcast so receivers get it in priority order; the screen
				// closes whatever the outcome.
				sendOrderedBroadcast(inten, null);

				finish();
			}

			@Override
			public void processView() {
				// Dismisses the progress dialog once the circle donation request finishes.
				closeProgressDialog();
			}
		});

	}

	private void getDonateShareContent() {
		RequestVo requestVo = new RequestVo();
		requestVo.requestUrl = "getDonateShareContent";
		requestVo.context = this;
		requestVo.jsonParser = new NewDonatedParser();
		requestVo.requestDataMap = new HashMap<String, String>();
		requestVo.requestDataMap.put("userId", engine.getUserId(this));
		requestVo.requestDataMap.put("token", engine.getToken(this));
		if (topicId != null) {

			requestVo.requestDataMap.put("activityId", topicId);
		}
		if (circleId != null) {
			requestVo.requestDataMap.put("circleId", circleId);
		}
		// The content request always asks with platform type "0", whichever platform is later
		// chosen.
		requestVo.requestDataMap.put("platType", "0");
		getDataFromServer(requestVo, new DataCallback<Object>() {

			@Override
			public void processData(Object paramObject, boolean paramBoolean) {
				// Any non-null reply is taken to be the share text and posted to the Handler; null
				// shows a failure message and leaves content unchanged.
				if (paramObject != null) {
					newShareContent = (String) paramObject;
					handler.sendMessage(Message.obtain(handler, 0,
							newShareContent));
				} else {
					CommUtil.showToastMessage(context,
							"获取分享内容失败");
				}
			}

			@Override
			public void processView() {

			}
		});

	}

	/**
	 * Created with the main thread's looper, so content and the text view are updated on the UI
	 * thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			String newShareContent = (String) msg.obj;
			content = newShareContent;
			shareContentText.setText(content);

		};
	};

	@Override
	public void showProgressDialog(String message) {
		// A dialog is created and shown only when none exists, so repeated calls while one is set
		// do nothing; it can be cancelled by the user.
		if (progressDialog == null) {
			progressDialog = CustomProgress.createDialog(context, message,
					true, null);
			progressDialog.setCancelable(true);
			progressDialog.show();
		}
	}
}
