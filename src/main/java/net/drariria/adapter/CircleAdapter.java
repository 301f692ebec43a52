/*
 * Turns a list of circle posts into feed rows. A post can carry text, a voice clip, one image or a
 * grid of images, a video preview and an embedded reposted post. getView inflates or recycles a
 * row, binds the CircleItem at that position and attaches click listeners that open detail,
 * donate, profile, share and repost screens or call back into the owning HomeTabTwoFragment. Every
 * row shares one MediaPlayer, one playing-animation slot and one wake lock for voice clips. When a
 * clip's local .amr file is missing, the click starts one of two download tasks and stores the
 * clicked view in pendingView. When the download finishes, onSoundDownloaded clicks that view
 * again so playback starts from the cached file.
 */
package net.drariria.adapter;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.AsyncTask;
import android.os.Build;
import android.os.PowerManager;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.drariria.Engine;
import net.drariria.R;
import net.drariria.activity.CirCleDetailActivity;
import net.drariria.activity.CircleListActivity;
import net.drariria.activity.MediaPlayerActivity;
import net.drariria.activity.NewDonatedActivity;
import net.drariria.activity.UserInfoActivity;
import net.drariria.constant.GlobalConstant;
import net.drariria.fragment.HomeTabTwoFragment;
import net.drariria.model.MessageModel;
import net.drariria.model.PictureList;
import net.drariria.parser.ExpressionParser;
import net.drariria.photoview.image.ImagePagerActivity;
import net.drariria.utils.CommUtil;
import net.drariria.utils.DateUtil;
import net.drariria.utils.ExpressionParserUtil;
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
 * Feed adapter whose rows hold per-row listeners that read the shared playback fields below, so
 * those fields reflect whichever clip was clicked last in any row.
 */
public class CircleAdapter extends BaseAdapter implements GlobalConstant{

	/**
	 * The owning fragment, not a Context. It supplies the activity, resources and startActivity,
	 * and receives callbacks such as delCircle, repostCircle and the login-dialog calls.
	 */
	private HomeTabTwoFragment mContext;
	private LayoutInflater mInflater;
	/**
	 * Set in the constructor from the activity's power service; only used to create wakeLock.
	 */
	PowerManager powerManager = null;
	/**
	 * A full wake lock that is acquired when a clip starts and released on completion or through
	 * releaseWakeLock. Because it is not reference counted, one release undoes any number of
	 * acquires.
	 */
	PowerManager.WakeLock wakeLock = null;
	/**
	 * The single player shared by all rows. A new clip stops and releases the previous player
	 * before creating its own, so only one clip sounds at a time.
	 */
	private MediaPlayer mediaPlayer;
	/**
	 * Local .amr path of the clip clicked most recently. It is overwritten on every clip click,
	 * and onSoundDownloaded compares against it to drop downloads that finish after another clip
	 * was chosen.
	 */
	private File recordFile;
	/**
	 * View whose click should be replayed once its clip download finishes. It is cleared by
	 * onSoundDownloaded before the replayed click runs.
	 */
	private View pendingView;
	/**
	 * Animation view of the clip currently playing. Before another clip starts, its background is
	 * reset to the idle voice drawable.
	 */
	private ImageView iv;
	/**
	 * Animation of the clip that is playing. The listeners that open detail, donate, share or
	 * profile screens also reassign it from the first ivAnimation in the activity and stop it.
	 */
	private AnimationDrawable adPlay;
	
	/**
	 * Repost dialog most recently shown by any RepostClickListener; its send button dismisses
	 * whatever this holds.
	 */
	private Dialog dialog;
	private ImageLoader imageLoader = null;
	private ExpressionParser expressionParser;
	/**
	 * Login flag passed to the detail screen: "0" when both user id and token are null, "1"
	 * otherwise. It is rewritten just before each launch.
	 */
	private String tag;
	/**
	 * Session singleton. Throughout this adapter, a user counts as logged out only when getUserId
	 * and getToken both return null.
	 */
	Engine engine = Engine.getInstance();
	
	/**
	 * Backing list. A non-null list passed to the constructor replaces this empty default and is
	 * used as is, so later changes the caller makes to that list show up here.
	 */
	private ArrayList<CircleItem> circleList = new ArrayList<CircleItem>();//承载content内容
	public static final int UPDATE_COUNT = 10;
	/** 转发页面表情解析工具 */
	public ExpressionParserUtil expressionUtil = null;
	
	/** 把资源 id 解析为 15dp 大小的表情图片 */
	final Html.ImageGetter imageGetter_resource = new Html.ImageGetter() {
		@Override
		public Drawable getDrawable(String source) {
			// Html.fromHtml hands each img tag's src to this getter. The src must be a decimal
			// resource id; Integer.parseInt throws NumberFormatException for anything else.
			int rId = Integer.parseInt(source);
			Drawable drawable = mContext.getActivity().getResources().getDrawable(rId);
			// A drawable's bounds start at zero size, so without setBounds the emoji would draw
			// nothing. Here each one gets a 15dp square converted to pixels for the current screen
			// density.
			drawable.setBounds(0, 0, Utils.dip2px(mContext.getActivity(), 15.0f), Utils.dip2px(mContext.getActivity(), 15.0f));
			return drawable;
		}
	};
	
	/**
	 * Builds the helpers every bind relies on: two expression parsers, the inflater, the shared
	 * ImageLoader and the wake lock. The fragment must already be attached, because getActivity()
	 * is dereferenced here.
	 */
	public CircleAdapter(HomeTabTwoFragment context, ArrayList<CircleItem> circleList) { 
		this.mContext = context;
		expressionUtil = new ExpressionParserUtil(context.context);
		
		// A null list keeps the empty default, so getCount returns 0 instead of failing.
		if (circleList != null) {
			this.circleList = circleList;
		}

		expressionParser = new ExpressionParser(mContext.getActivity());
		mInflater = (LayoutInflater) mContext.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = ImageLoader.getInstance();
		
		powerManager=(PowerManager) mContext.getActivity().getSystemService(Context.POWER_SERVICE);   
		wakeLock=powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "tab 2"); 
		// Without this, each acquire on a new playback would need its own release, and a clip
		// interrupted by another would leave the lock held.
		wakeLock.setReferenceCounted(false);
	}

	/**
	 * Escapes text for Html.fromHtml, which would otherwise collapse spaces and drop line breaks.
	 * For example, "a  b\nc" becomes "a&nbsp;&nbsp;b<br/>c". A "\r\n" pair becomes two breaks,
	 * because "\n" is replaced before "\r". A null input is returned as null.
	 */
	public String replaceSpaceToCode(String str)
	{
	    if (str != null) {         
	        str = str.replace(" ", "&nbsp;");
	        str = str.replace("\n", "<br/>");
	        str = str.replace("\r", "<br/>");
	    } 
	    else {
	    	return  str;
		} 
	    return str;
	}
	
	/**
	 * Swaps the item at position in place, keeping list order. It throws IndexOutOfBoundsException
	 * for a bad position. It does not call notifyDataSetChanged, so the row shows the new item
	 * only after the next refresh.
	 */
	public void replaceItem(CircleItem item, int position)
	{
		circleList.remove(position);
		circleList.add(position, item);
	}
	@Override
	public int getCount() {
		// The guard keeps the count at 0 if the list field is ever null.
		return circleList == null ? 0 : circleList.size();
	}

	@Override
	public CircleItem getItem(int position) {
		return circleList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so an item's id changes when rows are inserted before it.
		return position;
	}
	
	/**
	 * Stops and frees the shared player so no clip keeps playing. The row animation and the wake
	 * lock are left as they are; releaseWakeLock handles the lock separately.
	 */
	public void stopRecord()
	{
		if(mediaPlayer!=null){
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer=null;
		}
	}
	
	/**
	 * Runs on the main thread from either download task's onPostExecute. If no click is pending,
	 * or the finished path is not the path of the clip clicked most recently, the result is
	 * ignored. Example: the user taps clip A, then clip B before A finishes; recordFile now points
	 * to B, so A's result is dropped. On success the stored view is clicked again, and its
	 * listener now finds the file and plays it.
	 */
	private void onSoundDownloaded(Boolean result, String path) {
		View v = pendingView;
		if (v == null || !path.equals(recordFile.getAbsolutePath())) {
			return;
		}
		// Cleared before performClick, so a second completion cannot replay the same click.
		pendingView = null;
		if (Boolean.TRUE.equals(result) && recordFile.exists()) {
			v.performClick();
		} else {
			CommUtil.showToastMessage(mContext.getActivity(), "语音下载失败");
		}
	}
	
	/**
	 * Public way to free the playback wake lock, for example when the screen leaves. Because the
	 * lock is not reference counted, a single release is enough.
	 */
	public void releaseWakeLock()
	{
		if(wakeLock!=null){
			wakeLock.release();
		}
	}
	
	/**
	 * Appends a loaded page to the end of the list and redraws. Existing rows keep their
	 * positions, so listeners already bound with positions stay valid.
	 */
	public void addMoreData(List<CircleItem> beans) {
		circleList.addAll(beans);
		notifyDataSetChanged();
	}

	@SuppressLint("SimpleDateFormat")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// The first use of a row inflates the layout and caches each child view in a ViewHolder.
		// Recycled rows reuse the holder from the view tag, which avoids repeated findViewById
		// calls.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.activity_circle_item, null);
			holder = new ViewHolder();
			holder.ivHeadImg = (ImageView) convertView.findViewById(R.id.ivHeadImg);
			holder.tvNickName = (TextView) convertView.findViewById(R.id.tvNickName);
			holder.sexView = (ImageView) convertView.findViewById(R.id.sex_view);
			holder.followView = (TextView) convertView.findViewById(R.id.isFollowed_view);
			holder.tvCircleTime = (TextView) convertView.findViewById(R.id.tvCircleTime);
			holder.tvCircleContentText = (TextView) convertView.findViewById(R.id.tvCircleContentText);
			holder.llCircleRecord = (LinearLayout) convertView.findViewById(R.id.llCircleRecord);
			holder.tvCircleRecordTime = (TextView) convertView.findViewById(R.id.tvCircleRecordTime);
			holder.ivMore = (NineGridlayout) convertView.findViewById(R.id.iv_ngrid_layout);
			holder.ivOne = (CustomImageView) convertView.findViewById(R.id.iv_oneimage);
			holder.rlFanvs = (RelativeLayout) convertView.findViewById(R.id.rlFanvs);
			holder.rlDonate = (RelativeLayout) convertView.findViewById(R.id.rlDonate);
			holder.rlComment = (RelativeLayout) convertView.findViewById(R.id.rlComment);
			
			holder.schoolTimeView = (ImageView) convertView.findViewById(R.id.schoolTimeView);
			holder.ll_shcool_time = (LinearLayout) convertView.findViewById(R.id.ll_shcool_time);
			
			holder.rlCircleItem = (RelativeLayout) convertView.findViewById(R.id.rlCircleItem);
			
			holder.tvFanvsCount = (TextView) convertView.findViewById(R.id.tvFanvsCount);
			holder.tvDonateCount = (TextView) convertView.findViewById(R.id.tvDonateCount);
			holder.tvCommentCount = (TextView) convertView.findViewById(R.id.tvCommentCount);
			holder.tvClassName = (StampView) convertView.findViewById(R.id.tvClassName);
			holder.tvCircleDelete = (TextView) convertView.findViewById(R.id.tvCircleDelete);
			
			holder.ivSurfaceView = (ImageView) convertView.findViewById(R.id.ivPreview);
			holder.flVideo = (FrameLayout) convertView.findViewById(R.id.fl_video);
			holder.repostItem = (FrameLayout) convertView.findViewById(R.id.repostItem);
			holder.ivSurfaceView = (ImageView) convertView.findViewById(R.id.ivPreview);
			holder.flVideo = (FrameLayout) convertView.findViewById(R.id.fl_video);
			holder.repostItem = (FrameLayout) convertView.findViewById(R.id.repostItem);
			holder.flVideo = (FrameLayout) convertView.findViewById(R.id.fl_video);
			holder.ivSurfaceView = (ImageView) convertView.findViewById(R.id.ivPreview);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tvSize = (TextView) convertView.findViewById(R.id.tv_size);
			//学校话题内容部分
			holder.tvCircleContentTextDetail = (TextView) convertView.findViewById(R.id.tvCircleContentText_detail);
			holder.schoolTime = (TextView) convertView.findViewById(R.id.schoolTime);
			holder.psotToSchool = (ImageView) convertView.findViewById(R.id.post_to_school);
			
			// The holder is attached as the tag so the else branch can recover it when the row is
			// recycled.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		final CircleItem circleItem = getItem(position);
		
		imageLoader.displayImage(circleItem.getHeadImg(), holder.ivHeadImg);
		
		holder.tvClassName.setText(circleItem.getFromWhere()); 
		
		String time=null;
	
		// The school time must not be null, because equals is called on it directly. An empty
		// string hides both the time row and its label.
		time = circleItem.getSchoolTime();
		if(time.equals("")){
			holder.ll_shcool_time.setVisibility(View.GONE);
			holder.schoolTime.setVisibility(View.GONE);
		}else{
			holder.ll_shcool_time.setVisibility(View.VISIBLE);
			holder.schoolTime.setVisibility(View.VISIBLE);
			holder.schoolTime.setText(time);
			holder.schoolTime.setTextColor(Color.parseColor("#66b9eb"));
		}
		
		// Type 0 posts show the donate button. Any other type hides donate and shows the
		// post-to-school marker.
		if(circleItem.getType() == 0)
		{
			holder.psotToSchool.setVisibility(View.GONE);
			holder.rlDonate.setVisibility(View.VISIBLE);
		}else{
			holder.psotToSchool.setVisibility(View.VISIBLE);
			holder.rlDonate.setVisibility(View.GONE);
		}
		
		// "1" shows the male icon and "0" the female icon. Any other value, or null, hides the
		// icon.
		String sex = circleItem.getSex();
		if(circleItem.getUserName().equals("张三")){
			Log.e("sex", sex);
		}
		if(sex!=null){
			holder.sexView.setVisibility(View.VISIBLE);
			if(sex.equals("1")){
				holder.sexView.setBackgroundResource(R.drawable.man);
			}else if(sex.equals("0")){
				holder.sexView.setBackgroundResource(R.drawable.girl);
			}else{
				holder.sexView.setVisibility(View.GONE);
			}
		}else{
			holder.sexView.setVisibility(View.GONE);
		}
		
		String isFollowed = circleItem.getIsFollowed();
		String followedMe = circleItem.getFollowedMe();

		// Logged-out users see no follow label. A logged-in user viewing their own post sees none
		// either.
		if(engine.getUserId(mContext.getActivity()) == null && engine.getToken(mContext.getActivity()) == null){
			holder.followView.setVisibility(View.GONE);
		}else{
			if(engine.getUserId(mContext.getActivity()).equals(circleItem.getUserId())){
				holder.followView.setVisibility(View.GONE);
			}else{
				holder.followView.setVisibility(View.VISIBLE);
				// The label shows only when isFollowed is non-null and followedMe is non-empty.
				// Both "1" means mutual and turns it blue; only isFollowed "1" turns it red. Any
				// other isFollowed value hides it.
				if(isFollowed != null && !followedMe.equals("")){
					holder.followView.setText("捧");
					if(isFollowed.equals("1") && followedMe.equals("1")){
						holder.followView.setTextColor(Color.parseColor("#66b9eb"));
					}else if(isFollowed.equals("1")){
						holder.followView.setTextColor(Color.parseColor("#f58787"));
					}else{
						holder.followView.setVisibility(View.GONE);
					}
				}
			}
		}
		
		// On the user's own post, the delete button replaces the class stamp, and the delete
		// listener captures this item.
		String itemUserIdString = circleItem.getUserId();
		if (itemUserIdString.equals(engine.getUserId(mContext.getActivity()))) {
			holder.tvCircleDelete.setVisibility(View.VISIBLE);
			
			holder.tvClassName.setVisibility(View.GONE);
			holder.tvCircleDelete.setOnClickListener(new DeleteItemClickListener(circleItem));
		}else{
			holder.tvClassName.setVisibility(View.VISIBLE);
			holder.tvCircleDelete.setVisibility(View.GONE);
		}
		
		// Listeners are rebuilt on every bind so each one holds the current item and position. If
		// they were reused, a recycled row would act on the item it showed before.
		holder.ivHeadImg.setOnClickListener(new HeadImgClickListener(circleItem.getUserId()));
		holder.rlFanvs.setOnClickListener(new FanvsClickListener(circleItem, position));
		holder.rlDonate.setOnClickListener(new DonateClickListener(circleItem.getId(), circleItem.getUserId(), circleItem, position));
		// The comment button passes a flag extra to the detail screen. The whole-row click below
		// opens the same screen without it.
		holder.rlComment.setOnClickListener(new CommentClickListener(circleItem, position, "flag"));
		holder.rlCircleItem.setOnClickListener(new CommentClickListener(circleItem, position));
		
		
		holder.tvNickName.setText(circleItem.getUserName());
		// modifyTime is a string count of seconds and is multiplied by 1000 because Date takes
		// milliseconds. For example, "1500" becomes new Date(1500000). A non-numeric value throws
		// NumberFormatException.
		String date = DateUtil.getMindFormatDate(new Date(Long.parseLong(circleItem.getModifyTime())*1000));
		holder.tvCircleTime.setText(date);
		
		if(StringUtil.isNotEmpty(circleItem.getTopicContent())){
			String allContent = circleItem.getTopicContent();
			holder.tvCircleContentTextDetail.setMaxLines(7);
			// "//{@" marks a repost that carries its own comment, matching the text the repost
			// dialog pre-fills. The content is split at the first "//". For example,
			// "nice//{@amy}hi" gives myContent "nice" in the main text and "//{@amy}hi" in the
			// detail text.
			if(circleItem.getTopicContent().contains("//{@")){
				String myContent = allContent.substring(0, allContent.indexOf("//"));
				Log.e("drariria--->:myContent",myContent);
				String otherContent = allContent.substring(allContent.indexOf("//"));
				holder.tvCircleContentText.setVisibility(View.VISIBLE);
				holder.tvCircleContentTextDetail.setVisibility(View.VISIBLE);
				holder.tvCircleContentText.setTextColor(Color.parseColor("#4d4f59"));
				holder.tvCircleContentTextDetail.setTextColor(Color.parseColor("#4d4f59"));
				// A repost with nothing before the marker shows the placeholder text instead of an
				// empty line.
				if(myContent.equals("")){
					myContent = "转发内容";
				}
				String mContent = expressionParser.msgConvert(replaceSpaceToCode(myContent));
				Log.e("drariria--->:mContent", mContent);
				// When expressionUtil exists, it builds the spans straight from the raw text.
				// Otherwise the escaped HTML is rendered with resource emoji through
				// imageGetter_resource.
				if (expressionUtil != null) { 
					holder.tvCircleContentText.setText(expressionUtil.getSpanText(myContent));
				} else {
					holder.tvCircleContentText.setText(Html.fromHtml(mContent,imageGetter_resource, null));
					}
				holder.tvCircleContentTextDetail.setVisibility(View.VISIBLE);
				// The quoted part goes through escaping, emoji conversion and HTML parsing, then
				// StringRegularMateUtil colors its matches green before the result is shown.
				String oContent=expressionParser.msgConvert(replaceSpaceToCode(otherContent));
				Spanned sp = Html.fromHtml(oContent, imageGetter_resource, null);
				StringRegularMateUtil srmu = new StringRegularMateUtil(mContext.getActivity(), sp, null, Color.parseColor("#56bc18"));
				SpannableStringBuilder ssb = StringRegularMateUtil.translateStr(null, srmu);
				holder.tvCircleContentTextDetail.setText(ssb);
			}else{
				holder.tvCircleContentText.setVisibility(View.VISIBLE);
				// Plain posts render as a single HTML text with emoji, and the detail text view is
				// hidden.
				if(allContent == null || allContent.equals("")){
					allContent = "转发内容";
				}
				String mContent = expressionParser.msgConvert(replaceSpaceToCode(allContent));
				Log.e("校园活动", mContent);
				holder.tvCircleContentText.setText(Html.fromHtml(mContent,imageGetter_resource, null));
				holder.tvCircleContentTextDetail.setVisibility(View.GONE);
			}
		}else{
			holder.tvCircleContentText.setVisibility(View.GONE);
			holder.tvCircleContentTextDetail.setVisibility(View.GONE);
		}
		
		// The encoded sound info is decoded once. Its duration is shown in seconds, and the
		// MessageModel is stored as the view tag so the click listener can read the file id and
		// URL.
		String soundInfo = circleItem.getSoundInfo();
		if (StringUtil.isNotEmpty(soundInfo)) {
			holder.llCircleRecord.setVisibility(View.VISIBLE);
			MessageModel messageModel = Utils.decode(soundInfo); 
			holder.tvCircleRecordTime.setText(messageModel.getTime()+"s");
			holder.llCircleRecord.setTag(messageModel);
						
		} else {
			holder.llCircleRecord.setVisibility(View.GONE);
		}

		// Exactly one image uses the single scalable view; two or more use the nine-grid. A null
		// or empty list hides both views.
		ArrayList<Image> imgList = circleItem.getImgList();
		if ( imgList!= null && imgList.size() == 1) {
			holder.ivOne.setVisibility(View.VISIBLE);
			holder.ivMore.setVisibility(View.GONE);
			handlerOneImage(holder, imgList.get(0));
			
		} else if ( imgList!= null && imgList.size() > 1) {
			holder.ivMore.setVisibility(View.VISIBLE);
			holder.ivOne.setVisibility(View.GONE);
			holder.ivMore.setImagesData(imgList);
		} else {
			holder.ivOne.setVisibility(View.GONE);
			holder.ivMore.setVisibility(View.GONE);
		}
		
		// Counts are shown in parentheses, for example a share count of 3 displays as "( 3 )".
		holder.tvFanvsCount.setText("( "+String.valueOf(circleItem.getShareCount())+" )");
		holder.tvDonateCount.setText("( "+String.valueOf(circleItem.getDonateCount())+" )");
		holder.tvCommentCount.setText("( "+String.valueOf(circleItem.getCommentCount())+" )");
		// Handles a tap on a voice clip. A missing file is downloaded first and the tap is
		// replayed afterwards; an existing file is played through the shared player.
		holder.llCircleRecord.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				MessageModel messageModel = (MessageModel) v.getTag();
				String soundUrl = messageModel.getSoundUrl();
				// The cache file name comes from the file id. For example, file id 42 maps to
				// soundMessage42.amr in the sound directory, and whether that file exists decides
				// between download and playback.
				recordFile = new File(Utils.getSoundDir(mContext.getActivity()),"soundMessage" + messageModel.getFileId() + ".amr");
				if(!recordFile.exists()){
					// A non-empty sound URL is fetched directly. Without one, the clip is
					// requested by file id.
					if(StringUtil.isNotEmpty(soundUrl)){
						new DownLoadSoundAsyn2().execute(soundUrl,recordFile.getAbsolutePath());
					}else{
						new DownLoadSoundAsyn().execute(messageModel.getFileId(),recordFile.getAbsolutePath());
					}
					// Setting pendingView after execute is enough, because onPostExecute runs
					// later on this same main thread.
					pendingView = v;
					return;
				}
				
				if(recordFile!=null&&recordFile.exists()){
					
					// Puts the idle drawable back on the previous clip's animation view so only
					// the new clip appears to play.
					if(iv!=null){
						iv.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.animal_voic));
					}
					final ImageView ivAnimation=(ImageView) v.findViewById(R.id.ivAnimation);
			        try { 
			        	// Stops and releases the old player before a new one is created. Skipping
			        	// this would leave two clips playing and leak the native player.
			        	if(mediaPlayer!=null){
			        		mediaPlayer.stop();
			        		mediaPlayer.release();
			        		mediaPlayer=null;
			        	}
			        	iv=ivAnimation;
				        // The view's background must be an AnimationDrawable. Otherwise the cast
				        // throws, and the catch below swallows the error without playing.
				        adPlay=(AnimationDrawable) ivAnimation.getBackground();
				           
				        mediaPlayer =new MediaPlayer();
				        mediaPlayer.setDataSource(recordFile.getAbsolutePath());
				        // Preparing synchronously is acceptable here because the source is a local
				        // file.
				        mediaPlayer.prepare();
						mediaPlayer.start();
						adPlay.start();
						// The screen is kept awake while the clip plays, and the lock is released
						// in onCompletion.
						if (wakeLock != null) {
							wakeLock.acquire();
						}
						// On completion, the animation stops, the wake lock is freed and this
						// row's icon returns to the idle drawable.
						mediaPlayer.setOnCompletionListener(new OnCompletionListener() {
							@Override
							public void onCompletion(MediaPlayer mp) {
								adPlay.stop();
								if (wakeLock != null) {
									wakeLock.release();
								}
								ivAnimation.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.animal_voic));
							}
						});
		        	}catch (Exception e) {
		        		// Any failure, such as an unreadable file or a wrong background type, is
		        		// only logged. The user sees no message, and the previous animation has
		        		// already been reset.
		        		e.printStackTrace();
		        	}
				}else{
					CommUtil.showToastMessage(mContext.getActivity(), "语音下载失败");
				}
			}
		});
		
		// The video info is a JSON string. A null or empty value hides the video frame.
		final String videoInfo = circleItem.getVideoInfo();
		if(videoInfo != null && !videoInfo.isEmpty()){
			if(holder.flVideo.getVisibility() == View.GONE){
				holder.flVideo.setVisibility(View.VISIBLE);
			}
			// getVideoInfo returns a VideoFile even when parsing fails partway, so fields read
			// below may be null.
			final VideoFile myVideoFile = getVideoInfo(videoInfo);
			
			holder.tvTime.setText(myVideoFile.getTime()+"s");
			if(myVideoFile.getSize() != null && !myVideoFile.getSize().isEmpty()){
				// showVideoSize expects an integer. A size like "2345678" parses, but a
				// non-numeric or out-of-range string throws NumberFormatException.
				showVideoSize(holder.tvSize, Integer.parseInt(myVideoFile.getSize()));
			}else{
				holder.tvSize.setText("0k");
			}
			
			imageLoader.displayImage(myVideoFile.getPreImgUrl(), holder.ivSurfaceView);
			
			// The VideoFile is stored as the tag so the click handler reads the file bound to this
			// row, not the one captured when the listener was created.
			holder.ivSurfaceView.setTag(myVideoFile);
			holder.ivSurfaceView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					VideoFile videoFile = (VideoFile) v.getTag();
					Intent intent = new Intent(mContext.getActivity(),MediaPlayerActivity.class);
					intent.putExtra("videoFile", videoFile);
					mContext.startActivity(intent);
				}
			});
			
			// Press feedback: the preview is tinted gray on touch down and the tint is cleared on
			// touch up. mutate() gives this view its own drawable state, so images shared from the
			// loader's cache are not tinted in other rows. Returning false lets the click listener
			// still fire.
			holder.ivSurfaceView.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if(event.getAction() == MotionEvent.ACTION_DOWN)
					{
						Drawable drawable = ((ImageView)v).getDrawable();
						if(drawable != null)
							drawable.mutate().setColorFilter(Color.GRAY,PorterDuff.Mode.MULTIPLY);
					}
					if(event.getAction() == MotionEvent.ACTION_UP)
					{
						Drawable drawableUp = ((ImageView)v).getDrawable();
						if(drawableUp != null)
							drawableUp.mutate().clearColorFilter();
					}
					return false;
				}
			});
		}else{
			if(holder.flVideo.getVisibility()==View.VISIBLE){
				holder.flVideo.setVisibility(View.GONE);
			}
		}
		
		// A fresh repost layout is inflated on every bind and replaces the previous child. The
		// repost fields in the holder are reassigned each time, so they always point into the
		// child that is currently attached.
		if(circleItem.getRetweeted_status()!=null){
			final View repostView = mContext.getActivity().getLayoutInflater().inflate(R.layout.activity_follow_school_circle_item, null);
			// A tap on the repost frame is forwarded to the outer row's click, which opens the
			// outer post's detail.
			holder.repostItem.setOnClickListener(new OnRepostItemClickListener(holder.rlCircleItem));
			holder.repostItem.removeAllViews();
			holder.repostItem.setVisibility(View.VISIBLE);
			holder.repostItem.addView(repostView);
		
			//转发部分
			holder.ivHeadImgRepost = (ImageView) repostView.findViewById(R.id.ivHeadImg);
			holder.tvNickNameRepost = (TextView) repostView.findViewById(R.id.tvNickName);
			holder.sexViewRepost= (ImageView) repostView.findViewById(R.id.sex_view);
			holder.followViewRepost = (TextView) repostView.findViewById(R.id.isFollowed_view);
			holder.tvCircleTimeRepost = (TextView) repostView.findViewById(R.id.tvCircleTime);
			
			holder.tvCircleContentTextRepost = (TextView) repostView.findViewById(R.id.tvCircleContentText);
			holder.llCircleRecordRepost= (LinearLayout) repostView.findViewById(R.id.llCircleRecord);
			holder.tvCircleRecordTimeRepost = (TextView) repostView.findViewById(R.id.tvCircleRecordTime);
			holder.ivMoreRepost= (NineGridlayout) repostView.findViewById(R.id.iv_ngrid_layout);
			holder.ivOneRepost= (CustomImageView) repostView.findViewById(R.id.iv_oneimage);
			holder.rlFanvsRepost = (RelativeLayout) repostView.findViewById(R.id.rlFanvs);
			holder.rlDonateRepost = (RelativeLayout) repostView.findViewById(R.id.rlDonate);
			holder.rlOperateRepost = (LinearLayout) repostView.findViewById(R.id.rlOperateRepost);
			holder.schoolTimeViewRepost = (ImageView) repostView.findViewById(R.id.schoolTimeView);
			holder.ll_shcool_time_Repost = (LinearLayout) repostView.findViewById(R.id.ll_shcool_time);
			holder.rlCircleItemRepost = (RelativeLayout) repostView.findViewById(R.id.rlCircleItem);
			holder.rlCircleItemRepost.setBackgroundColor(Color.parseColor("#f9f9f9"));
			holder.tvFanvsCountRepost = (TextView) repostView.findViewById(R.id.tvFanvsCount);
			holder.tvDonateCountRepost= (TextView) repostView.findViewById(R.id.tvDonateCountRepost);
			holder.tvCommentCountRepost = (TextView) repostView.findViewById(R.id.tvCommentCountRepost);
			holder.tvClassNameRepost = (StampView) repostView.findViewById(R.id.tvClassName);
			holder.tvCircleDeleteRepost = (TextView) repostView.findViewById(R.id.tvCircleDelete);
			holder.surfaceViewRepost = (SurfaceView) repostView.findViewById(R.id.surfaceView);
			holder.ivSurfaceViewRepost = (ImageView) repostView.findViewById(R.id.ivPreview);
			holder.flVideoRepost = (FrameLayout) repostView.findViewById(R.id.fl_video);
			
			holder.tvTimeRepost = (TextView) repostView.findViewById(R.id.tv_time);
			holder.tvSizeRepost = (TextView) repostView.findViewById(R.id.tv_size);
			
			holder.llCircleOperate = (LinearLayout) repostView.findViewById(R.id.llCircleOperate);
			
			View vv = repostView.findViewById(R.id.line_operate);
			// The separator above the operation bar is hidden inside the embedded view.
			vv.setVisibility(View.GONE);
			
			holder.schoolTimeRepost = (TextView) repostView.findViewById(R.id.schoolTime);
			
			holder.psotToSchoolRepost = (ImageView) repostView.findViewById(R.id.post_to_school);
			holder.tvContentDeletedRepost = (TextView) repostView.findViewById(R.id.tv_content_deleted);
		
				CircleItem circleItemRepost = circleItem.getRetweeted_status();
				// A deleted original is detected by its content being exactly the content_deleted
				// string. Such posts skip all of this binding and go to the else branch below.
				if(!circleItemRepost.getTopicContent().equals(mContext.getResources().getString(R.string.content_deleted))){
					Log.e("getTopicContent", circleItemRepost.getTopicContent());
					
					String timeRpost = circleItemRepost.getSchoolTime();
					
					if(timeRpost.equals("")){
						holder.schoolTimeRepost.setVisibility(View.GONE);
						holder.ll_shcool_time_Repost.setVisibility(View.GONE);
					}else{
						holder.ll_shcool_time_Repost.setVisibility(View.VISIBLE);
						holder.schoolTimeRepost.setVisibility(View.VISIBLE);
						holder.schoolTimeRepost.setText(timeRpost);
						holder.schoolTimeRepost.setTextColor(Color.parseColor("#66b9eb"));
					}
					
					if(circleItemRepost.getType() == 0)
					{
						holder.psotToSchoolRepost.setVisibility(View.GONE);
						holder.rlDonateRepost.setVisibility(View.VISIBLE);
					}else{
						holder.psotToSchoolRepost.setVisibility(View.VISIBLE);
						holder.rlDonateRepost.setVisibility(View.GONE);
					}
					// The embedded post gets no operate bar of its own; taps on it act on the
					// outer row through the listeners below.
					holder.llCircleOperate.setVisibility(View.GONE);
					imageLoader.displayImage(circleItemRepost.getHeadImg(), holder.ivHeadImgRepost);
					holder.tvClassNameRepost.setText(circleItemRepost.getFromWhere());
					
					holder.rlOperateRepost.setVisibility(View.VISIBLE);
					
					String sexRepost = circleItemRepost.getSex();
					
					if(sexRepost!=null){
						holder.sexViewRepost.setVisibility(View.VISIBLE);
						if(sexRepost.equals("1")){
							holder.sexViewRepost.setBackgroundResource(R.drawable.man);
						}else if(sexRepost.equals("0")){
							holder.sexViewRepost.setBackgroundResource(R.drawable.girl);
						}else{
							holder.sexViewRepost.setVisibility(View.GONE);
						}
					}else{
						holder.sexViewRepost.setVisibility(View.GONE);
					}
					
					String isFollowedRepost = circleItemRepost.getIsFollowed();
					String followedMeRepost = circleItemRepost.getFollowedMe();
					
					// Same follow-label rules as the outer post, except that when the label shows,
					// any isFollowed value other than mutual "1"/"1" gives red.
					if(engine.getUserId(mContext.getActivity()) == null && engine.getToken(mContext.getActivity()) == null){
						holder.followViewRepost.setVisibility(View.GONE);
					}else{
						if(engine.getUserId(mContext.getActivity()).equals(circleItem.getUserId())){
							holder.followViewRepost.setVisibility(View.GONE);
						}else{
							if(isFollowedRepost != null && !followedMeRepost.equals("")){
								holder.followViewRepost.setText("捧");
								holder.followViewRepost.setVisibility(View.VISIBLE);
								if(isFollowedRepost.equals("1") && followedMeRepost.equals("1")){
									holder.followViewRepost.setTextColor(Color.parseColor("#66b9eb"));
								}else{
									holder.followViewRepost.setTextColor(Color.parseColor("#f58787"));
								}
							}else{
								holder.followViewRepost.setVisibility(View.GONE);
							}
						}
					}
			
					
					String itemUserIdStringRepost = circleItemRepost.getUserId();
					// Delete on the embedded post appears only when its author is the current
					// user. Its listener deletes the embedded item, not the outer one.
					if(itemUserIdStringRepost != null){
						if (itemUserIdStringRepost.equals(engine.getUserId(mContext.getActivity()))) {
							holder.tvCircleDeleteRepost.setVisibility(View.VISIBLE);
							holder.tvCircleDeleteRepost.setOnClickListener(new DeleteItemClickListener(circleItemRepost));
						}else{
							holder.tvCircleDeleteRepost.setVisibility(View.GONE);
						}
					}
					holder.ivHeadImgRepost.setOnClickListener(new HeadImgClickListener(circleItemRepost.getUserId()));
					// RepostClickListener unwraps retweeted_status, so reposting from here targets
					// the original post.
					holder.rlFanvsRepost.setOnClickListener(new RepostClickListener(circleItemRepost));//转发
					// The embedded post has no list position of its own, so -1 is passed in place
					// of a position.
					holder.rlDonateRepost.setOnClickListener(new DonateClickListener(circleItemRepost.getId(), circleItemRepost.getUserId(), circleItemRepost, -1));
					// A tap anywhere on the embedded body opens the detail of the outer post at
					// this position.
					holder.rlCircleItemRepost.setOnClickListener(new CommentClickListener(circleItem, position));
					
					holder.tvNickNameRepost.setText(circleItemRepost.getUserName());
					String dateRepost = DateUtil.getMindFormatDate(new Date(Long.parseLong(circleItemRepost.getModifyTime())*1000));
					holder.tvCircleTimeRepost.setText(dateRepost);
				
					// Gets the outer item, but RepostClickListener unwraps it to its retweeted
					// status, so this resolves to the same original as the listener above.
					holder.tvFanvsCountRepost.setOnClickListener(new RepostClickListener(circleItem));
					if(StringUtil.isNotEmpty(circleItemRepost.getTopicContent())){
						holder.tvCircleContentTextRepost.setVisibility(View.VISIBLE);
						String contentRepost = expressionParser.msgConvert(replaceSpaceToCode(circleItemRepost.getTopicContent()));
						Spanned s = Html.fromHtml(contentRepost, imageGetter_resource, null);
						StringRegularMateUtil srmu = new StringRegularMateUtil(mContext.getActivity(), s, null, Color.parseColor("#56bc18"));
						SpannableStringBuilder ssb = StringRegularMateUtil.translateStr(null, srmu);
						holder.tvCircleContentTextRepost.setText(ssb);
					}else{
						holder.tvCircleContentTextRepost.setVisibility(View.GONE);
					}
				
					String soundInfoRepost = circleItemRepost.getSoundInfo();
					if (StringUtil.isNotEmpty(soundInfoRepost)) {
						holder.llCircleRecordRepost.setVisibility(View.VISIBLE);
						MessageModel messageModelRepost = Utils.decode(soundInfoRepost); 
						holder.tvCircleRecordTimeRepost.setText(messageModelRepost.getTime()+"s");
						holder.llCircleRecordRepost.setTag(messageModelRepost);
					} else {
						holder.llCircleRecordRepost.setVisibility(View.GONE);
					}
				
					ArrayList<Image> imgListRepost = circleItemRepost.getImgList();
					if ( imgListRepost!= null && imgListRepost.size() == 1) {
						holder.ivOneRepost.setVisibility(View.VISIBLE);
						holder.ivMoreRepost.setVisibility(View.GONE);
						handlerOneImageRepost(holder, imgListRepost.get(0));
					} else if ( imgListRepost!= null && imgListRepost.size() > 1) {
						holder.ivMoreRepost.setVisibility(View.VISIBLE);
						holder.ivOneRepost.setVisibility(View.GONE);
						holder.ivMoreRepost.setImagesDataRepost(imgListRepost);
					} else {
						holder.ivOneRepost.setVisibility(View.GONE);
						holder.ivMoreRepost.setVisibility(View.GONE);
					}
				
					// The embedded post shows its repost count, where the outer post uses its
					// share count, and its comment count is shown without parentheses.
					holder.tvFanvsCountRepost.setText("( "+String.valueOf(circleItemRepost.getRepostCount())+" )");
					holder.tvDonateCountRepost.setText("( "+String.valueOf(circleItemRepost.getDonateCount())+" )");
					holder.tvCommentCountRepost.setText(String.valueOf(circleItemRepost.getCommentCount()));
					holder.tvCommentCountRepost.setVisibility(View.VISIBLE);
					
					// Same download-then-replay and shared-player playback as the outer clip
					// listener; both write the same recordFile, pendingView, iv and adPlay fields.
					holder.llCircleRecordRepost.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							
							MessageModel messageModel = (MessageModel) v.getTag();
							String soundUrl = messageModel.getSoundUrl();
							recordFile = new File(Utils.getSoundDir(mContext.getActivity()),"soundMessage" + messageModel.getFileId() + ".amr");
							if(!recordFile.exists()){
								if(StringUtil.isNotEmpty(soundUrl)){
									new DownLoadSoundAsyn2().execute(soundUrl,recordFile.getAbsolutePath());
								}else{
									new DownLoadSoundAsyn().execute(messageModel.getFileId(),recordFile.getAbsolutePath());
								}
								pendingView = v;
								return;
							}
							
							if(recordFile!=null&&recordFile.exists()){
								
								if(iv!=null){
									iv.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.animal_voic));
								}
								final ImageView ivAnimation=(ImageView) v.findViewById(R.id.ivAnimation);
						        try { 
						        	if(mediaPlayer!=null){
						        		mediaPlayer.stop();
						        		mediaPlayer.release();
						        		mediaPlayer=null;
						        	}
						        	iv=ivAnimation;
							        adPlay=(AnimationDrawable) ivAnimation.getBackground();
							           
							        mediaPlayer =new MediaPlayer();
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
											ivAnimation.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.animal_voic));
										}
									});
					        	}catch (Exception e) {
					        		e.printStackTrace();
					        	}
							}else{
								CommUtil.showToastMessage(mContext.getActivity(), "语音下载失败");
							}
						}
					});
					
					// Same video binding as the outer post, applied to the embedded views. Here an
					// empty size shows "0\tk".
					final String videoInfoRepost = circleItemRepost.getVideoInfo();
					if(videoInfoRepost != null && !videoInfoRepost.isEmpty()){
						if(holder.flVideoRepost.getVisibility() == View.GONE){
							holder.flVideoRepost.setVisibility(View.VISIBLE);
						}
						
						final VideoFile myVideoFile = getVideoInfo(videoInfoRepost);
						Log.e("----->VideoFile", myVideoFile.toString());
						holder.tvTimeRepost.setText(myVideoFile.getTime()+"s");
						if(myVideoFile.getSize() != null && !myVideoFile.getSize().isEmpty()){
							showVideoSize(holder.tvSizeRepost, Integer.parseInt(myVideoFile.getSize()));
						}else{
							holder.tvSizeRepost.setText("0\tk");
						}
						
						imageLoader.displayImage(myVideoFile.getPreImgUrl(), holder.ivSurfaceViewRepost);
						holder.ivSurfaceViewRepost.setTag(myVideoFile);
						holder.ivSurfaceViewRepost.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								VideoFile videoFile = (VideoFile) v.getTag();
								Intent intent = new Intent(mContext.getActivity(),MediaPlayerActivity.class);
								intent.putExtra("videoFile", videoFile);
								mContext.startActivity(intent);
							}
						});
						
						holder.ivSurfaceViewRepost.setOnTouchListener(new View.OnTouchListener() {
							
							@Override
							public boolean onTouch(View v, MotionEvent event) {
								if(event.getAction() == MotionEvent.ACTION_DOWN)
								{
									Drawable drawable = ((ImageView)v).getDrawable();
									if(drawable != null)
										drawable.mutate().setColorFilter(Color.GRAY,PorterDuff.Mode.MULTIPLY);
								}
								if(event.getAction() == MotionEvent.ACTION_UP)
								{
									Drawable drawableUp = ((ImageView)v).getDrawable();
									if(drawableUp != null)
										drawableUp.mutate().clearColorFilter();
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
				/*
				 * 转发内容被删除
				 */
				holder.rlOperateRepost.setVisibility(View.GONE);
				// A deleted original shows only the content_deleted text; the stamp, operate rows,
				// video and school time are hidden.
				holder.tvClassNameRepost.setVisibility(View.GONE);
				holder.llCircleOperate.setVisibility(View.GONE);
				holder.flVideoRepost.setVisibility(View.GONE);
				holder.tvContentDeletedRepost.setText(mContext.getResources().getString(R.string.content_deleted));
				holder.schoolTimeRepost.setVisibility(View.GONE);
				holder.ll_shcool_time_Repost.setVisibility(View.GONE);
			}
		}else{
			// Rows without a repost hide the frame. Its old child stays attached until the next
			// repost bind clears it.
			holder.repostItem.setVisibility(View.GONE);
		}
			
		// The same recycled view is returned, now fully bound to this position.
		return convertView;
	}	
	
	
	/**
	 * Sets up the embedded single image: wrap-content size, center-crop scaling and the thumbnail
	 * URL. A tap opens the image pager at index 0 with only the original-size URL.
	 */
	private void handlerOneImageRepost(ViewHolder viewHolder, final Image image) {
		LayoutParams layoutparams = viewHolder.ivOne.getLayoutParams();
		layoutparams.height = LayoutParams.WRAP_CONTENT;
		layoutparams.width = LayoutParams.WRAP_CONTENT;
		viewHolder.ivOneRepost.setLayoutParams(layoutparams);
		viewHolder.ivOneRepost.setClickable(true);
		viewHolder.ivOneRepost.setScaleType(ScaleType.CENTER_CROP);
		viewHolder.ivOneRepost.setImageUrl(image.getThumbUrl());
		final List<Pic>allPic=new ArrayList<Pic>();
		final PictureList picList= new PictureList();
		viewHolder.ivOneRepost.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String subOrientUrl =  image.getOrientUrl();
				String subThumbUrl =  image.getThumbUrl();
				Pic pic =new Pic();
				pic.setOrientUrl(subOrientUrl);
				pic.setThumbUrl(subThumbUrl);
    			allPic.add(pic);
				picList.setAll(allPic);
				ArrayList<String> imageUrlList=new ArrayList<String>();
				// The pager receives a one-element list containing the original-size URL, not the
				// thumbnail.
				imageUrlList.add(subOrientUrl);
				Intent intent = new Intent(mContext.getActivity(), ImagePagerActivity.class);
				intent.putExtra("position", 0);
				intent.putExtra("picList", imageUrlList);
				mContext.startActivity(intent);
			}
		});
	}


	/**
	 * Reads the keys w, h, preImgUrl, videoUrl, time, type and size in that order. A missing key
	 * throws JSONException, which is logged. The fields set before that key are kept, so a
	 * VideoFile without "time" still has its size, dimensions and URLs but no time, type or size
	 * after it. It never returns null.
	 */
	VideoFile getVideoInfo(String videoInfo)
	{
		VideoFile videoFile = new VideoFile();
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

	/**
	 * Same single-image setup as handlerOneImageRepost, applied to the outer post's image view.
	 */
	private void handlerOneImage(ViewHolder viewHolder, final Image image) {
		LayoutParams layoutparams = viewHolder.ivOne.getLayoutParams();
		layoutparams.height = LayoutParams.WRAP_CONTENT;
		layoutparams.width = LayoutParams.WRAP_CONTENT;
		viewHolder.ivOne.setLayoutParams(layoutparams);
		viewHolder.ivOne.setClickable(true);
		viewHolder.ivOne.setScaleType(ScaleType.CENTER_CROP);
		viewHolder.ivOne.setImageUrl(image.getThumbUrl());
		final List<Pic>allPic=new ArrayList<Pic>();
		final PictureList picList= new PictureList();
		viewHolder.ivOne.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String subOrientUrl =  image.getOrientUrl();
				String subThumbUrl =  image.getThumbUrl();
				Pic pic =new Pic();
				pic.setOrientUrl(subOrientUrl);
				pic.setThumbUrl(subThumbUrl);
				allPic.add(pic);
				picList.setAll(allPic);
				ArrayList<String> imageUrlList=new ArrayList<String>();
				// Only the original-size URL is passed, so the pager opens with this one image at
				// position 0.
				imageUrlList.add(subOrientUrl);
				Intent intent = new Intent(mContext.getActivity(), ImagePagerActivity.class);
				intent.putExtra("position", 0);
				intent.putExtra("picList", imageUrlList);
				mContext.startActivity(intent);
			}
		});
	}

	/**
	 * Caches the child views of a row. The repost fields are overwritten on each bind that has a
	 * repost, because that part of the row is re-inflated.
	 */
	static class ViewHolder {
		ImageView ivHeadImg;
		TextView tvNickName;
		View schoolTimeBottomLine;
		View schoolTimeBottomLineRepost;
		TextView tvCircleTime;
		TextView tvCircleContentText;
		
		ImageView sexView;
		TextView followView;
		LinearLayout ll_shcool_time;
		LinearLayout ll_shcool_time_Repost;
		TextView schoolTime;
		TextView schoolTimeRepost;
		ImageView schoolTimeView;
		ImageView schoolTimeViewRepost;
		
		LinearLayout llCircleRecord;
		TextView tvCircleRecordTime;
		
		ImageView ivFanvs;
		ImageView ivShare;
		
		NineGridlayout ivMore;
		CustomImageView ivOne;
		
		RelativeLayout rlFanvs;
		RelativeLayout rlDonate;
		RelativeLayout rlComment;
		RelativeLayout rlFanvsRepost;
		RelativeLayout rlDonateRepost;
		
		
		TextView tvFanvsCount;
		TextView tvDonateCount;
		TextView tvCommentCount;
		StampView tvClassName;
		ImageView psotToSchool;
		ImageView psotToSchoolRepost;
		
		LinearLayout llCircleOperate;
		LinearLayout rlOperateRepost;
		TextView tvCircleDelete;
		
		FrameLayout flVideo;
		FrameLayout flVideoRepost;
		ImageView ivSurfaceView;
		ImageView ivSurfaceViewRepost;
		TextView tvTime;
		TextView tvSize;
		
		//转发
		FrameLayout repostItem;
		ImageView ivHeadImgRepost;
		TextView tvNickNameRepost;
		TextView tvCircleTimeRepost;
		TextView tvCircleContentTextRepost;
		LinearLayout llCircleRecordRepost;
		TextView tvCircleRecordTimeRepost;
		NineGridlayout ivMoreRepost;
		CustomImageView ivOneRepost;
		ImageView ivFanvsRepost;
		ImageView ivShareRepost;
		TextView tvFanvsCountRepost;
		TextView tvDonateCountRepost;
		TextView tvCommentCountRepost;
		StampView tvClassNameRepost;
		TextView tvCircleDeleteRepost;
		ImageView sexViewRepost;
		TextView followViewRepost;
		RelativeLayout rlCircleItemRepost;
		RelativeLayout rlCircleItem;
		
		/**
		 * 转发内容被删除
		 */
		TextView tvContentDeletedRepost;
		
		SurfaceView surfaceViewRepost;
		TextView tvTimeRepost;
		TextView tvSizeRepost;
		
		TextView tvCircleContentTextDetail;
	}

	/**
	 * Holds the item to delete and hands it to delCircle when clicked.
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
	 * Deletion is delegated to the fragment, which decides how the item is removed.
	 */
	public void delCircle(CircleItem circleItem) {
		mContext.delCircle(circleItem);
	}
	
	/**
	 * Formats a size using decimal thousands and integer division. For example, 0 gives "0M",
	 * 56789 gives 56789/1000 = "56K", and 100000 gives "100K". 2345678 becomes 2345, then 23, then
	 * 2.3, giving "2.3M"; the last division is by 10.0, which keeps one decimal place.
	 */
	private void showVideoSize(TextView tv,int size)
	{
		if(size == 0)
			tv.setText("0M");
		else if(size > 100000)
		{
			tv.setText(size / 1000 / 100 / 10.0 + "M");
		}
		else
		{
			tv.setText(size / 1000 + "K");
		}
	}

	/**
	 * Opens the post detail screen. The flag constructor is used only for the comment button,
	 * which adds an extra the row click omits.
	 */
	class CommentClickListener implements OnClickListener {
		CircleItem circleItem;
		int position;
		String flag=null;

		public CommentClickListener(CircleItem circleItem, int position) {
			this.circleItem = circleItem;
			this.position = position;
		}
		
		public CommentClickListener(CircleItem circleItem, int position , String flag) {
			this.circleItem = circleItem;
			this.position = position;
			this.flag = flag;
		}
		@Override
		public void onClick(View v) {
			// The tag field is updated on every click so the detail screen gets the login state at
			// launch time.
			if(engine.getUserId(mContext.getActivity()) == null && engine.getToken(mContext.getActivity()) == null){
				tag = "0";
			}else{
				tag = "1";
			}
			
			Intent intent = new Intent(mContext.getActivity(),CirCleDetailActivity.class);
			intent.putExtra("circleItem", circleItem);
			intent.putExtra("position", position);
			intent.putExtra("tag", tag);
			if(flag !=null){
				// The "cnm" extra is present only for the comment button, so the detail screen can
				// tell the two entry points apart.
				intent.putExtra("cnm", flag);
			}
			// Started from the parent fragment with request code 10, so that fragment's
			// onActivityResult receives the result.
			mContext.getParentFragment().startActivityForResult(intent, 10);
			
			// findViewById returns the first ivAnimation in the activity. Its animation is stopped
			// and frame 4 is selected, which assumes that animation has at least five frames.
			ImageView ivAnimation = (ImageView) mContext.getActivity().findViewById(R.id.ivAnimation);
			if (ivAnimation != null) {
				adPlay = (AnimationDrawable) ivAnimation.getBackground();
				adPlay.stop();
				adPlay.selectDrawable(4);
			}
		}
	}

	/**
	 * Launches the donate screen for a post, given its id, author, item and list position (-1 for
	 * an embedded repost).
	 */
	class DonateClickListener implements OnClickListener {
		String circleId;
		String userId;
		CircleItem item;
		int pos;

		public DonateClickListener(String circleId, String userId, CircleItem item, int pos) {
			this.circleId = circleId;
			this.userId = userId;
			this.item = item;
			this.pos = pos;
		}

		@Override
		public void onClick(View v) {
			// Logged-out users get the login dialog. Logged-in users have it closed before
			// continuing.
			if(engine.getUserId(mContext.getActivity()) == null && engine.getToken(mContext.getActivity()) == null){
				mContext.showLoginDialog(mContext.getActivity());
			}else{
				mContext.closeLoginDialog();
			// Donating to one's own post is refused with a message; only other authors reach the
			// donate screen.
			if (!userId.equals(engine.getUserId(mContext.getActivity()))) {
				// The fragment's tab receiver is unregistered and then registered again before the
				// donate screen opens.
				mContext.unregisterTabReceiver();
				mContext.registerTabReceiver(10000);
				Intent intent = new Intent(mContext.getActivity(), NewDonatedActivity.class);
				intent.putExtra("circleId", circleId);
				intent.putExtra("CircleItem", item);
				intent.putExtra("type", 1);
				intent.putExtra("pos", pos);
				mContext.startActivity(intent);
				
				ImageView ivAnimation = (ImageView) mContext.getActivity().findViewById(R.id.ivAnimation);
				if (ivAnimation != null) {
					adPlay = (AnimationDrawable) ivAnimation.getBackground();
					adPlay.stop();
					adPlay.selectDrawable(4);
				}
				
			} else {
				CommUtil.showToastMessage(mContext.getActivity(), "无法打赏给自己");
			}
			}
		}
	}

	/**
	 * Opens the share dialog for a post, first stopping the animation and checking that the user
	 * is logged in.
	 */
	class FanvsClickListener implements OnClickListener {
		CircleItem circleItem;
		int pos;
		
		public FanvsClickListener(CircleItem circleItem,int position) {
			this.circleItem = circleItem;
			this.pos = position;
		}

		@Override
		public void onClick(View v) {
			ImageView ivAnimation = (ImageView) mContext.getActivity().findViewById(R.id.ivAnimation);
			if (ivAnimation != null) {
				adPlay = (AnimationDrawable) ivAnimation.getBackground();
				adPlay.stop();
				adPlay.selectDrawable(4);
			}
			if(engine.getUserId(mContext.getActivity()) == null && engine.getToken(mContext.getActivity()) == null){
				mContext.showLoginDialog(mContext.getActivity());
			}else{
				mContext.closeLoginDialog();
				boolean save = false;
				// save is true for positions up to 20. For example, position 20 gives true and 21
				// gives false.
				if(pos<=20){
					save = true;
				}
			// The ShareUtil instance is not kept; the dialog is shown through the static
			// showShareDialog call.
			new ShareUtil(mContext);
			// The shared text is the post content escaped to HTML by replaceSpaceToCode.
			ShareUtil.showShareDialog(mContext.getActivity(),replaceSpaceToCode(circleItem.getTopicContent()),circleItem,0,circleItem.getId(),save);
			}
		}
	}

	/**
	 * Opens a profile from a tapped avatar. Another user's avatar opens UserInfoActivity, and the
	 * current user's own avatar opens CircleListActivity. Both receive the id.
	 */
	class HeadImgClickListener implements OnClickListener {
		String targetUserId;

		public HeadImgClickListener(String targetUserId) {
			this.targetUserId = targetUserId;
		}

		@Override
		public void onClick(View v) {
			ImageView ivAnimation = (ImageView) mContext.getActivity().findViewById(R.id.ivAnimation);
			if (ivAnimation != null) {
				adPlay = (AnimationDrawable) ivAnimation.getBackground();
				adPlay.stop();
				adPlay.selectDrawable(4);
			}
			// targetUserId must not be null, because equals is called on it.
			if (!targetUserId.equals(engine.getUserId(mContext.getActivity()))) {
				Intent intent = new Intent(mContext.getActivity(), UserInfoActivity.class);
				intent.putExtra("targetUserId", targetUserId);
				mContext.startActivity(intent);
			} else {
				Intent intent = new Intent(mContext.getActivity(), CircleListActivity.class);
				intent.putExtra("targetUserId", targetUserId);
				mContext.startActivity(intent);
			}
		}
	}

  
	/****下载语音****/
	class DownLoadSoundAsyn extends AsyncTask<String, android.R.integer, Boolean>{

		/**
		 * Requests the clip by file id, with the session token, user id and device model as query
		 * values. Spaces are encoded as %20 because the model name can contain them. The file is
		 * written to the recordFile field; params[1] is only remembered for the path check in
		 * onPostExecute.
		 */
		@Override
		protected Boolean doInBackground(String... params) {
			String fileId = params[0];
			localPath = params[1];
			String url = "http://mobile.host.example:8081/school/1.2/downloadSpeechFile?channel=橙信安卓主页&channelInt=100000&clientVersion=000100&";
			url = url+"request=downloadSpeechFile&token="+ Engine.getInstance().getToken(mContext.getActivity())+
					"&useType=1&userId="+Engine.getInstance().getUserId(mContext.getActivity())+"&fileId="+fileId+
					"&lan="+0+"&lon="+0+"&msgId="+0+"&phoneType="+Build.MODEL;
			url = url.replace(" ", "%20");
			return Utils.downLoadFile(url, mContext.getActivity(), recordFile);
		}
		
		/**
		 * Written on the background thread and read in onPostExecute. AsyncTask makes that value
		 * visible on the main thread.
		 */
		private String localPath;

		@Override
		protected void onPostExecute(Boolean result) {
			// Result handling is shared with the second download task through onSoundDownloaded.
			onSoundDownloaded(result, localPath);
		}
		
	}
 
	/****转发****/
	class RepostClickListener implements OnClickListener {
		/**
		 * Views of the repost dialog, looked up by findViewById each time the dialog is built.
		 */
		private FrameLayout flVideo;
		private EditText ivContent;
		private CircularImage ivHeadImg;//头像
		private ImageView ivPreview;
		private LinearLayout llCircleRecord;//语音
		private ImageView playVideo;
		private TextView repostFrom;
		private TextView sendRepost;
		private TextView tvCircleContentText;//内容
		private TextView tvCircleRecordTime;//语音时间
		private TextView tvCircleTime;//发表时间
		private TextView tvNickName;//昵称
		private CircleItem item;

		/**
		 * Reposting a repost targets the original. For example, a post that wraps original X
		 * stores X, so the dialog and the send both use X's id.
		 */
		public RepostClickListener(CircleItem item) {
			if(item.getRetweeted_status() != null)
				item = item.getRetweeted_status();
			this.item = item;
		}

		@Override
		public void onClick(View v) {
			showPublicDialog();
		}
		
		/**
		 * 显示编辑框
		 */
		private void showPublicDialog() {
			// The order matters. The layout is inflated, findViewById fills the fields that
			// initView and setClickListener read, and then the dialog is created and stored in the
			// outer field so the send button can dismiss it.
			LayoutInflater _LayoutInflater= LayoutInflater.from(mContext.getActivity());
			
			View ppLayout = _LayoutInflater.inflate(R.layout.repost_item, null);
			//按钮初始化
			findViewById(ppLayout);
			initView(ppLayout);
			dialog = new Dialog(mContext.getActivity(),R.style.Custom_Progress);
  			dialog.setContentView(ppLayout); 
  			dialog.setCanceledOnTouchOutside(true);
			setClickListener(sendRepost);
			dialog.show();
		}
		
		/*******发布点击监听******/
		private void setClickListener(TextView sendRepost){
			// Send passes the edited text and the target id to the fragment, then closes the
			// dialog.
			sendRepost.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Log.e("repostCircle", ivContent.getText().toString() + ":" + item.getId());
					mContext.repostCircle(ivContent.getText().toString(), item.getId());
					dialog.dismiss();
				}
			});
		}
		private void initView(View ppLayout) {
			imageLoader.displayImage(item.getHeadImg(), ivHeadImg);
			tvNickName.setText(item.getUserName() + ":");
			item.getUserId();
			
			String date = DateUtil.getMindFormatDate(new Date(Long.parseLong(item.getModifyTime())*1000));
			tvCircleTime.setText(date);
			
			final ArrayList<Image> imgList = item.getImgList();
			if (imgList != null && imgList.size() >= 1) {
				ivPreview.setVisibility(View.VISIBLE);
				imageLoader.displayImage(imgList.get(0).getThumbUrl(), ivPreview);
				
			Log.e("diaolog_iv", imgList.get(0).getThumbUrl());
			}
			else {
				String videoInfo = item.getVideoInfo();
				
				if(videoInfo != null){
					if(flVideo.getVisibility() == View.GONE){
						flVideo.setVisibility(View.VISIBLE);
					}
					
					VideoFile myVideoFile = getVideoInfo(videoInfo);
					
					ivPreview.setVisibility(View.VISIBLE);
					imageLoader.displayImage(myVideoFile.getPreImgUrl(), ivPreview);
					playVideo.setVisibility(View.VISIBLE);
				}else{
					if(flVideo.getVisibility()==View.VISIBLE){
						flVideo.setVisibility(View.GONE);
					}
					
					playVideo.setVisibility(View.GONE);
					ivPreview.setVisibility(View.GONE);
					
					String soundInfo = item.getSoundInfo();
					
					if (StringUtil.isNotEmpty(soundInfo)) {
						llCircleRecord.setVisibility(View.VISIBLE);
						MessageModel messageModel = Utils.decode(soundInfo); 
						tvCircleRecordTime.setText(messageModel.getTime()+"s");
						llCircleRecord.setTag(messageModel);
					} else {
						llCircleRecord.setVisibility(View.GONE);
					}
					
					
				}
			}
			ivContent.setText("//{@"+item.getUserName()+"}");
			
		}
	
		/**
		 * Looks up every dialog view that initView and setClickListener need, so it must run
		 * before either of them.
		 */
		private void findViewById(View v){
			sendRepost = (TextView) v.findViewById(R.id.repost_send);
			ivHeadImg = (CircularImage) v.findViewById(R.id.ivHeadImg);
			tvNickName = (TextView) v.findViewById(R.id.tvNickName);
			tvCircleTime = (TextView) v.findViewById(R.id.tvCircleTime);
			tvCircleContentText = (TextView) v.findViewById(R.id.tvCircleContentText);
			llCircleRecord = (LinearLayout) v.findViewById(R.id.llCircleRecord);
			tvCircleRecordTime = (TextView) v.findViewById(R.id.tvCircleRecordTime);
			
			
			ivContent = (EditText) v.findViewById(R.id.repost_own_comment);
			flVideo = (FrameLayout) v.findViewById(R.id.fl_video);
			ivPreview = (ImageView) v.findViewById(R.id.ivPreview);
			playVideo = (ImageView) v.findViewById(R.id.playVideo);
			
		}
		
	}
	
	/**
	 * Forwards a click to the given row view, so a tap on the repost frame behaves like a tap on
	 * the row.
	 */
	class OnRepostItemClickListener implements OnClickListener
	{
		private RelativeLayout rlCircleItem;
		OnRepostItemClickListener(RelativeLayout item)
		{
			rlCircleItem = item;
		}
		/**
		 * callOnClick was added in API level 15, and the annotation silences the lint warning for
		 * older minimum levels.
		 */
		@SuppressLint("NewApi") @Override
		public void onClick(View v) {
			rlCircleItem.callOnClick();
		}
		
	}
	/***下载语音2***/
	class DownLoadSoundAsyn2 extends AsyncTask<String, android.R.integer, Boolean>{

		/**
		 * Downloads the clip from a direct URL. With two parameters, it writes to the given path
		 * and remembers it for the path check; with one, it writes to recordFile and localPath
		 * stays null.
		 */
		@Override
		protected Boolean doInBackground(String... params) {
			String url = params[0];
			Log.d("drariria", url);
			File recFile;
			Boolean b;
			if(params.length>1){
				String fileLocalPath = params[1];
				localPath = fileLocalPath;
				recFile = new File(fileLocalPath);
				b = Utils.downLoadFile(url, mContext.getActivity(), recFile);
			}else{
				b = Utils.downLoadFile(url, mContext.getActivity(), recordFile);
			}
			
			return b;
		}
		
		private String localPath;

		@Override
		protected void onPostExecute(Boolean result) {
			// Result handling is shared with DownLoadSoundAsyn through onSoundDownloaded.
			onSoundDownloaded(result, localPath);
		}
		
	}

}
