/*
 * Feeds a list view with circle posts and picks one of two row layouts per item. Type 1 is for
 * posts with their own pictures; type 2 is for all others, including video and reposted content.
 * getView inflates the layout for the item's type and fills in the date, the text, the voice
 * duration and the thumbnails. Text with expression markup is rendered through Html and
 * imageGetter_resource, and thumbnails are loaded by the shared ImageLoader. Clicks on pictures
 * open ImagePagerActivity at an offset into allPicList worked out by caculatePosition, and clicks
 * on video previews open MediaPlayerActivity. The type field and the date fields are scratch
 * values rewritten on each call.
 */
package net.drariria.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.drariria.R;
import net.drariria.activity.MediaPlayerActivity;
import net.drariria.model.MessageModel;
import net.drariria.parser.ExpressionParser;
import net.drariria.photoview.image.ImagePagerActivity;
import net.drariria.utils.StringUtil;
import net.drariria.utils.Utils;
import net.drariria.vo.CircleItem;
import net.drariria.vo.Image;
import net.drariria.vo.VideoFile;

import org.json.JSONException;
import org.json.JSONObject;

public class MyCircleListAdapter extends BaseAdapter {

	ExpressionParser expressionParser;
	private int listViewcount;
	ImageLoader imageLoader;
	Context mContext;
	/**
	 * Stored by reference, so addMoreData also grows the list the caller passed in.
	 */
	ArrayList<CircleItem> circleList;
	SimpleDateFormat sdf;
	/**
	 * dateToday, date and dateYestoday are rewritten by each getDate call and carry nothing from
	 * one row to the next.
	 */
	String dateToday;
	String date;
	String dateYestoday;

	/**
	 * Last row type computed by getItemViewType; it is -1 only before the first call.
	 */
	int type = -1;
	/**
	 * Flat list of picture addresses handed to the image pager; the constructor replaces this
	 * initial empty list with the caller's list.
	 */
	private ArrayList<String> allPicList = new ArrayList<String>();

	public MyCircleListAdapter(Context context, ArrayList<CircleItem> circleList, ArrayList<String> allPicList) {
		mContext = context;
		this.circleList = circleList;
		this.allPicList = allPicList;
		expressionParser = new ExpressionParser(context, null);
		imageLoader = ImageLoader.getInstance();
	}

	/**
	 * Makes spaces and line breaks survive Html.fromHtml, e.g. "a b\nc" becomes "a&nbsp;b<br/>c";
	 * null is returned unchanged.
	 */
	public String replaceSpaceToCode(String context) {
		if (context != null) {
			context = context.replace(" ", "&nbsp;").replace("\n", "<br/>");
		}
		return context;
	}
	
	@Override
	public int getCount() {
		return circleList.size();
	}

	@Override
	public CircleItem getItem(int position) {
		return circleList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Appends to the existing list rather than replacing it, then asks the list view to rebind
	 * every row.
	 */
	public void addMoreData(List<CircleItem> beans) {
		circleList.addAll(beans);
		notifyDataSetChanged();
	}

	/**
	 * Returns 1 when the item has a non-null, non-empty picture list, and 2 otherwise; getView
	 * uses the same value to pick both the layout and the binding code.
	 */
	@Override
	public int getItemViewType(int position) {
		ArrayList<Image> imgList = getItem(position).getImgList();

		type = (null != imgList && imgList.size() > 0) ? 1 : 2;
		return type;
	}

	@Override
	public int getViewTypeCount() {
		return 4;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only the holder matching the row type is created; the other stays null and is never read
		// in that branch.
		ViewHolder1 holder1 = null;
		ViewHolder2 holder2 = null;
		type = getItemViewType(position);
		final CircleItem circleItem = getItem(position);

		switch (type) {
		case 1:

			// A new row is inflated on every call and convertView is replaced, so each row gets a
			// fresh holder and listeners bound to the current position.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_my_circles_withpic_item, null);
			holder1 = new ViewHolder1();
			holder1.tvDate = (TextView) convertView.findViewById(R.id.tvDate);
			holder1.ivImg = (ImageView) convertView.findViewById(R.id.ivImg);
			holder1.tvNum = (TextView) convertView.findViewById(R.id.tvNum);
			holder1.tvContent = (TextView) convertView.findViewById(R.id.tvContent);
			holder1.llCircleRecord = (LinearLayout) convertView.findViewById(R.id.llCircleRecord);
			holder1.tvCircleRecordTime = (TextView) convertView.findViewById(R.id.tvCircleRecordTime);

			convertView.setTag(holder1);

			break;
		case 2:
			convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_my_circles_withoutpic_item, null);
			holder2 = new ViewHolder2();
			holder2.tvDate = (TextView) convertView.findViewById(R.id.tvDate);
			holder2.tvContent = (TextView) convertView.findViewById(R.id.tvContent);
			holder2.llCircleRecord = (LinearLayout) convertView.findViewById(R.id.llCircleRecord);
			holder2.tvCircleRecordTime = (TextView) convertView.findViewById(R.id.tvCircleRecordTime);
			holder2.ivSurfaceView = (ImageView) convertView.findViewById(R.id.ivPreview);
			holder2.ivSurfaceViewRepost = (ImageView) convertView.findViewById(R.id.ivPreview_repost);
			holder2.flVideo = (FrameLayout) convertView.findViewById(R.id.fl_video);
			holder2.repostivImg = (ImageView) convertView.findViewById(R.id.repostivImg);
			holder2.flVideoRepost = (FrameLayout) convertView.findViewById(R.id.fl_video_repost);
			holder2.repostnum = (TextView) convertView.findViewById(R.id.repostnum);
			holder2.repostcontent = (TextView) convertView.findViewById(R.id.repostcontent);
			holder2.rl_repost = (RelativeLayout) convertView.findViewById(R.id.rl_repost);
			holder2.llCircleRecordTwo = (LinearLayout)convertView.findViewById(R.id.llCircleRecordTwo);
			holder2.tvCircleRecordTimeTwo = (TextView)convertView.findViewById(R.id.tvCircleRecordTimeTwo);
			holder2.rl_img_video = (RelativeLayout) convertView.findViewById(R.id.rl_img_video);
			convertView.setTag(holder2);
			break;
		default:
			break;
		}

		switch (type) {
		case 1:
			// Only the first picture's thumbnail is shown; tvNum shows how many pictures the post
			// has.
			imageLoader.displayImage(circleItem.getImgList().get(0).getThumbUrl(), holder1.ivImg);
			// The row position travels on the view tag so the click handler knows which item was
			// tapped.
			holder1.ivImg.setTag(position);
			holder1.ivImg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int pso = (Integer) v.getTag(); // 点击第几个控件
					Log.e("pso", pso + "");
					Intent intent = new Intent(mContext, ImagePagerActivity.class);
					// Turns the row index into an index within allPicList, which the pager opens
					// at.
					int position_image = caculatePosition(pso);

					// 图片索引值
					intent.putExtra("position", position_image);

					// 图片数据
					intent.putExtra("picList", allPicList);

					mContext.startActivity(intent);
				}
			});

			// getDate expects seconds, so the raw modifyTime text is parsed and passed unchanged.
			holder1.tvDate.setText(getDate(Long.parseLong(circleItem.getModifyTime())));
			holder1.tvNum.setText(circleItem.getImgList().size() + "张");

			if (StringUtil.isNotEmpty(circleItem.getTopicContent())) {
				holder1.tvContent.setVisibility(View.VISIBLE);
				String content = expressionParser.msgConvert(replaceSpaceToCode(circleItem.getTopicContent()));
				holder1.tvContent.setText(Html.fromHtml(content, imageGetter_resource, null));

			}
			// The voice bar appears only when the post has no text but does have sound info; its
			// label is the decoded duration followed by "s".
			if (StringUtil.isEmpty(circleItem.getTopicContent())
					&& StringUtil.isNotEmpty(circleItem.getSoundInfo())) {
				holder1.llCircleRecord.setVisibility(View.VISIBLE);
				MessageModel messageModel = Utils.decode(circleItem
						.getSoundInfo());
				holder1.tvCircleRecordTime.setText(messageModel.getTime()+ "s");
			}
			break;
		case 2:


			holder2.tvDate.setText(getDate(Long.parseLong(circleItem.getModifyTime())));
			if (StringUtil.isNotEmpty(circleItem.getTopicContent())) {
				holder2.tvContent.setVisibility(View.VISIBLE);
				String content = expressionParser.msgConvert(replaceSpaceToCode(circleItem.getTopicContent()));
				holder2.tvContent.setText(Html.fromHtml(content, imageGetter_resource, null));

			}
			if (StringUtil.isEmpty(circleItem.getTopicContent())
					&& StringUtil.isNotEmpty(circleItem.getSoundInfo())) {
				holder2.llCircleRecord.setVisibility(View.VISIBLE);
				MessageModel messageModel = Utils.decode(circleItem.getSoundInfo());
				holder2.tvCircleRecordTime.setText(messageModel.getTime()+"s");;
			}
			
			// 1自己的video不为空
			final String videoInfo = circleItem.getVideoInfo();

			// When video JSON is present the preview frame is shown and the text view is hidden,
			// even if it was filled just above.
			if (videoInfo != null ) {
				holder2.flVideo.setVisibility(View.VISIBLE);
				VideoFile myVideoFile = getVideoInfo(videoInfo);

				imageLoader.displayImage(myVideoFile.getPreImgUrl(), holder2.ivSurfaceView);
				// The parsed VideoFile rides on the view tag and is passed to MediaPlayerActivity
				// as an extra when tapped.
				holder2.ivSurfaceView.setTag(myVideoFile);
				holder2.ivSurfaceView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						VideoFile videoFile = (VideoFile) v.getTag();
						Intent intent = new Intent(mContext, MediaPlayerActivity.class);
						intent.putExtra("videoFile", videoFile);
						mContext.startActivity(intent);
					}
				});
				holder2.tvContent.setVisibility(View.GONE);
			}else{
				holder2.flVideo.setVisibility(View.GONE);
			}

			// 当没有转发的时候隐藏rl_repost
			if (circleItem.getRetweeted_status() == null || circleItem.getRetweeted_status().equals("")) {
				holder2.rl_repost.setVisibility(View.GONE);
			} else {
				// 2转发里 “该动态已被删除”的处理
				if (circleItem.getRetweeted_status().getTopicContent().equals("该动态已被删除")) {
					holder2.repostcontent.setText("该动态已被删除");
					break;
				}

				if (circleItem.getRetweeted_status().getImgList() == null || circleItem.getRetweeted_status().getImgList().equals("")) {
					holder2.repostivImg.setVisibility(View.GONE);
				} else {
					// An empty list prints as "[]", so this branch hides both the repost thumbnail
					// and its count.
					if (circleItem.getRetweeted_status().getImgList().toString().equals("[]")) {
						holder2.repostivImg.setVisibility(View.GONE);
						holder2.repostnum.setVisibility(View.GONE);
					} else {
						for (int i = 0; i < circleItem.getRetweeted_status().getImgList().size(); i++) {
							String imgUri = circleItem.getRetweeted_status().getImgList().get(0).getThumbUrl();
							imageLoader.displayImage(imgUri, holder2.repostivImg);
						}
						
						

						// Tapping the repost thumbnail opens the pager at the offset computed from
						// this row, as for a post's own pictures.
						holder2.repostivImg.setTag(position);
						holder2.repostivImg.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								int pso = (Integer) v.getTag(); // 点击第几个控件
								Intent intent = new Intent(mContext, ImagePagerActivity.class);
								int position_image = caculatePosition(pso);

								// 图片索引值
								intent.putExtra("position", position_image);

								// 图片数据
								intent.putExtra("picList", allPicList);

								mContext.startActivity(intent);
							}
						});
					}

					final String repostVideoInfo = circleItem.getRetweeted_status().getVideoInfo();

					// The repost's video preview is shown only when the reposted item has video
					// JSON; otherwise its frame is hidden.
					if (repostVideoInfo != null) {
						holder2.flVideoRepost.setVisibility(View.VISIBLE);
						VideoFile myVideoFile = getVideoInfo(repostVideoInfo);
						imageLoader.displayImage(myVideoFile.getPreImgUrl(), holder2.ivSurfaceViewRepost);
						holder2.ivSurfaceViewRepost.setTag(myVideoFile);
						holder2.ivSurfaceViewRepost.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								VideoFile videoFile = (VideoFile) v.getTag();
								Intent intent = new Intent(mContext, MediaPlayerActivity.class);
								intent.putExtra("videoFile", videoFile);
								mContext.startActivity(intent);
							}
						});
					}else{
						holder2.flVideoRepost.setVisibility(View.GONE);
					}
					
					
					 // Same voice rule as for the post itself, applied to the reposted item with
					 // the second voice bar.
					 if (StringUtil.isEmpty(circleItem.getRetweeted_status().getTopicContent()) && StringUtil.isNotEmpty(circleItem.getRetweeted_status().getSoundInfo())) {
						 holder2.llCircleRecordTwo.setVisibility(View.VISIBLE);
						 MessageModel messageModel = Utils.decode(circleItem.getRetweeted_status().getSoundInfo());
						 holder2.tvCircleRecordTimeTwo.setText(messageModel.getTime()+ "s");;
					}

					// The count text is filled even when repostnum was hidden above; that changes
					// only its content, not its visibility.
					holder2.repostnum.setText("共" + circleItem.getRetweeted_status().getImgList().size() + "张");
					String content = expressionParser.msgConvert(replaceSpaceToCode(circleItem.getRetweeted_status().getTopicContent()));

					holder2.repostcontent.setText(Html.fromHtml(content, imageGetter_resource, null));
					// The repost block is made visible only after all its parts are bound.
					holder2.rl_repost.setVisibility(View.VISIBLE);
				}
			}
			break;
		default:
			break;
		}

		return convertView;

	}

	// 根据索引值计算实际的图片索引值
	protected int caculatePosition(int pso) {
		// Adds up the picture counts of every item before pso, giving the index in allPicList of
		// the tapped item's first picture. For example, if item 0 has 3 pictures and item 1
		// reposts a post with 2, a tap on item 2 gives 5. The offset only matches if allPicList
		// lists pictures in that same item order.
		int position_image = 0;

		for (int i = 0; i < pso; i++) {
			List<Image> imgList = null;
			CircleItem circleItem = circleList.get(i);
			CircleItem childDoodsBase = circleItem.getRetweeted_status();

			// A repost with pictures counts the reposted pictures; otherwise the item's own list
			// counts, and a null list adds nothing.
			if (childDoodsBase != null) {
				imgList = childDoodsBase.getImgList();
				if (imgList == null || imgList.size() == 0) {
					imgList = circleItem.getImgList();
				}

			} else {
				imgList = circleItem.getImgList();
			}

			if (imgList != null) {
				position_image += imgList.size();

			}
		}

		return position_image;

	}

	/**
	 * Views of a row for a post with its own pictures.
	 */
	final static class ViewHolder1 {

		TextView tvDate, tvNum, tvContent, tvCircleRecordTime;
		ImageView ivImg;
		LinearLayout llCircleRecord;

	}

	/**
	 * Views of a text or video row, plus the repost block with its own thumbnail, count, text,
	 * video preview and voice bar.
	 */
	final static class ViewHolder2 {

		TextView tvDate, tvContent, tvCircleRecordTime, tvCircleRecordTimeTwo;
		ImageView ivSurfaceView, repostivImg,ivSurfaceViewRepost;
		FrameLayout flVideo,flVideoRepost;
		TextView repostnum,repostcontent;
		RelativeLayout rl_repost,rl_img_video;
		LinearLayout llCircleRecord,llCircleRecordTwo ;
		

	}

	/**
	 * Resolves image sources in the Html text as drawable resource ids for inline expression
	 * images.
	 */
	final Html.ImageGetter imageGetter_resource = new Html.ImageGetter() {
		@Override
		public Drawable getDrawable(String source) {
			Drawable drawable;
			try {
				// The source must be a decimal resource id; any other text returns null.
				int rId = Integer.parseInt(source);
				drawable = mContext.getResources().getDrawable(rId);
			} catch (NumberFormatException e) {
				return null;
			}
			// Each inline image is drawn as a 15dp square, converted to pixels for this screen.
			drawable.setBounds(0, 0, Utils.dip2px(mContext, 15), Utils.dip2px(mContext, 15));
			return drawable;
		}
	};

	/**
	 * Formats a time in seconds as yyyy-MM-dd and replaces it with the words for yesterday or
	 * today when it falls on those days; the formatter is created lazily and reused.
	 */
	@SuppressLint("SimpleDateFormat")
	private String getDate(long timeStr) {

		if (sdf == null) {
			sdf = new SimpleDateFormat("yyyy-MM-dd");
		}

		dateToday = sdf.format(new Date());
		// Yesterday is taken as exactly 24 hours before now: 24*3600*1000 = 86,400,000 ms, which
		// fits in an int.
		dateYestoday = sdf.format(new Date(new Date().getTime() - 24 * 3600 * 1000));

		// timeStr is seconds, so it is scaled to milliseconds before formatting.
		date = sdf.format(new Date(timeStr * 1000));

		// Days are compared as formatted strings, so only the calendar day matters, not the time
		// of day.
		if (date.equals(dateYestoday)) {
			return "昨天";

		} else if (date.equals(dateToday)) {
			return "今天";
		} else {
			return date;
		}

	}

	/**
	 * Builds a VideoFile from the JSON in a post's videoInfo, reading each field as a string.
	 */
	VideoFile getVideoInfo(String videoInfo) {
		VideoFile videoFile = new VideoFile();
		JSONObject jsonObject;
		try {
			// Malformed JSON or a missing key throws JSONException, which is only printed, and the
			// partly filled VideoFile is still returned. For example, without "videoUrl" the
			// width, height and preview URL are set but the URL, time, type and size stay unset.
			jsonObject = new JSONObject(videoInfo);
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
