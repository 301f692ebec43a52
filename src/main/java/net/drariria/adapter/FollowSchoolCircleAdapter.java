/*
 * Binds feed entries (CircleItem) into list rows for a HomeTabFourFragment, and routes row taps to
 * detail, profile, donate, image, video and share screens through that fragment. getView fills one
 * recycled row per item: author header, emoticon-rendered text, voice clip, one or many images,
 * video preview, and for a repost a second copy of the same row layout embedded inside the first.
 * Voice playback keeps shared adapter state: one MediaPlayer, one AnimationDrawable, the last
 * indicator view, the last local sound file and one screen wake lock. Clips are downloaded on
 * first tap and then played by firing the same click again. RepostClickListener builds a
 * share-or-repost dialog and, for a repost, a compose dialog with a paged emoticon picker.
 */
package net.drariria.adapter;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.drariria.Engine;
import net.drariria.R;
import net.drariria.activity.CircleListActivity;
import net.drariria.activity.FollowSchoolCirCleDetailActivity;
import net.drariria.activity.MediaPlayerActivity;
import net.drariria.activity.NewDonatedActivity;
import net.drariria.activity.UserInfoActivity;
import net.drariria.constant.GlobalConstant;
import net.drariria.fragment.HomeTabFourFragment;
import net.drariria.model.Expression;
import net.drariria.model.MessageModel;
import net.drariria.model.PictureList;
import net.drariria.parser.ExpressionParser;
import net.drariria.photoview.image.ImagePagerActivity;
import net.drariria.utils.CommUtil;
import net.drariria.utils.DateUtil;
import net.drariria.utils.ExpressionUtil;
import net.drariria.utils.ShareUtil;
import net.drariria.utils.StringRegularMateUtil;
import net.drariria.utils.StringUtil;
import net.drariria.utils.Utils;
import net.drariria.view.CircularImage;
import net.drariria.view.CustomImageView;
import net.drariria.view.NineGridlayout;
import net.drariria.view.StampView;
import net.drariria.vo.CircleItem;
import net.drariria.vo.Image;
import net.drariria.vo.Pic;
import net.drariria.vo.VideoFile;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 关注学校广场列表适配器
 */
public class FollowSchoolCircleAdapter extends BaseAdapter implements GlobalConstant{

	private LayoutInflater mInflater;
	private HomeTabFourFragment mContext;
	private ImageLoader imageLoader;
	private ArrayList<CircleItem> circleList = new ArrayList<CircleItem>();
	private ExpressionParser expressionParser;
	/**
	 * Animation of the voice indicator touched most recently; getView and the click listeners
	 * reassign it, and the completion listener reads this field when playback ends, not the
	 * drawable that was current when play started.
	 */
	private AnimationDrawable adPlay;
	/**
	 * Indicator view of the clip that started playing last; before a new clip starts, its
	 * background is put back to the static animal_voic drawable.
	 */
	private ImageView iv;
	/**
	 * Local file for the clip tapped last; DownLoadSoundAsyn writes into whatever this field holds
	 * when its background work runs, so a later tap can change the target.
	 */
	private File recordFile;
	/**
	 * Single player shared by every row, so starting any clip stops and releases the one before
	 * it; stopRecord releases it from outside.
	 */
	private MediaPlayer mediaPlayer;
	/**
	 * Dialog shown last by RepostClickListener; each dialog method overwrites it and the button
	 * handlers dismiss whichever dialog it holds at click time.
	 */
	private Dialog dialog;
	private int selectedPos = -1;
	public static final int UPDATE_COUNT = 10;

	/**
	 * Html.fromHtml calls this for each img tag; the src text is parsed as a decimal drawable
	 * resource id, so a non-numeric src throws NumberFormatException here.
	 */
	final Html.ImageGetter imageGetter_resource = new Html.ImageGetter() {

		@Override
		public Drawable getDrawable(String source) {
			Drawable drawable = null;
			int rId = Integer.parseInt(source);
			drawable = mContext.getActivity().getResources().getDrawable(rId);
			// Every inline emoticon gets a 15dp square bound so it lines up with the text;
			// Html.fromHtml draws nothing for a drawable with empty bounds.
			drawable.setBounds(
					0,
					0,
					Utils.dip2px(mContext.getActivity(), 15),
					Utils.dip2px(mContext.getActivity(), 15));
			return drawable;
		}
	};

	// 构造方法
	public FollowSchoolCircleAdapter(HomeTabFourFragment context,
			ArrayList<CircleItem> circleList) {
		// The fragment must be attached, since getActivity() is used at once for the parser,
		// inflater and power service.
		this.mContext = context;
		
		// A non-null list is kept by reference, so the caller and the adapter share one list; null
		// keeps the empty list from the field initializer.
		if (circleList != null) {
			this.circleList = circleList;
		}
		// 处理表情
		expressionParser = new ExpressionParser(mContext.getActivity());
		mInflater = (LayoutInflater) mContext.getActivity().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = ImageLoader.getInstance();
		
		// The field initializers that set powerManager and wakeLock to null run before this body,
		// so these assignments are the values that stay.
		powerManager = (PowerManager) mContext.getActivity().getSystemService(Context.POWER_SERVICE);  
		wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "tab 2");  
		// With reference counting off, one release() undoes any number of acquire() calls, which
		// lets each clip's completion release the lock even after several plays.
		wakeLock.setReferenceCounted(false); 

	}

	public String replaceSpaceToCode(String str) {
		// Spaces become &nbsp; and line breaks become <br/> so Html.fromHtml keeps them; for
		// example "a b\nc" becomes "a&nbsp;b<br/>c", and "\r\n" gives two breaks. Null is returned
		// unchanged.
		if (str != null) {
			str = str.replace(" ", "&nbsp;").replace("\n", "<br/>").replace(
					"\r", "<br/>");
		}
		return str;
	}

	/**
	 * 将某条圈子替换
	 * 
	 * @param item
	 * @param position
	 */
	public void replaceItem(CircleItem item, int position) {
		// Swaps an entry in place, so the size stays the same; an out-of-range position throws,
		// and no refresh is triggered, so the caller must call notifyDataSetChanged.
		circleList.remove(position);
		circleList.add(position, item);
	}

	@Override
	public int getCount() {
		return circleList == null ? 0 : circleList.size();
	}

	@Override
	public CircleItem getItem(int position) {
		return circleList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	PowerManager powerManager = null;  
	WakeLock wakeLock = null;  
	public void stopRecord(){
		// Stops and frees the shared player only; the indicator animation and the wake lock are
		// left as they are, so callers pair this with releaseWakeLock.
		if(mediaPlayer!=null){
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}
	public void releaseWakeLock(){
		// A single release clears the lock whatever the number of acquires, because reference
		// counting was turned off in the constructor.
		if(wakeLock!=null)
			wakeLock.release();
	}
	public void addMoreData(List<CircleItem> beans) {
		// Appends to the shared list and redraws; a null list throws from addAll.
		circleList.addAll(beans);
		this.notifyDataSetChanged();
	}

	/**
	 * Uses the ViewHolder pattern: views are looked up only when a row is first inflated, and
	 * every branch below sets visibility both ways so a recycled row does not keep state from the
	 * item it showed before.
	 */
	@Override
	@SuppressLint("SimpleDateFormat")
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			// Inflating with a null parent means the root layout parameters in the XML are not
			// applied.
			convertView = mInflater.inflate(
					R.layout.activity_follow_school_circle_item, null);
			holder = new ViewHolder();
			holder.ivHeadImg = (ImageView) convertView
					.findViewById(R.id.ivHeadImg);
			holder.tvNickName = (TextView) convertView
					.findViewById(R.id.tvNickName);
			holder.sexView = (ImageView) convertView.findViewById(R.id.sex_view);
			holder.followView = (TextView) convertView.findViewById(R.id.isFollowed_view);
			holder.tvCircleTime = (TextView) convertView
					.findViewById(R.id.tvCircleTime);
			holder.tvCircleContentText = (TextView) convertView
					.findViewById(R.id.tvCircleContentText);
			holder.llCircleRecord = (LinearLayout) convertView
					.findViewById(R.id.llCircleRecord);
			holder.tvCircleRecordTime = (TextView) convertView
					.findViewById(R.id.tvCircleRecordTime);

			holder.ivMore = (NineGridlayout) convertView
					.findViewById(R.id.iv_ngrid_layout);
			holder.ivOne = (CustomImageView) convertView
					.findViewById(R.id.iv_oneimage);
			holder.rlFanvs = (RelativeLayout) convertView
					.findViewById(R.id.rlFanvs);
			holder.rlDonate = (RelativeLayout) convertView
					.findViewById(R.id.rlDonate);
			holder.rlComment = (RelativeLayout) convertView
					.findViewById(R.id.rlComment);
			holder.schoolTimeView = (ImageView)convertView.findViewById(R.id.schoolTimeView);
			holder.ll_school_time = (LinearLayout) convertView.findViewById(R.id.ll_shcool_time);
			holder.rlCircleItem = (RelativeLayout) convertView
					.findViewById(R.id.rlCircleItem);
			holder.tvFanvsCount = (TextView) convertView
					.findViewById(R.id.tvFanvsCount);
			holder.tvDonateCount = (TextView) convertView
					.findViewById(R.id.tvDonateCount);
			holder.tvCommentCount = (TextView) convertView
					.findViewById(R.id.tvCommentCount);
			
			holder.tvClassName = (StampView) convertView
					.findViewById(R.id.tvClassName);
			holder.tvCircleDelete = (TextView) convertView
					.findViewById(R.id.tvCircleDelete);
			holder.surfaceView = (SurfaceView) convertView
					.findViewById(R.id.surfaceView);
			holder.ivSurfaceView = (ImageView) convertView
					.findViewById(R.id.ivPreview);
			holder.flVideo = (FrameLayout) convertView
					.findViewById(R.id.fl_video);
			holder.tvTime = (TextView) convertView
					.findViewById(R.id.tv_time);
			holder.tvSize = (TextView) convertView
					.findViewById(R.id.tv_size);
			holder.repostItem = (FrameLayout) convertView
					.findViewById(R.id.repostItem);
			holder.tvCircleContentTextDetail = (TextView) convertView.findViewById(R.id.tvCircleContentText_detail);
			holder.schoolTime = (TextView) convertView.findViewById(R.id.schoolTime);
			holder.psotToSchool = (ImageView) convertView.findViewById(R.id.post_to_school);
			// Caching the holder on the row lets recycled rows skip every findViewById call.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// 处理数据
		CircleItem circleItem = getItem(position);

		// The image loader fetches asynchronously and fills the avatar later.
		imageLoader.displayImage(circleItem.getHeadImg(), holder.ivHeadImg);
		holder.tvClassName.setText(circleItem.getFromWhere());
		//学校事件事件显示
		String time = circleItem.getSchoolTime();
		// getSchoolTime() must not return null here; an empty string hides both the time text and
		// its container.
		if(time.equals("")){
			holder.schoolTime.setVisibility(View.GONE);
			holder.ll_school_time.setVisibility(View.GONE);
		}else{
			holder.ll_school_time.setVisibility(View.VISIBLE);
			holder.schoolTime.setVisibility(View.VISIBLE);
			holder.schoolTime.setText(time);
			holder.schoolTime.setTextColor(Color.parseColor("#66b9eb"));
		}
		// Type 0 shows the donate area and hides the post-to-school icon; any other type does the
		// opposite.
		if(circleItem.getType()==0){
			holder.psotToSchool.setVisibility(View.GONE);
			holder.rlDonate.setVisibility(View.VISIBLE);
		}else{
			holder.psotToSchool.setVisibility(View.VISIBLE);
			holder.rlDonate.setVisibility(View.GONE);
		}
		String sex = circleItem.getSex();
		// "1" and "0" pick the man and girl drawables; null or any other value hides the icon.
		if (sex != null) {
			holder.sexView.setVisibility(View.VISIBLE);
			if (sex.equals("1")) {
				holder.sexView.setBackgroundResource(R.drawable.man);
			} else if (sex.equals("0")) {
				holder.sexView.setBackgroundResource(R.drawable.girl);
			} else {
				holder.sexView.setVisibility(View.GONE);
			}
		} else {
			holder.sexView.setVisibility(View.GONE);
		}
		//关注和相互关注
		String isFollowed = circleItem.getIsFollowed();
		String followedMe = circleItem.getFollowedMe();
		// The badge is hidden when both user id and token are null; for a signed-in user it shows
		// only on other people's posts, blue when both flags are "1", pink when only isFollowed is
		// "1", hidden otherwise.
		if(engine.getUserId(mContext.getActivity())==null&&engine.getToken(mContext.getActivity())==null){
			holder.followView.setVisibility(View.GONE);
		}else{
			if(!engine.getUserId(mContext.getActivity()).equals(circleItem.getUserId())){
			holder.followView.setVisibility(View.VISIBLE);
			if(isFollowed == null || followedMe.equals("")){//判断圈子中于我的关注关系
			}else{
				holder.followView.setText("捧");
				if(isFollowed.equals("1")&&followedMe.equals("1")){//双向关注
					holder.followView.setTextColor(Color.parseColor("#66b9eb"));
				}else if(isFollowed.equals("1")){//单项关注
					holder.followView.setTextColor(Color.parseColor("#f58787"));;
				}else{
					holder.followView.setVisibility(View.GONE);
				}
			}
			}else{
				holder.followView.setVisibility(View.GONE);
			}
		}
		String itemUserIdString = circleItem.getUserId();
		// The delete action appears only on the signed-in user's own posts; the equals call is on
		// the item's id, so a null current user simply gives false.
		if (itemUserIdString.equals(engine.getUserId(mContext.getActivity()))) {
			holder.tvCircleDelete.setVisibility(View.VISIBLE);
			holder.tvCircleDelete
					.setOnClickListener(new DeleteItemClickListener(circleItem));
		} else {
			holder.tvCircleDelete.setVisibility(View.GONE);
		}
		// Listeners are created on every bind so that each captures the item and position this row
		// shows now, not those of the item it showed before being recycled.
		holder.ivHeadImg.setOnClickListener(new HeadImgClickListener(circleItem
				.getUserId()));
		holder.rlFanvs.setOnClickListener(new RepostClickListener(circleItem,position));
		holder.rlDonate.setOnClickListener(new DonateClickListener(circleItem.getId(), circleItem.getUserId(),circleItem,position));
		// The comment area passes a flag that CommentClickListener forwards as an extra intent
		// field; a tap on the row body sends none.
		holder.rlComment.setOnClickListener(new CommentClickListener(
				circleItem,position,"flag"));
		holder.rlCircleItem.setOnClickListener(new CommentClickListener(
				circleItem,position));
		
		holder.tvNickName.setText(circleItem.getUserName());
		// modifyTime holds seconds as a decimal string; for example "1500000000" becomes
		// 1500000000000 ms. A non-numeric value throws NumberFormatException.
		String date = DateUtil.getMindFormatDate(new Date(
				Long.parseLong(circleItem.getModifyTime()) * 1000)); // 这里是秒
		holder.tvCircleTime.setText(date);
		
		//推客点击事件
		holder.tvFanvsCount.setOnClickListener(new RepostClickListener(circleItem,position));
		
		String allContent;
		// Content containing "//{@" is treated as a repost chain: it is split at the first "//" in
		// the text, the part before goes to the main view and the rest to the detail view. For
		// example "nice//{@Ann}:hi" gives "nice" and "//{@Ann}:hi".
		if (StringUtil.isNotEmpty(circleItem.getTopicContent())) { // 原微博内容
			allContent = circleItem.getTopicContent();
		    if(circleItem.getTopicContent().contains("//{@")){//转发的内容
		    	String myContent = allContent.substring(0,allContent.indexOf("//"));
		    	Log.e("drariria--->:myContent", myContent);
		    	String otherContent = allContent.substring(allContent.indexOf("//"));

				holder.tvCircleContentText.setVisibility(View.VISIBLE);
				holder.tvCircleContentTextDetail.setVisibility(View.VISIBLE);
				holder.tvCircleContentText.setTextColor(Color.parseColor("#4d4f59"));
				holder.tvCircleContentTextDetail.setTextColor(Color.parseColor("#4d4f59"));
		    	// An empty own comment before the chain is replaced by placeholder text, so the
		    	// main view never renders blank.
		    	if(myContent.equals("")){
		    		myContent = "转发内容";
		    	}
		    	// Each part follows the same pipeline: escape spaces and breaks, convert emoticon
		    	// codes with ExpressionParser, then parse as HTML with the resource image getter.
		    	String mContent = expressionParser.msgConvert(replaceSpaceToCode(myContent));
		    	Log.e("drariria--->:mContent", mContent);
				Spanned s = Html.fromHtml(mContent,
						imageGetter_resource, null);
				Log.e("---->:spanned",s.toString());
				holder.tvCircleContentText.setText(s);

				holder.tvCircleContentTextDetail.setVisibility(View.VISIBLE);
				String oContent = expressionParser.msgConvert(replaceSpaceToCode(otherContent));
				Spanned sp = Html.fromHtml(oContent,
						imageGetter_resource, null);
				// The chain part is passed through StringRegularMateUtil with the highlight color
				// #56bc18, and the resulting SpannableStringBuilder is what the detail view shows.
				StringRegularMateUtil otherFormat = new StringRegularMateUtil(
						mContext.getActivity(), sp, null,
						Color.parseColor("#56bc18"));
				SpannableStringBuilder otherBuilder = StringRegularMateUtil.translateStr(null,
						otherFormat);
		    	holder.tvCircleContentTextDetail.setText(otherBuilder);
		    	
		    }else{//非转发内容
				holder.tvCircleContentText.setVisibility(View.VISIBLE);
				if(allContent==null||allContent.equals("")){
					allContent = "转发内容";
				}
				// Plain posts use only the main view; the detail view is hidden so a recycled row
				// cannot keep showing an older chain.
				String mContent = expressionParser.msgConvert(replaceSpaceToCode(allContent));
				Log.e("校园活动", mContent);
				holder.tvCircleContentText.setText(Html.fromHtml(mContent,
						imageGetter_resource, null));
				holder.tvCircleContentTextDetail.setVisibility(View.GONE);
		    }
		} else {
			holder.tvCircleContentText.setVisibility(View.GONE);
			holder.tvCircleContentTextDetail.setVisibility(View.GONE);
		}
		
		String soundInfo = circleItem.getSoundInfo();
		if (StringUtil.isNotEmpty(soundInfo)) {
			holder.llCircleRecord.setVisibility(View.VISIBLE);
			// The voice model is decoded from the item and stored as the tag of the record area,
			// so the click handler reads it from the view rather than from a captured variable.
			MessageModel messageModel = Utils.decode(soundInfo);
			holder.tvCircleRecordTime.setText(messageModel.getTime() + "s");
			holder.llCircleRecord.setTag(messageModel);
			ImageView ivAnimation = (ImageView) holder.llCircleRecord
					.findViewById(R.id.ivAnimation);
			// While the indicator is visible, the shared adPlay is pointed at this row's animation
			// and stopped, so a recycled row does not keep animating from an earlier clip.
			if(ivAnimation.getVisibility()!=View.GONE){
				adPlay = (AnimationDrawable) ivAnimation.getBackground();
			}
			if (adPlay != null) {
				adPlay.stop();
				// Frame index 4 is shown as the resting image, which needs at least five frames in
				// the animation.
				adPlay.selectDrawable(4);
			}

		} else {
			holder.llCircleRecord.setVisibility(View.GONE);
		}
		ArrayList<Image> imgList = circleItem.getImgList();
		// Exactly one image uses the single image view; more than one uses the nine-grid layout;
		// null or empty hides both.
		if (imgList != null && imgList.size() == 1) {// 一张图片,
			holder.ivOne.setVisibility(View.VISIBLE);
			holder.ivMore.setVisibility(View.GONE);
			handlerOneImage(holder, imgList.get(0));
		} else if (imgList != null && imgList.size() > 1) { // 多张图片
			holder.ivMore.setVisibility(View.VISIBLE);
			holder.ivOne.setVisibility(View.GONE);
			holder.ivMore.setImagesData(imgList);
		} else { // 无图片
			holder.ivOne.setVisibility(View.GONE);
			holder.ivMore.setVisibility(View.GONE);
		}

		// Counts are shown inside parentheses, for example 3 reposts give "( 3 )".
		holder.tvFanvsCount.setText("( " + circleItem.getRepostCount() +" )");
		holder.tvDonateCount.setText("( " + String.valueOf(circleItem.getDonateCount())+" )"); // 打赏次数
		holder.tvCommentCount.setText("( " + String.valueOf(circleItem.getCommentCount())+" )"); // 评论次数

		// The file name is built from the clip's file id, so each clip is downloaded once and
		// reused. If the file is missing, it is downloaded (by URL when present, otherwise by file
		// id) and the handler returns; playAfterDownload then clicks this same view again and the
		// second pass plays the file.
		holder.llCircleRecord.setOnClickListener(new OnClickListener() {
			@Override			
			public void onClick(View v) {
				MessageModel messageModel = (MessageModel) v.getTag();
				String soundUrl = messageModel.getSoundUrl();
				recordFile = new File(Utils.getSoundDir(mContext.getActivity()),
								"soundMessage" + messageModel.getFileId()
										+ ".amr");
				if (!recordFile.exists()) {
					// The target is copied because recordFile is a shared field that another tap
					// can change before the download finishes.
					final File target = recordFile;
					if (StringUtil.isNotEmpty(soundUrl)) {
						new DownLoadSoundAsyn2() {
							@Override
							protected void onPostExecute(Boolean ok) {
								playAfterDownload(v, target, ok);
							}
						}.execute(soundUrl,recordFile.getAbsolutePath());
					} else {
						new DownLoadSoundAsyn() {
							@Override
							protected void onPostExecute(Boolean ok) {
								playAfterDownload(v, target, ok);
							}
						}.execute(
								messageModel.getFileId(), recordFile.getAbsolutePath());
					}
					return;
				}
				// Only an existing file reaches this point, because the missing case returned
				// above.
				if (recordFile != null && recordFile.exists()) {// 如果文件存在
					// The indicator of the clip played before is put back to its static image
					// before the new one starts.
					if (iv != null) {
						iv.setBackgroundDrawable(mContext.getResources().getDrawable(
								R.drawable.animal_voic));
					}
					final ImageView ivAnimation = (ImageView) v
							.findViewById(R.id.ivAnimation);
					try {
						// The earlier player is stopped and released first, so only one clip plays
						// at a time.
						if (mediaPlayer != null) {
							mediaPlayer.stop();
							mediaPlayer.release();
							mediaPlayer = null;
						}
						iv = ivAnimation;
						adPlay = (AnimationDrawable) ivAnimation.getBackground(); 

						mediaPlayer = new MediaPlayer();
						mediaPlayer.setDataSource(recordFile.getAbsolutePath());
						// prepare() runs synchronously on the UI thread; any failure here or in
						// start is caught below and only logged.
						mediaPlayer.prepare();
						mediaPlayer.start();
						adPlay.start(); 
						// The screen stays on while the clip plays; the completion listener below
						// releases the lock.
						if(wakeLock!=null){
							wakeLock.acquire();
						}
						// On completion the animation stops, the lock is released and the
						// indicator goes back to its static drawable.
						mediaPlayer.setOnCompletionListener(new OnCompletionListener() { 
                    @Override
                    public void onCompletion(MediaPlayer mp) { 
                        adPlay.stop(); 
                        if (wakeLock != null) {
                			wakeLock.release();
                		}
                        ivAnimation.setBackgroundDrawable(mContext.getResources().getDrawable(
								R.drawable.animal_voic));
                    } 
          });						
					} catch (Exception e) {
						e.printStackTrace();
					} // mediaPlayer.prepare异常
				} else {
					CommUtil.showToastMessage(mContext.getActivity(),
							"语音下载失败");
				}
			}
		});
		String videoInfo = circleItem.getVideoInfo();
		// The video JSON is parsed by getVideoInfo; its time gets an "s" suffix and its size
		// string is parsed as an int for showVideoSize, an empty or null size giving "0M".
		if(videoInfo!=null&&!videoInfo.isEmpty()){//视频
			if(holder.flVideo.getVisibility()==View.GONE){
				holder.flVideo.setVisibility(View.VISIBLE);
			}
			VideoFile myVideoFile = getVideoInfo(videoInfo);
			Log.e("----->VideoFile", myVideoFile.toString());
			holder.tvTime.setText(myVideoFile.getTime()+"s");
			if(myVideoFile.getSize() == null || myVideoFile.getSize().isEmpty()){
				showVideoSize(holder.tvSize, 0);
			}else {
				// A size that is not a whole number throws NumberFormatException.
				showVideoSize(holder.tvSize, Integer.parseInt(myVideoFile.getSize()));
			}
			imageLoader.displayImage(myVideoFile.getPreImgUrl(), holder.ivSurfaceView);
			// The parsed VideoFile is stored on the preview view, so the click handler sends the
			// video this row shows now to MediaPlayerActivity.
			holder.ivSurfaceView.setTag(myVideoFile);
			holder.ivSurfaceView.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					VideoFile videoFile = (VideoFile) v.getTag();
					Intent intent = new Intent(mContext.getActivity(), MediaPlayerActivity.class);
					intent.putExtra("videoFile", videoFile);
					mContext.startActivity(intent);
				}});
			// While pressed, the preview is tinted gray; mutate() gives this view its own drawable
			// state so other views sharing the cached image are not tinted. Returning false lets
			// the click still fire.
			holder.ivSurfaceView.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
	
		                Drawable drawable = ((ImageView) v).getDrawable();
		                if (drawable != null){
		                    drawable.mutate().setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
		                }
		            }
					if (event.getAction() == MotionEvent.ACTION_UP) {
		                Drawable drawable = ((ImageView) v).getDrawable();
		                if (drawable != null){
		                    drawable.mutate().clearColorFilter();
		                }
		            }
					return false;
				}
			});
		}else{
			if(holder.flVideo.getVisibility()==View.VISIBLE){
				holder.flVideo.setVisibility(View.GONE);
			}
		}
		// For a repost, a fresh copy of the row layout is inflated on every bind and replaces the
		// previous child, and the holder's repost fields are pointed at this new view each time.
		if ((circleItem.getRetweeted_status()) != null) {

			View repostView = mContext.getActivity().getLayoutInflater().inflate(
					R.layout.activity_follow_school_circle_item, null);
			// A tap on the embedded view runs the outer row's click listener, so it opens the
			// detail of the outer post.
			repostView.setOnClickListener(new OnRepostItemClickListener(holder.rlCircleItem));
			holder.repostItem.removeAllViews();
			holder.repostItem.setVisibility(View.VISIBLE);
			holder.repostItem.addView(repostView);

			holder.ivHeadImgRepost = (ImageView) repostView
					.findViewById(R.id.ivHeadImg);
			holder.tvNickNameRepost = (TextView) repostView
					.findViewById(R.id.tvNickName);
			holder.sexViewRepost = (ImageView) repostView.findViewById(R.id.sex_view);
			holder.followViewRepost = (TextView) repostView.findViewById(R.id.isFollowed_view);
			holder.tvCircleTimeRepost = (TextView) repostView
					.findViewById(R.id.tvCircleTime);
			holder.tvCircleContentTextRepost = (TextView) repostView
					.findViewById(R.id.tvCircleContentText);
			holder.llCircleRecordRepost = (LinearLayout) repostView
					.findViewById(R.id.llCircleRecord);
			holder.tvCircleRecordTimeRepost = (TextView) repostView
					.findViewById(R.id.tvCircleRecordTime);

			holder.ivMoreRepost = (NineGridlayout) repostView
					.findViewById(R.id.iv_ngrid_layout);
			holder.ivOneRepost = (CustomImageView) repostView
					.findViewById(R.id.iv_oneimage);
			holder.rlFanvsRepost = (RelativeLayout) repostView
					.findViewById(R.id.rlFanvs);
			holder.rlDonateRepost = (RelativeLayout) repostView
					.findViewById(R.id.rlDonate);
			
			holder.rlOperateRepost = (LinearLayout) repostView
					.findViewById(R.id.rlOperateRepost);
			holder.schoolTimeViewRepost = (ImageView)repostView.findViewById(R.id.schoolTimeView);
			holder.ll_school_time_Repost = (LinearLayout) repostView.findViewById(R.id.ll_shcool_time);
			holder.rlCircleItemRepost = (RelativeLayout) repostView
					.findViewById(R.id.rlCircleItem);
			// The light gray background sets the embedded post apart from the outer one.
			holder.rlCircleItemRepost.setBackgroundColor(Color.parseColor("#f9f9f9"));
			holder.tvFanvsCountRepost = (TextView) repostView
					.findViewById(R.id.tvFanvsCount);
			holder.tvDonateCountRepost = (TextView) repostView
					.findViewById(R.id.tvDonateCount);
			holder.tvCommentCountRepost = (TextView) repostView
					.findViewById(R.id.tvCommentCountRepost);
			holder.ivDonateRepost = (ImageView) repostView
					.findViewById(R.id.ivDonateRepost);
			holder.tvClassNameRepost = (StampView) repostView
					.findViewById(R.id.tvClassName);
			holder.tvCircleDeleteRepost = (TextView) repostView
					.findViewById(R.id.tvCircleDelete);
			holder.surfaceViewRepost = (SurfaceView) repostView
					.findViewById(R.id.surfaceView);
			holder.ivSurfaceViewRepost = (ImageView) repostView
					.findViewById(R.id.ivPreview);
			holder.flVideoRepost = (FrameLayout) repostView.findViewById(R.id.fl_video);
			holder.tvTimeRepost = (TextView) repostView
					.findViewById(R.id.tv_time);
			holder.tvSizeRepost = (TextView) repostView
					.findViewById(R.id.tv_size);
			holder.llCircleOperate = (LinearLayout) repostView
					.findViewById(R.id.llCircleOperate);
			holder.tvContentDeletedRepost = (TextView)repostView.
							findViewById(R.id.tv_content_deleted);
			// The embedded copy hides its operate divider.
			View view = repostView.findViewById(R.id.line_operate);
			view.setVisibility(View.GONE);
			holder.schoolTimeRepost = (TextView) repostView.findViewById(R.id.schoolTime);
			holder.psotToSchoolRepost = (ImageView) repostView.findViewById(R.id.post_to_school);
         
			final CircleItem circleItemRepost = circleItem.getRetweeted_status();
			// The original counts as deleted when its content equals the content_deleted string
			// resource; in that case only the deleted notice is shown.
			if(!(circleItemRepost.getTopicContent().equals(
					mContext.getResources().getString(R.string.content_deleted)))){
				String timeRepost = circleItemRepost.getSchoolTime();
				// An empty school time hides only the text; the container keeps the visibility the
				// layout gives it.
				if(timeRepost.equals("")){
					holder.schoolTimeRepost.setVisibility(View.GONE);
				}else{
					holder.ll_school_time_Repost.setVisibility(View.VISIBLE);
					holder.schoolTimeRepost.setVisibility(View.VISIBLE);
					holder.schoolTimeRepost.setText(timeRepost);
					holder.schoolTimeRepost.setTextColor(Color.parseColor("#66b9eb"));
				}
				// As in the outer row, type 0 shows donate and hides the post-to-school icon; the
				// donate count is shown in both cases.
				if(circleItemRepost.getType()==0){
					holder.psotToSchoolRepost.setVisibility(View.GONE);
					holder.rlDonateRepost.setVisibility(View.VISIBLE);
					holder.tvDonateCountRepost.setVisibility(View.VISIBLE);
				}else{
					holder.psotToSchoolRepost.setVisibility(View.VISIBLE);
					holder.rlDonateRepost.setVisibility(View.GONE);
					holder.tvDonateCountRepost.setVisibility(View.VISIBLE);
				}
				holder.llCircleOperate.setVisibility(View.GONE);
				imageLoader.displayImage(circleItemRepost.getHeadImg(),
						holder.ivHeadImgRepost);
				holder.tvClassNameRepost.setText(circleItemRepost.getFromWhere());
				holder.rlOperateRepost.setVisibility(View.VISIBLE);
				String sexRepost = circleItemRepost.getSex();
				if (sexRepost != null) {
					holder.sexViewRepost.setVisibility(View.VISIBLE);
					if (sexRepost.equals("1")) {
						holder.sexViewRepost.setBackgroundResource(R.drawable.man);
					} else if (sexRepost.equals("0")) {
						holder.sexViewRepost.setBackgroundResource(R.drawable.girl);
					} else {
						holder.sexViewRepost.setVisibility(View.GONE);
					}
				} else {
					holder.sexViewRepost.setVisibility(View.GONE);
				}
				
				String isFollowedRepost = circleItemRepost.getIsFollowed();
				String followedMeRepost = circleItemRepost.getFollowedMe();
				if(engine.getUserId(mContext.getActivity())==null&&engine.getToken(mContext.getActivity())==null){
					holder.followViewRepost.setVisibility(View.GONE);
				}else{
					// The own-post check uses the outer author's id, not the original author's.
					// When a badge is shown it is blue for mutual follow and pink in every other
					// case.
					if(!engine.getUserId(mContext.getActivity()).equals(circleItem.getUserId())){
						if(isFollowedRepost == null || followedMeRepost.equals("")){//判断圈子中于我的关注关系
							holder.followViewRepost.setVisibility(View.GONE);
						}else{
							holder.followViewRepost.setVisibility(View.VISIBLE);
							holder.followViewRepost.setText("捧");
							if(isFollowedRepost.equals("1")&&followedMeRepost.equals("1")){
								holder.followViewRepost.setTextColor(Color.parseColor("#66b9eb"));
							}else{
								holder.followViewRepost.setTextColor(Color.parseColor("#f58787"));
							}
						}
					}else{
						holder.followViewRepost.setVisibility(View.GONE);
					}
				}
								
				// The embedded content area opens the detail of the outer post at the outer
				// position.
				holder.rlCircleItemRepost
						.setOnClickListener(new CommentClickListener(
								circleItem,position));
				holder.tvNickNameRepost.setText(circleItemRepost.getUserName());
				// Position -1 is passed, and RepostClickListener forwards it to repostCircle
				// unchanged.
				holder.tvFanvsCountRepost
						.setOnClickListener(new RepostClickListener(circleItem,-1));
				if (StringUtil.isNotEmpty(circleItemRepost.getTopicContent())) { // 原微博内容
					holder.tvCircleContentTextRepost.setVisibility(View.VISIBLE);
					String contentRepost = expressionParser.msgConvert(replaceSpaceToCode(circleItemRepost
							.getTopicContent()));
					
					 Spanned s = Html.fromHtml(contentRepost,
							imageGetter_resource, null);
				    StringRegularMateUtil srmu = new StringRegularMateUtil(mContext.getActivity(), s, null, Color.parseColor("#56bc18"));
				    SpannableStringBuilder ssb = StringRegularMateUtil.translateStr(null, srmu);
				    holder.tvCircleContentTextRepost.setText(ssb);
				    if(circleItemRepost.getTopicContent().equals(R.string.content_deleted)){
					holder.tvClassNameRepost.setVisibility(View.GONE);
					Log.e("debug", "运行到这里");
				    }
				} else {
					holder.tvCircleContentTextRepost.setVisibility(View.GONE);
				}
				
				String soundInfoRepost = circleItemRepost.getSoundInfo();
				if (StringUtil.isNotEmpty(soundInfoRepost)) {
					holder.llCircleRecordRepost.setVisibility(View.VISIBLE);
					MessageModel messageModelRepost = Utils.decode(soundInfoRepost);
					holder.tvCircleRecordTimeRepost.setText(messageModelRepost
							.getTime() + "s");
					holder.llCircleRecordRepost.setTag(messageModelRepost);
				} else {
					holder.llCircleRecordRepost.setVisibility(View.GONE);
				}
				ArrayList<Image> imgListRepost = circleItemRepost.getImgList();
				if (imgListRepost != null && imgListRepost.size() == 1) { // 一张图片
					holder.ivOneRepost.setVisibility(View.VISIBLE);
					holder.ivMoreRepost.setVisibility(View.GONE);
					handlerOneImageRepost(holder, imgListRepost.get(0));
				} else if (imgListRepost != null && imgListRepost.size() > 1) { // 多张图片
					holder.ivMoreRepost.setVisibility(View.VISIBLE);
					holder.ivOneRepost.setVisibility(View.GONE);
					holder.ivMoreRepost.setImagesDataRepost(imgListRepost);
				} else { // 无图片
					holder.ivOneRepost.setVisibility(View.GONE);
					holder.ivMoreRepost.setVisibility(View.GONE);
				}
				// Embedded counts are plain numbers, without the parentheses used for the outer
				// row.
				holder.tvFanvsCountRepost.setText(String.valueOf(circleItemRepost
						.getRepostCount()));
				holder.tvDonateCountRepost.setText(String.valueOf(circleItemRepost
						.getDonateCount())); // 打赏次数
				holder.tvCommentCountRepost.setText(String.valueOf(circleItemRepost
						.getCommentCount())); // 评论次数
				
				// Same download-then-replay flow as the outer record area, sharing the same
				// player, indicator and wake lock fields.
				holder.llCircleRecordRepost.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						MessageModel messageModel = (MessageModel) v.getTag();
						String soundUrl = messageModel.getSoundUrl();
						recordFile = new File(Utils.getSoundDir(mContext.getActivity()),
										"soundMessage" + messageModel.getFileId()
												+ ".amr");
						if (!recordFile.exists()) {
							final File target = recordFile;
							if (StringUtil.isNotEmpty(soundUrl)) {
								new DownLoadSoundAsyn2() {
									@Override
									protected void onPostExecute(Boolean ok) {
										playAfterDownload(v, target, ok);
									}
								}.execute(soundUrl,recordFile.getAbsolutePath());
							} else {
								new DownLoadSoundAsyn() {
									@Override
									protected void onPostExecute(Boolean ok) {
										playAfterDownload(v, target, ok);
									}
								}.execute(
										messageModel.getFileId(),
										recordFile.getAbsolutePath());
							}
							return;
						}
						if (recordFile != null && recordFile.exists()) {// 如果文件存在
							if (iv != null) {
								iv.setBackgroundDrawable(mContext.getResources()
										.getDrawable(
												R.drawable.animal_voic));
							}
							final ImageView ivAnimation = (ImageView) v
									.findViewById(R.id.ivAnimation);
							try {
								if (mediaPlayer != null) {
									mediaPlayer.stop();
									mediaPlayer.release();
									mediaPlayer = null;
								}
								iv = ivAnimation;
								adPlay = (AnimationDrawable) ivAnimation.getBackground();  
                                  
								mediaPlayer = new MediaPlayer();
								mediaPlayer.setDataSource(recordFile.getAbsolutePath());
								mediaPlayer.prepare();
								mediaPlayer.start();
								adPlay.start();
								if (wakeLock != null) {
									wakeLock.acquire();
								}
								mediaPlayer.setOnCompletionListener(new OnCompletionListener() {  
				                    @Override  
				                    public void onCompletion(MediaPlayer mp) {  
				                           adPlay.stop();  
				                           if (wakeLock != null) {
												wakeLock.release();
											}
				                           ivAnimation.setBackgroundDrawable(mContext
													.getResources().getDrawable(
															R.drawable.animal_voic));
				                    }  
				  });				 	
							} catch (Exception e) {
								e.printStackTrace();
							} // mediaPlayer.prepare异常
						} else {
							CommUtil.showToastMessage(mContext.getActivity(),
									"语音下载失败");
						}
					}
				});
				
				String videoInfoRepost = circleItemRepost.getVideoInfo();
				if(videoInfoRepost!=null&&!videoInfoRepost.isEmpty()){//视频
					if(holder.flVideoRepost.getVisibility()==View.GONE){
						holder.flVideoRepost.setVisibility(View.VISIBLE);
					}
					VideoFile myVideoFile = getVideoInfo(videoInfoRepost);
					Log.e("----->VideoFile", myVideoFile.toString());
					holder.tvTimeRepost.setText(myVideoFile.getTime()+"s");
					// Size is shown as whole units of 1024 with a "k" suffix; for example "204800"
					// gives "200k", and a missing size gives "0k".
					if(!(myVideoFile.getSize() == null) && !myVideoFile.getSize().isEmpty()){
						holder.tvSizeRepost.setText(Integer.parseInt(myVideoFile.getSize())/1024+"k");
					}
					else{
						holder.tvSizeRepost.setText("0k");
					}
					imageLoader.displayImage(myVideoFile.getPreImgUrl(), holder.ivSurfaceViewRepost);
					holder.ivSurfaceViewRepost.setTag(myVideoFile);
					holder.ivSurfaceViewRepost.setOnClickListener(new OnClickListener(){

						@Override
						public void onClick(View v) {
							VideoFile videoFile = (VideoFile) v.getTag();
							Intent intent = new Intent(mContext.getActivity(), MediaPlayerActivity.class);
							intent.putExtra("videoFile", videoFile);
							mContext.startActivity(intent);
						}});
					// Same press tint as the outer preview, and clicks are still delivered.
					holder.ivSurfaceViewRepost.setOnTouchListener(new View.OnTouchListener() {
						
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							if (event.getAction() == MotionEvent.ACTION_DOWN) {
			
				                Drawable drawable = ((ImageView) v).getDrawable();
				                if (drawable != null){
				                    drawable.mutate().setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
				                }
				            }
							if (event.getAction() == MotionEvent.ACTION_UP) {
				                Drawable drawable = ((ImageView) v).getDrawable();
				                if (drawable != null){
				                    drawable.mutate().clearColorFilter();
				                }
				            }
							return false;
						}
					});
				}else{
					if(holder.flVideoRepost.getVisibility()==View.VISIBLE){
						holder.flVideoRepost.setVisibility(View.GONE);
					}
				}
			}else{
				// 所转发的圈子已被删除
				holder.rlOperateRepost.setVisibility(View.GONE);
				// For a deleted original, the header extras, operations, video, school time and
				// post icon are hidden and only the notice text is filled.
				holder.tvClassNameRepost.setVisibility(View.GONE);
				holder.llCircleOperate.setVisibility(View.GONE);
				holder.flVideoRepost.setVisibility(View.GONE);
				holder.tvContentDeletedRepost.setText(mContext.getResources().
						getString(R.string.content_deleted));
				holder.schoolTimeRepost.setVisibility(View.GONE);
				holder.ll_school_time_Repost.setVisibility(View.GONE);
				holder.psotToSchoolRepost.setVisibility(View.GONE);
			}
		} else {
			// Without a repost, the container is hidden; any embedded child from an earlier bind
			// stays attached but is not shown.
			holder.repostItem.setVisibility(View.GONE);
		}

		return convertView;
	}

	private void handlerOneImageRepost(ViewHolder holder, Image image) {
		// The single thumbnail is sized to its content and stretched with FIT_XY, and it loads
		// through CustomImageView's own URL method rather than the shared image loader.
		ViewGroup.LayoutParams layoutparams = holder.ivOneRepost
				.getLayoutParams();

		layoutparams.height = LayoutParams.WRAP_CONTENT;
		layoutparams.width = LayoutParams.WRAP_CONTENT;
		holder.ivOneRepost.setLayoutParams(layoutparams);
		holder.ivOneRepost.setClickable(true);
		holder.ivOneRepost.setScaleType(ScaleType.FIT_XY);
		holder.ivOneRepost.setImageUrl(image.getThumbUrl());
		final List<Pic> allPic = new ArrayList<Pic>();
		final PictureList picList = new PictureList();

		// A tap opens ImagePagerActivity at page 0 with a one-entry list holding the original-size
		// URL.
		holder.ivOneRepost.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				String subOrientUrl = image.getOrientUrl();
				String subThumbUrl = image.getThumbUrl();
				Pic pic = new Pic();
				pic.setOrientUrl(subOrientUrl);
				pic.setThumbUrl(subThumbUrl);
				allPic.add(pic);
				picList.setAll(allPic);
				ArrayList<String> imageUrlList = new ArrayList<String>();
				imageUrlList.add(subOrientUrl);
				Intent intent = new Intent(mContext.getActivity(),
						ImagePagerActivity.class);
				intent.putExtra("position", 0);
				intent.putExtra("picList", imageUrlList);
				mContext.startActivity(intent);

			}
		});
	}
	VideoFile getVideoInfo(String videoInfo){
		// Reads seven string keys from the JSON. getString throws on the first missing key; the
		// exception is only logged, so the result keeps every field set before that key and is
		// never null.
		VideoFile videoFile = new VideoFile();
		try {
			JSONObject jsonObject = new JSONObject(videoInfo);
			videoFile.setW(jsonObject.getString("w"));
			videoFile.setH(jsonObject.getString("h"));
			videoFile.setPreImgUrl(jsonObject.getString("preImgUrl"));
			videoFile.setVideoUrl(jsonObject.getString("videoUrl"));
			videoFile.setType(jsonObject.getString("type"));
			videoFile.setTime(jsonObject.getString("time"));
			videoFile.setSize(jsonObject.getString("size"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return videoFile;
	}
	
	private void handlerOneImage(ViewHolder viewHolder, Image image) {
		// Same single-image setup as the repost version, applied to the outer row's image view.
		ViewGroup.LayoutParams layoutparams = viewHolder.ivOne.getLayoutParams();

		layoutparams.height = LayoutParams.WRAP_CONTENT;
		layoutparams.width = LayoutParams.WRAP_CONTENT;

		viewHolder.ivOne.setLayoutParams(layoutparams);
		viewHolder.ivOne.setClickable(true);
		viewHolder.ivOne.setScaleType(ScaleType.FIT_XY);
		viewHolder.ivOne.setImageUrl(image.getThumbUrl());
		final List<Pic> allPic = new ArrayList<Pic>();
		final PictureList picList = new PictureList();

		// A tap opens the pager at page 0 with only this image's original URL.
		viewHolder.ivOne.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				String subOrientUrl = image.getOrientUrl();
				String subThumbUrl = image.getThumbUrl();
				Pic pic = new Pic();
				pic.setOrientUrl(subOrientUrl);
				pic.setThumbUrl(subThumbUrl);
				allPic.add(pic);
				picList.setAll(allPic);
				ArrayList<String> imageUrlList = new ArrayList<String>();
				imageUrlList.add(subOrientUrl);
				Intent intent = new Intent(mContext.getActivity(),
						ImagePagerActivity.class);
				intent.putExtra("position", 0);
				intent.putExtra("picList", imageUrlList);
				mContext.startActivity(intent);
			}

		});

	}

	public void delCircle(CircleItem circleItem) {
		// Removal is handed to the fragment; the adapter itself does not change its list.
		mContext.delCircle(circleItem);
	}

	/**
	 * Opens the profile of a post's author: the signed-in user's own id goes to
	 * CircleListActivity, any other id to UserInfoActivity.
	 */
	class HeadImgClickListener implements OnClickListener {
		String targetUserId;

		public HeadImgClickListener(String targetUserId) {
			this.targetUserId = targetUserId;

		}

		@Override
		public void onClick(View v) {
			// Finds the first indicator in the activity's view tree and resets it to its resting
			// frame; the player itself keeps running.
			ImageView ivAnimation = (ImageView) mContext.getActivity().findViewById(R.id.ivAnimation);
			if(ivAnimation != null){
				adPlay = (AnimationDrawable) ivAnimation  
		                .getBackground();  
				adPlay.stop();
				adPlay.selectDrawable(4); 
			}
			if(!targetUserId.equals(engine.getUserId(mContext.getActivity()))){
				Intent intent = new Intent(mContext.getActivity(),UserInfoActivity.class);
				intent.putExtra("targetUserId", targetUserId);
				mContext.startActivity(intent);
			}else{
				Intent intent = new Intent(mContext.getActivity(),CircleListActivity.class);
				intent.putExtra("targetUserId", targetUserId);
				mContext.startActivity(intent);
			}
		}
	}

	/**
	 * Each instance holds the item its row showed when the listener was created, so a tap deletes
	 * that item.
	 */
	class DeleteItemClickListener implements OnClickListener {
		private CircleItem circleItem;

		public DeleteItemClickListener(CircleItem circleItem) {
			this.circleItem = circleItem;
		}

		@Override
		public void onClick(View v) {
			delCircle(circleItem);
		}

	}

	/**
	 * Only checks sign-in: with no user id and no token it asks the fragment to show the login
	 * dialog, otherwise it asks the fragment to close it.
	 */
	class FanvsClickListener implements OnClickListener {

		CircleItem circleItem;

		public FanvsClickListener(CircleItem circleItem) {
			this.circleItem = circleItem;
		}

		@Override
		public void onClick(View v) {
			ImageView ivAnimation = (ImageView) mContext.getActivity().findViewById(R.id.ivAnimation);
			if(ivAnimation != null){
				adPlay = (AnimationDrawable) ivAnimation  
		                .getBackground();  
				adPlay.stop();
				adPlay.selectDrawable(4); 
			}
			if(engine.getUserId(mContext.getActivity())==null&&engine.getToken(mContext.getActivity())==null){
				mContext.showLoginDialog(mContext.getActivity());
			}else{
				mContext.closeLoginDialog();
			}

		}
	}
	
	/**
	 * Donation entry point: signed-out users get the login dialog, donating to one's own post
	 * shows a toast, and otherwise NewDonatedActivity opens with the post id, the item, type 1 and
	 * the list position.
	 */
	class DonateClickListener implements OnClickListener {
		String circleId, userId;
		CircleItem item;
		int pos;

		public DonateClickListener(String circleId, String userId,CircleItem item,int pos) {
			this.circleId = circleId;
			this.userId = userId;
			this.item = item;
			this.pos = pos;

		}

		@Override
		public void onClick(View v) {
			if(engine.getUserId(mContext.getActivity())==null&&engine.getToken(mContext.getActivity())==null){
				mContext.showLoginDialog(mContext.getActivity());
			}else{
				mContext.closeLoginDialog();
			if (!userId.equals(engine.getUserId(mContext.getActivity()))) {
				// The tab receiver is unregistered before it is registered again with 10000, so
				// only one registration stays active.
				mContext.unregisterTabReceiver();
				mContext.registerTabReceiver(10000);
				ImageView ivAnimation = (ImageView) mContext.getActivity().findViewById(R.id.ivAnimation);
				if(ivAnimation != null){
					adPlay = (AnimationDrawable) ivAnimation  
			                .getBackground();  
					adPlay.stop();
					adPlay.selectDrawable(4); 
				}
					Intent intent = new Intent(mContext.getActivity(),
							NewDonatedActivity.class);
					intent.putExtra("circleId", circleId);
					intent.putExtra("CircleItem", item);
					intent.putExtra("type", 1);
					intent.putExtra("pos", pos);
					mContext.startActivity(intent);
			} else {
				CommUtil.showToastMessage(mContext.getActivity(), "无法打赏给自己");
			}
			}
		}
	}

	/**
	 * Opens the post detail; a non-null flag is sent as an extra field so the detail screen can
	 * tell a tap on the comment area from a tap on the row.
	 */
	class CommentClickListener implements OnClickListener {
		CircleItem circleItem;
		int position;
		String flag=null;
		public CommentClickListener(CircleItem circleItem,int position) {
			this.circleItem = circleItem;
			this.position = position;
		}
		public CommentClickListener(CircleItem circleItem,int position,String flag) {
			this.circleItem = circleItem;
			this.position = position;
			this.flag = flag;
		}

		@Override
		public void onClick(View v) {

			// The indicator inside the tapped view is preferred; the first one in the activity is
			// the fallback.
			ImageView ivAnimation = (ImageView) v.findViewById(R.id.ivAnimation);
			if(ivAnimation == null){
				ivAnimation = (ImageView) mContext.getActivity().findViewById(R.id.ivAnimation);
			}
			if(ivAnimation != null){
				adPlay = (AnimationDrawable) ivAnimation  
		                .getBackground();  
				adPlay.stop();
				adPlay.selectDrawable(4); 
			}
			// "0" marks a signed-out user and "1" a signed-in one; the value goes into the
			// adapter's shared tag field just before it is put in the intent.
			if(engine.getUserId(mContext.getActivity())==null&&engine.getToken(mContext.getActivity())==null){
				tag = "0";
			}else{
				tag = "1";
			}
			Intent intent = new Intent(mContext.getActivity(),
					FollowSchoolCirCleDetailActivity.class);
			intent.putExtra("circleItem", circleItem);
			intent.putExtra("position", position);
			intent.putExtra("tag", tag);
			if(flag != null){
				intent.putExtra("cnm", flag);
			}
			// Started from the parent fragment with request code 10 so the result returns there;
			// getParentFragment() must not be null.
			mContext.getParentFragment().startActivityForResult(intent, 10);
		}

	}

	/**
	 * Forwards a click to the given row, so the embedded view and the outer row open the same
	 * detail.
	 */
	class OnRepostItemClickListener implements OnClickListener {
		private RelativeLayout rlCircleItem;

		OnRepostItemClickListener(RelativeLayout item) {
			this.rlCircleItem = item;
		}

		@SuppressLint("NewApi")
		@Override
		public void onClick(View v) {
			// callOnClick needs API 15, which is the reason for the NewApi suppression.
			rlCircleItem.callOnClick();
		}

	}

	/**
	 * Handles the repost and share flow for one post; for a repost, the original post is the one
	 * previewed, checked for deletion and used for the share dialog id.
	 */
	public class RepostClickListener implements OnClickListener {// 推客点击事件
		private CircleItem item;
		private int pos;
		private CircleItem retweeted_status;

		public RepostClickListener(CircleItem item,int pos) {
			this.item = item;
			// A plain post acts as its own original, so later code can always use
			// retweeted_status.
			retweeted_status = item.getRetweeted_status()==null?item:item.getRetweeted_status();
			this.pos = pos;
		}

		@Override
		public void onClick(View v) {
			if(engine.getUserId(mContext.getActivity())==null&&engine.getToken(mContext.getActivity())==null){
				mContext.showLoginDialog(mContext.getActivity());
			}else{
				mContext.closeLoginDialog();
				// A fixed deleted-marker text blocks reposting and sharing of a removed original.
				if(retweeted_status.getTopicContent().equals("该动态已被删除")){
					CommUtil.showToastMessage(mContext.getActivity(), "原动态被删除");
				}else{
					showRepostOrShareDialog(item.getTopicContent(),retweeted_status.getId());
				}
			}
			
		}

		private void showPublicDialog() {
			// A compose dialog is built from a new layout each time; findViewById must run before
			// initView, because initView uses the fields it fills.
			View ppLayout = LayoutInflater.from(mContext.getActivity()).inflate(
					R.layout.repost_item, null);
			findViewById(ppLayout);
			// 每次打开对话框都是新的布局，需重新创建表情页和页码点
			myPagerAdapter = null;
			initView(ppLayout);
			
			dialog = new Dialog(mContext.getActivity(), R.style.Custom_Progress);
			dialog.setContentView(ppLayout);
			dialog.setCanceledOnTouchOutside(true);
			android.view.WindowManager.LayoutParams lp = dialog.getWindow()
					.getAttributes();
			// 0.6 dims the screen behind the dialog to 60 percent.
			lp.dimAmount = 0.6f;
			dialog.getWindow().setAttributes(lp);
			// 添加监听事件
			setClickListener(sendRepost);
			dialog.show();
		}

		/**
		 * 设置监听事件
		 */
		private void setClickListener(TextView sendRepost) {
			// Send shows a progress dialog, then reposts the typed text against this item's own id
			// (not the original's) and the list position, and closes the dialog.
			sendRepost.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					mContext.showProgressDialog("正在转发");
					// 调用转发接口,添加评论内容
					mContext.repostCircle(ivContent.getText().toString(),item.getId(),pos);
					dialog.dismiss();
				}
			});
		

		}
		/**
		 * The three share platforms are fetched when each listener is built, which happens for
		 * every row bind.
		 */
		final Platform wechat = ShareSDK.getPlatform(mContext.getActivity(), Wechat.NAME);
		final Platform sina = ShareSDK.getPlatform(mContext.getActivity(), SinaWeibo.NAME);
		final Platform qzone = ShareSDK.getPlatform(mContext.getActivity(), QZone.NAME);
		public void showRepostOrShareDialog(String content,String  id) {
			// Offers repost or share in one dialog; each option closes it. Repost opens the
			// compose dialog, and the two WeChat options and QZone need their client installed.
			View repsotShareLayout = LayoutInflater.from(mContext.getActivity()).inflate(
					R.layout.repost_or_share_item, null);
			dialog = new Dialog(mContext.getActivity(), R.style.Custom_Progress);
			dialog.setContentView(repsotShareLayout);
			dialog.setCanceledOnTouchOutside(true);
			
		    ImageView view = (ImageView) repsotShareLayout.findViewById(R.id.iv_repost);
			
			LinearLayout ll_repost = (LinearLayout) repsotShareLayout.findViewById(R.id.ll_repost);
			ll_repost.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					showPublicDialog();
				}
			});
			
			// 分享到微信朋友圈
			ImageView pengyouShare = (ImageView) repsotShareLayout.findViewById(R.id.sharePengyou);
			pengyouShare.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Without the WeChat client, a toast is shown and a download page opens in the
					// browser through ACTION_VIEW.
					if(!wechat.isClientValid()){
						CommUtil.showToastMessage(
								mContext.getActivity(),
								"您还没安装微信客户端，请自行下载");
						Uri uri = Uri.parse("http://weixin.qq.com/m");
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						mContext.getActivity().startActivity(intent);
					}else{
						// A ShareUtil instance is created with the fragment before the static
						// share method is called.
						new ShareUtil(mContext);
						ShareUtil.showWechatComment(mContext.getActivity(), replaceSpaceToCode(content), item,0,item.getId(),true);
					}
					dialog.dismiss();
				}
			});

			//分享微信朋友
			ImageView weixinShare = (ImageView) repsotShareLayout.findViewById(R.id.shareWeixin);
			weixinShare.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(!wechat.isClientValid()){
						CommUtil.showToastMessage(
								mContext.getActivity(),
								"您还没安装微信客户端，请自行下载");
						Uri uri = Uri.parse("http://weixin.qq.com/m");
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						mContext.getActivity().startActivity(intent);
					}else{
					mContext.showProgressDialog("分享中...");
					new ShareUtil(mContext);
					ShareUtil.showWechatFriend(mContext.getActivity(), replaceSpaceToCode(content), item,0,item.getId(),true);
					}
					dialog.dismiss();
				}
			});
			
			//分享到新浪微博
			ImageView weiboShare = (ImageView) repsotShareLayout.findViewById(R.id.shareWeibo);
			// Weibo sharing has no client check and always goes to ShareUtil.
			weiboShare.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// 调新浪微博分享接口
					new ShareUtil(mContext);
					ShareUtil.showSina(mContext.getActivity(), replaceSpaceToCode(content), item,0,item.getId(),true);
					dialog.dismiss();
				}
			});
			
			//分享到qzone
			ImageView qzoneShare = (ImageView) repsotShareLayout.findViewById(R.id.shareOrQzone);
			qzoneShare.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Without the QQ client, only a toast is shown; no page is opened.
					if(!qzone.isClientValid()){
						CommUtil.showToastMessage(
								mContext.getActivity(),
								"您还没安装QQ客户端，请自行下载");
					}else{
					// 调用QZone分享接口
						new ShareUtil(mContext);
						ShareUtil.showQzone(mContext.getActivity(), replaceSpaceToCode(content), item,0,item.getId(),true);
					
					}
					dialog.dismiss();
				}
			});


			android.view.WindowManager.LayoutParams lp = dialog.getWindow()
					.getAttributes();
			lp.dimAmount = 0.6f;
			dialog.getWindow().setAttributes(lp);
			dialog.show();
		}

		private CircularImage ivHeadImg;
		private TextView tvNickName, tvCircleTime, tvCircleContentText;
		private TextView sendRepost,repostFrom;
		private LinearLayout llCircleRecord,ll_gone;
		private TextView tvCircleRecordTime;
		private EditText ivContent;
		private FrameLayout flVideo;
		private ImageView ivPreview, playVideo;
		private LinearLayout ll_repost_own_comment;
		/**
		 * Six columns by three rows give 18 cells, which holds 17 emoticons plus the backspace
		 * cell that initGridViewData appends to each page.
		 */
		private int columns = 6;
		private int rows = 3;
	    // 每页最多显示表情数
		private int pageExpressionCount = 17;
		/**
		 * Every bitmap decoded for an inserted emoticon is kept here for as long as this listener
		 * lives.
		 */
		private List<Bitmap> bitUserList = new ArrayList<Bitmap>();
		/**
		 * Length of the prefilled repost chain; the cursor is placed relative to it so the user
		 * types in front of the chain.
		 */
		private int edInitLenght = 0;

		private void initView(View ppLayout) {
			
			// The preview shows the original post's avatar, name with a colon, time and
			// emoticon-rendered text.
			imageLoader.displayImage(retweeted_status.getHeadImg(), ivHeadImg);
			tvNickName.setText(new StringBuilder(String.valueOf(retweeted_status.getUserName()))
					.append(":").toString());
			retweeted_status.getUserId();
			String date = DateUtil.getMindFormatDate(new Date(
					Long.parseLong(retweeted_status.getModifyTime()) * 1000)); // 这里是秒
			tvCircleTime.setText(date);
			if (StringUtil.isNotEmpty(retweeted_status.getTopicContent())) { // 原微博内容
				tvCircleContentText.setVisibility(View.VISIBLE);
				String content = expressionParser.msgConvert(replaceSpaceToCode(retweeted_status
						.getTopicContent()));
				
				
				 tvCircleContentText.setText(Html.fromHtml(content,
						imageGetter_resource, null));
			} else {
				tvCircleContentText.setVisibility(View.GONE);
			}

			ArrayList<Image> imgList = retweeted_status.getImgList();

			// If the original has any image, only the first thumbnail is shown. Otherwise the
			// video check reads this item's own video info, not the original's, and with no video
			// the voice length is shown instead.
			if (imgList != null && imgList.size() >= 1) { // 有图片
				
				ivPreview.setVisibility(View.VISIBLE);
				imageLoader.displayImage(imgList.get(0).getThumbUrl(), ivPreview);
				Log.e("diaolog_iv", imgList.get(0).getThumbUrl());
			} else { // 无图片
				String videoInfo = item.getVideoInfo();
				if(videoInfo==null){

					if(flVideo.getVisibility() == View.VISIBLE){
						flVideo.setVisibility(View.GONE);
					}
					playVideo.setVisibility(View.GONE);
					ivPreview.setVisibility(View.GONE);
					String soundInfo = retweeted_status.getSoundInfo();
					if (StringUtil.isNotEmpty(soundInfo)) {
						llCircleRecord.setVisibility(View.VISIBLE);
						MessageModel messageModel = Utils.decode(soundInfo);
						tvCircleRecordTime.setText(messageModel.getTime() + "s");
						llCircleRecord.setTag(messageModel);
					} else {
						llCircleRecord.setVisibility(View.GONE);
					}
				}else{//视频
					if(flVideo.getVisibility() == View.GONE){
						flVideo.setVisibility(View.VISIBLE);
					}
					VideoFile myVideoFile = getVideoInfo(videoInfo);
					ivPreview.setVisibility(View.VISIBLE);
					imageLoader.displayImage(myVideoFile.getPreImgUrl(), ivPreview);
					playVideo.setVisibility(View.VISIBLE);
				}
			}
			// This is a reference check: for a plain post retweeted_status is the item itself, so
			// only a repost prefills "//{@name}:content" to keep the chain.
			if(item != retweeted_status){
				ivContent.setText("//{@" + item.getUserName() + "}:" + item.getTopicContent());
			}
			edInitLenght = ivContent.length();
			ll_repost_own_comment.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Utils.showKeyboard(ivContent, mContext.getActivity());
					// The cursor goes to the text length minus the prefill length. For example, a
					// prefill of 11 characters plus "ok" typed in front gives length 13, so the
					// cursor lands at 2. If the prefill was shortened and the difference is
					// negative, the cursor goes to the end.
					if(ivContent.getText().length()-edInitLenght>=0){
						ivContent.setSelection(ivContent.length()-edInitLenght);
					}else{
						ivContent.setSelection(ivContent.length());
					}
				}
			});
			// Returning true consumes the touch, so the field does not place its own cursor; the
			// keyboard and the cursor are handled here.
			ivContent.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					Utils.showKeyboard(ivContent, mContext.getActivity());
					if(ivContent.getText().length()-edInitLenght>=0){
						ivContent.setSelection(ivContent.length()-edInitLenght);
					}else{
						ivContent.setSelection(ivContent.length());
					}
					return true;
				}
			});
			// Toggles the emoticon panel: the keypad is hidden and the field keeps focus and
			// cursor position, and when the panel opens the input method is closed too.
			iv_repost_expression.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Utils.hideKeypad(mContext.getActivity());
						ivContent.requestFocus();
						if(ivContent.getText().length()-edInitLenght>=0){
							ivContent.setSelection(ivContent.length()-edInitLenght);
						}else{
							ivContent.setSelection(ivContent.length());
						}
						if (ll_expression.getVisibility() == View.VISIBLE) {
							ll_expression.setVisibility(View.GONE);
							
						} else {
							closeInput(ivContent);
							ll_expression.setVisibility(View.VISIBLE);
						}

					}
			 });
			 // ExpressionUtil must exist before initExpression, because grouping reads its
			 // expression list.
			 expressionUtil = new ExpressionUtil(mContext.getActivity());
			initExpression();
			 vp_id.setOnPageChangeListener(new MyOnPageChangeListener());
		}
		/**
		 * 软键盘隐藏
		 */
		public void closeInput(EditText edit) {
			// Hides the soft keyboard attached to the given field's window.
			InputMethodManager imm = (InputMethodManager) mContext.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
		}
		private void findViewById(View v) {
			// Binds the compose dialog's views to the listener's fields; it must run on each new
			// layout before initView.
			sendRepost = (TextView) v.findViewById(R.id.repost_send);
			ivHeadImg = (CircularImage) v.findViewById(R.id.ivHeadImg);
			tvNickName = (TextView) v.findViewById(R.id.tvNickName);
			tvCircleTime = (TextView) v.findViewById(R.id.tvCircleTime);
			tvCircleContentText = (TextView) v
					.findViewById(R.id.tvCircleContentText);
			llCircleRecord = (LinearLayout) v.findViewById(R.id.llCircleRecord);
			tvCircleRecordTime = (TextView) v
					.findViewById(R.id.tvCircleRecordTime);
			ivContent = (EditText) v.findViewById(R.id.repost_own_comment);
			flVideo = (FrameLayout) v.findViewById(R.id.fl_video);
			ivPreview = (ImageView) v.findViewById(R.id.ivPreview);
			playVideo = (ImageView) v.findViewById(R.id.playVideo);
			ll_repost_own_comment = (LinearLayout) v.findViewById(R.id.ll_repost_own_comment);
			iv_repost_expression = (ImageView) v.findViewById(R.id.iv_repost_expression);
			ll_expression = (LinearLayout) v.findViewById(R.id.ll_expression);
			vp_id = (ViewPager) v.findViewById(R.id.vp_id);
			ll_vp_selected_index = (LinearLayout) v.findViewById(R.id.ll_vp_selected_index);
		}
		
		private ExpressionUtil expressionUtil;
		private LinearLayout ll_expression;
		private ImageView iv_repost_expression;
		private ViewPager vp_id; // 装载表情的viewpager
		private LinearLayout ll_vp_selected_index; // 用于存放viewpager的描述选中信件的父容器
		/**
		 * 表情页的监听事件
		 */
		public class MyOnPageChangeListener implements OnPageChangeListener {
			
			public void onPageScrollStateChanged(int arg0) {
			}
			
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			
			public void onPageSelected(int arg0) {
				// Keeps the page dots in step with the page shown.
				updateSelectedIndex(arg0);
			}
			
			private void updateSelectedIndex(int currentSelectIndex) {
				if (this != null) {
					// The dot for the current page gets page_unfocused and every other dot gets
					// page_focused, the same drawables initExpression gives page 0 and the rest.
					int childCount = ll_vp_selected_index.getChildCount();
					for (int i = 0; i < childCount; i++) {
						if (currentSelectIndex == i) {
							ll_vp_selected_index.getChildAt(i).setBackgroundResource(
									R.drawable.page_unfocused);
						} else {
							ll_vp_selected_index.getChildAt(i).setBackgroundResource(
									R.drawable.page_focused);
						}
					}
				}
			}
		}
		/**
		 * 将表情分组
		 * */
		private List<List<Expression>> initGridViewData() {
			// Splits the expressions into pages of 17, each closed with a backspace entry whose
			// drawable id is -1. For example, 40 expressions give pages of 17, 17 and 6, each plus
			// backspace. An empty list gives no pages.
			List<List<Expression>> lists = new ArrayList<List<Expression>>();
			List<Expression> list = null;
			for (int i = 0; i < expressionUtil.expressionList.size(); i++) {
				if (i % pageExpressionCount == 0) {
					if (list != null) {
						list.add(new Expression(-1, "backSpace"));
						lists.add(list);
					}
					list = new ArrayList<Expression>();
				}
				list.add(expressionUtil.expressionList.get(i));
				if (i >= expressionUtil.expressionList.size() - 1) {
					list.add(new Expression(-1, "backSpace"));
					lists.add(list);
				}
			}
			return lists;
		}
		/**
		 * 获取MyPagerAdapter给viewpager设置表情
		 */
		private MyPagerAdapter myPagerAdapter;
		public void initExpression() {
			// A new layout (myPagerAdapter reset to null) builds one GridView and one dot per
			// page; an existing adapter is only moved back to page 0. Either way it is set on the
			// pager.
			if (myPagerAdapter == null) {
				List<List<Expression>> lists = initGridViewData();
				grids = new ArrayList<GridView>();
				int gv_padding_lr = (int) mContext.getResources().getDimension(R.dimen.chat_gv_padding_lr);//gridView左右边距
				int gv_padding_bt = (int) mContext.getResources().getDimension(R.dimen.chat_gv_padding_bt);//gridView上下边距
				int gv_spacing = (int) mContext.getResources().getDimension(R.dimen.chat_gv_spacing);
				int chat_dot_margin_lr = (int) mContext.getResources().getDimension(R.dimen.chat_dot_margin_lr); // 点 滑块 图片 的左右margin
				int chat_dot_wh = (int) mContext.getResources().getDimension(R.dimen.chat_dot_wh);// 点 图片宽高
				for (int i = 0; i < lists.size(); i++) {
					final List<Expression> l = lists.get(i);
					if (l != null) {
						GridView gv = new GridView(mContext.getActivity());
						gv.setLayoutParams(new LayoutParams(
								LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
						gv.setNumColumns(columns);
						gv.setGravity(Gravity.CENTER);
						gv.setPadding(gv_padding_lr, gv_padding_bt, gv_padding_lr, 0);
						gv.setHorizontalSpacing(gv_spacing);
						gv.setVerticalSpacing(gv_spacing);
						ExpressionImageAdapter expressionImageAdapter = new ExpressionImageAdapter(
								mContext.getActivity(), l);
						gv.setAdapter(expressionImageAdapter);
						gv.setOnItemClickListener(new OnItemClickListener() {
		
							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position,
									long id) {
								final Expression e = (Expression) gv.getItemAtPosition(position);
								// A negative drawable id marks backspace. Whole-code deletion
								// happens only when the text from the cursor onward is exactly
								// "]", that is, the cursor is at the end after a "]"; then
								// everything from the last "[" to the cursor is removed, so
								// "ab[smile]" becomes "ab". Otherwise one character is deleted,
								// and at position 0 nothing is.
								if (e.getDrableId() < 0) {
									int selection = ivContent.getSelectionStart();
									String text = ivContent.getEditableText().toString();
									if (selection > 0) {
										String text2 = text.substring(selection - 1);
										if ("]".equals(text2)) {
											int start = text.lastIndexOf("[");
											int end = selection;
											ivContent.getText().delete(start, end);
										} else {
											ivContent.getText().delete(selection - 1, selection);
										}
									}
								} else {
					                // The emoticon's resource is decoded, scaled to 25dp, and
					                // shown as an ImageSpan over the bracketed part of its code,
					                // so the field shows the image while its text keeps the code
					                // for sending.
					                BitmapFactory.Options bitmapOptions = new BitmapFactory.Options(); 
					                bitmapOptions.inPurgeable = true; 
					                bitmapOptions.inInputShareable = true; 
									Bitmap bitmap = BitmapFactory.decodeResource(mContext.getActivity().getResources(), e.getDrableId(),bitmapOptions); 
									if(bitmap!=null){
										bitUserList.add(bitmap);
										int rawHeigh = bitmap.getHeight();  
										int rawWidth = bitmap.getHeight(); 
										int newHeight = 25;  
										int newWidth = 25;  
										// 计算缩放因子   
										
										float heightScale = ((float) CommUtil.dip2px(mContext.getActivity(), newHeight)) / rawHeigh;   
										float widthScale = ((float) CommUtil.dip2px(mContext.getActivity(), newWidth)) / rawWidth;  
										// 新建立矩阵  
										Matrix matrix = new Matrix();  
										matrix.postScale(heightScale, widthScale);  
										// 对图片进行缩放  
										Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, rawWidth, rawHeigh, matrix, true);  
										ImageSpan        imageSpan = new ImageSpan(mContext.getActivity(),        newBitmap);
										String code = e.getCode();  
										SpannableString   spannableString = new SpannableString(code);  
										// 将表情代码中方括号部分显示为图片
										spannableString.setSpan(imageSpan,   code.indexOf('['),   code.indexOf(']') + 1,   Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  
										int index=ivContent.getSelectionStart();//获取光标所在位置  
										Editable   edit=ivContent.getEditableText();//获取EditText的文字  
										// A cursor outside the text or at its end appends the
										// emoticon; any other position inserts it at the cursor.
										if   (index   <   0   ||   index   >=   edit.length())    {  
										    edit.append(spannableString);  
										}    else   {  
										    edit.insert(index,   spannableString);//光标所在位置插入文字  
										}  
									}else{
										// If decoding fails, the raw code text is inserted at the
										// cursor and the cursor moves past it.
										String ori = ivContent.getText().toString();
										int index = ivContent.getSelectionStart();
										StringBuilder stringBuilder = new StringBuilder(ori);
										stringBuilder.insert(index, e.getCode());
										ivContent.setText(stringBuilder.toString());
										ivContent.setSelection(index + e.getCode().length());
									}
								}
							
							}
						});
		
						grids.add(gv);
		
						// 添加点
						ImageView iv = new ImageView(mContext.getActivity());
						LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(chat_dot_wh, chat_dot_wh);
						lp.leftMargin = chat_dot_margin_lr;
						lp.rightMargin = chat_dot_margin_lr;
						iv.setLayoutParams(lp);
						if (i == 0) {
							iv.setBackgroundResource(R.drawable.page_unfocused);
						} else {
							iv.setBackgroundResource(R.drawable.page_focused);
						}
						ll_vp_selected_index.addView(iv);
					}
		
				}
				myPagerAdapter = new MyPagerAdapter(grids);
			} else {
				vp_id.setCurrentItem(0);
			}
			vp_id.setAdapter(myPagerAdapter);
		}
		private ArrayList<GridView> grids; 
		
		/**
		 * 适配器
		 */
		public static class MyPagerAdapter extends PagerAdapter {
			
			/**
			 * The pages are the prebuilt GridViews themselves: instantiateItem adds the stored
			 * view and returns it as the key, destroyItem removes it, and isViewFromObject
			 * compares by identity.
			 */
			ArrayList<GridView> grids;
			
		
			public MyPagerAdapter(ArrayList<GridView> grids) {
				this.grids = grids;
			}
		
			public void setGrids(ArrayList<GridView> grids) {
				this.grids = grids;
			}
		
			@Override
			public int getCount() {
				return grids.size();
			}
		
			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				return arg0 == arg1;
			}
			
			@Override
			public void destroyItem(View container, int position, Object object) {
				((ViewPager) container).removeView(grids.get(position));
			}
			
			@Override
			public Object instantiateItem(View container, int position) {
				((ViewPager) container).addView(grids.get(position));
				return grids.get(position);
			}
		}
	}
	/**
	 * Outer-row fields are found once per inflated row. The repost fields are reassigned on every
	 * bind, because the embedded view is inflated again each time.
	 */
	static class ViewHolder {
		FrameLayout flVideo,flVideoRepost;
		ImageView ivSurfaceView, ivSurfaceViewRepost;
		View schoolTimeBottomLineRepost, schoolTimeBottomLine;
		SurfaceView surfaceView, surfaceViewRepost;
		TextView tvTime, tvSize, tvTimeRepost, tvSizeRepost;
		CustomImageView ivOne, ivOneRepost;
		LinearLayout llCircleOperate,ll_school_time,ll_school_time_Repost;
		ImageView schoolTimeView, schoolTimeViewRepost;
		TextView tvContentDeletedRepost;
		ImageView ivHeadImg, ivFanvs, ivHeadImgRepost, ivFanvsRepost,
				ivDonateRepost;
		NineGridlayout ivMore, ivMoreRepost;
		TextView tvNickName, tvCircleDelete, tvFanvsCount,
				tvDonateCount, tvCircleTime, tvNickNameRepost,
				tvCommentCount, tvFanvsCountRepost, tvDonateCountRepost,
				tvCommentCountRepost, tvCircleContentText,
				tvCircleTimeRepost,
				tvCircleContentTextRepost, tvCircleRecordTime,
				tvCircleRecordTimeRepost, tvCircleDeleteRepost,tvCircleContentTextDetail;
		LinearLayout llCircleRecord, llCircleRecordRepost;
		RelativeLayout rlFanvs, rlDonate, rlComment, rlCircleItem, rlFanvsRepost,
				rlDonateRepost, rlCircleItemRepost;
		LinearLayout rlOperateRepost;
		ImageView ivShare, ivShareRepost;
		StampView tvClassNameRepost, tvClassName;
		FrameLayout repostItem;
		ImageView sexView, sexViewRepost;
		TextView followView,followViewRepost;//关注和相互关注
		//学校活动的时间
		TextView schoolTimeRepost,schoolTime;
		//发布到学校公告的图片
		ImageView psotToSchool,psotToSchoolRepost;
		
	}
	/**
	 * Sign-in marker written by CommentClickListener just before it is sent with the detail
	 * intent.
	 */
	private String tag;
	
	/**
	 * Singleton that supplies the signed-in user's id and token for every sign-in and ownership
	 * check in this adapter.
	 */
	Engine engine = Engine.getInstance();
	
	private void showVideoSize(TextView tv, int size){
		// Zero gives "0M". Above 100000 the value is shown in tenths of a million: 2345678 becomes
		// 2345, then 23, then 2.3, so "2.3M". Anything else is whole thousands with "K", so 54321
		// gives "54K" and 100000 gives "100K".
		if(size == 0){
			tv.setText("0M");
		}else{
			if(size>100000){
				tv.setText(size/1000/100/10.0+"M");
			}else{
				tv.setText(size/1000+"K");
			}
		}
		
	}
	private void playAfterDownload(View v, File file, Boolean ok) {
		// Runs on the UI thread after a download. On success it clicks the record view again, so
		// its listener finds the file and plays it; otherwise a download-failed toast is shown.
		if (Boolean.TRUE.equals(ok) && file.exists()) {
			v.performClick();
		} else {
			CommUtil.showToastMessage(mContext.getActivity(), "语音下载失败");
		}
	}

	class DownLoadSoundAsyn extends AsyncTask<String, Integer, Boolean> {
		@Override
		protected Boolean doInBackground(String... params) {
			// Downloads a clip by file id from the speech file service, sending the user's token,
			// user id and device model as query fields. Spaces are encoded as %20 because the
			// model name can contain them. The file is written to the shared recordFile field as
			// it is when this runs; the path argument is not read.
			String fileId = params[0];
			String url = "http://mobile.service.example:8081/school/1.2/downloadSpeechFile?channel=橙信安卓主页&channelInt=100000&clientVersion=000100&"
					+ "request=downloadSpeechFile"
					+ "&token="
					+ Engine.getInstance().getToken(mContext.getActivity())
					+ "&useType=1" + "&userId="
					+ Engine.getInstance().getUserId(mContext.getActivity())
					+ "&fileId=" + fileId + "&lan=0"
					+ "&lon=0" + "&msgId=0" + "&phoneType="
					+ Build.MODEL;
			url = url.replace(" ", "%20");
			return Utils.downLoadFile(url, mContext.getActivity(), recordFile);
		}
	}
	
	class DownLoadSoundAsyn2 extends AsyncTask<String,Integer, Boolean>{

		@Override
		protected Boolean doInBackground(String... params) {
			// Downloads from the given URL into the path in the second argument when one is given,
			// and into the shared recordFile otherwise; the result is what Utils.downLoadFile
			// returns.
			String url = params[0];
			Boolean b;
			Log.d("drariria", url);
			
			if (params.length > 1){
				String fileLocalPath = params[1];
				File recFile = new File(fileLocalPath);
				b = Utils.downLoadFile(url, mContext.getActivity(),recFile);
			}else{
				b = Utils.downLoadFile(url, mContext.getActivity(),recordFile);
			}
			return b;
		}
	}	
	
}
