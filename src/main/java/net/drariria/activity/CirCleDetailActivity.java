/*
 * Shows one circle post as a list header with its comments as list rows, and lets the user
 * comment, reply, collect, share, donate or delete. The post comes from the intent or, when only
 * an id is given, from getCircleInfo. Once the post is present, showCircle fills the header and
 * getCommentList loads the comments. request builds every server call: it always sends circleId
 * and adds credentials when both are stored. State changes go through submit, whose success
 * runnable updates the local CircleItem and the header counts, and replyCommentId decides whether
 * the next comment answers a comment or the post.
 */
package net.drariria.activity;

import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import net.drariria.Engine;
import net.drariria.R;
import net.drariria.listener.RecordListener;
import net.drariria.model.MessageModel;
import net.drariria.parser.CircleItemParser;
import net.drariria.parser.CommentParser;
import net.drariria.parser.ExpressionParser;
import net.drariria.utils.CommUtil;
import net.drariria.utils.DateUtil;
import net.drariria.utils.ShareUtil;
import net.drariria.utils.StringUtil;
import net.drariria.utils.Utils;
import net.drariria.view.NineGridlayout;
import net.drariria.view.StampView;
import net.drariria.vo.CircleItem;
import net.drariria.vo.Comment;
import net.drariria.vo.Image;
import net.drariria.vo.RequestVo;
import net.drariria.vo.VideoFile;


/**
 * 校友圈详情：一条动态和它的评论、回复；写评论或回复，收藏、分享、赞助，删除自己的动态
 */
public class CirCleDetailActivity extends BaseActivity {
	private ImageView back_img;
	private TextView title_tv;
	private ImageView ivCollect;
	private ListView lv_commentlist;
	private EditText messageInput;
	private Button messageSendBtn;
	private View headView;
	private Engine engine;
	private ExpressionParser expressionParser;
	private CircleItem circleItem;
	private String circleId;
	/**
	 * The post's position in the caller's list, or -1 when none was given; it is passed on to the
	 * donation screen and decides the share flag.
	 */
	private int position;
	private ArrayList<Comment> commentList = new ArrayList<Comment>();
	private CommentAdapter adapter;
	// 正在回复的评论，为null时评论动态本身
	private String replyCommentId;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_circle_detail);
		engine = Engine.getInstance();
	}

	@Override
	protected void findViewById() {
		back_img = (ImageView) findViewById(R.id.back_img);
		title_tv = (TextView) findViewById(R.id.title_tv);
		ivCollect = (ImageView) findViewById(R.id.ivCollect);
		lv_commentlist = (ListView) findViewById(R.id.lv_commentlist);
		messageInput = (EditText) findViewById(R.id.messageInput);
		messageSendBtn = (Button) findViewById(R.id.messageSendBtn);
		headView = LayoutInflater.from(this).inflate(R.layout.activity_circle_item, null);
		// Added in findViewById, before processLogic sets the adapter, which is the order ListView
		// requires for header views on older Android versions.
		lv_commentlist.addHeaderView(headView);
	}

	@Override
	protected void setListener() {
		back_img.setOnClickListener(this);
		ivCollect.setOnClickListener(this);
		messageSendBtn.setOnClickListener(this);
		headView.findViewById(R.id.ivHeadImg).setOnClickListener(this);
		headView.findViewById(R.id.tvCircleDelete).setOnClickListener(this);
		headView.findViewById(R.id.rlFanvs).setOnClickListener(this);
		headView.findViewById(R.id.rlDonate).setOnClickListener(this);
		headView.findViewById(R.id.rlComment).setOnClickListener(this);
		lv_commentlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				// List positions include the header row, so they are shifted by the header count;
				// a tap on the header itself is ignored.
				if (pos < lv_commentlist.getHeaderViewsCount()) {
					return;
				}
				// 点击别人的评论即回复他
				Comment comment = commentList.get(pos - lv_commentlist.getHeaderViewsCount());
				// Tapping one's own comment does nothing.
				if (!comment.getCommentUserId().equals(engine.getUserId(context))) {
					replyTo(comment.getCommentId(), comment.getCommentUserName());
				}
			}
		});
	}

	@Override
	protected void processLogic() {
		title_tv.setText("详情");
		expressionParser = new ExpressionParser(this);
		adapter = new CommentAdapter();
		lv_commentlist.setAdapter(adapter);
		Intent intent = getIntent();
		position = intent.getIntExtra("position", -1);
		// A reply request opens the keyboard with the reply target already chosen; a cnm extra
		// only opens the keyboard.
		if ("1".equals(intent.getStringExtra("reply"))) {
			replyTo(intent.getStringExtra("commentId"), intent.getStringExtra("circleName"));
		} else if (intent.getStringExtra("cnm") != null) {
			Utils.showKeyboard(messageInput, this);
		}
		circleItem = (CircleItem) intent.getSerializableExtra("circleItem");
		// A full post skips the fetch; with only circleId the header stays empty until
		// getCircleInfo returns.
		if (circleItem != null) {
			circleId = circleItem.getId();
			showCircle();
			getCommentList();
		} else {
			circleId = intent.getStringExtra("circleId");
			getCircleInfo();
		}
	}

	@Override
	public void onClick(View v) {
		// Until the post is loaded, every button except back is ignored, since the handlers below
		// read circleItem.
		if (circleItem == null && v.getId() != R.id.back_img) {
			return;
		}
		switch (v.getId()) {
		case R.id.back_img:
			finish();
			break;
		case R.id.messageSendBtn:
			sendComment();
			break;
		case R.id.rlComment:
			replyCommentId = null;
			messageInput.setHint("说点什么吧");
			Utils.showKeyboard(messageInput, this);
			break;
		case R.id.ivHeadImg:
			Intent intent = new Intent(this, UserInfoActivity.class);
			intent.putExtra("targetUserId", circleItem.getUserId());
			startActivity(intent);
			break;
		case R.id.tvCircleDelete:
			delCircle();
			break;
		case R.id.ivCollect:
			if (loginFirst()) {
				favCircle();
			}
			break;
		case R.id.rlFanvs:
			if (loginFirst()) {
				new ShareUtil(this);
				// The last flag is true only for list positions 0 to 20, so it is false for a
				// missing position of -1.
				ShareUtil.showShareDialog(this, expressionParser.replaceSpaceToCode(circleItem.getTopicContent()),
						circleItem, 2, circleItem.getId(), position >= 0 && position <= 20);
			}
			break;
		case R.id.rlDonate:
			if (loginFirst()) {
				// Donating to one's own post is refused.
				if (circleItem.getUserId().equals(engine.getUserId(this))) {
					CommUtil.showToastMessage(this, "无法打赏给自己");
				} else {
					Intent donate = new Intent(this, NewDonatedActivity.class);
					donate.putExtra("circleId", circleId);
					donate.putExtra("CircleItem", circleItem);
					donate.putExtra("type", 1);
					donate.putExtra("pos", position);
					startActivity(donate);
				}
			}
			break;
		}
	}

	/** 未登录时弹出登录框 */
	private boolean loginFirst() {
		// The user counts as logged out only when both the id and the token are missing.
		if (engine.getUserId(this) == null && engine.getToken(this) == null) {
			showLoginDialog(this);
			return false;
		}
		return true;
	}

	private void replyTo(String commentId, String userName) {
		replyCommentId = commentId;
		messageInput.setHint("回复" + userName + "：");
		Utils.showKeyboard(messageInput, this);
	}

	private RequestVo request(String url) {
		RequestVo vo = new RequestVo();
		vo.requestUrl = url;
		vo.context = context;
		vo.requestDataMap = new HashMap<String, String>();
		// Credentials are added only as a pair, while circleId goes into every request.
		if (engine.getUserId(this) != null && engine.getToken(this) != null) {
			vo.requestDataMap.put("userId", engine.getUserId(this));
			vo.requestDataMap.put("token", engine.getToken(this));
		}
		vo.requestDataMap.put("circleId", circleId);
		return vo;
	}

	/** 只有circleId时取动态 */
	private void getCircleInfo() {
		RequestVo vo = request("getCircleInfo");
		vo.jsonParser = new CircleItemParser();
		showProgressDialog(getString(R.string.LoadContent));
		getDataFromServer(vo, new DataCallback<Object>() {
			@Override
			public void processData(Object result, boolean paramBoolean) {
				closeProgressDialog();
				if (result instanceof CircleItem) {
					circleItem = (CircleItem) result;
					showCircle();
					getCommentList();
				} else {
					// A result that is not a CircleItem is an error message, and the screen closes
					// because there is nothing to show.
					CommUtil.showToastMessage(context, result.toString());
					finish();
				}
			}

			@Override
			public void processView() {
				closeProgressDialog();
			}
		});
	}

	private void getCommentList() {
		RequestVo vo = request("getCircleCommentList");
		vo.jsonParser = new CommentParser();
		getDataFromServer(vo, new DataCallback<Object>() {
			@SuppressWarnings("unchecked")
			@Override
			public void processData(Object result, boolean paramBoolean) {
				// A String result is the server's error text, and the current list is kept.
				if (result instanceof String) {
					CommUtil.showToastMessage(context, result.toString());
					return;
				}
				commentList.clear();
				commentList.addAll((java.util.List<Comment>) result);
				adapter.notifyDataSetChanged();
				// The comment count in the header is taken from the size of the loaded list rather
				// than from the post.
				circleItem.setCommentCount(commentList.size());
				showCounts();
			}

			@Override
			public void processView() {
			}
		});
	}

	private void sendComment() {
		String content = messageInput.getText().toString().trim();
		// Login is checked before the empty-content check, so a logged-out user sees the login
		// dialog first.
		if (!loginFirst()) {
			return;
		}
		if (content.length() == 0) {
			CommUtil.showToastMessage(this, "评论内容不能为空");
			return;
		}
		RequestVo vo = request("commentCircle");
		vo.requestDataMap.put("comment", content);
		// Without a reply target, the comment goes to the post itself.
		if (replyCommentId != null) {
			vo.requestDataMap.put("commentId", replyCommentId);
		}
		submit(vo, new Runnable() {
			@Override
			public void run() {
				messageInput.setText("");
				messageInput.setHint("说点什么吧");
				// After a successful send, the next comment goes to the post again.
				replyCommentId = null;
				CommUtil.hideSoftKeybord(CirCleDetailActivity.this);
				getCommentList();
			}
		});
	}

	private void delComment(String commentId) {
		RequestVo vo = request("delCircleComment");
		vo.requestDataMap.put("commentId", commentId);
		submit(vo, new Runnable() {
			@Override
			public void run() {
				getCommentList();
			}
		});
	}

	/** 收藏或取消收藏 */
	private void favCircle() {
		// isFav 1 means already collected, so fav is true when this call collects and false when
		// it removes the post from the collection.
		final boolean fav = circleItem.getIsFav() != 1;
		submit(request(fav ? "favCircle" : "unfavCircle"), new Runnable() {
			@Override
			public void run() {
				CommUtil.showToastMessage(context, fav ? "已收藏" : "取消收藏");
				// Local state changes only after the server confirms, so a failed call leaves the
				// icon as it was.
				circleItem.setIsFav(fav ? 1 : 0);
				ivCollect.setSelected(fav);
			}
		});
	}

	/**
	 * 分享计数，ShareUtil分享成功后调用
	 */
	public void ShareCountCircle(String platType) {
		// platType is passed through from the share callback; on success the share count rises by
		// one locally.
		RequestVo vo = request("shareCircle");
		vo.requestDataMap.put("platType", platType);
		submit(vo, new Runnable() {
			@Override
			public void run() {
				CommUtil.showToastMessage(context, "分享成功");
				circleItem.setShareCount(circleItem.getShareCount() + 1);
				showCounts();
			}
		});
	}

	/** 删除自己的动态，带回delItem */
	private void delCircle() {
		submit(request("delCircle"), new Runnable() {
			@Override
			public void run() {
				CommUtil.showToastMessage(context, getString(R.string.deletesussess));
				// The broadcast lets other screens drop the post, and result code 1 with delItem
				// goes back to the activity that started this one for a result.
				sendBroadcast(new Intent("delete_circle_action"));
				Intent data = new Intent();
				data.putExtra("delItem", circleItem);
				setResult(1, data);
				finish();
			}
		});
	}

	private void showCounts() {
		((TextView) headView.findViewById(R.id.tvFanvsCount)).setText("分享( " + circleItem.getShareCount() + " )");
		((TextView) headView.findViewById(R.id.tvDonateCount)).setText("赞助( " + circleItem.getDonateCount() + " )");
		((TextView) headView.findViewById(R.id.tvCommentCount)).setText("评论( " + circleItem.getCommentCount() + " )");
	}

	private String toHtml(String text) {
		return expressionParser.msgConvert(expressionParser.replaceSpaceToCode(text));
	}

	private void showCircle() {
		// The header fields are set directly. modifyTime must be a numeric string of Unix seconds,
		// which is multiplied by 1000 for Date; otherwise parseLong throws.
		ImageLoader.getInstance().displayImage(circleItem.getHeadImg(), (ImageView) headView.findViewById(R.id.ivHeadImg));
		((TextView) headView.findViewById(R.id.tvNickName)).setText(circleItem.getUserName());
		((StampView) headView.findViewById(R.id.tvClassName)).setText(StringUtil.doEmpty(circleItem.getFromWhere()));
		((TextView) headView.findViewById(R.id.tvCircleTime)).setText(DateUtil.getMindFormatDate(new Date(Long
				.parseLong(circleItem.getModifyTime()) * 1000)));
		if (StringUtil.isEmpty(circleItem.getSchoolTime())) {
			headView.findViewById(R.id.ll_shcool_time).setVisibility(View.GONE);
		} else {
			((TextView) headView.findViewById(R.id.schoolTime)).setText(circleItem.getSchoolTime());
		}
		TextView tvContent = (TextView) headView.findViewById(R.id.tvCircleContentText);
		if (StringUtil.isNotEmpty(circleItem.getTopicContent())) {
			tvContent.setText(Html.fromHtml(toHtml(circleItem.getTopicContent()), expressionParser.getImageGetter(), null));
		} else {
			tvContent.setVisibility(View.GONE);
		}
		// 转发的原动态
		CircleItem original = circleItem.getRetweeted_status();
		// A reposted post also shows the original author's name and text after //@.
		if (original != null) {
			TextView tvOriginal = (TextView) headView.findViewById(R.id.tvCircleContentText_detail);
			tvOriginal.setVisibility(View.VISIBLE);
			tvOriginal.setText(Html.fromHtml("//@" + original.getUserName() + "：" + toHtml(StringUtil.doEmpty(original.getTopicContent())),
					expressionParser.getImageGetter(), null));
		}

		LinearLayout llCircleRecord = (LinearLayout) headView.findViewById(R.id.llCircleRecord);
		if (StringUtil.isNotEmpty(circleItem.getSoundInfo())) {
			// soundInfo is an encoded message body whose time field is the clip length in seconds.
			MessageModel sound = Utils.decode(circleItem.getSoundInfo());
			((TextView) headView.findViewById(R.id.tvCircleRecordTime)).setText(sound.getTime() + "s");
			RecordListener recordListener = new RecordListener(this, sound,
					(ImageView) headView.findViewById(R.id.ivAnimation));
			llCircleRecord.setTag(recordListener);
			llCircleRecord.setOnClickListener(recordListener);
		} else {
			llCircleRecord.setVisibility(View.GONE);
		}

		// 一张或多张图片都由九宫格显示，点击看大图
		ArrayList<Image> imgList = circleItem.getImgList();
		// The single-image view is always hidden, so even one picture goes through the nine-grid
		// view.
		headView.findViewById(R.id.iv_oneimage).setVisibility(View.GONE);
		if (imgList != null && !imgList.isEmpty()) {
			((NineGridlayout) headView.findViewById(R.id.iv_ngrid_layout)).setImagesData(imgList);
		} else {
			headView.findViewById(R.id.iv_ngrid_layout).setVisibility(View.GONE);
		}

		View flVideo = headView.findViewById(R.id.fl_video);
		if (StringUtil.isNotEmpty(circleItem.getVideoInfo())) {
			// videoInfo is JSON parsed into a VideoFile; its preview image and length are shown,
			// and a tap opens the player.
			final VideoFile videoFile = JSON.parseObject(circleItem.getVideoInfo(), VideoFile.class);
			ImageLoader.getInstance().displayImage(videoFile.getPreImgUrl(), (ImageView) headView.findViewById(R.id.ivPreview));
			((TextView) headView.findViewById(R.id.tv_time)).setText(videoFile.getTime() + "s");
			flVideo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(CirCleDetailActivity.this, MediaPlayerActivity.class);
					intent.putExtra("videoFile", videoFile);
					startActivity(intent);
				}
			});
		} else {
			flVideo.setVisibility(View.GONE);
		}

		// Delete is visible only to the post's author; INVISIBLE keeps its space in the layout.
		boolean mine = circleItem.getUserId().equals(engine.getUserId(this));
		headView.findViewById(R.id.tvCircleDelete).setVisibility(mine ? View.VISIBLE : View.INVISIBLE);
		// Donation is offered only for posts of type 0.
		headView.findViewById(R.id.rlDonate).setVisibility(circleItem.getType() == 0 ? View.VISIBLE : View.GONE);
		ivCollect.setSelected(circleItem.getIsFav() == 1);
		showCounts();
	}

	/**
	 * 评论列表：评论人（回复谁）、时间、内容；自己的评论或自己动态下的评论可删除
	 */
	class CommentAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return commentList.size();
		}

		@Override
		public Object getItem(int position) {
			return commentList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled, so every field is set on each call, including the delete button's
			// visibility.
			if (convertView == null) {
				convertView = LayoutInflater.from(CirCleDetailActivity.this).inflate(R.layout.layout_circle_comment_item, null);
			}
			// Each comment's text is stored as an encoded message body and decoded to its msg
			// before emoji conversion.
			final Comment comment = commentList.get(position);
			TextView tvCommentUser = (TextView) convertView.findViewById(R.id.tvCommentUser);
			// When the comment answers someone, the two names are joined by a black reply label in
			// HTML.
			if (StringUtil.isNotEmpty(comment.getToUserName())) {
				tvCommentUser.setText(Html.fromHtml(comment.getCommentUserName()
						+ "<font color=\"#000000\">回复</font>" + comment.getToUserName()));
			} else {
				tvCommentUser.setText(comment.getCommentUserName());
			}
			((TextView) convertView.findViewById(R.id.tvCommentDate)).setText(DateUtil.getMindFormatDate(new Date(Long
					.parseLong(comment.getModifyTime()) * 1000)));
			((TextView) convertView.findViewById(R.id.tvCommentText)).setText(Html.fromHtml(
					toHtml(Utils.decode(comment.getComment()).getMsg()), expressionParser.getImageGetter(), null));
			String userId = engine.getUserId(CirCleDetailActivity.this);
			View delete = convertView.findViewById(R.id.delete_comment);
			// Delete is shown to the comment's author and to the post's author; a logged-out user
			// sees it on no row.
			if (userId != null && (userId.equals(comment.getCommentUserId()) || userId.equals(circleItem.getUserId()))) {
				delete.setVisibility(View.VISIBLE);
				delete.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// A successful delete reloads the whole comment list.
						delComment(comment.getCommentId());
					}
				});
			} else {
				delete.setVisibility(View.GONE);
			}
			return convertView;
		}
	}
}
