/*
 * Shows the signed-in user's "about me" feed: comments and replies on the user's activities and
 * circle posts, plus sponsor, reward, favourite and join notices, fetched one page at a time from
 * the "getAllAboutMeList" request. onViewCreated adds a header that holds the empty-state views,
 * and onActivityCreated then builds the adapter over the shared myRepliesList. Pull-to-refresh
 * calls getData(true), which replaces the list. Load-more calls getData(false), which appends the
 * next page using the recentTime cursor. Each response also clears the stored unread count and may
 * update the parent fragment's badge, the main tab indicator and a notification. The adapter
 * builds each row by item type and attaches listeners that open detail or profile screens.
 */
package net.drariria.fragment;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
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
import net.drariria.activity.CirCleDetailActivity;
import net.drariria.activity.GetActivityDetailActivity;
import net.drariria.activity.MainActivity;
import net.drariria.activity.UserInfoActivity;
import net.drariria.listener.RecordListener;
import net.drariria.manager.NoticeManager;
import net.drariria.model.AboutMeItem;
import net.drariria.model.MessageModel;
import net.drariria.parser.AllAboutMeParser;
import net.drariria.parser.CommonParser;
import net.drariria.parser.ExpressionParser;
import net.drariria.utils.CommUtil;
import net.drariria.utils.DateUtil;
import net.drariria.utils.PreferenceUtil;
import net.drariria.utils.Utils;
import net.drariria.view.CircularImage;
import net.drariria.view.MyHorizontalScrollView;
import net.drariria.view.XListView;
import net.drariria.vo.CircleItem;
import net.drariria.vo.Common;
import net.drariria.vo.RequestVo;
import net.drariria.vo.VideoFile;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own pull-to-refresh and load-more listener for the list; its onClick body is
 * empty, so the click interface adds no behaviour.
 */
public class CommentListFragment extends BaseFragment implements
		View.OnClickListener, XListView.IXListViewListener {
	private static final String TAG = CommentListFragment.class.getSimpleName();
	TextView tvTips;
	LinearLayout ll_empty;
	XListView lv_myreplies_list;
	/**
	 * The adapter is given this same list object, so getData changes it in place and then calls
	 * notifyDataSetChanged rather than replacing it.
	 */
	ArrayList<AboutMeItem> myRepliesList;
	Activity mActivity;
	MyRepliesListAdapter adapter;
	private MediaPlayer mediaPlayer;
	private RecordListener recordListener;
	String topicId;
	String commentId;
	Engine engine;
	/**
	 * This flag is static, so it is shared by every instance. It is true from onAttach until
	 * onDestroyView, and getData's callback only touches unread badges and notifications while it
	 * is true.
	 */
	public static boolean isInit = false;
	ExpressionParser parser;
	NotificationManager nm;
	boolean firstRequest = true;
	boolean hasMore = false;
	String lastCommentId;
	int pageIndex = 1;
	/**
	 * Sent to the server as the page size, and also the threshold that decides whether load-more
	 * stays enabled after a page arrives.
	 */
	int pageSize = 20;
	/**
	 * Paging cursor: the modify time of the last item received, sent as recentTime on every
	 * load-more request. It stays null until the first non-empty page arrives.
	 */
	private String recentTime;

	@Override
	public String getFragmentName() {
		return TAG;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
		isInit = true;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view =  inflater.inflate(R.layout.fragment_comment_list, container, false);
		return view;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		lv_myreplies_list = (XListView) view.findViewById(R.id.lv_myreplies_list);
		// The tips layout becomes a list header holding the empty-state views. It is added here,
		// before onActivityCreated calls setAdapter, because onViewCreated runs first.
		View headView=View.inflate(mActivity, R.layout.layout_tips, null);
		ll_empty=(LinearLayout)headView.findViewById(R.id.ll_empty);
		tvTips=(TextView)headView.findViewById(R.id.tvTips);
		lv_myreplies_list.addHeaderView(headView);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		engine = Engine.getInstance();
		parser = new ExpressionParser(getActivity());
		lv_myreplies_list.setPullRefreshEnable(true);
		// Load-more starts off and is only switched on by getData once a full page comes back.
		lv_myreplies_list.setPullLoadEnable(false);
		lv_myreplies_list.setXListViewListener(this, 15);
		myRepliesList = new ArrayList<AboutMeItem>();
		adapter = new MyRepliesListAdapter(myRepliesList);
		lv_myreplies_list.setAdapter(adapter);
		// A stored unread reply count above zero is broadcast with action "new_comment" and the
		// count as a String extra, before any data loads. getData resets the stored value to zero
		// after a response.
		int unreadRepliesOld = PreferenceUtil.getPrefInt(context,  "user_info", 0, "unreadRepliesOld", 0);
		if(unreadRepliesOld > 0){
			Intent intent=new Intent();
			intent.setAction("new_comment");
			intent.putExtra("unreadReplies", String.valueOf(unreadRepliesOld));
			context.sendBroadcast(intent);
		}
	}


	/**
	 * Builds one page request. With isFirst true, no recentTime is sent and the response replaces
	 * the list; with false, recentTime is sent and the page is appended. userId and token are
	 * added only when both are non-null.
	 */
	public void getData( final boolean isFirst) {
		
		RequestVo vo = new RequestVo();
		vo.requestUrl = "getAllAboutMeList";
		vo.context = context;
		vo.jsonParser = new AllAboutMeParser();
		vo.requestDataMap = new HashMap<String, String>();
		if(engine.getUserId(context)!=null&&engine.getToken(context)!=null){
			vo.requestDataMap.put("userId",engine.getUserId(context));
			vo.requestDataMap.put("token", engine.getToken(context));
		}
		vo.requestDataMap.put("pageSize", pageSize+"");
		if(!isFirst){vo.requestDataMap.put("recentTime", recentTime);}
		getDataFromServer(vo, new DataCallback<Object>() {

			@Override
			public void processData(Object paramObject, boolean paramBoolean) {
				closeProgressDialog();
				// A String result is dropped: the list, the cursor and the refresh indicators are
				// left as they were.
				if(paramObject instanceof String){
					return;
				}
				ArrayList<AboutMeItem> aboutMeArray=(ArrayList<AboutMeItem>)paramObject;
				if(isFirst){
					// removeAll on the list itself empties it, so the first page replaces old rows
					// instead of following them.
					myRepliesList.removeAll(myRepliesList);
					// The empty-state header is shown only for an empty first page; later empty
					// pages leave its visibility unchanged.
					if(aboutMeArray.size()==0){
						ll_empty.setVisibility(View.VISIBLE);
						String text1 = "<font color=\"#4d4f59\">还没有关于你的消息评论，</font>";
						String text2 = "<font color=\"#ff5730\">好忧伤！</font>";
						String text3 = "<font color=\"#4d4f59\">Come on，释放你的阳光活动起来。</font>";
						tvTips.setText(android.text.Html.fromHtml(text1+text2+text3));
					}else{
						ll_empty.setVisibility(View.GONE);
					}
				}
				// Only a non-empty page moves the cursor, so an empty load-more response leaves
				// recentTime where it was.
				if(aboutMeArray.size()>0)
					recentTime=aboutMeArray.get(aboutMeArray.size()-1).getModifyTime();
				myRepliesList.addAll(aboutMeArray);
				adapter.notifyDataSetChanged();
				// Any non-String response resets the stored unread reply count that
				// onActivityCreated broadcasts.
				PreferenceUtil.setPrefInt(mActivity,  "user_info", 0, "unreadRepliesOld", 0);
				if(isInit){
					// The parent fragment is checked for null before its unread count view is
					// refreshed.
					if(((MessageFragment) getParentFragment())!=null)
						((MessageFragment) getParentFragment()).setTvUnreadCount();
					NoticeManager nm_ = NoticeManager.getInstance(mActivity);
					int num=nm_.getUnReadNoticeCount();
					// Only when NoticeManager reports zero unread notices is the indicator at tab
					// index 1 hidden and notification id 2 cancelled.
					if(num==0){
						((MainActivity) MainActivity.getInstance()).mTabWidget.setIndicateDisplay(getActivity(),1,false);
						nm = (NotificationManager) mActivity.getSystemService(Context.NOTIFICATION_SERVICE);
						nm.cancel(2);
					}
				}
				// The indicator that gets stopped matches the request kind: the refresh header for
				// a first page, the load-more footer otherwise.
				if(isFirst){
					lv_myreplies_list.setRefreshTime("刚刚更新");
					lv_myreplies_list.stopRefresh();
				}else{
					lv_myreplies_list.stopLoadMore();
				}
				// Example: with pageSize 20, a page of 20 items keeps load-more on and a page of 7
				// turns it off. A total that is an exact multiple, such as 40, ends with one more
				// load-more that returns 0 items.
				if(aboutMeArray.size()<pageSize){
					lv_myreplies_list.setPullLoadEnable(false);
				}else{
					lv_myreplies_list.setPullLoadEnable(true);
				}
				
			}

			@Override
			public void processView() {
				closeProgressDialog();
				if(isFirst){
					lv_myreplies_list.setRefreshTime("刚刚更新");
					lv_myreplies_list.stopRefresh();
				}else{
					lv_myreplies_list.stopLoadMore();
				}
			}
		});
	}
	@Override
	public void onClick(View v) {
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Playback is stopped only when a player has been set.
		if (mediaPlayer != null)
			mediaPlayer.stop();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Clearing the static flag keeps callbacks that arrive after the view is gone from
		// updating badges and notifications.
		isInit = false;
	}
	
	/* 刷新lv_myreplies_list的回调函数 */
	@Override
	public void onRefresh() {
		getData(true);
	}
	/* 加载更多myreplies_list的回调函数 */
	@Override
	public void onLoadMore() {
		getData(false);
	}
	@Override
	public void onPause() {
		// Any recording tracked by RecordListener's static closeRecordListener is stopped before
		// the fragment pauses.
		if(RecordListener.closeRecordListener!=null){
			RecordListener.closeRecordListener.stopRecord();
		}
		super.onPause();
	}

	
	/**
	 * Sends "delCircle" for the item's id with the user's id and token while a progress dialog
	 * shows. An ack of "200" reloads the first page through onRefresh; any other Common ack does
	 * nothing. A non-Common result is shown as a toast of its toString.
	 */
	public void delCircle(CircleItem circleItem){
		RequestVo vo = new RequestVo();
		vo.requestUrl = "delCircle";
		vo.context = context;
		vo.jsonParser = new CommonParser();
		vo.requestDataMap = new HashMap<String, String>();
		vo.requestDataMap.put("userId",engine.getUserId(context));
		vo.requestDataMap.put("token", engine.getToken(context));
		vo.requestDataMap.put("circleId",circleItem.getId());
		// 需要弹出Progressdialog
		showProgressDialog(getString(R.string.LoadContent));
		getDataFromServer(vo, new DataCallback<Object>() {
			@Override
			public void processData(Object paramObject, boolean paramBoolean) {
				closeProgressDialog();
				if (paramObject instanceof Common) {
					Common common = (Common) paramObject;
					if("200".equals(common.getAck())){
						onRefresh();
						adapter.notifyDataSetChanged();
					}
				}else
					CommUtil.showToastMessage(context, paramObject.toString());
			}
			@Override
			public void processView() {
				closeProgressDialog();
			}
		});
	}

	
	
	/**
	 * Renders each AboutMeItem. Types "0" and "1" show the quoted activity or circle post with up
	 * to two of its comments; types "2" to "6" show a one-line notice built from the item's
	 * fields.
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
			// The item id is simply the position.
			return position;
		}

		// 自定义图片解析器
		final Html.ImageGetter imageGetter_resource = new Html.ImageGetter() {
			@Override
			public Drawable getDrawable(String source) {
				int rId = Integer.parseInt(source);
				Drawable drawable = context.getResources().getDrawable(rId);
				drawable.setBounds(0, 0,Utils.dip2px(getActivity(), 20),Utils.dip2px(getActivity(), 20));
				return drawable;
			}
		};
		
		@Override
		public View getView(final int position, View convertView,	ViewGroup parent) {
			// A new holder and row are made on every call and convertView is not reused, so the
			// image strip and comment rows added below always start empty.
			ViewHolder holder = new ViewHolder();
			View view = LayoutInflater.from(getActivity()).inflate(
					R.layout.activity_myreplieslist_item_new, null);

			
			final AboutMeItem aboutMeItem = myRepliesList.get(position);
			MessageModel msg = null;
			
			String type = aboutMeItem.getType(); // 有无回复都有该type
			holder.ivHead = (ImageView) view.findViewById(R.id.ivHead);
			holder.tvCommentItem = (TextView) view.findViewById(R.id.tvCommentItem);
			// 声音回复
			holder.llCommentsound = (LinearLayout) view.findViewById(R.id.llCommentsound);
			holder.tvCommentTime = (TextView) view.findViewById(R.id.tvCommentTime);
			
			holder.tvReplyNickName = (TextView) view.findViewById(R.id.tvReplyNickName);
			//回复其他人评论
			holder.tv_reply = (TextView) view.findViewById(R.id.tv_reply);
			holder.ivCommentAnimal = (ImageView) view.findViewById(R.id.ivCommentAnimal);
			holder.tvReplyDate = (TextView) view.findViewById(R.id.tvReplyDate);
			// 如果没有 // 隐藏控件
			holder.ll_comment_content = (LinearLayout) view.findViewById(R.id.ll_comment_content);

			// 标题 内容
			holder.ll_topic_content = (LinearLayout)	 view.findViewById(R.id.ll_topic_content);
			holder.ll_topic_content.setClickable(false);
			// 我发布的标题
			holder.tvTopicNickName = (TextView) view.findViewById(R.id.tvTopicNickName);
			// 我发布的文字
			holder.tvTopicContenttext = (TextView) view.findViewById(R.id.tvTopicContenttext);
			// 我发布的图片
			holder.llTopicContentimage = (LinearLayout) view.findViewById(R.id.llTopicContentimage);
			holder.llTopicContentsound = (LinearLayout) view.findViewById(R.id.llTopicContentsound);
			holder.tvTopicContentsoundTime = (TextView) view.findViewById(R.id.tvTopicContentsoundTime);
			holder.ivTopicAnimal = (ImageView) view.findViewById(R.id.ivTopicAnimal);
			holder.sv_topiclist_content_image = (MyHorizontalScrollView)view.findViewById(R.id.sv_topic_content_image);
			holder.fl_topic = (FrameLayout)	 view.findViewById(R.id.fl_topic);
			holder.rl_comment = (LinearLayout) view.findViewById(R.id.rl_comment);
			
			holder.flVideo=(FrameLayout)view.findViewById(R.id.fl_video);
			holder.ivSurfaceView=(ImageView)view.findViewById(R.id.ivPreview);
			
			ImageLoader.getInstance().displayImage(aboutMeItem.getHeadImg(),
					holder.ivHead);
			// modifyTime holds seconds, so it is multiplied by 1000 for Date. substring(5, 16)
			// then keeps characters 5 to 15 of date2Str's output, so that string must be at least
			// 16 characters long.
			String replyDate = DateUtil.date2Str(new Date(Long
					.valueOf(aboutMeItem.getModifyTime()) * 1000));
			replyDate = replyDate.substring(5, 16);
			holder.tvReplyDate.setText(replyDate);
			

			// 回复了我的评论
			holder.tvCommentItem.setVisibility(View.VISIBLE);
			// 回复他人评论的按钮
			holder.tv_reply.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(),	CirCleDetailActivity.class);
					intent.putExtra("circleId", aboutMeItem.getCircleInfo().getId());
					intent.putExtra("circleName", aboutMeItem.getCommentUserName());
					intent.putExtra("commentId", aboutMeItem.getCommentId());
					intent.putExtra("reply", "1");
					startActivity(intent);
				}
			});

			// When toUserId is set and is not the current user, the header reads "commenter 回复
			// target" in HTML colours with both names limited by getStringlimitGBKLen with 4.
			// Otherwise it shows only the commenter, limited with 6.
			if("0".equals(type)||"1".equals(type)){
				//评论和回复活动和校友圈
				holder.fl_topic.setVisibility(View.VISIBLE);
				if (aboutMeItem.getToUserId() != null
						&& !engine.getUserId(getActivity()).equals(	aboutMeItem.getToUserId())) {
					String widgetTextContent = "<font size=\"3\" color=\"#f77c2a\">"+ Utils.getStringlimitGBKLen(aboutMeItem.getCommentUserName(),4)+ "</font><font size=\"3\" color=\"#000000\">回复</font><font size=\"3\" color=\"#f77c2a\">"+ Utils.getStringlimitGBKLen(aboutMeItem.getToUserName(),4)+ "</font>";
					holder.tvReplyNickName.setText(Html.fromHtml(widgetTextContent));
				} else {
					holder.tvReplyNickName.setText( Utils.getStringlimitGBKLen(aboutMeItem.getCommentUserName(),6));
				}
				// Avatars get a profile click only when they belong to someone other than the
				// current user.
				if (!engine.getUserId(context).equals(aboutMeItem.getCommentUserId())) {
					holder.ivHead.setOnClickListener(new PersonListener(aboutMeItem.getCommentUserId()));
				}
			}else{
				// Notice types show the name of the user who started the action instead of a
				// commenter.
				holder.tv_reply.setVisibility(View.GONE);
				holder.tvReplyNickName.setText(aboutMeItem.getStartUserName());
				if (!engine.getUserId(context).equals(aboutMeItem.getStartUserId())) {
					holder.ivHead.setOnClickListener(new PersonListener(aboutMeItem.getStartUserId()));
				}
			}
			
			
			if ("0".equals(type) || "1".equals(type)) {
				// 评论了我的活动、我的校友圈
				msg = Utils.decode(aboutMeItem.getComment());
				if ("text".equals(msg.getType())) {
					holder.tvCommentItem.setVisibility(View.VISIBLE);
					holder.tvCommentItem.setText(android.text.Html
							.fromHtml(parser.msgConvert(msg.getMsg().trim()),	
									imageGetter_resource, null));
				} else if ("record".equals(msg.getType())) {
					holder.llCommentsound.setVisibility(View.VISIBLE);
					holder.tvCommentTime.setText(msg.getTime() + "''");
					ImageView imageView = (ImageView) holder.llCommentsound
							.findViewById(R.id.ivCommentAnimal);
					// The field only keeps the most recently built listener; each row's own
					// listener is held by its tag and its click listener.
					recordListener = new RecordListener(getActivity(), msg,	imageView);
					holder.llCommentsound.setTag(recordListener);
					holder.llCommentsound.setOnClickListener(recordListener);
				}
				if ("0".equals(type)) {//我的活动
					holder.tvTopicNickName.setText( 
							 aboutMeItem.getActivityInfo().getUserName() + "发布:");
					holder.tvTopicContenttext.setVisibility(View.VISIBLE);
					holder.tvTopicContenttext.setText(android.text.Html
							.fromHtml(parser.msgConvert(aboutMeItem.getActivityInfo().getActivityContent().trim()),	
										 imageGetter_resource, null));
						// Each thumbnail is a 60dp centre-cropped square with a 5dp right margin
						// except the last. With 3 images, the first two get the margin.
						holder.sv_topiclist_content_image.setVisibility(View.VISIBLE);
						holder.llTopicContentimage.setVisibility(View.VISIBLE);
						ArrayList<AboutMeItem.ImgItem> imgList = aboutMeItem.getActivityInfo().getImgList();
						for(int i =0;i<imgList.size();i++){
							AboutMeItem.ImgItem imgItem = imgList.get(i);
							ImageView imageview = new ImageView(getActivity());
							imageview.setScaleType(ImageView.ScaleType.CENTER_CROP);
							LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
									Utils.dip2px(getActivity(), 60),
											Utils.dip2px(getActivity(), 60));
							if (i != imgList.size()-1) {
								params.setMargins(0, 0, Utils.dip2px(getActivity(), 5), 0);
							}
							imageview.setLayoutParams(params);
							String imgUrl = imgItem.getThumbUrl();
							ImageLoader.getInstance().displayImage(imgUrl,imageview);
							holder.llTopicContentimage.addView(imageview);
						}

				} else if ("1".equals(type)) {//我的校友圈
					holder.tvTopicNickName.setText(aboutMeItem.getCircleInfo().getUserName() + "发布:");
					holder.tvTopicContenttext.setVisibility(View.VISIBLE);
					// Circle text equal to the literal "null" or to "" hides the text view;
					// anything else is rendered like comment text.
					if(aboutMeItem.getCircleInfo().getCircleContent().equals("null")
							||aboutMeItem.getCircleInfo().getCircleContent().equals("")){
						holder.tvTopicContenttext.setVisibility(View.GONE);
					}else{
						holder.tvTopicContenttext.setText(android.text.Html
								.fromHtml(parser.msgConvert(aboutMeItem.getCircleInfo().getCircleContent().trim()),	
										imageGetter_resource, null));
					}
					holder.sv_topiclist_content_image.setVisibility(View.VISIBLE);
					holder.llTopicContentimage.setVisibility(View.VISIBLE);
					ArrayList<AboutMeItem.ImgItem> imgList = aboutMeItem.getCircleInfo().getImgList();
					if(imgList!=null){
						for(int i =0;i<imgList.size();i++){
							AboutMeItem.ImgItem imgItem = imgList.get(i);
							ImageView imageview = new ImageView(getActivity());
							imageview.setScaleType(ImageView.ScaleType.CENTER_CROP);
							LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
									Utils.dip2px(getActivity(), 60),
									Utils.dip2px(getActivity(), 60));
							if (i != imgList.size()-1) {
								params.setMargins(0, 0, Utils.dip2px(getActivity(), 5), 0);
							}
							imageview.setLayoutParams(params);
							String imgUrl = imgItem.getThumbUrl();
							ImageLoader.getInstance().displayImage(imgUrl,imageview);
							holder.llTopicContentimage.addView(imageview);
						}
					}
					String videoInfo = aboutMeItem.getCircleInfo().getVideoInfo();
					// A videoInfo that is null, "null", "" or "0" hides the video frame. Otherwise
					// it is parsed, its preview image is loaded, and the VideoFile is stored as
					// the preview view's tag.
					if(null!=videoInfo&&!videoInfo.equals("null")&&!videoInfo.equals("")&&!videoInfo.equals("0")){
						if(holder.flVideo.getVisibility()==View.GONE)
							holder.flVideo.setVisibility(View.VISIBLE);
						VideoFile myVideoFile = getVideoInfo(videoInfo);
						Log.e("----->VideoFile",myVideoFile.toString());
						ImageLoader imageLoader = ImageLoader.getInstance();
						// 通过UIL显示预览图
						imageLoader.displayImage(myVideoFile.getPreImgUrl(), holder.ivSurfaceView);
						// 将VideoFile绑定到上面
						holder.ivSurfaceView.setTag(myVideoFile);
					}else{
						if(holder.flVideo.getVisibility()==View.VISIBLE)
							holder.flVideo.setVisibility(View.GONE);
					}

				}
				
				//评论成功的 评论列表
				ArrayList<AboutMeItem.CommentItem> commentList = null;
				if ("0".equals(type)) {//我的活动
					commentList = aboutMeItem.getActivityInfo().getCommentList();
				} else if ("1".equals(type)) {//我的校友圈
					commentList = aboutMeItem.getCircleInfo().getCommentList();
				}
				if (commentList != null) {
					// At most two comments are shown. Example: 5 comments give rows for indexes 0
					// and 1 only.
					for (int i = 0; i < commentList.size()&&i<2; i++) {
						holder.rl_comment.setVisibility(View.VISIBLE);
						final AboutMeItem.CommentItem commentBottom = commentList.get(i);
						View bottom_view = LayoutInflater.from(getActivity()).inflate(R.layout.myreplieslist_bottom_item, null);
						// With more than two comments, the second row also shows a "look all" link
						// with the server's comment count, which opens the same detail screen as a
						// row click.
						if (commentList.size() > 2 && i == 1) {
							TextView more_comment = (TextView) bottom_view.findViewById(R.id.more_comment);
							more_comment.setVisibility(View.VISIBLE);
							//全部展示
							if ("0".equals(type)) {//我的活动
								more_comment.setOnClickListener(new CommentClickListener(aboutMeItem.getActivityInfo().getId(),"0"));
								String look_all = String.format(getString(R.string.look_all),aboutMeItem.getActivityInfo().getCommentCount());
								more_comment.setText(look_all);
							} else if ("1".equals(type)) {//我的校友圈
								more_comment.setOnClickListener(new CommentClickListener(aboutMeItem.getCircleInfo().getId(),"1"));
								String look_all = String.format(getString(R.string.look_all),aboutMeItem.getCircleInfo().getCommentCount());
								more_comment.setText(look_all);
							}
						}
						CircularImage ivCommentHead = (CircularImage) bottom_view.findViewById(R.id.ivCommentHead);
						if (!engine.getUserId(context).equals(	commentBottom.getCommentUserId())) {
							ivCommentHead.setOnClickListener(new PersonListener(commentBottom.getCommentUserId()));
						}

						ImageLoader.getInstance().displayImage(commentBottom.getHeadImg(), ivCommentHead);

						LinearLayout	ll_to_user=(LinearLayout)bottom_view.findViewById(R.id.ll_to_user);
						TextView tvToNickName = (TextView) bottom_view.findViewById(R.id.tvToNickName);
						TextView tvCommentNickName = (TextView) bottom_view.findViewById(R.id.tvCommentNickName);
						// When the comment has a target user, "我" replaces whichever of commenter
						// or target is the current user, possibly both. Otherwise only the
						// commenter name is shown, as "我" when it is the current user. Other names
						// are limited with 8.
						if(null!=commentBottom.getToUserId()&&!"".equals(commentBottom.getToUserId())){
							ll_to_user.setVisibility(View.VISIBLE);
							if(engine.getUserId(getActivity()).equals(commentBottom.getCommentUserId())&&engine.getUserId(getActivity()).equals(commentBottom.getToUserId())){
								tvCommentNickName.setText("我");
								tvToNickName.setText("我");
							}else if (engine.getUserId(getActivity()).equals(commentBottom.getCommentUserId())) {
								tvCommentNickName.setText("我");
								tvToNickName.setText( Utils.getStringlimitGBKLen(commentBottom.getToUserName(),8));
							}else if(engine.getUserId(getActivity()).equals(commentBottom.getToUserId())){
								tvCommentNickName.setText( Utils.getStringlimitGBKLen(commentBottom.getCommentUserName(),8));
								tvToNickName.setText("我");
							}else {
								tvCommentNickName.setText( Utils.getStringlimitGBKLen(commentBottom.getCommentUserName(),8));
								tvToNickName.setText( Utils.getStringlimitGBKLen(commentBottom.getToUserName(),8));
							}
						}else{
							if(engine.getUserId(getActivity()).equals(commentBottom.getCommentUserId())){
								tvCommentNickName.setText("我");
							}else{
								tvCommentNickName.setText( Utils.getStringlimitGBKLen(commentBottom.getCommentUserName(),8));
							}
						}
						TextView tvCommentContenttext = (TextView) bottom_view.findViewById(R.id.tvCommentContenttext);
						TextView tvCommentConetntTime = (TextView) bottom_view.findViewById(R.id.tvCommentConetntTime);
						TextView tvCommentDate = (TextView) bottom_view.findViewById(R.id.tvCommentDate);
						LinearLayout llCommentContentSound = (LinearLayout) bottom_view.findViewById(R.id.llCommentContentSound);

						// Same seconds-to-date conversion and substring as the row date, so the
						// formatted string needs at least 16 characters.
						String commentDate = DateUtil.date2Str(	new Date(Long.valueOf(commentBottom.getModifyTime()) * 1000));
						commentDate = commentDate.substring(5, 16);
						tvCommentDate.setText(commentDate);

						MessageModel commentMsg = Utils.decode(	commentBottom.getComment());
						if ("text".equals(commentMsg.getType())) {
							tvCommentContenttext.setVisibility(View.VISIBLE);
							tvCommentContenttext.setText(android.text.Html
									.fromHtml(parser.msgConvert(commentMsg.getMsg().trim()),	imageGetter_resource, null));
						} else if ("record".equals(commentMsg.getType())) {
							llCommentContentSound.setVisibility(View.VISIBLE);
							tvCommentConetntTime.setText(commentMsg.getTime() + "''");
							ImageView imageView = (ImageView) llCommentContentSound.findViewById(R.id.ivToAnimal);
							recordListener = new RecordListener(getActivity(), commentMsg,	imageView);
							llCommentContentSound.setTag(recordListener);
							llCommentContentSound.setOnClickListener(recordListener);
						}
						holder.rl_comment.addView(bottom_view);
					}
				}
				
			}else{
				
				//具体类型处理
				if ("2".equals(type)) {// 赞助帖
					// who is "你成功" only when the current user started the sponsorship; otherwise
					// it is empty and the sentence begins with the verb. toWho is "你" when the
					// current user owns the activity, else the owner's name.
					String who="";
					if( aboutMeItem.getStartUserId().equals(engine.getUserId(getActivity())))
						who="你成功";
					String toWho="";
					if( aboutMeItem.getActivityInfo().
							getUserId().equals(engine.getUserId(getActivity())))
						toWho="你";
					else toWho=aboutMeItem.getActivityInfo().getUserName();
					String result = who+"赞助了"+toWho+"发布的"+"\""+aboutMeItem.getActivityInfo().getActivityTitle()+"\"" +"活动。";
					
					holder.tvCommentItem.setText(result);
				} else if ("3".equals(type)) {// 打赏校友圈动态
					String who="";
					if( aboutMeItem.getStartUserId().equals(engine.getUserId(getActivity())))
						who="你成功";
					String toWho="";
					if( aboutMeItem.getCircleInfo().
							getUserId().equals(engine.getUserId(getActivity())))
						toWho="你";
					else toWho=aboutMeItem.getCircleInfo().getUserName();
					String title=aboutMeItem.getCircleInfo().getCircleContent();
					// A non-empty circle text is cut to its first 4 characters and quoted; for
					// example "Hello world" becomes "\"Hell\"". An empty text adds nothing.
					if(!"".equals(title)){
						if(title.length()>4) title=title.substring(0, 4);
						title="\""+title+"\"";
					}
					// The reward amount is appended in a second colour after the sentence.
					String result ="<font size=\"3\" color=\"#3f3a2f\">"+ who+"打赏了"+toWho+"发布的"+title+"校友圈动态"+"</font><font size=\"3\" color=\"#f03b59\">"+aboutMeItem.getRewardMoney()+"元。"+"</font>";
					holder.tvCommentItem.setText(android.text.Html.fromHtml(result));
				} else if ("4".equals(type)) {// 收藏你的活动
					String result = "收藏了你发布的"+"\""+aboutMeItem.getActivityInfo().getActivityTitle()+"\"" +"活动。";
					holder.tvCommentItem.setText(result);
				} else if ("5".equals(type)) {// 收藏你的校友圈
					holder.tvCommentItem.setText("收藏了你发布的动态。");
				}else if ("6".equals(type)) {// 参加你的活动
					String who="";
					if( aboutMeItem.getStartUserId().equals(engine.getUserId(getActivity())))
						who="你成功";
					String toWho="";
					if( aboutMeItem.getActivityInfo().getUserId().equals(engine.getUserId(getActivity())))
						toWho="你";
					else toWho=aboutMeItem.getActivityInfo().getUserName();
					String result = who+"参加了"+toWho+"发布的"+"\""+aboutMeItem.getActivityInfo().getActivityTitle()+"\"" +"活动。";
					holder.tvCommentItem.setText(result);
				}
			}

			// Row clicks open the activity or circle detail only for types "0" and "1"; other rows
			// get no click listener.
			if("0".equals(type)) {
				// 点标题到活动详情
				view.setOnClickListener(new CommentClickListener(aboutMeItem.getActivityInfo().getId(),	"0"));
			} else if ("1".equals(type)) {
				// 点标题到校友圈详情
				view.setOnClickListener(new CommentClickListener(aboutMeItem.getCircleInfo().getId(),"1"));
			}
			return view;
		}
		/**
		 * Type "0" opens GetActivityDetailActivity with the id as activityId. Any other type opens
		 * CirCleDetailActivity through the parent fragment's startActivityForResult with request
		 * code 1, so the result goes to the parent fragment, and getParentFragment must be
		 * non-null then.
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
				if("0".equals(type)){
					//查看活动
					Intent intent = new Intent(getActivity(),GetActivityDetailActivity.class);
					intent.putExtra("activityId",topicId);
					getActivity().startActivity(intent);
				}else {
					//查看校友圈
					Intent intent = new Intent(getActivity(),CirCleDetailActivity.class);
					intent.putExtra("circleId", topicId);
					intent.putExtra("cnm", "flag");
					getParentFragment().startActivityForResult(intent,1);
				}
				}
			}
			/**
			 * Every key is read with getString, so a missing key throws JSONException, which is
			 * caught and printed. Fields set before the failing key keep their values, later ones
			 * stay unset, and the object is still returned.
			 */
			public VideoFile getVideoInfo(String videoInfo) {
				VideoFile videoFile = new VideoFile();
				try {
					JSONObject jsonObject = new JSONObject(videoInfo);
					Log.e("----->videoInfo",jsonObject.toString());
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
		 * Holds the view references looked up during one getView call. It is never set as the
		 * row's tag, so it lasts only for that call.
		 */
		static class ViewHolder {

			/** 评论项目内容 */
			// 本人头像
			ImageView ivHead;
			// 本人评论内容的
			TextView tvCommentItem;
			LinearLayout llCommentsound;
			TextView tvCommentTime;
			ImageView ivToAnimal;
			// 本人回复别人信息
			TextView tvReplyNickName;
			TextView tvReplyDate;
			LinearLayout ll_comment_content;
			
			/** 底部发布内容 */
			LinearLayout rl_comment;
			LinearLayout ll_topic_content;
			TextView tvTopicNickName;
			TextView tvTopicContenttext;
			LinearLayout llTopicContentimage;
			LinearLayout  llTopicContentsound;
			TextView tvTopicContentsoundTime;
			ImageView ivTopicAnimal;
			MyHorizontalScrollView sv_topiclist_content_image;
			FrameLayout fl_topic;
			ImageView ivSurfaceView;
			TextView tvCommentNickName;
			TextView tvCommentContenttext;
			LinearLayout llCommentContentSound;
			TextView tvCommentConetntTime;
			ImageView ivCommentHead;
			ImageView ivCommentAnimal;
			TextView tvCommentDate;
			TextView tv_reply;
			FrameLayout flVideo;
		}

		/* 进入别人详情页 */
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
}
