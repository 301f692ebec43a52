/*
 * Shows a list of CircleItem posts as rows of a list owned by SearchFriendCircleListActivity.
 * getView inflates a row, or reuses one through a ViewHolder, and fills in the author, time, text,
 * voice clip, images and video. When the post has a retweeted_status, getView also inflates a
 * nested block for the reposted post. Inner listener classes handle taps: they open other
 * activities, start sharing, show a repost dialog or pass a delete request back to the activity.
 * Voice clips are cached as files and fetched by an AsyncTask when missing. They play through one
 * shared mediaPlayer, while iv and adPlay track the row whose animation is running and wakeLock is
 * held during playback.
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
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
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
import net.drariria.activity.SearchFriendCircleListActivity;
import net.drariria.activity.UserInfoActivity;
import net.drariria.constant.GlobalConstant;
import net.drariria.model.MessageModel;
import net.drariria.model.PictureList;
import net.drariria.parser.ExpressionParser;
import net.drariria.photoview.image.ImagePagerActivity;
import net.drariria.utils.CommUtil;
import net.drariria.utils.DateUtil;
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
 * Implements GlobalConstant, so that interface's constants can be used here without qualification.
 */
public class SearchFriendCircleAdapter extends BaseAdapter implements GlobalConstant
{
	/**
	 * Typed as the concrete activity, not a plain Context, because delCircle, getLayoutInflater
	 * and startActivityForResult are all called on it.
	 */
	private SearchFriendCircleListActivity mContext;
	/**
	 * Request code that CommentClickListener passes to startActivityForResult, so the activity can
	 * match the result coming back from the detail screen.
	 */
	public static final int UPDATE_COUNT = 10;
	/**
	 * Shared by every RepostClickListener. It holds the most recently shown repost dialog, and the
	 * send button dismisses whatever dialog is stored here at that moment.
	 */
	private Dialog dialog;
	private LayoutInflater mInflater;
	/**
	 * Starts as an empty list so that getCount and addMoreData work when the constructor gets
	 * null. A non-null list from the caller is kept as the same object, not copied.
	 */
	private ArrayList<CircleItem> circleList = new ArrayList<CircleItem>();

	private ImageLoader imageLoader;// 图片加载组件
	private ExpressionParser expressionParser;
	/**
	 * Cache file of the most recent voice tap. The click handlers write it, and
	 * DownLoadSoundAsyn.doInBackground reads it when it runs, not when the task is created.
	 */
	private File recordFile;
	/**
	 * At most one player exists at a time. Each new playback stops and releases the previous one,
	 * and stopRecord releases it from outside.
	 */
	private MediaPlayer mediaPlayer;
	private AnimationDrawable adPlay;
	/**
	 * The animation view of the row that played last. Its background is reset to the idle drawable
	 * before another clip starts, so only one row shows a running animation.
	 */
	private ImageView iv;
	/**
	 * Created in the constructor. The wake lock is acquired when a clip starts and released when
	 * it completes or when releaseWakeLock is called.
	 */
	PowerManager powerManager = null;
	PowerManager.WakeLock wakeLock = null;

	// 表情图片资源加载
	final Html.ImageGetter imageGetter_resource = new Html.ImageGetter()
	{
		// Html.fromHtml calls this for each img tag. The src must be a decimal drawable resource
		// id, because a non-numeric src makes parseInt throw NumberFormatException while the text
		// is being built.
		@Override
		public Drawable getDrawable(String source)
		{
			int rId = Integer.parseInt(source);
			Drawable drawable = mContext.getResources().getDrawable(rId);
			// Html.fromHtml draws the drawable using the bounds given here, so every emoticon
			// becomes a 15dp square whatever the size of its resource.
			drawable.setBounds(0, 0, Utils.dip2px(mContext, 15.0F), Utils.dip2px(mContext, 15.0F));
			return drawable;
		}
	};

	/**
	 * A null list keeps the default empty list. The wake lock is created once here and reused for
	 * every playback of this adapter.
	 */
	public SearchFriendCircleAdapter(SearchFriendCircleListActivity context, ArrayList<CircleItem> circleList)
	{
		this.mContext = context;
		if (circleList != null)
		{
			this.circleList = circleList;
		}
		expressionParser = new ExpressionParser(mContext);
		mInflater = (LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = ImageLoader.getInstance();
		powerManager = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
		wakeLock = this.powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "tab 2");// 得到wakeLock对象
		// With reference counting off, a single release undoes any number of acquire calls, and a
		// release while nothing is held does nothing. Several clips and releaseWakeLock can
		// therefore release it freely.
		wakeLock.setReferenceCounted(false);// 不使用引用计数
	}

	// 替换文字中的空格
	public String replaceSpaceToCode(String str)
	{
		if (str != null)
		{
			return str.replace(" ", "&nbsp;").replace("\n", "<br/>");
		}
		return str;
	}

	/**
	 * Source of the current session's user id and token. They decide follow badges, delete
	 * buttons, donation checks and the voice download request.
	 */
	Engine engine = Engine.getInstance();

	/**
	 * Replaces the entry in place without calling notifyDataSetChanged, so the caller must refresh
	 * the list. The position must lie between 0 and size-1, or remove throws
	 * IndexOutOfBoundsException.
	 */
	public void replaceItem(CircleItem item, int position)
	{
		circleList.remove(position);
		circleList.add(position, item);
	}

	@Override
	public int getCount()
	{
		return circleList == null ? 0 : circleList.size();
	}

	@Override
	public CircleItem getItem(int position)
	{
		return circleList.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// The id is just the position, so ids shift whenever items are inserted before an entry.
		return position;
	}

	/**
	 * Stops and frees the shared player and does nothing when no clip has been played. It leaves
	 * the animation and the wake lock as they are.
	 */
	public void stopRecord()
	{
		if (mediaPlayer != null)
		{
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	/**
	 * Needed because a playback that is stopped early by stopRecord never reaches its completion
	 * callback, which is where the lock is otherwise released.
	 */
	public void releaseWakeLock()
	{
		if (wakeLock != null)
		{
			wakeLock.release();
		}
	}

	/**
	 * Appends the page and redraws. A null list makes ArrayList.addAll throw NullPointerException.
	 */
	public void addMoreData(List<CircleItem> beans)
	{
		circleList.addAll(beans);
		notifyDataSetChanged();
	}

	/**
	 * Binds one post to a row. Recycled rows keep the state of their previous item, so most
	 * sections set visibility both ways instead of only showing what the new item has. Listeners
	 * are created again on each bind so that they capture the current item and position.
	 */
	@SuppressLint("SimpleDateFormat")
	@SuppressWarnings("static-access")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		View view = convertView;
		final ViewHolder holder;
		if (convertView == null)
		{
			// Inflated without a parent, so the root layout's params are not taken from the list.
			// The holder is stored in the tag and read back when the row is recycled.
			view = mInflater.inflate(R.layout.activity_circle_item, null);
			holder = new ViewHolder();
			holder.ivHeadImg = (ImageView) view.findViewById(R.id.ivHeadImg);

			holder.tvNickName = (TextView) view.findViewById(R.id.tvNickName);
			holder.sexView = (ImageView) view.findViewById(R.id.sex_view);
			holder.followView = (TextView) view.findViewById(R.id.isFollowed_view);
			holder.tvCircleTime = (TextView) view.findViewById(R.id.tvCircleTime);
			holder.tvCircleContentText = (TextView) view.findViewById(R.id.tvCircleContentText);
			holder.llCircleRecord = (LinearLayout) view.findViewById(R.id.llCircleRecord);
			holder.tvCircleRecordTime = (TextView) view.findViewById(R.id.tvCircleRecordTime);
			holder.ivMore = (NineGridlayout) view.findViewById(R.id.iv_ngrid_layout);
			holder.ivOne = (CustomImageView) view.findViewById(R.id.iv_oneimage);
			holder.rlFanvs = (RelativeLayout) view.findViewById(R.id.rlFanvs);
			holder.rlDonate = (RelativeLayout) view.findViewById(R.id.rlDonate);
			holder.rlComment = (RelativeLayout) view.findViewById(R.id.rlComment);
			holder.rlCircleItem = (RelativeLayout) view.findViewById(R.id.rlCircleItem);

			holder.tvFanvsCount = (TextView) view.findViewById(R.id.tvFanvsCount);
			holder.tvDonateCount = (TextView) view.findViewById(R.id.tvDonateCount);
			holder.tvCommentCount = (TextView) view.findViewById(R.id.tvCommentCount);
			holder.tvClassName = (StampView) view.findViewById(R.id.tvClassName);
			holder.tvCircleDelete = (TextView) view.findViewById(R.id.tvCircleDelete);

			holder.ivSurfaceView = (ImageView) view.findViewById(R.id.ivPreview);
			holder.flVideo = (FrameLayout) view.findViewById(R.id.fl_video);
			holder.repostItem = (FrameLayout) view.findViewById(R.id.repostItem);

			holder.ivSurfaceView = (ImageView) view.findViewById(R.id.ivPreview);
			holder.flVideo = (FrameLayout) view.findViewById(R.id.fl_video);
			holder.repostItem = (FrameLayout) view.findViewById(R.id.repostItem);

			holder.flVideo = (FrameLayout) view.findViewById(R.id.fl_video);
			holder.ivSurfaceView = (ImageView) view.findViewById(R.id.ivPreview);
			holder.tvTime = (TextView) view.findViewById(R.id.tv_time);
			holder.tvSize = (TextView) view.findViewById(R.id.tv_size);
			holder.tvCircleContentTextDetail = (TextView) view.findViewById(R.id.tvCircleContentText_detail);

			holder.schoolTime = (TextView) view.findViewById(R.id.schoolTime);
			holder.psotToSchool = (ImageView) view.findViewById(R.id.post_to_school);

			view.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) view.getTag();
		}
		// 设置圈子列表页数据
		final CircleItem circleItem = getItem(position);
		// 设置头像
		imageLoader.displayImage(circleItem.getHeadImg(), holder.ivHeadImg);
		holder.tvClassName.setText(circleItem.getFromWhere());
		// 获取在校时间
		String time = circleItem.getSchoolTime();
		// schoolTime must be non-null, since equals is called on it. An empty value hides the
		// school-time label.
		if (time.equals(""))
		{
			holder.schoolTime.setVisibility(View.GONE);
		}
		else
		{
			holder.schoolTime.setVisibility(View.VISIBLE);
			holder.schoolTime.setText(time);
		}
		// 设置类型
		if (circleItem.getType() == 0)
		{
			// Type 0 shows the donate button and hides the posted-to-school badge. Any other type
			// does the opposite.
			holder.psotToSchool.setVisibility(View.GONE);
			holder.rlDonate.setVisibility(View.VISIBLE);
		}
		else
		{
			holder.psotToSchool.setVisibility(View.VISIBLE);
			holder.rlDonate.setVisibility(View.GONE);
		}
		// 设置性别
		String sex = circleItem.getSex();
		// "1" picks the male icon and "0" the female icon. Null or any other value hides the icon.
		if (sex != null)
		{
			if (sex.equals("1"))
			{
				holder.sexView.setBackgroundResource(R.drawable.man);
			}
			else if (sex.equals("0"))
			{
				holder.sexView.setBackgroundResource(R.drawable.girl);
			}
			else
			{
				holder.sexView.setVisibility(View.GONE);
			}
		}
		else
		{
			holder.sexView.setVisibility(View.GONE);
		}
		// 设置是否已经关注
		String isFollowed = circleItem.getIsFollowed();
		String followedMe = circleItem.getFollowedMe();
		// The badge is hidden when no session is stored and on the user's own posts. Otherwise,
		// isFollowed "1" with followedMe "1" shows the mutual icon, isFollowed "1" alone shows the
		// one-way icon, and anything else hides it.
		if (engine.getUserId(mContext) == null && engine.getToken(mContext) == null)
		{
			holder.followView.setVisibility(View.GONE);
		}
		else
		{
			if (!engine.getUserId(mContext).equals(circleItem.getUserId()))
			{
				holder.followView.setVisibility(View.VISIBLE);
				if (isFollowed != null && !followedMe.equals(""))
				{
					if (isFollowed.equals("1") && followedMe.equals("1"))
					{
						holder.followView.setBackgroundResource(R.drawable.followedme);
					}
					else if (isFollowed.equals("1"))
					{
						holder.followView.setBackgroundResource(R.drawable.followedme_s);
					}
					else
					{
						holder.followView.setVisibility(View.GONE);
					}
				}
			}
			else
			{
				holder.followView.setVisibility(View.GONE);
			}
		}
		// The delete button is shown only on posts written by the current user, and the post's
		// user id must be non-null.
		final String itemUserIdString = circleItem.getUserId();
		if (itemUserIdString.equals(engine.getUserId(mContext)))
		{
			holder.tvCircleDelete.setVisibility(View.VISIBLE);
			holder.tvCircleDelete.setOnClickListener(new DeleteItemClickListener(circleItem));
		}
		else
		{
			holder.tvCircleDelete.setVisibility(View.GONE);
		}
		holder.ivHeadImg.setOnClickListener(new HeadImgClickListener(circleItem.getUserId()));
		holder.rlFanvs.setOnClickListener(new FanvsClickListener(circleItem, position));
		holder.rlDonate.setOnClickListener(new DonateClickListener(circleItem.getId(), circleItem.getUserId(), circleItem));

		// The comment button passes "flag", which CommentClickListener forwards as the "cnm"
		// extra. A tap on the row body opens the same detail screen without that extra.
		holder.rlComment.setOnClickListener(new CommentClickListener(circleItem, position, "flag"));
		holder.rlCircleItem.setOnClickListener(new CommentClickListener(circleItem, position));
		holder.tvNickName.setText(circleItem.getUserName());
		// modifyTime is a decimal count of seconds and Date needs milliseconds: "1500" becomes
		// 1500000 ms. A non-numeric value throws NumberFormatException.
		String date = DateUtil.getMindFormatDate(new Date(Long.parseLong(circleItem.getModifyTime()) * 1000));
		holder.tvCircleTime.setText(date);
		if (StringUtil.isNotEmpty(circleItem.getTopicContent()))
		{
			// Text containing the repost marker "//{@" is split at the first "//". Before it is
			// the reposter's own note, and from it onward is the quoted chain. For example,
			// "nice//{@Ann}hi" gives "nice" and "//{@Ann}hi". An earlier "//" in the note moves
			// the split point.
			String allContent = circleItem.getTopicContent();
			if (circleItem.getTopicContent().contains("//{@"))
			{
				String myContent = allContent.substring(0, allContent.indexOf("//"));
				String otherContent = allContent.substring(allContent.indexOf("//"));

				holder.tvCircleContentText.setVisibility(View.VISIBLE);
				holder.tvCircleContentText.setTextColor(Color.parseColor("#4d4f59"));
				holder.tvCircleContentTextDetail.setTextColor(Color.parseColor("#4d4f59"));

				// A repost with no note of its own shows this fixed placeholder instead of an
				// empty line.
				if (myContent.equals(""))
					myContent = "转发内容";
				String mContent = expressionParser.msgConvert(replaceSpaceToCode(myContent));
				holder.tvCircleContentText.setText(Html.fromHtml(mContent, imageGetter_resource, null));

				holder.tvCircleContentTextDetail.setVisibility(View.VISIBLE);
				String oContent = expressionParser.msgConvert(replaceSpaceToCode(otherContent));
				String str = oContent.substring(0, 3);
				Spanned s = Html.fromHtml(oContent, imageGetter_resource, null);
				Spanned s2 = Html.fromHtml(str, imageGetter_resource, null);
				// The quoted chain, converted to HTML with emoticons, is passed to
				// StringRegularMateUtil with the blue link color. translateStr returns the
				// spannable that the detail view shows.
				StringRegularMateUtil spanUtils2 = new StringRegularMateUtil(mContext, s, null, Color.parseColor("#359fcb"));
				SpannableStringBuilder spanStr2 = StringRegularMateUtil.translateStr(null, spanUtils2);
				holder.tvCircleContentTextDetail.setText(spanStr2);

			}
			else
			{
				holder.tvCircleContentText.setVisibility(View.VISIBLE);
				String mContent = expressionParser.msgConvert(replaceSpaceToCode(allContent));
				Log.e("校园活动", mContent);
				holder.tvCircleContentText.setText(Html.fromHtml(mContent, imageGetter_resource, null));
				holder.tvCircleContentTextDetail.setVisibility(View.GONE);
			}
		}
		else
		{
			holder.tvCircleContentText.setVisibility(View.GONE);
			holder.tvCircleContentTextDetail.setVisibility(View.GONE);
		}
		String soundInfo = circleItem.getSoundInfo();
		// The decoded MessageModel is stored as the tag of the voice bar, so the click handler
		// reads the clip from the view it was given rather than from a captured item.
		if (StringUtil.isNotEmpty(soundInfo))
		{
			holder.llCircleRecord.setVisibility(View.VISIBLE);
			MessageModel messageModel = Utils.decode(soundInfo);
			holder.tvCircleRecordTime.setText(messageModel.getTime() + "s");
			holder.llCircleRecord.setTag(messageModel);
		}
		else
		{
			holder.llCircleRecord.setVisibility(View.GONE);
		}
		final ArrayList<Image> imgList = circleItem.getImgList();
		// One image uses the single large view through handlerOneImage, and two or more use the
		// nine-grid. A null or empty list hides both.
		if (imgList != null && imgList.size() == 1)
		{
			// 单张图片显示
			holder.ivOne.setVisibility(View.VISIBLE);
			holder.ivMore.setVisibility(View.GONE);
			handlerOneImage(holder, imgList.get(0));
		}
		else if (imgList != null && imgList.size() > 1)
		{
			// 多张图片显示
			holder.ivMore.setVisibility(View.VISIBLE);
			holder.ivOne.setVisibility(View.GONE);
			holder.ivMore.setImagesData(imgList);
		}
		else
		{
			holder.ivOne.setVisibility(View.GONE);
			holder.ivMore.setVisibility(View.GONE);
		}
		holder.tvFanvsCount.setText(String.valueOf(circleItem.getShareCount()));
		holder.tvDonateCount.setText(String.valueOf(circleItem.getDonateCount()));
		holder.tvCommentCount.setText(String.valueOf(circleItem.getCommentCount()));
		// Plays the clip from a cache file named after its fileId. When the file is missing, a
		// download starts and the handler returns. The task's onPostExecute calls
		// onSoundDownloaded, which clicks this same view again, so the handler runs once more with
		// the file present and plays it.
		holder.llCircleRecord.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(final View v)
			{
				MessageModel messageModel = (MessageModel) v.getTag();
				// 设置音频文件路径
				final String soundUrl = messageModel.getSoundUrl();
				recordFile = new File(Utils.getSoundDir(mContext), "soundMessage" + messageModel.getFileId() + ".amr");
				if (!recordFile.exists())
				{
					// A clip with a direct URL downloads from it. Otherwise the request is built
					// from the fileId and the session by DownLoadSoundAsyn.
					if (StringUtil.isNotEmpty(soundUrl))
					{
						// 点击录音在线播放
						new DownLoadSoundAsyn2().bind(v, recordFile).execute(soundUrl, recordFile.getAbsolutePath());
					}
					else
					{
						// 点击录音下载
						new DownLoadSoundAsyn().bind(v, recordFile).execute(messageModel.getFileId(), recordFile.getAbsolutePath());
					}
					// 下载完成后再播放
					return;
				}
				if (recordFile != null && recordFile.exists())
				{
					// 下载成功
					// 按钮还是原来的图片
					if (iv != null)
					{
						// Resets the previously playing row's animation view to the idle drawable
						// before a new clip starts.
						iv.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.animal_voic));
					}
					final ImageView ivAnimation = (ImageView) v.findViewById(R.id.ivAnimation);
					try
					{
						// Releasing the old player first keeps the rule that only one clip plays
						// at a time across all rows.
						if (mediaPlayer != null)
						{
							mediaPlayer.stop();
							mediaPlayer.release();
							mediaPlayer = null;
						}
						iv = ivAnimation;
						// The voice bar's ivAnimation background must be an AnimationDrawable. Any
						// other drawable makes this cast throw, and the catch below only logs it.
						adPlay = (AnimationDrawable) ivAnimation.getBackground();
						mediaPlayer = new MediaPlayer();
						mediaPlayer.setDataSource(recordFile.getAbsolutePath());
						// prepare runs synchronously on the UI thread. This works here because the
						// source is always a local cache file.
						mediaPlayer.prepare();
						mediaPlayer.start();
						// 开始播放动画
						adPlay.start();
						if (wakeLock != null)
						{
							wakeLock.acquire();
						}
						// 然后设置播放完毕侦听，当完毕时停止动画
						mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
							// When the clip ends, the animation stops, the wake lock is freed and
							// the icon goes back to idle. A playback cut short by another tap or
							// by stopRecord never reaches this callback.
							@Override
							public void onCompletion(MediaPlayer mp)
							{
								// 停止动画
								adPlay.stop();
								if (wakeLock != null)
								{
									wakeLock.release();
								}
								ivAnimation.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.animal_voic));
							}
						});
					}
					catch (Exception e)
					{
						// Failures from the cast, setDataSource or prepare are only logged. No
						// toast is shown, and the row stays silent.
						e.printStackTrace();
					}
				}
				else
				{
					CommUtil.showToastMessage(mContext, "语音下载失败");
				}
			}
		});
		final String videoInfo = circleItem.getVideoInfo();
		// Both a null and an empty videoInfo hide the video frame. Any other value is parsed as
		// JSON by getVideoInfo.
		if (videoInfo == null || videoInfo.isEmpty())
		{
			if (holder.flVideo.getVisibility() == View.VISIBLE)
			{
				holder.flVideo.setVisibility(View.GONE);
			}
		}
		else
		{
			if (holder.flVideo.getVisibility() == View.GONE)
			{
				holder.flVideo.setVisibility(View.VISIBLE);
			}
			VideoFile myVideoFile = getVideoInfo(videoInfo);
			holder.tvTime.setText(myVideoFile.getTime() + "s");
			if (myVideoFile.getSize() == null || myVideoFile.getSize().isEmpty())
			{
				holder.tvSize.setText("0k");
			}
			else
			{
				// The size must be a decimal integer string, or parseInt throws
				// NumberFormatException.
				showVideoSize(holder.tvSize, Integer.parseInt(myVideoFile.getSize()));
			}
			// 加载图片
			imageLoader.displayImage(myVideoFile.getPreImgUrl(), holder.ivSurfaceView);
			// The parsed VideoFile is stored as the tag so the click listener reads the file of
			// the item that was bound last to this recycled view.
			holder.ivSurfaceView.setTag(myVideoFile);
			holder.ivSurfaceView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v)
				{
					// 点击播放视频
					VideoFile videoFile = (VideoFile) v.getTag();
					Intent intent = new Intent(mContext, MediaPlayerActivity.class);
					intent.putExtra("videoFile", videoFile);
					mContext.startActivity(intent);
				}
			});
			// Dims the preview while it is pressed. mutate gives this view its own drawable state,
			// so the gray filter does not reach other views that share the same cached image.
			holder.ivSurfaceView.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event)
				{
					if (event.getAction() == MotionEvent.ACTION_DOWN)
					{
						ImageView view = (ImageView) v;
						Drawable drawable = view.getDrawable();
						if (drawable != null)
						{
							drawable.mutate().setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
						}
					}
					if (event.getAction() == MotionEvent.ACTION_UP)
					{
						ImageView view = (ImageView) v;
						Drawable drawable = view.getDrawable();
						if (drawable != null)
						{
							drawable.mutate().clearColorFilter();
						}
					}
					// Returning false leaves the touch unconsumed, so the normal click still fires
					// and opens the player.
					return false;
				}
			});
		}
		// 转发内容
		if (circleItem.getRetweeted_status() != null)
		{
			// A fresh nested layout is inflated on every bind and replaces the frame's old
			// children. The holder's Repost fields are then pointed at the new views, so they
			// always refer to the latest nested block.
			View repostView = mContext.getLayoutInflater().inflate(R.layout.activity_follow_school_circle_item, null);
			// A tap on the nested frame is forwarded to the outer row's click, which opens the
			// outer post's detail screen.
			holder.repostItem.setOnClickListener(new OnRepostItemClickListener(holder.rlCircleItem));
			holder.repostItem.removeAllViews();
			holder.repostItem.setVisibility(View.VISIBLE);
			holder.repostItem.addView(repostView);

			// 设置转发的内容
			holder.ivHeadImgRepost = (ImageView) repostView.findViewById(R.id.ivHeadImg);
			// The nested layout reuses the row layout's ids, so the same id names find the
			// matching views inside the repost block.
			holder.tvNickNameRepost = (TextView) repostView.findViewById(R.id.tvNickName);
			holder.sexViewRepost = (ImageView) repostView.findViewById(R.id.sex_view);
			holder.followViewRepost = (ImageView) repostView.findViewById(R.id.isFollowed_view);
			holder.tvCircleTimeRepost = (TextView) repostView.findViewById(R.id.tvCircleTime);
			holder.tvCircleContentTextRepost = (TextView) repostView.findViewById(R.id.tvCircleContentText);
			holder.llCircleRecordRepost = (LinearLayout) repostView.findViewById(R.id.llCircleRecord);
			holder.tvCircleRecordTimeRepost = (TextView) repostView.findViewById(R.id.tvCircleRecordTime);
			holder.ivMoreRepost = (NineGridlayout) repostView.findViewById(R.id.iv_ngrid_layout);
			holder.ivOneRepost = (CustomImageView) repostView.findViewById(R.id.iv_oneimage);
			holder.rlFanvsRepost = (RelativeLayout) repostView.findViewById(R.id.rlFanvs);
			holder.rlDonateRepost = (RelativeLayout) repostView.findViewById(R.id.rlDonate);
			holder.rlOperateRepost = (LinearLayout) repostView.findViewById(R.id.rlOperateRepost);
			holder.rlCircleItemRepost = (RelativeLayout) repostView.findViewById(R.id.rlCircleItem);
			holder.rlCircleItemRepost.setBackgroundResource(R.drawable.bg_repost_item);
			holder.tvFanvsCountRepost = (TextView) repostView.findViewById(R.id.tvFanvsCount);
			holder.tvDonateCountRepost = (TextView) repostView.findViewById(R.id.tvDonateCountRepost);
			holder.tvCommentCountRepost = (TextView) repostView.findViewById(R.id.tvCommentCountRepost);
			holder.tvClassNameRepost = (StampView) repostView.findViewById(R.id.tvClassName);
			holder.tvCircleDeleteRepost = (TextView) repostView.findViewById(R.id.tvCircleDelete);

			holder.surfaceViewRepost = (SurfaceView) repostView.findViewById(R.id.surfaceView);
			holder.ivSurfaceViewRepost = (ImageView) repostView.findViewById(R.id.ivPreview);
			holder.flVideoRepost = (FrameLayout) repostView.findViewById(R.id.fl_video);
			holder.llCircleOperate = (LinearLayout) repostView.findViewById(R.id.llCircleOperate);
			// 取消显示操作栏的线
			repostView.findViewById(R.id.line_operate).setVisibility(View.GONE);
			holder.schoolTimeRepost = (TextView) repostView.findViewById(R.id.schoolTime);
			holder.psotToSchoolRepost = (ImageView) repostView.findViewById(R.id.post_to_school);
			holder.tvContentDeletedRepost = (TextView) repostView.findViewById(R.id.tv_content_deleted);
			holder.tvSizeRepost = (TextView) repostView.findViewById(R.id.tv_size);
			holder.tvTimeRepost = (TextView) repostView.findViewById(R.id.tv_time);

			// The original post shown inside the repost block. Its own listeners use this item,
			// and some of them use the outer circleItem.
			CircleItem circleItemRepost = circleItem.getRetweeted_status();

			// A deleted original is recognised by its text being exactly the content_deleted
			// string resource. In that case most of the block is hidden and only that notice is
			// shown.
			if (circleItemRepost.getTopicContent().equals(mContext.getResources().getString(R.string.content_deleted)))
			{
				holder.schoolTimeRepost.setVisibility(View.GONE);
				if (holder.schoolTimeBottomLineRepost != null)
				{
					holder.schoolTimeBottomLineRepost.setVisibility(View.GONE);
				}
				holder.rlOperateRepost.setVisibility(View.GONE);
				holder.tvClassNameRepost.setVisibility(View.GONE);
				holder.llCircleOperate.setVisibility(View.GONE);
				holder.flVideoRepost.setVisibility(View.GONE);

				holder.tvContentDeletedRepost.setText(mContext.getResources().getString(R.string.content_deleted));
				// 转发内容被删除
			}
			else
			{
				Log.e("getTopicContent", circleItemRepost.getTopicContent());
				// 获取在校时间
				String timeRpost = circleItemRepost.getSchoolTime();
				// getSchoolTime must be non-null here as well, since equals is called on the
				// result.
				Log.d("Result", "Result11111111:" + timeRpost);
				Log.d("Result", "Result22222222:" + circleItemRepost.getUserName());
				if (!timeRpost.equals(""))
				{
					holder.schoolTimeRepost.setVisibility(View.VISIBLE);
					holder.schoolTimeRepost.setText(timeRpost);
					if (holder.schoolTimeBottomLineRepost != null)
					{
						holder.schoolTimeBottomLineRepost.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					holder.schoolTimeRepost.setVisibility(View.GONE);
					if (holder.schoolTimeBottomLineRepost != null)
					{
						holder.schoolTimeBottomLineRepost.setVisibility(View.GONE);
					}
				}
				// 设置类型
				if (circleItemRepost.getType() == 0)
				{
					holder.psotToSchoolRepost.setVisibility(View.GONE);
					holder.rlDonateRepost.setVisibility(View.VISIBLE);
				}
				else
				{
					holder.psotToSchoolRepost.setVisibility(View.VISIBLE);
					holder.rlDonateRepost.setVisibility(View.GONE);
				}
				holder.llCircleOperate.setVisibility(View.GONE);
				imageLoader.displayImage(circleItemRepost.getHeadImg(), holder.ivHeadImgRepost);
				holder.tvClassNameRepost.setText(circleItemRepost.getFromWhere());
				holder.rlOperateRepost.setVisibility(View.VISIBLE);
				// 设置性别
				String sexRepost = circleItemRepost.getSex();
				if (sexRepost != null)
				{
					if (sexRepost.equals("1"))
					{
						holder.sexViewRepost.setBackgroundResource(R.drawable.man);
					}
					else if (sexRepost.equals("0"))
					{
						holder.sexViewRepost.setBackgroundResource(R.drawable.girl);
					}
					else
					{
						holder.sexViewRepost.setVisibility(View.GONE);
					}
				}
				else
				{
					holder.sexViewRepost.setVisibility(View.GONE);
				}
				// 设置是否已经关注
				String isFollowedRepost = circleItemRepost.getIsFollowed();
				String followedMeRepost = circleItemRepost.getFollowedMe();
				// The follow badge of the nested block uses the same session check as the outer
				// row. Within it, a mutual follow shows followedme and any other non-empty
				// followedMe shows followedme_s.
				if (engine.getUserId(mContext) == null && engine.getToken(mContext) == null)
				{
					holder.followViewRepost.setVisibility(View.GONE);
				}
				else
				{
					if (!engine.getUserId(mContext).equals(circleItem.getUserId()))
					{
						holder.followViewRepost.setVisibility(View.VISIBLE);
						if (isFollowedRepost != null && !followedMeRepost.equals(""))
						{
							if (isFollowedRepost.equals("1") && followedMeRepost.equals("1"))
							{
								holder.followViewRepost.setBackgroundResource(R.drawable.followedme);
							}
							else
							{
								holder.followViewRepost.setBackgroundResource(R.drawable.followedme_s);
							}
						}
					}
					else
					{
						holder.followViewRepost.setVisibility(View.GONE);
					}
				}
				// 设置是否可以删除
				String itemUserIdStringRepost = circleItemRepost.getUserId();
				// The delete button in the nested block deletes the original post itself. A null
				// user id leaves the button as the layout inflated it.
				if (itemUserIdStringRepost != null)
				{
					if (itemUserIdStringRepost.equals(engine.getUserId(mContext)))
					{
						holder.tvCircleDeleteRepost.setVisibility(View.VISIBLE);
						holder.tvCircleDeleteRepost.setOnClickListener(new DeleteItemClickListener(circleItemRepost));
					}
					else
					{
						holder.tvCircleDeleteRepost.setVisibility(View.GONE);
					}
				}
				holder.ivHeadImgRepost.setOnClickListener(new HeadImgClickListener(circleItemRepost.getUserId()));
				// RepostClickListener resolves to the original post whatever item it is given. The
				// share button here and the counter listener below therefore both repost the same
				// original.
				holder.rlFanvsRepost.setOnClickListener(new RepostClickListener(circleItemRepost));
				holder.rlDonateRepost.setOnClickListener(new DonateClickListener(circleItemRepost.getId(), circleItemRepost.getUserId(), circleItemRepost));
				// The operation bar opens the original's detail screen with the "flag" extra,
				// while a tap on the nested item opens the outer post's detail screen.
				holder.rlOperateRepost.setOnClickListener(new CommentClickListener(circleItemRepost, position, "flag"));
				holder.rlCircleItemRepost.setOnClickListener(new CommentClickListener(circleItem, position));
				holder.tvNickNameRepost.setText(circleItemRepost.getUserName());
				String dateRepost = DateUtil.getMindFormatDate(new Date(Long.parseLong(circleItemRepost.getModifyTime()) * 1000));
				holder.tvCircleTimeRepost.setText(dateRepost);
				holder.tvFanvsCountRepost.setOnClickListener(new RepostClickListener(circleItem));
				if (StringUtil.isNotEmpty(circleItemRepost.getTopicContent()))
				{
					holder.tvCircleContentTextRepost.setVisibility(View.VISIBLE);
					String contentRepost = expressionParser.msgConvert(replaceSpaceToCode(circleItemRepost.getTopicContent()));
					holder.tvCircleContentTextRepost.setText(Html.fromHtml(contentRepost, imageGetter_resource, null));
				}
				else
				{
					holder.tvCircleContentTextRepost.setVisibility(View.GONE);
				}
				String soundInfoRepost = circleItemRepost.getSoundInfo();
				if (StringUtil.isNotEmpty(soundInfoRepost))
				{
					holder.llCircleRecordRepost.setVisibility(View.VISIBLE);
					MessageModel messageModelRepost = Utils.decode(soundInfoRepost);
					holder.tvCircleRecordTimeRepost.setText(messageModelRepost.getTime() + "s");
					holder.llCircleRecordRepost.setTag(messageModelRepost);
				}
				else
				{
					holder.llCircleRecordRepost.setVisibility(View.GONE);
				}
				final ArrayList<Image> imgListRepost = circleItemRepost.getImgList();
				if (imgListRepost != null && imgListRepost.size() == 1)
				{
					// 单张图片显示
					holder.ivOneRepost.setVisibility(View.VISIBLE);
					holder.ivMoreRepost.setVisibility(View.GONE);
					handlerOneImageRepost(holder, imgListRepost.get(0));
				}
				else if (imgListRepost != null && imgListRepost.size() > 1)
				{
					// 多张图片显示
					holder.ivMoreRepost.setVisibility(View.VISIBLE);
					holder.ivOneRepost.setVisibility(View.GONE);
					holder.ivMoreRepost.setImagesDataRepost(imgListRepost);
				}
				else
				{
					holder.ivOneRepost.setVisibility(View.GONE);
					holder.ivMoreRepost.setVisibility(View.GONE);
				}
				// The nested block shows the original's repost count, while the outer row shows
				// its share count.
				holder.tvFanvsCountRepost.setText(String.valueOf(circleItemRepost.getRepostCount()));
				holder.tvDonateCountRepost.setText(String.valueOf(circleItemRepost.getDonateCount()));
				holder.tvCommentCountRepost.setText(String.valueOf(circleItemRepost.getCommentCount()));
				holder.tvCommentCountRepost.setVisibility(View.VISIBLE);

				// Same play logic as the outer voice bar, with the same shared player, cache
				// field, animation tracking and download-then-click cycle.
				holder.llCircleRecordRepost.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(final View v)
					{
						MessageModel messageModel = (MessageModel) v.getTag();
						// 设置音频文件路径
						final String soundUrl = messageModel.getSoundUrl();
						recordFile = new File(Utils.getSoundDir(mContext), "soundMessage" + messageModel.getFileId() + ".amr");
						if (!recordFile.exists())
						{
							if (StringUtil.isNotEmpty(soundUrl))
							{
								// 点击录音在线播放
								new DownLoadSoundAsyn2().bind(v, recordFile).execute(soundUrl, recordFile.getAbsolutePath());
							}
							else
							{
								// 点击录音下载
								new DownLoadSoundAsyn().bind(v, recordFile).execute(messageModel.getFileId(), recordFile.getAbsolutePath());
							}
							// 下载完成后再播放
							return;
						}
						if (recordFile != null && recordFile.exists())
						{
							// 下载成功
							// 按钮还是原来的图片
							if (iv != null)
							{
								iv.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.animal_voic));
							}
							final ImageView ivAnimation = (ImageView) v.findViewById(R.id.ivAnimation);
							try
							{
								if (mediaPlayer != null)
								{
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
								// 开始播放动画
								adPlay.start();
								if (wakeLock != null)
								{
									wakeLock.acquire();
								}
								// 然后设置播放完毕侦听，当完毕时停止动画
								mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
									@Override
									public void onCompletion(MediaPlayer mp)
									{
										// 停止动画
										adPlay.stop();
										if (wakeLock != null)
										{
											wakeLock.release();
										}
										ivAnimation.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.animal_voic));
									}
								});
							}
							catch (Exception e)
							{
								e.printStackTrace();
							}
						}
						else
						{
							CommUtil.showToastMessage(mContext, "语音下载失败");
						}
					}
				});
				// 设置视频
				final String videoInfoRepost = circleItemRepost.getVideoInfo();
				// Only null hides the nested video. An empty string reaches getVideoInfo, whose
				// parse fails, and that method then returns a VideoFile with no fields set.
				if (videoInfoRepost == null)
				{
					if (holder.flVideoRepost.getVisibility() == View.VISIBLE)
					{
						holder.flVideoRepost.setVisibility(View.GONE);
					}
				}
				else
				{
					if (holder.flVideoRepost.getVisibility() == View.GONE)
					{
						holder.flVideoRepost.setVisibility(View.VISIBLE);
					}
					VideoFile myVideoFileRepost = getVideoInfo(videoInfoRepost);
					holder.tvTimeRepost.setText(myVideoFileRepost.getTime() + "s");
					if (myVideoFileRepost.getSize() == null || myVideoFileRepost.getSize().isEmpty())
					{
						holder.tvSizeRepost.setText("0k");
					}
					else
					{
						// Integer division by 1024 gives whole kilobytes: "5000" shows "4k". The
						// outer row's showVideoSize uses a different scale.
						holder.tvSizeRepost.setText(Integer.parseInt(myVideoFileRepost.getSize()) / 1024 + "k");
					}

					holder.ivSurfaceViewRepost.setVisibility(View.VISIBLE);
					imageLoader.displayImage(myVideoFileRepost.getPreImgUrl(), holder.ivSurfaceViewRepost);
				}
			}
		}
		else
		{
			holder.repostItem.setVisibility(View.GONE);
		}
		return view;
	}

	/**
	 * Lets a tap on the nested repost frame act as a tap on the outer row.
	 */
	class OnRepostItemClickListener implements View.OnClickListener
	{
		private RelativeLayout rlCircleItem;

		OnRepostItemClickListener(RelativeLayout item)
		{
			this.rlCircleItem = item;
		}

		/**
		 * callOnClick only exists from API level 15 onward, hence the NewApi suppression.
		 */
		@SuppressLint("NewApi")
		@Override
		public void onClick(View v)
		{
			this.rlCircleItem.callOnClick();
		}
	}

	/**
	 * Shows the single image of a reposted post and opens the full-size image in the pager when it
	 * is tapped.
	 */
	private void handlerOneImageRepost(final ViewHolder holder, final Image image)
	{
		// The LayoutParams object is taken from the outer ivOne and set on ivOneRepost, so both
		// views end up holding the same instance.
		ViewGroup.LayoutParams para1 = holder.ivOne.getLayoutParams();
		para1.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		para1.width = ViewGroup.LayoutParams.WRAP_CONTENT;
		holder.ivOneRepost.setLayoutParams(para1);
		holder.ivOneRepost.setClickable(true);
		holder.ivOneRepost.setScaleType(ImageView.ScaleType.FIT_XY);
		holder.ivOneRepost.setImageUrl(image.getThumbUrl());
		final List<Pic> allPic = new ArrayList<Pic>();
		final PictureList picList = new PictureList();
		// Opens the pager at index 0 with a one-element list holding the full-size orient URL.
		holder.ivOneRepost.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				String subOrientUrl = image.getOrientUrl();
				String subThumbUrl = image.getThumbUrl();
				Pic pic = new Pic();
				pic.setOrientUrl(subOrientUrl);
				pic.setThumbUrl(subThumbUrl);
				allPic.add(pic);
				picList.setAll(allPic);
				ArrayList<String> imageUrlList = new ArrayList<String>();
				imageUrlList.add(subOrientUrl);
				Intent intent = new Intent(mContext, ImagePagerActivity.class);
				intent.putExtra("position", 0);
				intent.putExtra("picList", imageUrlList);
				mContext.startActivity(intent);
			}
		});
	}

	/**
	 * Reads the keys w, h, preImgUrl, videoUrl, time, type and size in that order, each as a
	 * string. The first missing key or a parse failure stops reading, and earlier fields stay set.
	 * For example, {"w":"1","time":"3"} sets only w, because reading "h" throws.
	 */
	VideoFile getVideoInfo(String videoInfo)
	{
		VideoFile videoFile = new VideoFile();
		JSONObject jsonObject;
		try
		{
			jsonObject = new JSONObject(videoInfo);
			videoFile.setW(jsonObject.getString("w"));
			videoFile.setH(jsonObject.getString("h"));
			videoFile.setPreImgUrl(jsonObject.getString("preImgUrl"));
			videoFile.setVideoUrl(jsonObject.getString("videoUrl"));
			videoFile.setTime(jsonObject.getString("time"));
			videoFile.setType(jsonObject.getString("type"));
			videoFile.setSize(jsonObject.getString("size"));
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return videoFile;
	}

	/**
	 * Same as handlerOneImageRepost but for the outer row: thumbnail at its wrap-content size, and
	 * the full-size image in the pager on tap.
	 */
	private void handlerOneImage(final ViewHolder viewHolder, final Image image)
	{
		ViewGroup.LayoutParams para1 = viewHolder.ivOne.getLayoutParams();
		para1.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		para1.width = ViewGroup.LayoutParams.WRAP_CONTENT;
		viewHolder.ivOne.setLayoutParams(para1);
		viewHolder.ivOne.setClickable(true);
		viewHolder.ivOne.setScaleType(ImageView.ScaleType.FIT_XY);
		viewHolder.ivOne.setImageUrl(image.getThumbUrl());
		final List<Pic> allPic = new ArrayList<Pic>();
		final PictureList picList = new PictureList();
		viewHolder.ivOne.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				String subOrientUrl = image.getOrientUrl();
				String subThumbUrl = image.getThumbUrl();
				Pic pic = new Pic();
				pic.setOrientUrl(subOrientUrl);
				pic.setThumbUrl(subThumbUrl);
				allPic.add(pic);
				picList.setAll(allPic);
				ArrayList<String> imageUrlList = new ArrayList<String>();
				imageUrlList.add(subOrientUrl);
				Intent intent = new Intent(mContext, ImagePagerActivity.class);
				intent.putExtra("position", 0);
				intent.putExtra("picList", imageUrlList);
				mContext.startActivity(intent);
			}
		});
	}

	// 显示视频大小
	private void showVideoSize(TextView tv, int size)
	{
		// Formats the video size. Zero shows "0M". Above 100000, chained integer divisions keep
		// one decimal: 2345678 becomes 2345, then 23, then 2.3, shown as "2.3M". Otherwise
		// size/1000 gives whole units: 56789 shows "56K", and exactly 100000 shows "100K".
		if (size == 0)
		{
			tv.setText("0M");
		}
		else if (size > 100000)
		{
			tv.setText(size / 1000 / 100 / 10.0 + "M");
		}
		else
		{
			tv.setText(size / 1000 + "K");
		}
	}

	/**
	 * One holder per inflated row, kept in the row's tag. Fields ending in Repost point into the
	 * nested repost block and are reassigned each time a post with a repost is bound.
	 */
	static class ViewHolder
	{
		StampView tvClassName;
		ImageView ivHeadImg;
		TextView tvNickName;
		TextView followView;
		ImageView sexView;
		TextView tvCircleContentText, tvCircleContentTextDetail;
		LinearLayout llCircleRecord;
		TextView tvCircleRecordTime;
		NineGridlayout ivMore;
		CustomImageView ivOne;
		RelativeLayout rlFanvs;
		RelativeLayout rlDonate;
		RelativeLayout rlComment;
		RelativeLayout rlCircleItem;
		TextView tvFanvsCount, tvCircleDelete;
		TextView tvDonateCount;
		TextView tvCommentCount;
		TextView tvCircleTime;
		FrameLayout flVideo;
		ImageView ivSurfaceView;
		TextView tvTime, tvSize;

		StampView tvClassNameRepost;
		ImageView ivHeadImgRepost;
		TextView tvNickNameRepost;
		ImageView sexViewRepost;
		TextView tvCircleContentTextRepost;
		LinearLayout llCircleRecordRepost;
		TextView tvCircleRecordTimeRepost;
		NineGridlayout ivMoreRepost;
		CustomImageView ivOneRepost;
		RelativeLayout rlFanvsRepost;
		RelativeLayout rlDonateRepost;
		LinearLayout rlOperateRepost;
		RelativeLayout rlCircleItemRepost;
		TextView tvFanvsCountRepost;
		TextView tvDonateCountRepost;
		TextView tvCommentCountRepost;
		TextView tvContentDeletedRepost;
		ImageView followViewRepost;

		TextView tvCircleTimeRepost;
		TextView tvCircleDeleteRepost;
		LinearLayout llCircleOperate;
		FrameLayout flVideoRepost;
		ImageView ivSurfaceViewRepost;
		TextView tvTimeRepost, tvSizeRepost;
		FrameLayout repostItem;
		SurfaceView surfaceViewRepost;

		ImageView ivFanvs;
		ImageView ivFanvsRepost;
		ImageView ivShareRepost;
		ImageView ivShare;

		// 关注学校 顶部显示 在校时间及动态类型
		TextView schoolTime;
		TextView schoolTimeRepost;
		View schoolTimeBottomLine;
		View schoolTimeBottomLineRepost;
		ImageView psotToSchool;
		ImageView psotToSchoolRepost;

	}

	/**
	 * Opens the share dialog for the post, passing its content after the HTML space and line-break
	 * conversion.
	 */
	class FanvsClickListener implements View.OnClickListener
	{
		CircleItem circleItem;
		int pos;

		public FanvsClickListener(CircleItem circleItem, int position)
		{
			this.circleItem = circleItem;
			pos = position;
		}

		@Override
		public void onClick(View v)
		{
			new ShareUtil(mContext);
			ShareUtil.showShareDialog(mContext, replaceSpaceToCode(circleItem.getTopicContent()), circleItem, 1, circleItem.getId(), false);
		}
	}

	/**
	 * Opens the profile of the tapped author. targetUserId must be non-null, since equals is
	 * called on it.
	 */
	class HeadImgClickListener implements View.OnClickListener
	{
		String targetUserId;

		public HeadImgClickListener(String userId)
		{
			this.targetUserId = userId;
		}

		@Override
		public void onClick(View v)
		{
			// Another user's avatar opens UserInfoActivity, and the current user's own avatar
			// opens CircleListActivity. Both receive the same targetUserId extra.
			if (!targetUserId.equals(engine.getUserId(mContext)))// 其他
			{
				Intent intent = new Intent(mContext, UserInfoActivity.class); // 这时要去个人信息界面
				intent.putExtra("targetUserId", targetUserId);
				mContext.startActivity(intent);
			}
			else
			{
				// 自己
				Intent intent = new Intent(mContext, CircleListActivity.class);
				intent.putExtra("targetUserId", targetUserId);
				mContext.startActivity(intent);
			}

		}
	}

	/**
	 * Opens the donation screen for a post, unless the post belongs to the current user.
	 */
	class DonateClickListener implements View.OnClickListener
	{
		String circleId;
		String userId;
		CircleItem item;

		public DonateClickListener(String circleId, String userId, CircleItem item)
		{
			this.circleId = circleId;
			this.userId = userId;
			this.item = item;
		}

		@Override
		public void onClick(View v)
		{
			if (!userId.equals(engine.getUserId(mContext)))
			{
				Intent intent = new Intent(mContext, NewDonatedActivity.class);
				intent.putExtra("circleId", circleId);
				intent.putExtra("CircleItem", item);
				// 打赏捐赠来源 判断类型值
				intent.putExtra("type", 1);
				// Passing CircleItem as an extra requires it to be Serializable or Parcelable.
				mContext.startActivity(intent);
			}
			else
			{
				CommUtil.showToastMessage(mContext, "无法打赏给自己");
			}
		}
	}

	/**
	 * Opens the detail screen for a post. The two constructors differ only in whether the "cnm"
	 * extra is sent.
	 */
	class CommentClickListener implements View.OnClickListener
	{
		CircleItem circleItem;
		int position;
		String flag = null;

		public CommentClickListener(CircleItem circleItem, int position)
		{
			this.circleItem = circleItem;
			this.position = position;
		}

		public CommentClickListener(CircleItem item, int position, String flag)
		{
			this.circleItem = item;
			this.position = position;
			this.flag = flag;
		}

		@Override
		public void onClick(View v)
		{
			Intent intent = new Intent(mContext, CirCleDetailActivity.class);
			intent.putExtra("circleItem", circleItem);
			intent.putExtra("position", position);
			if (flag != null)
			{
				intent.putExtra("cnm", flag);
			}
			// Started for a result with UPDATE_COUNT, so the owning activity can refresh the
			// counts of the item at position when the detail screen closes.
			mContext.startActivityForResult(intent, UPDATE_COUNT);
		}
	}

	/**
	 * Passes a delete tap to delCircle with the item captured when the row was bound.
	 */
	class DeleteItemClickListener implements View.OnClickListener
	{
		private CircleItem circleItem;

		public DeleteItemClickListener(CircleItem circleItem)
		{
			this.circleItem = circleItem;
		}

		@Override
		public void onClick(View v)
		{
			delCircle(circleItem);
		}

	}

	/**
	 * The adapter does not remove the item itself; deletion and any list update are left to the
	 * activity.
	 */
	public void delCircle(CircleItem circleItem)
	{
		mContext.delCircle(circleItem);
	}

	/**
	 * Runs on the UI thread from onPostExecute. When the file now exists, performClick runs the
	 * voice bar's listener again, which finds the file and plays it; otherwise a failure toast is
	 * shown.
	 */
	private void onSoundDownloaded(View v, File file)
	{
		if (file.exists())
		{
			v.performClick();
		}
		else
		{
			CommUtil.showToastMessage(mContext, "语音下载失败");
		}
	}

	/**
	 * Downloads from a full URL instead of building one from a fileId. It inherits bind and
	 * onPostExecute, so completion goes through onSoundDownloaded in the same way.
	 */
	class DownLoadSoundAsyn2 extends DownLoadSoundAsyn
	{
		@Override
		protected Boolean doInBackground(String... params)
		{
			String url = params[0];
			Log.d("drariria", url);
			Boolean b;
			// params[1], when present, is the local path to write to. Without it the download goes
			// to the shared recordFile field.
			if (params.length > 1)
			{
				String fileLocalPath = params[1];
				File recFile = new File(fileLocalPath);
				b = Utils.downLoadFile(url, mContext, recFile);
			}
			else
			{
				b = Utils.downLoadFile(url, mContext, recordFile);
			}
			return b;
		}

	}

	/**
	 * Downloads a voice clip by fileId in the background. bind returns this so that it can be
	 * chained straight into execute.
	 */
	class DownLoadSoundAsyn extends AsyncTask<String, android.R.integer, Boolean>
	{
		View clickView;
		File targetFile;

		DownLoadSoundAsyn bind(View v, File file)
		{
			clickView = v;
			targetFile = file;
			return this;
		}

		/**
		 * Checks targetFile, the file bound at tap time, to decide whether to replay or show the
		 * failure toast.
		 */
		@Override
		protected void onPostExecute(Boolean result)
		{
			onSoundDownloaded(clickView, targetFile);
		}

		@Override
		protected Boolean doInBackground(String... params)
		{
			// params[0] is the fileId. The request carries the session token, the user id, the
			// fileId and the device model.
			String fileId = params[0];
			String url = "http://mobile.campus.example:8081/school/1.2/downloadSpeechFile?channel=示例安卓主页&channelInt=100000&clientVersion=000100&";
			url += "request=downloadSpeechFile&token=" + Engine.getInstance().getToken(mContext) + "&useType=1&userId=" + Engine.getInstance().getUserId(mContext) + "&fileId=" + fileId
					+ "&lan=0&lon=0&msgId=0&phoneType=" + Build.MODEL;
			// Build.MODEL may contain spaces, so they are encoded: "Pixel 3" becomes "Pixel%203".
			// Other characters are left as they are.
			url = url.replace(" ", "%20");
			// The download is written to the shared recordFile field, which holds the file of the
			// most recent tap when this line runs.
			return Utils.downLoadFile(url, mContext, recordFile);
		}

	}

	/**
	 * Shows a repost dialog that previews the original post and provides an edit box for the
	 * user's own note.
	 */
	class RepostClickListener implements View.OnClickListener
	{

		private CircleItem item;
		private TextView tvCircleTime;
		private TextView tvCircleRecordTime;
		private ImageView playVideo;

		private EditText ivContent;
		private TextView repostFrom;
		private TextView sendRepost;
		private ImageView ivPreview;
		private CircularImage ivHeadImg;
		private TextView tvNickName;
		private TextView tvCircleContentText;
		private LinearLayout llCircleRecord;
		private FrameLayout flVideo;

		public RepostClickListener(CircleItem item)
		{
			// A repost always targets the original post: an item that is itself a repost is
			// replaced by its retweeted_status.
			this.item = item.getRetweeted_status() != null ? item.getRetweeted_status() : item;
		}

		@Override
		public void onClick(View v)
		{
			showPublicDialog();
		}

		@SuppressWarnings("deprecation")
		private void showPublicDialog()
		{
			// findViewById must run before initView, because initView fills the fields that
			// findViewById resolves from the dialog layout.
			View ppLayout = LayoutInflater.from(mContext).inflate(R.layout.repost_item, null);
			findViewById(ppLayout);
			initView(ppLayout);
			// Stored in the adapter's shared field so the send handler can dismiss it.
			dialog = new Dialog(mContext, R.style.Custom_Progress);
			dialog.setContentView(ppLayout);
			dialog.setCanceledOnTouchOutside(true);
			// 发送按钮
			setClickListener(sendRepost);
			dialog.show();
		}

		private void setClickListener(TextView sendRepost)
		{
			sendRepost.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v)
				{
					// Sending only logs the note and the original's id, then closes the dialog.
					Log.e("repostCircle", ivContent.getText().toString() + ":" + item.getId());
					dialog.dismiss();
				}
			});
		}

		/**
		 * Fills the preview in the dialog: avatar, name, time and converted text, then one media
		 * preview chosen by priority.
		 */
		private void initView(View ppLayout)
		{
			imageLoader.displayImage(item.getHeadImg(), ivHeadImg);
			tvNickName.setText(item.getUserName() + ":");
			item.getUserId();
			// modifyTime is in seconds, as in getView, so it is scaled to milliseconds for Date.
			String date = DateUtil.getMindFormatDate(new Date(Long.parseLong(item.getModifyTime()) * 1000));
			tvCircleTime.setText(date);
			if (StringUtil.isNotEmpty(item.getTopicContent()))
			{
				tvCircleContentText.setVisibility(View.VISIBLE);
				String content = expressionParser.msgConvert(replaceSpaceToCode(item.getTopicContent()));
				tvCircleContentText.setText(Html.fromHtml(content, imageGetter_resource, null));
			}
			else
			{
				tvCircleContentText.setVisibility(View.GONE);
			}
			ArrayList<Image> imgList = item.getImgList();
			// An image takes priority and its first thumbnail is shown. Without images, a video
			// shows its preview and play icon. With neither, the voice clip's duration is shown
			// when there is one.
			if (imgList == null || imgList.size() < 1)
			{
				final String videoInfo = item.getVideoInfo();
				if (videoInfo == null)
				{
					// 无视频文件
					if (flVideo.getVisibility() == View.VISIBLE)
					{
						flVideo.setVisibility(View.GONE);
					}
					playVideo.setVisibility(View.GONE);
					ivPreview.setVisibility(View.GONE);
					String soundInfo = item.getSoundInfo();
					if (StringUtil.isNotEmpty(soundInfo))
					{
						llCircleRecord.setVisibility(View.VISIBLE);
						MessageModel messageModel = Utils.decode(soundInfo);
						tvCircleRecordTime.setText(messageModel.getTime() + "s");
						llCircleRecord.setTag(messageModel);
					}
					else
					{
						llCircleRecord.setVisibility(View.GONE);
					}
				}
				else
				{
					if (flVideo.getVisibility() == View.GONE)
					{
						flVideo.setVisibility(View.VISIBLE);
					}
					VideoFile myVideoFile = getVideoInfo(videoInfo);
					ivPreview.setVisibility(View.VISIBLE);
					// 显示视频预览图
					imageLoader.displayImage(myVideoFile.getPreImgUrl(), ivPreview);
					playVideo.setVisibility(View.VISIBLE);
				}
			}
			else
			{
				ivPreview.setVisibility(View.VISIBLE);
				imageLoader.displayImage(imgList.get(0).getThumbUrl(), ivPreview);
				Log.e("diaolog_iv", imgList.get(0).getThumbUrl());
			}
			// The edit box is prefilled with the "//{@name}" marker, the same one getView splits
			// on to tell a reposter's note from the quoted chain.
			ivContent.setText("//{@" + item.getUserName() + "}");
		}

		/**
		 * Resolves every view of the dialog layout into the listener's fields. It must run once
		 * per dialog, before any other method here touches those fields.
		 */
		private void findViewById(View v)
		{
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
}
