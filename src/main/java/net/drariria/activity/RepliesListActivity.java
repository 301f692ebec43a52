/*
 * Shows a paged, pull-to-refresh list of comments addressed to the signed-in user, each paired
 * with a preview of the post it belongs to. processLogic builds the list and adapter and asks
 * getData for the first page; pull-to-refresh and load-more call getData again with different
 * flags. getData sends pageSize, pageIndex and, when loading more, the modify time of the last
 * item received, then either replaces or extends myRepliesList in its callback. The adapter holds
 * that same list instance, so each notifyDataSetChanged call redraws rows from it, building every
 * row from scratch.
 */
package net.drariria.activity;

import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.app.NavUtils;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import net.drariria.Engine;
import net.drariria.R;
import net.drariria.fragment.HomeTabTwoFragment;
import net.drariria.listener.RecordListener;
import net.drariria.model.AboutMeItem;
import net.drariria.model.MessageModel;
import net.drariria.parser.AllAboutReliesMeParser;
import net.drariria.parser.ExpressionParser;
import net.drariria.photoview.image.ImagePagerActivity;
import net.drariria.utils.DateUtil;
import net.drariria.utils.PreferenceUtil;
import net.drariria.utils.Utils;
import net.drariria.view.XListView;
import net.drariria.vo.RequestVo;
import net.drariria.vo.VideoFile;

import org.json.JSONException;
import org.json.JSONObject;

public class RepliesListActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {

	private static final String TAG = RepliesListActivity.class.getSimpleName();

	public static boolean isInit = false;

	private ImageView back_img;
	private TextView title_tv;
	private Engine engine;
	XListView lv_myreplies_list;
	HomeTabTwoFragment hometwoFragment;
	/**
	 * Each batch size is compared with pageSize to decide whether load-more stays enabled;
	 * pageIndex is overwritten on every getData call rather than incremented.
	 */
	private int pageSize = 25;
	private int pageIndex = 1;
	/**
	 * The adapter is given this exact list, so clearing or appending here changes what the adapter
	 * shows once it is notified.
	 */
	ArrayList<AboutMeItem> myRepliesList;
	LinearLayout ll_empty;
	TextView tvTips;
	MyRepliesListAdapter adapter;
	ExpressionParser parser;
	boolean firstRequest = true;
	boolean hasMore = false;

	/**
	 * Both listener fields are overwritten for each row that has sound; each row keeps its own
	 * listener through its view's tag and click listener.
	 */
	private RecordListener commentrecordListener;
	private RecordListener recordListener;
	ImageLoader imageLoader;
private String token;
private String userId;
// 最后一条数据的修改时间，用于加载更多
private String recentTime;
	@Override
	protected void loadViewLayout() { 
		setContentView(R.layout.activity_replies_list);

	}

	@SuppressWarnings("deprecation")
	@Override
	protected void findViewById() {
		back_img = (ImageView) findViewById(R.id.back_img);
		title_tv = (TextView) findViewById(R.id.title_tv);
		lv_myreplies_list = (XListView) findViewById(R.id.lv_myreplies_list);
		// The tips header is added as the list's first row, so ll_empty and tvTips scroll with the
		// items rather than replacing the list.
		View headView = View.inflate(this, R.layout.layout_tips, null);
		ll_empty = (LinearLayout) headView.findViewById(R.id.ll_empty);
		tvTips = (TextView) headView.findViewById(R.id.tvTips);
		lv_myreplies_list.addHeaderView(headView);
	}

	@SuppressWarnings("unchecked")
	public void getData(final boolean isFirst, boolean isonRefresh) {
		RequestVo vo = new RequestVo();
		vo.requestUrl = "getCircleCommentToMe";
		vo.context = context;
		vo.jsonParser = new AllAboutReliesMeParser();
		vo.requestDataMap = new HashMap<String, String>();
		// Credentials are sent only when both userId and token are present; otherwise the request
		// carries paging fields alone.
		if (engine.getUserId(context) != null
				&& engine.getToken(context) != null) {
			vo.requestDataMap.put("userId", engine.getUserId(context));
			vo.requestDataMap.put("token", engine.getToken(context));
		}
		vo.requestDataMap.put("pageSize", pageSize + "");

	// Load more sends pageIndex 1 plus recentTime when one is known, refresh sends pageIndex 1,
	// and the first load sends pageIndex 0.
	if (!isFirst) {// Loadmore
		pageIndex = 1;
		if(recentTime != null && recentTime.trim().length() > 0){
			vo.requestDataMap.put("recentTime", recentTime);
		}
		vo.requestDataMap.put("pageIndex", pageIndex + "");
	}else if (isFirst && isonRefresh) {
		pageIndex= 1;
		vo.requestDataMap.put("pageIndex", pageIndex + "");
	}else {
		pageIndex = 0;
		vo.requestDataMap.put("pageIndex", pageIndex + "");
	}
	showProgressDialog(getString(R.string.LoadContent));
	nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
	// Notification id 2 is cleared on every request, whatever the request type.
	nm.cancel(2);
	getDataFromServer(vo, new BaseActivity.DataCallback<Object>() {
		@Override
		public void processData(Object paramObject,
				boolean paramBoolean) {
			closeProgressDialog();
			// A String result leaves the list, recentTime and the footer as they were; only the
			// dialog has been closed.
			if (paramObject instanceof String) {
				return;
			}else{
				ArrayList<AboutMeItem> aboutMeArray = (ArrayList<AboutMeItem>) paramObject;
				if(isFirst){
					// Removing the list from itself empties it, so a first load or refresh starts
					// from nothing before the new batch is added.
					myRepliesList.removeAll(myRepliesList);
					if (aboutMeArray.size() == 0) {
						ll_empty.setVisibility(View.VISIBLE);
						String text1 = "<font color=\"#4d4f59\">" + "还没有关于你的消息评论，"
								+ "</font>";
						String text2 = "<font color=\"#ff5730\">"
								+ "好忧伤！" + "</font>";
						String text3 = "<font color=\"#4d4f59\">"
								+ "Come on，释放你的阳光活动起来。"
								+ "</font>";
						tvTips.setText(Html.fromHtml(text1 + text2 + text3));
					}else{
						ll_empty.setVisibility(View.GONE);
					}
				}else if (recentTime == null || recentTime.trim().length() == 0) {
					ll_empty.setVisibility(View.GONE);
				}
				// recentTime always becomes the modify time of the last item in the latest batch,
				// and the next load more sends it back to the server; an empty batch keeps the
				// previous value.
				if (aboutMeArray.size() > 0 ) {
					recentTime = aboutMeArray.get(aboutMeArray.size() - 1)
							.getModifyTime();
				}
	
				if (aboutMeArray.size() > 0) {
					myRepliesList.addAll(aboutMeArray);
						
				}
				// Needed even for an empty batch, because the list may have just been cleared.
				adapter.notifyDataSetChanged();
				
				if (isFirst) { // 首次或者刷新
					lv_myreplies_list.setRefreshTime("刚刚更新");
					lv_myreplies_list.stopRefresh();
					// A first load or refresh sets the stored int unreadRepliesOld under
					// "user_info" to 0.
					PreferenceUtil.setPrefInt(RepliesListActivity.this,
							"user_info", 0,
							"unreadRepliesOld", 0);
				} else {
					lv_myreplies_list.stopLoadMore();
				}
				// 不能满屏幕时隐藏脚
				if (aboutMeArray.size() < pageSize) {
					lv_myreplies_list.setPullLoadEnable(false);
				} else {
					lv_myreplies_list.setPullLoadEnable(true);
					onRefleshFinish();
				}
				// After a first load or refresh, load-more is switched back on regardless of batch
				// size: with 10 items and pageSize 25 it is disabled at the earlier check and then
				// re-enabled here, whereas a load-more batch of 10 leaves it disabled.
				if (isFirst) {
					lv_myreplies_list.setPullLoadEnable(true);
					onRefleshFinish();
				} 
				
			}
			
		}

		@Override
		public void processView() {
			closeProgressDialog();
			if (isFirst) { // 首次或者刷新
				lv_myreplies_list.setRefreshTime("刚刚更新");
				lv_myreplies_list.stopRefresh();
			} else {
				lv_myreplies_list.stopLoadMore();
			}
		}
	});
	}

	/**
	 * Shows the footer and sets its hint; the same hint text is set whichever value hasMore holds.
	 */
	protected void onRefleshFinish() {

		lv_myreplies_list.toShowFooView();
		if (hasMore) {
			lv_myreplies_list.setFootHint("查看历史记录");
		} else {
			lv_myreplies_list.setFootHint("查看历史记录");

		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	boolean result = false;
	switch (item.getItemId()) {
	case android.R.id.home:
		NavUtils.navigateUpFromSameTask(this);
		result = true;
		break;

	default:
		result = super.onOptionsItemSelected(item);
		break;
	}

	return result;
	}
	@Override
	public void onRefresh() {
	getData(true, true);

	}

	@Override
	public void onLoadMore() {
		getData(false, false);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_img:
			finish();
			break;
		}
	}

	@Override
	protected void processLogic() {

		engine = Engine.getInstance();
		imageLoader = ImageLoader.getInstance();
		token = engine.getToken(this);
		userId = engine.getUserId(this);
		parser = new ExpressionParser(this);

		lv_myreplies_list.setPullRefreshEnable(true);
		lv_myreplies_list.setPullLoadEnable(false);
		lv_myreplies_list.setXListViewListener(this, 15);

		myRepliesList = new ArrayList<AboutMeItem>();
		adapter = new MyRepliesListAdapter(myRepliesList);
		lv_myreplies_list.setAdapter(adapter);
		getData(true, false);

	}
	NotificationManager nm;
	@Override
	protected void setListener() {
		back_img.setOnClickListener(RepliesListActivity.this);
		title_tv.setOnClickListener(RepliesListActivity.this);
	}

	/**
	 * Holds a reference to the activity's list, not a copy, so it always shows the current
	 * contents.
	 */
	class MyRepliesListAdapter extends BaseAdapter {
		ArrayList<AboutMeItem> myRepliesList;

		public MyRepliesListAdapter(ArrayList<AboutMeItem> myRepliesList) {
			this.myRepliesList = myRepliesList;
		}

		@Override
		public int getCount() {
			return myRepliesList.size();
		}

		@Override
		public Object getItem(int position) {
			return myRepliesList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Treats the img source in converted HTML as an integer drawable resource id and sizes it
		 * to 20 by 20 dp; a non-numeric source makes Integer.parseInt throw NumberFormatException.
		 */
		final Html.ImageGetter imageGetter_resource = new Html.ImageGetter() {
			@Override
			public Drawable getDrawable(String source) {
				int rId = Integer.parseInt(source);
				Drawable drawable = context.getResources().getDrawable(rId);
				drawable.setBounds(0, 0, Utils.dip2px(
						RepliesListActivity.this, 20f), Utils.dip2px(
						RepliesListActivity.this, 20f));
				return drawable;
			}
		};

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = new ViewHolder();
			View view = LayoutInflater.from(RepliesListActivity.this).inflate(
					R.layout.activity_replieslist_item, null);
			AboutMeItem aboutMeItem = myRepliesList.get(position);
			holder.ivHead = (ImageView) view.findViewById(R.id.ivHead);
			holder.tvCommentItem = (TextView) view
					.findViewById(R.id.tvCommentItem);
			holder.llCommentsound = (LinearLayout) view
					.findViewById(R.id.llCommentsound);
			holder.tvCommentTime = (TextView) view
					.findViewById(R.id.tvCommentTime);
			holder.tvReplyNickName = (TextView) view
					.findViewById(R.id.tvReplyNickName);
			holder.ivCommentAnimal = (ImageView) view
					.findViewById(R.id.ivCommentAnimal);
			holder.tvReplyDate = (TextView) view.findViewById(R.id.tvReplyDate);
			holder.ll_comment_content = (LinearLayout) view
					.findViewById(R.id.ll_comment_content);
			holder.ll_topic_content = (LinearLayout) view
					.findViewById(R.id.ll_topic_content);
			holder.ll_topic_content.setClickable(false);
			holder.tvTopicContenttext = (TextView) view
					.findViewById(R.id.tvTopicContenttext);
			holder.llTopicContentimage = (LinearLayout) view
					.findViewById(R.id.llTopicContentimage);
			holder.llTopicContentsound = (LinearLayout) view
					.findViewById(R.id.llTopicContentsound);
			holder.tvTopicContentsoundTime = (TextView) view
					.findViewById(R.id.tvTopicContentsoundTime);
			holder.ivTopicAnimal = (ImageView) view
					.findViewById(R.id.ivTopicAnimal);
			holder.fl_topic = (FrameLayout) view.findViewById(R.id.fl_topic);

			holder.flVideo = (FrameLayout) view.findViewById(R.id.fl_video);
			holder.ivSurfaceView = (ImageView) view
					.findViewById(R.id.ivPreview);
			holder.tvTime = (TextView) view.findViewById(R.id.tv_time);
			holder.tvSize = (TextView) view.findViewById(R.id.tv_size);
			ImageLoader.getInstance().displayImage(aboutMeItem.getHeadImg(),
			holder.ivHead);

			// modifyTime is in seconds and is multiplied by 1000 to give the milliseconds that
			// Date expects; a non-numeric value makes Long.valueOf throw.
			String Date = DateUtil.date2Str(new Date(Long.valueOf(aboutMeItem.getModifyTime()) * 1000));
			// Keeps characters 5 through 15 of the formatted date, so date2Str must return at
			// least 16 characters or substring throws.
			String replyDate = Date.substring(5, 16);

			holder.tvReplyDate.setText(replyDate);

			holder.tvCommentItem.setVisibility(View.VISIBLE);

			holder.fl_topic.setVisibility(View.VISIBLE);

			// When the comment is directed at someone other than the current user, the row reads
			// commenter 回复 target, each name passed through getStringlimitGBKLen with 4; otherwise
			// only the commenter's name is shown, limited with 6.
			if(aboutMeItem.getToUserId() != null && 
					!engine.getUserId(RepliesListActivity.this).equals(aboutMeItem.getToUserId())){
				String str = "<font size=\"3\" color=\"#f77c2a\">"
						+ Utils.getStringlimitGBKLen(aboutMeItem.getCommentUserName(), 4)
						+ "</font>"
						+ "<font size=\"3\" color=\"#000000\">"
						+ "回复"
						+ "</font>"
						+ "<font size=\"3\" color=\"#f77c2a\">"
						+ Utils.getStringlimitGBKLen(aboutMeItem.getToUserName(), 4) + "</font>";
				holder.tvReplyNickName.setText(Html.fromHtml(str));
			}else{
				holder.tvReplyNickName.setText(Utils.getStringlimitGBKLen(aboutMeItem.getCommentUserName(), 6));
			}
			
			// The avatar opens a profile only for other users; a comment by the current user
			// leaves the avatar without a click listener.
			if (!engine.getUserId(context).equals(aboutMeItem.getCommentUserId())) {
				holder.ivHead
						.setOnClickListener(new PersonListener(aboutMeItem
								.getCommentUserId()));
			}

			MessageModel msg = Utils.decode(aboutMeItem.getComment());

			// 评论总
			if ("text".equals(msg.getType())) {
				holder.tvCommentItem.setVisibility(View.VISIBLE);

				// Text comments go through the expression parser and Html.fromHtml, with inline
				// images resolved by imageGetter_resource.
				holder.tvCommentItem
						.setText(Html
								.fromHtml(parser
										.msgConvert(Utils.retuNStringCheck(
												msg.getMsg(), 3)),
										imageGetter_resource, null) == null ? null
								: Html.fromHtml(parser.msgConvert(Utils
										.retuNStringCheck(msg.getMsg(), 3)),
										imageGetter_resource, null));

			}
			// Voice comments show their duration with an S suffix, and the RecordListener attached
			// here receives the decoded message and the row's animation view.
			if ("record".equals(msg.getType())) {
				holder.llCommentsound.setVisibility(View.VISIBLE);

				holder.tvCommentTime.setText(msg.getTime() + "S");
				ImageView imageView = (ImageView) holder.llCommentsound
						.findViewById(R.id.ivCommentAnimal);
				recordListener = new RecordListener(
						RepliesListActivity.this, msg, imageView);
				holder.llCommentsound.setTag(recordListener);
				holder.llCommentsound.setOnClickListener(recordListener);

			}
			
			// The post preview shows at most one of video, first image, sound or text, in that
			// order; havingoccupy records that an earlier kind has already filled the slot.
			holder.llTopicContentimage.setVisibility(View.VISIBLE);
			boolean havingoccupy = false;
			String videoInfo = aboutMeItem.getCircleInfo().getVideoInfo();
			ArrayList<AboutMeItem.ImgItem> imgList = aboutMeItem.getCircleInfo()
					.getImgList();
			// null, the string "null", an empty string and "0" all count as no video.
			if (videoInfo != null && !videoInfo.equals("null")
					&& !videoInfo.equals("") && !videoInfo.equals("0")) {
				if (holder.flVideo.getVisibility() == View.GONE) {
					holder.flVideo.setVisibility(View.VISIBLE);
				}
				final VideoFile myVideoFile = getVideoInfo(videoInfo);
				holder.tvTime.setText(myVideoFile.getTime() + "s");
				// A missing or empty size shows 0k; otherwise the size must parse as an int or
				// Integer.parseInt throws.
				if (myVideoFile.getSize() == null
						|| myVideoFile.getSize().isEmpty()) {
					holder.tvSize.setText("0k");
				} else {
					showVideoSize(holder.tvSize,
							Integer.parseInt(myVideoFile.getSize()));
				}
				imageLoader.displayImage(myVideoFile.getPreImgUrl(),
						holder.ivSurfaceView);
				holder.ivSurfaceView.setTag(myVideoFile);
				// The click reads the VideoFile back from the view's tag and opens
				// MediaPlayerActivity with it.
				holder.ivSurfaceView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						VideoFile videoFile = (VideoFile) v.getTag();
						Intent intent = new Intent(
								RepliesListActivity.this,
								MediaPlayerActivity.class);
						intent.putExtra("videoFile", videoFile);
						startActivity(intent);
					}
				});
				// Pressing tints the preview gray and releasing clears the tint; mutate() gives
				// this view its own drawable state so the tint does not carry over to other uses
				// of the same drawable.
				holder.ivSurfaceView
				.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							ImageView imgView = (ImageView) v;
							Drawable d = imgView.getDrawable();
							if (d != null)
								d.mutate().setColorFilter(Color.GRAY,
										PorterDuff.Mode.MULTIPLY);
						}
						if (event.getAction() == MotionEvent.ACTION_UP) {
							ImageView imgViewUp = (ImageView) v;
							Drawable dUp = imgViewUp.getDrawable();
							if (dUp != null)
								dUp.mutate().clearColorFilter();
						}
						// Returning false lets the click listener still receive the tap after the
						// tint is applied.
						return false;
					}
				});
				
				havingoccupy = true;
			} else if (videoInfo == null || videoInfo.equals("null")
					|| videoInfo.equals("") || videoInfo.equals("0")) {
				if (holder.flVideo.getVisibility() == View.VISIBLE) {
					holder.flVideo.setVisibility(View.GONE);
				}
			}
			// Images are used only when no video filled the slot.
			if(!havingoccupy && imgList != null && imgList.size() > 0) {
				final ArrayList<String> imageUrlList = new ArrayList<String>();
				for (int i = 0; i < imgList.size(); i++) {
					AboutMeItem.ImgItem imgItem = imgList.get(i);
					// Only the first image gets a 120 by 90 dp thumbnail, but every image's
					// original URL is collected for the pager.
					if (i == 0) {
						ImageView imageView = new ImageView(
								RepliesListActivity.this);
						imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
								Utils.dip2px(RepliesListActivity.this,
										120f), Utils.dip2px(
										RepliesListActivity.this, 90f));
						imageView.setLayoutParams(params);
						String thumbUrl = imgItem.getThumbUrl();
						ImageLoader.getInstance().displayImage(thumbUrl,
								imageView);
						// 时光圈图片
						holder.llTopicContentimage.addView(imageView);

					}
					imageUrlList.add(imgItem.getOrientUrl());
				}
				// Tapping the thumbnail opens the pager at position 0 with the full list of
				// original URLs.
				holder.llTopicContentimage.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(RepliesListActivity.this,
								ImagePagerActivity.class);
						intent.putExtra("position", 0);
						intent.putExtra("picList", imageUrlList);
						startActivity(intent);
						
					}
				});
				havingoccupy = true;
			}
			// The sound preview is used only when neither video nor images filled the slot, and
			// only when the post's sound info is not null.
			if (!havingoccupy && aboutMeItem.getCircleInfo().getSoundInfostr() != null) {
				MessageModel SoundInfoobj = Utils.decode(aboutMeItem
						.getCircleInfo().getSoundInfostr());
				holder.tvTopicContentsoundTime.setText(SoundInfoobj.getTime()
						+ "S");
				holder.llTopicContentsound.setVisibility(View.VISIBLE);
				ImageView ivimageView = (ImageView) holder.llTopicContentsound
						.findViewById(R.id.ivTopicAnimal);
				commentrecordListener = new RecordListener(
						RepliesListActivity.this, SoundInfoobj, ivimageView);
				holder.llTopicContentsound
						.setTag(commentrecordListener);
				holder.llTopicContentsound
						.setOnClickListener(commentrecordListener);

				havingoccupy = true;
			} else if (holder.llTopicContentsound.getVisibility() == View.VISIBLE){
				holder.llTopicContentsound.setVisibility(View.GONE);
			}
			
			// Blank topic text always hides the text view; non-blank text is shown only when
			// nothing else filled the preview.
			if(aboutMeItem.getCircleInfo().getTopicContent().trim().equals("")){//内容为空
				holder.tvTopicContenttext.setVisibility(View.GONE);
			}else if (!havingoccupy && !aboutMeItem.getCircleInfo().getTopicContent().trim().equals("")) {
				// 时光圈内容
				holder.tvTopicContenttext.setVisibility(View.VISIBLE);
				holder.tvTopicContenttext
						.setText(Html
								.fromHtml(
										parser.msgConvert(aboutMeItem
												.getCircleInfo()
												.getTopicContent().trim()),
										imageGetter_resource, null));
			}

			// Tapping anywhere else on the row opens the post by its circle id.
			view.setOnClickListener(new CommentClickListener(aboutMeItem
					.getCircleInfo().getId(), "1"));
			return view;
		}

		/**
		 * Opens UserInfoActivity for the user id captured when the row was built.
		 */
		private class PersonListener implements View.OnClickListener {
			private String userId;

			public PersonListener(String userId) {
				this.userId = userId;
			}

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, UserInfoActivity.class);
				intent.putExtra("targetUserId", userId);
				context.startActivity(intent);
			}
		}

		/**
		 * Tiers the size as 0M, tenths of M above 100000, or whole K: for example 2345678 gives
		 * 2345, then 23, then 2.3M, while 50000 gives 50K and exactly 100000 gives 100K.
		 */
		private void showVideoSize(TextView tv, int size) {
			if (size == 0) {
				tv.setText("0M");
			} else if (size > 100000) {
				tv.setText((size / 1000) / 100 / 10d + "M");
			} else {
				tv.setText(size / 1000 + "K");
			}

		}

		/**
		 * Cuts strings longer than 3 characters to their first 3 and adds an ellipsis, so abcdef
		 * becomes abc...; null and short strings come back unchanged.
		 */
		public String returnNstring(String str) {
			if (str != null && str.length() > 3) {
				str = str.substring(0, 3) + "...";
			}
			return str;
		}

		public VideoFile getVideoInfo(String videoInfo) {
			VideoFile videoFile = new VideoFile();
			// Fields are read in order, so if a key is missing the JSONException is only logged
			// and the returned VideoFile keeps whatever was set before that key, leaving later
			// fields unset.
			try {
				JSONObject jsonObject = new JSONObject(videoInfo);
				Log.e("----->videoInfo", jsonObject.toString());
				videoFile.setW(jsonObject.getString("w"));
				videoFile.setH(jsonObject.getString("h"));
				videoFile.setPreImgUrl(jsonObject.getString("preImgUrl"));
				videoFile.setVideoUrl(jsonObject.getString("videoUrl"));
				videoFile.setTime(jsonObject.getString("time"));
				videoFile.setType(jsonObject.getString("type"));
				videoFile.setSize(jsonObject.getString("size"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return videoFile;

		}
	}

	/**
	 * Groups one row's views; a new holder is created for every row and is not stored on the view.
	 */
	static class ViewHolder {
		ImageView ivHead, ivToAnimal, ivCommentAnimal, ivCommentHead, ivTopicAnimal;
		LinearLayout ll_comment_content,ll_topic_content ,llCommentsound, llTopicContentimage,
				llCommentContentSound, llTopicContentsound;
		FrameLayout fl_topic,flVideo;
		TextView tvTime,tvSize,tvReplyDate,tvTopicContenttext,tvTopicContentsoundTime, tvReplyNickName, tvCommentItem,
				tvCommentTime, tvCommentNickName, tvCommentContenttext, tvCommentConetntTime, tvCommentDate;
		ImageView ivSurfaceView;

	}

	/**
	 * Opens CirCleDetailActivity with the circle id and a cnm extra of flag.
	 */
	class CommentClickListener implements View.OnClickListener {
		String topicId;
		String type;

		public CommentClickListener(String topicId, String type) {
			this.topicId = topicId;
			this.type = type;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(RepliesListActivity.this,
					CirCleDetailActivity.class);
			intent.putExtra("circleId", topicId);
			intent.putExtra("cnm", "flag");
			// Started with request code 1, so any result comes back through onActivityResult with
			// that code.
			startActivityForResult(intent, 1);
		}

	}
}
