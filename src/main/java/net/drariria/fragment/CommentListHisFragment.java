/*
 * Shows a pull-to-refresh list of notifications about the signed-in user and pages through it from
 * the server. On each refresh or load-more, getData sends a "getAllAboutMeList" request and
 * appends the parsed AboutMeItem rows to the list that the fragment and MyRepliesListAdapter both
 * hold. For comments on an activity or circle post, getView builds a row with the post, its images
 * or video preview, and up to two comment previews. Other notification types get a single sentence
 * instead. Click listeners on a row open the post detail, a user profile, or the reply screen.
 * delCircle reuses the same request path and then refreshes the list.
 */
package net.drariria.fragment;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

import net.drariria.Engine;
import net.drariria.R;
import net.drariria.activity.CirCleDetailActivity;
import net.drariria.activity.GetActivityDetailActivity;
import net.drariria.activity.UserInfoActivity;
import net.drariria.listener.RecordListener;
import net.drariria.model.AboutMeItem;
import net.drariria.model.AboutMeItem.CommentItem;
import net.drariria.model.AboutMeItem.ImgItem;
import net.drariria.model.MessageModel;
import net.drariria.parser.AllAboutMeParser;
import net.drariria.parser.CommonParser;
import net.drariria.parser.ExpressionParser;
import net.drariria.utils.CommUtil;
import net.drariria.utils.DateUtil;
import net.drariria.utils.Utils;
import net.drariria.view.CircularImage;
import net.drariria.view.MyHorizontalScrollView;
import net.drariria.view.XListView;
import net.drariria.view.XListView.IXListViewListener;
import net.drariria.vo.CircleItem;
import net.drariria.vo.Common;
import net.drariria.vo.RequestVo;
import net.drariria.vo.VideoFile;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for its own views and as the XListView pull listener, so onRefresh
 * and onLoadMore drive getData.
 */
public class CommentListHisFragment extends BaseFragment implements OnClickListener,IXListViewListener {
	private static final String TAG = CommentListHisFragment.class.getSimpleName();
	XListView lv_myreplies_list;
	MyRepliesListAdapter adapter;
	ArrayList<AboutMeItem> myRepliesList;
	boolean firstRequest = true;
	boolean hasMore = false;
	int pageIndex = 1;
	/**
	 * Sent as the page size and also used as the threshold that decides whether load-more stays
	 * enabled after a page arrives.
	 */
	int pageSize =20;
	/**
	 * Paging cursor, set to the modifyTime of the last item of the most recent non-empty page and
	 * sent only on load-more requests.
	 */
	private String recentTime;
	/**
	 * Static flag, true from onAttach until onDestroyView, so any code can check whether an
	 * instance currently has a view.
	 */
	public static boolean isInit = false;
	Engine engine;
	ExpressionParser parser;

	Activity mActivity;
	LinearLayout ll_empty;
	NotificationManager nm;
	TextView tvTips;
	private ImageView back_img;
	private TextView title_tv;


	private MediaPlayer mediaPlayer;
	String commentId;

	String topicId;
	String lastCommentId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public String getFragmentName() {
		return TAG;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The Activity is kept here because onViewCreated inflates the header with it before
		// onActivityCreated has run.
		mActivity = activity;
		isInit = true;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_comment_list, container,
				false);
		return view;
	}
	
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// onViewCreated runs before onActivityCreated, so the list and header views exist by the
		// time the adapter is attached and the first request is sent.
		lv_myreplies_list = (XListView) view.findViewById(R.id.lv_myreplies_list);
		View headView = View.inflate(mActivity, R.layout.layout_tips, null);
		ll_empty = (LinearLayout) headView.findViewById(R.id.ll_empty);
		tvTips = (TextView) headView.findViewById(R.id.tvTips);

		// The back button and title come from the tips header layout, not from the fragment
		// layout, because the whole header is added as the list's header view.
		back_img = (ImageView) headView.findViewById(R.id.back_img);
		title_tv = (TextView) headView.findViewById(R.id.title_tv);


		// 添加listview头部，并下面显示的tips文字
		lv_myreplies_list.addHeaderView(headView);
		initDisplay();
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// engine and parser must be set before getData and getView run, since both call them
		// without null checks.
		this.engine = Engine.getInstance();
		this.parser = new ExpressionParser(getActivity());
		lv_myreplies_list.setPullRefreshEnable(true);
		// Load-more starts disabled and is turned on only after a full page arrives.
		lv_myreplies_list.setPullLoadEnable(false);
		lv_myreplies_list.setXListViewListener(this, 15);
		myRepliesList = new ArrayList<AboutMeItem>();
		// The adapter gets the same ArrayList instance, so changes to myRepliesList in getData
		// show up after notifyDataSetChanged.
		adapter = new MyRepliesListAdapter(myRepliesList);
		lv_myreplies_list.setAdapter(adapter);
	    getData(true);
	}

	private RecordListener recordListener;
	/**
	 * isFirst true means a full refresh that replaces the list, and false means load-more that
	 * appends after the recentTime cursor.
	 */
	public void getData(final boolean isFirst){
		RequestVo vo = new RequestVo();
		vo.requestUrl = "getAllAboutMeList";
		vo.context = context;
		vo.jsonParser = new AllAboutMeParser();
		vo.requestDataMap = new HashMap<String, String>();
		// userId and token are added only when both are present, so an anonymous request still
		// carries pageSize.
		if(engine.getUserId(context)!=null&&engine.getToken(context)!=null){
			vo.requestDataMap.put("userId", engine.getUserId(context));
			vo.requestDataMap.put("token", engine.getToken(context));
		}
		vo.requestDataMap.put("pageSize", pageSize+"");
		if(!isFirst){
			// Only load-more sends recentTime, so a refresh always asks for the newest page.
			vo.requestDataMap.put("recentTime", recentTime);
		}
		getDataFromServer(vo, new DataCallback<Object>() {
			@Override
			public void processData(Object result, boolean rs) {
				closeProgressDialog();
				// A non-String result is cast to the page of items, and a String result leaves the
				// list and the indicators unchanged.
				if (!(result instanceof String)) {
					ArrayList<AboutMeItem> aboutMeArray = (ArrayList<AboutMeItem>) result;
					if(isFirst){
						// Removing the list from itself empties it, so a refresh replaces the old
						// rows instead of adding to them.
						myRepliesList.removeAll(myRepliesList);
						// The empty-state tips are shown only when a refresh returns nothing, and
						// a load-more that returns nothing keeps the rows already shown.
						if(aboutMeArray.size()==0){
							// 显示无数据提示文字
							ll_empty.setVisibility(View.VISIBLE);
							String text1 = "<font color=\"#4d4f59\">还没有关于你的消息评论，</font>";
							String text2 = "<font color=\"#ff5730\">好忧伤！</font>";
							String text3 = "<font color=\"#4d4f59\">Come on，释放你的阳光活动起来。</font>";
							// The three colored HTML fragments are joined and rendered as one
							// styled string in the header tips.
							tvTips.setText(Html.fromHtml(text1 + text2 + text3));
						}else {
							ll_empty.setVisibility(View.GONE);
						}
					}


					if(aboutMeArray.size()>0){
						// Takes the cursor from the last item, so the next load-more continues
						// from the oldest row received.
						recentTime = aboutMeArray.get(aboutMeArray.size()-1).getModifyTime();
					}

					myRepliesList.addAll(aboutMeArray);
					adapter.notifyDataSetChanged();
					if(isFirst){
						lv_myreplies_list.setRefreshTime("刚刚更新");
						lv_myreplies_list.stopRefresh();
					}else{
						lv_myreplies_list.stopLoadMore();
					}
					// A short page means there is nothing more to fetch, for example 7 items with
					// pageSize 20 turns load-more off, while exactly 20 leaves it on.
					if(aboutMeArray.size()<pageSize){
						lv_myreplies_list.setPullLoadEnable(false);
					}else{
						lv_myreplies_list.setPullLoadEnable(true);
					}
				}
			}

			@Override
			public void processView() {
				closeProgressDialog();
				if (isFirst) {
					lv_myreplies_list.setRefreshTime("刚刚更新");
					lv_myreplies_list.stopRefresh();
				} else {
					lv_myreplies_list.stopLoadMore();
				}
			}				
		});
	}

	private void initDisplay(){
		back_img.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Every click routed here first hides the soft keyboard.
		CommUtil.hideSoftKeybord(getActivity());

		switch (v.getId()) {

		default:
			break;
		}
	}

	/**
	 * Row view references for one list item; getView fills a new holder on every call and does not
	 * store it as a view tag.
	 */
	static class ViewHolder {
		LinearLayout ll_comment_content;
		ImageView ivHead;
		TextView tvCommentItem;
		LinearLayout llCommentsound;
		TextView tvCommentTime;
		TextView tvReplyNickName;
		TextView tv_reply;
		ImageView ivCommentAnimal;
		TextView tvReplyDate;
		LinearLayout rl_comment; // holer内添加评论布局
		// 帖子内容
		TextView tvTopicNickName;
		FrameLayout fl_topic;
		LinearLayout ll_topic_content;
		TextView tvTopicContenttext;
		LinearLayout llTopicContentimage;
		MyHorizontalScrollView sv_topiclist_content_image;
		// 录音
		TextView tvTopicContentsoundTime;
		ImageView ivTopicAnimal;
		LinearLayout llTopicContentsound;
		// 评论
		ImageView ivCommentHead;
		LinearLayout llCommentContentSound;
		TextView tvCommentDate;

		TextView tvCommentNickName;
		TextView tvCommentContenttext;
		TextView tvCommentConetntTime;
		ImageView ivToAnimal;

		FrameLayout flVideo;
		ImageView ivSurfaceView;// 视频预览图
	}

	class MyRepliesListAdapter extends BaseAdapter {

		/**
		 * The same list instance the fragment fills in getData, so getCount always reflects the
		 * latest page data.
		 */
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

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call without using convertView, so the image strip
			// and the comment container start empty and the addView calls below never pile up on
			// an old row.
			ViewHolder holder = new ViewHolder();
			View view;
			view = LayoutInflater.from(getActivity())
					.inflate(
							R.layout.activity_myreplieslist_item_new,
							null);


			final AboutMeItem aboutMeItem = myRepliesList.get(position);
			String type = aboutMeItem.getType();
			holder.ivHead = (ImageView) view.findViewById(R.id.ivHead);
			holder.tvCommentItem = (TextView) view.findViewById(R.id.tvCommentItem);
			holder.llCommentsound = (LinearLayout) view.findViewById(R.id.llCommentsound);
			holder.tvCommentTime = (TextView) view.findViewById(R.id.tvCommentTime);
			holder.tvReplyNickName = (TextView) view.findViewById(R.id.tvReplyNickName);
			holder.tv_reply = (TextView) view.findViewById(R.id.tv_reply);
			holder.ivCommentAnimal = (ImageView) view.findViewById(R.id.ivCommentAnimal);
			holder.tvReplyDate = (TextView) view.findViewById(R.id.tvReplyDate);
			holder.ll_comment_content = (LinearLayout) view.findViewById(R.id.ll_comment_content);
			holder.ll_topic_content = (LinearLayout) view.findViewById(R.id.ll_topic_content);
			holder.ll_topic_content.setClickable(false); // 设置不可点击
			holder.tvTopicNickName = (TextView) view.findViewById(R.id.tvTopicNickName);
			holder.tvTopicContenttext = (TextView) view.findViewById(R.id.tvTopicContenttext);
			holder.llTopicContentimage = (LinearLayout) view.findViewById(R.id.llTopicContentimage);
			holder.llTopicContentsound = (LinearLayout) view.findViewById(R.id.llTopicContentsound);
			holder.tvTopicContentsoundTime = (TextView) view.findViewById(R.id.tvTopicContentsoundTime);
			holder.ivTopicAnimal = (ImageView) view.findViewById(R.id.ivTopicAnimal);
			holder.sv_topiclist_content_image = (MyHorizontalScrollView) view.findViewById(R.id.sv_topic_content_image);
			holder.fl_topic = (FrameLayout) view.findViewById(R.id.fl_topic);
			holder.rl_comment = (LinearLayout) view.findViewById(R.id.rl_comment);

			holder.flVideo = (FrameLayout) view.findViewById(R.id.fl_video);
			holder.ivSurfaceView = (ImageView) view.findViewById(R.id.ivPreview);

			ImageLoader.getInstance().displayImage(aboutMeItem.getHeadImg(), holder.ivHead);

			// modifyTime is in seconds and is multiplied by 1000 for java.util.Date, and the
			// formatted string is cut to its characters 5 through 15, an 11-character span.
			String replyDate = DateUtil.date2Str(new java.util.Date(Long
					.valueOf(aboutMeItem.getModifyTime()) * 1000)).substring(5,
					16);
			holder.tvReplyDate.setText(replyDate);
			holder.tvCommentItem.setVisibility(View.VISIBLE);

			// 回复
			holder.tv_reply.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The reply button opens the circle detail with the comment id and reply "1",
					// and it reads getCircleInfo for every type that keeps the button visible.
					Intent intent = new Intent(getActivity(), CirCleDetailActivity.class);
					intent.putExtra("circleId", aboutMeItem.getCircleInfo().getId());
					intent.putExtra("circleName", aboutMeItem.getCommentUserName());
					intent.putExtra("commentId", aboutMeItem.getCommentId());
					intent.putExtra("reply", "1"); // 表示是回复的评论
					startActivity(intent);

				}
			});
			// Types "0" and "1" are comment notifications: the post frame is shown and the header
			// names the commenter.
			if("0".equals(type)||"1".equals(type)){ // 收到的评论-活动或者校友圈
				holder.fl_topic.setVisibility(View.VISIBLE);
				// When the comment is addressed to someone other than the current user, the header
				// reads commenter, reply word, target, with each name cut to a GBK length of 4;
				// otherwise only the commenter is shown, cut to 6.
				if (aboutMeItem.getToUserId()!=null&&
						!engine.getUserId(getActivity()).equals(aboutMeItem.getToUserId())) {
					String subStr = "<font size=\"3\" color=\"#f77c2a\">"
							+ Utils.getStringlimitGBKLen(aboutMeItem.getCommentUserName(), 4) + "</font>"
							+ "<font size=\"3\" color=\"#000000\">回复</font><font size=\"3\" color=\"#f77c2a\">"
							+ Utils.getStringlimitGBKLen(aboutMeItem.getToUserName(), 4) + "</font>";
					holder.tvReplyNickName.setText(Html.fromHtml(subStr));

				}else {
					holder.tvReplyNickName.setText(Utils.getStringlimitGBKLen(aboutMeItem.getCommentUserName(), 6));
				}

				// The avatar opens a profile only when the commenter is another user, so tapping
				// your own head does nothing.
				if(!engine.getUserId(context).equals(aboutMeItem.getCommentUserId())){
					// 产看他的详细资料
					holder.ivHead.setOnClickListener(new PersonListener(aboutMeItem.getCommentUserId()));
				}
			}else{ // 除了评论之外的其他类型的通知
				// For the non-comment types the reply button is hidden and the header shows the
				// user who started the event.
				holder.tv_reply.setVisibility(View.GONE);
				// 评论名字
				holder.tvReplyNickName.setText(aboutMeItem.getStartUserName());
				if(!engine.getUserId(context).equals(aboutMeItem.getStartUserId())){
					// 产看他的详细资料
					holder.ivHead.setOnClickListener(new PersonListener(aboutMeItem.getStartUserId()));
				}
			}

			if("0".equals(type)||"1".equals(type)){
				// The comment is decoded into a MessageModel, and its type picks between rendering
				// text with expression images and a playable voice clip.
				MessageModel msg = Utils.decode(aboutMeItem.getComment());
				if ("text".equals(msg.getType())) {
					holder.tvCommentItem.setVisibility(View.VISIBLE);
					// msgConvert turns the text into HTML whose img sources are resolved by
					// imageGetter_resource into 20dp drawables.
					holder.tvCommentItem.setText(Html.fromHtml(parser.msgConvert(msg.getMsg().trim()),imageGetter_resource, null));
				} else if ("record".equals(msg.getType())) { // 录音
					holder.llCommentsound.setVisibility(View.VISIBLE);
					holder.tvCommentTime.setText(msg.getTime() + "''");
					ImageView iv = (ImageView) holder.llCommentsound
							.findViewById(R.id.ivCommentAnimal);
					// Each voice row gets its own RecordListener, both as tag and click handler,
					// because the shared recordListener field is overwritten by every later row.
					recordListener = new RecordListener(getActivity(), msg,
							iv);
					holder.llCommentsound.setTag(recordListener);
					holder.llCommentsound.setOnClickListener(recordListener);
				}
				if("0".equals(type)){
					// 帖子内容
					holder.tvTopicNickName.setText(aboutMeItem.getActivityInfo().getUserName() + "发布:");
					holder.tvTopicContenttext.setVisibility(View.VISIBLE);
					holder.tvTopicContenttext.setText(Html.fromHtml(parser.msgConvert(aboutMeItem.getActivityInfo().getActivityContent().trim()),imageGetter_resource, null));
					holder.sv_topiclist_content_image.setVisibility(View.VISIBLE);
					holder.llTopicContentimage.setVisibility(View.VISIBLE);
					ArrayList<ImgItem> imgList = aboutMeItem.getActivityInfo()
							.getImgList();
					// Adds one 60dp square thumbnail per image, with a 5dp right margin on every
					// image except the last, so 3 images get margins on the first two only.
					for (int i = 0; i < imgList.size(); i++) {
						ImgItem imgItem = imgList.get(i);
						ImageView imageView = new ImageView(getActivity());

						imageView.setScaleType(ScaleType.CENTER_CROP);
						LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(Utils.dip2px(getActivity(), 60),
								Utils.dip2px(getActivity(), 60));
						if (i != imgList.size() - 1) {
							layoutParams.setMargins(0, 0, Utils.dip2px(getActivity(), 5), 0);
						}
						imageView.setLayoutParams(layoutParams);
						String url = imgItem.getThumbUrl();
						ImageLoader.getInstance().displayImage(url, imageView);

						holder.llTopicContentimage.addView(imageView);
					}
				}else if("1".equals(type)){
					// 帖子内容
					holder.tvTopicNickName.setText(aboutMeItem.getCircleInfo().getUserName() + "发布:");
					holder.tvTopicContenttext.setVisibility(View.VISIBLE);
					// The circle text is hidden when the server sends the literal "null" or an
					// empty string.
					if(aboutMeItem.getCircleInfo().getCircleContent().equals("null")||aboutMeItem.getCircleInfo().getCircleContent().equals("")){
						holder.tvTopicContenttext.setVisibility(View.GONE);
					}else {
						holder.tvTopicContenttext.setText(Html.fromHtml(parser.msgConvert(aboutMeItem.getCircleInfo().getCircleContent().trim()),imageGetter_resource, null));
					}
					holder.sv_topiclist_content_image.setVisibility(View.VISIBLE);
					holder.llTopicContentimage.setVisibility(View.VISIBLE);
					ArrayList<ImgItem> imgList = aboutMeItem.getCircleInfo()
							.getImgList();
					if (imgList != null) {
						for (int i = 0; i < imgList.size(); i++) {
							ImgItem imgItem = imgList.get(i);
							ImageView imageView = new ImageView(getActivity());

							imageView.setScaleType(ScaleType.CENTER_CROP);
							LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(Utils.dip2px(getActivity(), 60),
									Utils.dip2px(getActivity(), 60));
							if (i != imgList.size() - 1) {
								layoutParams.setMargins(0, 0, Utils.dip2px(getActivity(), 5), 0);
							}
							imageView.setLayoutParams(layoutParams);
							String url = imgItem.getThumbUrl();
							ImageLoader.getInstance().displayImage(url, imageView);

							holder.llTopicContentimage.addView(imageView);
						}
					}

					// 视频动态
					String videoinfo = aboutMeItem.getCircleInfo().getVideoInfo();

					// A video preview is shown only when videoInfo is present and is not "null",
					// empty or "0"; otherwise the video frame is hidden.
					if ((videoinfo != null) && !videoinfo.equals("null") && !videoinfo.equals("") && !videoinfo.equals("0")) {
						if (holder.flVideo.getVisibility() == View.GONE) {
							holder.flVideo.setVisibility(View.VISIBLE);
						}

						VideoFile myVideoFile = getVideoInfo(videoinfo);
						Log.e("----->VideoFile", myVideoFile.toString());
						ImageLoader imageLoader = ImageLoader
								.getInstance();
						imageLoader.displayImage(myVideoFile.getPreImgUrl(), holder.ivSurfaceView);
						// The parsed VideoFile is stored as the preview's tag so a click handler
						// on that view can read the video details.
						holder.ivSurfaceView.setTag(myVideoFile);
					} else {
						if (holder.flVideo.getVisibility() == View.VISIBLE) {
							holder.flVideo.setVisibility(View.GONE);
						}
					}
				}

				/**
				 * 处理评论列表
				 */
				ArrayList<CommentItem> commentList = null;
				if("0".equals(type)){
					commentList = aboutMeItem.getActivityInfo().getCommentList();
				}else if("1".equals(type)){
					commentList = aboutMeItem.getCircleInfo().getCommentList();
				}
				// At most two comment previews are added per post, whatever the size of
				// commentList.
				if(commentList!=null){
					for (int i = 0; i < commentList.size()&&i<2; i++) {
						holder.rl_comment.setVisibility(View.VISIBLE);
						CommentItem commentBottom = commentList.get(i);
						View commentConentItemView = LayoutInflater.from(
								getActivity()).inflate(
								R.layout.myreplieslist_bottom_item, null);
						// When there are more than two comments, the second preview also shows a
						// "see all" link with the post's total comment count, so with 5 comments
						// previews 0 and 1 appear and the link sits under index 1.
						if (commentList.size() > 2) {
							if(i==1){
								TextView more_comment = (TextView) commentConentItemView
										.findViewById(R.id.more_comment);
								more_comment.setVisibility(View.VISIBLE);
								if("0".equals(type)){
									more_comment.setOnClickListener(new CommentClickListener(aboutMeItem.getActivityInfo().getId(), "0"));
									String moreCommentString = String.format(
											getString(R.string.look_all), aboutMeItem
													.getActivityInfo()
													.getCommentCount());
									more_comment.setText(moreCommentString);
								}else if("1".equals(type)){
									more_comment.setOnClickListener(new CommentClickListener(aboutMeItem.getCircleInfo().getId(), "1"));
									String moreCommentString = String.format(
											getString(R.string.look_all), aboutMeItem
													.getCircleInfo()
													.getCommentCount());
									more_comment.setText(moreCommentString);
								}
							}

						}
						CircularImage ivCommentHead = (CircularImage) commentConentItemView
								.findViewById(R.id.ivCommentHead);

						// 产看用户详细资料
						if(!engine.getUserId(context).equals(commentBottom.getCommentUserId())){
							ivCommentHead.setOnClickListener(new PersonListener(commentBottom.getCommentUserId()));
						}

						ImageLoader.getInstance().displayImage(
								commentBottom.getHeadImg(), ivCommentHead);
						LinearLayout ll_to_user = (LinearLayout) commentConentItemView
								.findViewById(R.id.ll_to_user);
						TextView tvToNickName = (TextView) commentConentItemView
								.findViewById(R.id.tvToNickName);
						TextView tvCommentNickName = (TextView) commentConentItemView
								.findViewById(R.id.tvCommentNickName);
						// When the comment has a target user, both names are shown, and each one
						// that matches the current user is replaced by the first-person label,
						// giving four combinations; otherwise only the commenter's name or the
						// label is shown.
						if (commentBottom.getToUserId() != null
								&& !"".equals(commentBottom.getToUserId())) {
							ll_to_user.setVisibility(View.VISIBLE);
							if (engine.getUserId(getActivity()).equals(commentBottom.getCommentUserId())
									&& engine.getUserId(getActivity()).equals(commentBottom.getToUserId())) {
								tvCommentNickName.setText("我");
								tvToNickName.setText("我");
							} else if (engine.getUserId(getActivity()).equals(commentBottom.getCommentUserId())) {
								tvCommentNickName.setText("我");
								tvToNickName.setText(Utils.getStringlimitGBKLen(commentBottom.getToUserName(), 8));
							} else if (engine.getUserId(getActivity()).equals(commentBottom.getToUserId())) {
								tvCommentNickName.setText(Utils.getStringlimitGBKLen(
										commentBottom.getCommentUserName(), 8));
								tvToNickName.setText("我");
							} else {
								tvCommentNickName.setText(Utils.getStringlimitGBKLen(
										commentBottom.getCommentUserName(), 8));
								tvToNickName.setText(Utils.getStringlimitGBKLen(commentBottom.getToUserName(), 8));
							}
						} else {
							if (engine.getUserId(getActivity()).equals(commentBottom.getCommentUserId())) {
								tvCommentNickName.setText("我");
							} else {
								tvCommentNickName.setText(Utils.getStringlimitGBKLen(
										commentBottom.getCommentUserName(), 8));
							}

						}

						TextView tvCommentContenttext = (TextView) commentConentItemView
								.findViewById(R.id.tvCommentContenttext);
						TextView tvCommentConetntTime = (TextView) commentConentItemView
								.findViewById(R.id.tvCommentConetntTime);
						TextView tvCommentDate = (TextView) commentConentItemView
								.findViewById(R.id.tvCommentDate);
						LinearLayout llCommentContentSound = (LinearLayout) commentConentItemView
								.findViewById(R.id.llCommentContentSound);
						// Uses the same seconds-to-milliseconds conversion and 5-to-16 substring
						// as the row date.
						String commentDate = DateUtil.date2Str(
								new java.util.Date(Long.valueOf(commentBottom
										.getModifyTime()) * 1000)).substring(
								5, 16);
						tvCommentDate.setText(commentDate);
						MessageModel commentMsg = Utils.decode(commentBottom
								.getComment());
						if ("text".equals(commentMsg.getType())) {
							tvCommentContenttext.setVisibility(View.VISIBLE);
							tvCommentContenttext.setText(Html.fromHtml(parser.msgConvert(commentMsg
									.getMsg().trim()),imageGetter_resource, null));
						} else if ("record".equals(commentMsg
								.getType())) {
							llCommentContentSound.setVisibility(View.VISIBLE);
							tvCommentConetntTime
									.setText(commentMsg.getTime() + "''");
							ImageView iv = (ImageView) llCommentContentSound
									.findViewById(R.id.ivToAnimal);
							recordListener = new RecordListener(getActivity(),
									commentMsg, iv);
							llCommentContentSound.setTag(recordListener);
							llCommentContentSound
									.setOnClickListener(recordListener);
						}
						// Each preview is added to rl_comment, which starts empty because the row
						// was freshly inflated.
						holder.rl_comment.addView(commentConentItemView);
					}
				}
			}else if("2".equals(type)){ // 赞助活动
				// The sentence prefix changes when the current user started the event, and the
				// post owner becomes "you" when the current user owns the activity.
				String nameStr = aboutMeItem.getStartUserId().equals(engine.getUserId(getActivity())) ? "你成功" : "";
				String friendNameStr = aboutMeItem.getActivityInfo().getUserId().equals(engine.getUserId(getActivity())) ? "你" : aboutMeItem.getActivityInfo().getUserName();
				holder.tvCommentItem.setText(nameStr + "赞助了" + friendNameStr + "发布的\"" + aboutMeItem.getActivityInfo().getActivityTitle() +"\"" + "活动。");
			}else if("3".equals(type)){ //打赏校友圈
				String startNameStr = aboutMeItem.getStartUserId().equals(engine.getUserId(getActivity())) ? "你成功" : "";

				String circleNameStr = aboutMeItem.getCircleInfo().getUserId().equals(engine.getUserId(getActivity())) ? "你" : aboutMeItem.getCircleInfo().getUserName();
				String circleTitle = aboutMeItem.getCircleInfo().getCircleContent();
				// A non-empty circle text is cut to its first 4 characters and quoted, so
				// "abcdefg" becomes "\"abcd\"", and an empty text adds nothing.
				if (!"".equals(circleTitle)) {
					if(circleTitle.length()>4){
						circleTitle = circleTitle.substring(0,4);
					}
					circleTitle = "\"" + circleTitle + "\"";

				}
				// The reward amount is rendered in a separate HTML font span so it shows in a
				// different color from the sentence.
				String content = "<font size=\"3\" color=\"#3f3a2f\">" + startNameStr + "打赏了" + circleNameStr + "发布的" + circleTitle +"校友圈动态"
						+ "</font><font size=\"3\" color=\"#f03b59\">" + aboutMeItem.getRewardMoney() + "元。" + "</font>";
				holder.tvCommentItem.setText(Html.fromHtml(content));
			}else if("4".equals(type)) { // 收藏活动
				holder.tvCommentItem.setText("收藏了你发布的\"" + aboutMeItem.getActivityInfo().getActivityTitle() + "\"活动。");
			}else if("5".equals(type)) { // 收藏动态
				holder.tvCommentItem.setText("收藏了你发布的动态。");
			}else if("6".equals(type)) { // 报名活动
				String nameStr = aboutMeItem.getStartUserId().equals(engine.getUserId(getActivity())) ? "你成功" : "";
				String friendNameStr = aboutMeItem.getActivityInfo().getUserId().equals(engine.getUserId(getActivity())) ? "你" : aboutMeItem.getActivityInfo().getUserName();
				holder.tvCommentItem.setText(nameStr + "参加了" + friendNameStr + "发布的\"" + aboutMeItem.getActivityInfo().getActivityTitle() +"\"" + "活动。");

			}

			/**
			 * 设置活动整个条目可点击
			 */
			if("0".equals(type)){
				// Only the comment types make the whole row clickable, opening the activity detail
				// for "0" and the circle detail for "1".
				view.setOnClickListener(new CommentClickListener(aboutMeItem.getActivityInfo().getId(), "0"));
			}else if("1".equals(type)){
				view.setOnClickListener(new CommentClickListener(aboutMeItem.getCircleInfo().getId(), "1"));
			}

			return view;
		}
		
		/**
		 * Opens UserInfoActivity for the user id fixed when the listener is created, through the
		 * fragment's context.
		 */
		private class PersonListener implements OnClickListener{
			
			private String userId;
			public PersonListener(String userId){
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
		 * Html.fromHtml calls this for each img tag, and the source must be a decimal resource id
		 * or parseInt throws NumberFormatException.
		 */
		final Html.ImageGetter imageGetter_resource= new Html.ImageGetter() {
			@Override
			public Drawable getDrawable(String source) {
				int id = Integer.parseInt(source);
				Drawable drawable = context.getResources().getDrawable(id);
				// Forces every embedded drawable to a 20dp square so the expressions line up with
				// the text.
				drawable.setBounds(0, 0, Utils.dip2px(getActivity(), 20), Utils.dip2px(getActivity(), 20));
				return drawable;
			}
		};

		/**
		 * Parses the video JSON into a VideoFile, and a JSONException stops at the first missing
		 * key, leaving that field and later ones unset while still returning the object.
		 */
		public VideoFile getVideoInfo(String videoinfo) {
			VideoFile Video = new VideoFile();
			try {
				JSONObject jsonObject = new JSONObject(videoinfo);
				Log.e("----->videoInfo", jsonObject.toString());
				Video.setW(jsonObject.getString("w"));
				Video.setH(jsonObject.getString("h"));
				Video.setPreImgUrl(jsonObject.getString("preImgUrl"));
				Video.setVideoUrl(jsonObject.getString("videoUrl"));
				Video.setTime(jsonObject.getString("time"));
				Video.setType(jsonObject.getString("type"));
				Video.setSize(jsonObject.getString("size"));

			} catch (JSONException e) {
				e.printStackTrace();
			}

			return Video;
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the player only if it was created.
		if (mediaPlayer != null) {
			mediaPlayer.stop();
		}
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		isInit = false;
	}

	@Override
	public void onRefresh() {
		// A pull-down refresh reloads from the newest page and replaces the list.
		getData(true);
	}

	@Override
	public void onLoadMore() {
		// Load-more appends the page after the current recentTime cursor.
		getData(false);
	}

	@Override
	public void onPause() {
		// Leaving the screen stops any voice clip that RecordListener's static reference still
		// points to, so it does not keep playing in the background.
		if (RecordListener.closeRecordListener != null) {
			RecordListener.closeRecordListener.stopRecord();
		}
		super.onPause();
	}


	/**
	 * 打开评论
	 * 
	 * */
	class CommentClickListener implements OnClickListener {

		String topicId;
		String type;

		public CommentClickListener(String topicId, String type) {
			this.topicId = topicId;
			this.type = type;
		}

		@Override
		public void onClick(View v) {
			if ("0".equals(type)) {
				Intent intent = new Intent(getActivity(),
						GetActivityDetailActivity.class);
				intent.putExtra("activityId", topicId);
				getActivity().startActivity(intent);
			} else {
				Intent intent = new Intent(getActivity(),
						CirCleDetailActivity.class);
				intent.putExtra("circleId", topicId);
				intent.putExtra("cnm", "flag");
				// The circle detail is started through the parent fragment with request code 1, so
				// the result goes to that parent and this fragment must be nested for the call to
				// work.
				getParentFragment().startActivityForResult(intent, 1);
			}

		}

	}

	/**
	 * Sends a delete request for the circle with the user's credentials and shows a progress
	 * dialog until the callback closes it.
	 */
	public void delCircle(CircleItem circleItem) { 
		RequestVo vo = new RequestVo();
		vo.requestUrl = "delCircle";
		vo.context = context;
		vo.jsonParser = new CommonParser();
		vo.requestDataMap = new HashMap<String, String>();
		vo.requestDataMap.put("userId", engine.getUserId(context));
		vo.requestDataMap.put("token", engine.getToken(context));
		vo.requestDataMap.put("circleId", circleItem.getId());
		showProgressDialog(getString(R.string.LoadContent));
		getDataFromServer(vo, new DataCallback<Object>() {
			@Override
			public void processData(Object result, boolean rs) {
				closeProgressDialog();
				if (result instanceof Common) {
					// Only an ack of "200" triggers onRefresh, which reloads the first page so the
					// deleted post drops out of the list.
					if ("200".equals(((Common) result).getAck())) {
						onRefresh();
						adapter.notifyDataSetChanged();
					}
				} else {
					// Any result that is not a Common is shown to the user as a toast of its
					// string form.
					CommUtil.showToastMessage(context, result.toString());
				}
			}

			@Override
			public void processView() {
				closeProgressDialog();
			}
		});
	}
}
