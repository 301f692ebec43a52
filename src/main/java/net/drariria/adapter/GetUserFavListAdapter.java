/*
 * Renders a user's favourites in three row kinds chosen by each Fav's type item: text posts with a
 * title and parsed expression content, image posts with up to three thumbnails, and voice posts
 * that play a recorded clip. Every kind shows the poster's name, avatar and date, and tapping the
 * avatar opens that user's profile. Voice playback shares one MediaPlayer and one animated icon
 * across all rows, so starting a clip stops the one already playing. A missing clip is first
 * downloaded by DownLoadSoundAsyn into the sound directory, and the click is then replayed.
 */
package net.drariria.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import net.drariria.Engine;
import net.drariria.R;
import net.drariria.activity.UserFavListActivity;
import net.drariria.activity.UserInfoActivity;
import net.drariria.constant.GlobalConstant;
import net.drariria.model.Img;
import net.drariria.model.MessageModel;
import net.drariria.parser.ExpressionParser;
import net.drariria.utils.CommUtil;
import net.drariria.utils.Utils;
import net.drariria.vo.Fav;

public class GetUserFavListAdapter extends BaseAdapter implements GlobalConstant {
	/**
	 * These values must match what Fav.getTypeItem returns and stay within 0 to 2, since
	 * getViewTypeCount reports three kinds.
	 */
	public static final int TYPE_TEXT = 0;
	public static final int TYPE_IMG = 1;
	public static final int TYPE_SOUND = 2;
	SimpleDateFormat sdf;
	String date;
	String dateToday, dateYestoday;
	private ArrayList<Fav> all;
	private LayoutInflater inflater;
	private UserFavListActivity context;
	private ExpressionParser expressionParser;
	View convertViewImg;
	private File recordFile;
	/**
	 * Shared by every voice row: the single player, its running animation and the icon it
	 * animates, so a new clip can stop the old one and restore its icon.
	 */
	private MediaPlayer mediaPlayer;
	private AnimationDrawable adPlay;
	private ImageView iv;

	public GetUserFavListAdapter(ArrayList<Fav> all, Context context) {
		this.all = all;
		// The cast requires a UserFavListActivity; any other Context throws ClassCastException
		// here.
		this.context = (UserFavListActivity) context;
		inflater = LayoutInflater.from(context);
		expressionParser = new ExpressionParser(context, null);
	}

	public void Update(ArrayList<Fav> all) {
		this.all = all;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return all.size();
	}

	@Override
	public Fav getItem(int position) {
		return all.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	// 返回view的种数
	@Override
	public int getViewTypeCount() {
		return 3;
	}

	// getView前知道是哪个type，以setContentView;
	@Override
	public int getItemViewType(int position) {
		return getItem(position).getTypeItem();
	}

	class ViewHoldText {
		private TextView tvTitle;
		private TextView tvContext;
		private TextView tvDate;
		private TextView tvUserName;
		private ImageView ivImg;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		final Fav fa = getItem(position);
		Boolean isActivity = fa.getIsActivty();
		switch (type) {
		// Each kind inflates a fresh layout on every call instead of reusing convertView, so a row
		// never shows the shape of another kind.
		case TYPE_TEXT:
			convertView = inflater.inflate(R.layout.activity_getuser_favlist_item, null);
			TextView tvDate = (TextView) convertView.findViewById(R.id.tvTime);
			ImageView ivImg = (ImageView) convertView.findViewById(R.id.ivHeadimg);
			TextView tvTitle = (TextView) convertView.findViewById(R.id.tvTopic);
			TextView tvContext = (TextView) convertView.findViewById(R.id.tvDescription);
			TextView tvUserName = (TextView) convertView.findViewById(R.id.tvUserName);
			// Activity favourites show the title and an activity-summary prefix, while circle
			// favourites hide the title; both pass the content through replaceSpaceToCode and
			// msgConvert, then Html.fromHtml with the parser's image getter to draw expressions.
			if (isActivity) {
				tvTitle.setText("主题： " + fa.getActivityTitle());
				tvTitle.setVisibility(View.VISIBLE);
				String contentString = expressionParser.replaceSpaceToCode(fa.getActivityContent());
				String str = expressionParser.msgConvert(contentString);
				tvContext.setText(Html.fromHtml("活动简介：" + str, expressionParser.getImageGetter(), null));
			} else {
				tvTitle.setVisibility(View.GONE);
				String contentString = expressionParser.replaceSpaceToCode(fa.getCircleContent());
				String str = expressionParser.msgConvert(contentString);
				tvContext.setText(Html.fromHtml(str, expressionParser.getImageGetter(), null));
			}
			tvUserName.setText(fa.getUserName());
			// The modification time is parsed as whole seconds; a non-numeric value throws
			// NumberFormatException.
			tvDate.setText(getDate(Long.parseLong(fa.getModifyTime())));
			ImageLoader.getInstance().displayImage(fa.getHeadImg(), ivImg);
			ivImg.setTag(fa);
			ivImg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Fav fav = (Fav) v.getTag();
					Intent intent = new Intent(context, UserInfoActivity.class);
					intent.putExtra("targetUserId", fav.getUserId());
					context.startActivity(intent);
				}
			});
			break;
		case TYPE_IMG:
			convertView = inflater.inflate(R.layout.activity_getuser_favlist_img_item, null);
			TextView tvDate01 = (TextView) convertView.findViewById(R.id.tvTime);
			ImageView ivImg01 = (ImageView) convertView.findViewById(R.id.ivHeadimg);
			TextView tvUserName01 = (TextView) convertView.findViewById(R.id.tvUserName);
			ImageView iv01 = (ImageView) convertView.findViewById(R.id.iv01);
			ImageView iv02 = (ImageView) convertView.findViewById(R.id.iv02);
			ImageView iv03 = (ImageView) convertView.findViewById(R.id.iv03);
			tvUserName01.setText(fa.getUserName());
			tvDate01.setText(getDate(Long.parseLong(fa.getModifyTime())));
			ImageLoader.getInstance().displayImage(fa.getHeadImg(), ivImg01);
			ivImg01.setTag(fa);
			ivImg01.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Fav fav = (Fav) v.getTag();
					Intent intent = new Intent(context, UserInfoActivity.class);
					intent.putExtra("targetUserId", fav.getUserId());
					context.startActivity(intent);
				}
			});
			// Only the first three images are shown: with five images the last two are skipped,
			// and with one image iv02 and iv03 keep what the fresh layout holds.
			for (int i = 0; i < fa.getImgList().size(); i++) {
				if (i == 0) {
					ImageLoader.getInstance().displayImage(((Img) fa.getImgList().get(0)).getThumbUrl(), iv01);
				} else if (i == 1) {
					ImageLoader.getInstance().displayImage(((Img) fa.getImgList().get(1)).getThumbUrl(), iv02);
				} else if (i == 2) {
					ImageLoader.getInstance().displayImage(((Img) fa.getImgList().get(2)).getThumbUrl(), iv03);
				}
			}
			break;
		case TYPE_SOUND:
			convertView = inflater.inflate(R.layout.activity_getuser_favlist_sound_item, null);
			TextView tvDate02 = (TextView) convertView.findViewById(R.id.tvTime);
			ImageView ivImg02 = (ImageView) convertView.findViewById(R.id.ivHeadimg);
			LinearLayout llCircleRecord = (LinearLayout) convertView.findViewById(R.id.llCircleRecord);
			TextView tvCircleRecordTime = (TextView) convertView.findViewById(R.id.tvCircleRecordTime);
			TextView tvUserName02 = (TextView) convertView.findViewById(R.id.tvUserName);
			tvUserName02.setText(fa.getUserName());
			tvDate02.setText(getDate(Long.parseLong(fa.getModifyTime())));
			ImageLoader.getInstance().displayImage(fa.getHeadImg(), ivImg02);
			String soundInfo = fa.getSoundInfo();
			// The tag is set only when sound info is present, so the click handler below returns
			// at once for a post without a clip.
			if (soundInfo != null && !soundInfo.equals("")) {
				MessageModel messageModel = Utils.decode(soundInfo);
				tvCircleRecordTime.setText(messageModel.getTime() + "s");
				llCircleRecord.setTag(messageModel);
			}
			llCircleRecord.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MessageModel mm = (MessageModel) v.getTag();
					if (mm == null) {
						return;
					}
					// Clips are cached in the sound directory as soundMessage plus the file id
					// with an .amr extension, so a later tap plays the stored file without
					// downloading.
					final File file = new File(Utils.getSoundDir(context), "soundMessage" + mm.getFileId() + ".amr");
					if (!file.exists()) {
						new DownLoadSoundAsyn() {
							@Override
							protected void onPostExecute(Boolean ok) {
								if (ok != null && ok && file.exists()) {
									// Running the click again now finds the downloaded file and
									// goes on to playback.
									v.performClick();
								} else {
									CommUtil.showToastMessage(context, "语音下载失败");
								}
							}
						}.execute(mm.getFileId(), file.getAbsolutePath());
						return;
					}
					recordFile = file;
					if (recordFile == null || !recordFile.exists()) {
						CommUtil.showToastMessage(context, "语音下载失败");
						return;
					}
					// Restores the icon of the previously played clip, which may still show its
					// running animation.
					if (iv != null) {
						iv.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.animal_voic));
					}
					final ImageView ivAnimation = (ImageView) v.findViewById(R.id.ivAnimation);
					try {
						// Stops and releases any earlier player first, so only one clip plays at a
						// time and its resources are freed before a new player is made.
						if (mediaPlayer != null) {
							mediaPlayer.stop();
							mediaPlayer.release();
							mediaPlayer = null;
						}
						iv = ivAnimation;
						// The row's animation background is cast to AnimationDrawable; the catch
						// below only prints the stack trace, so a failure here or in prepare
						// leaves the row silent.
						adPlay = (AnimationDrawable) (ivAnimation.getBackground());
						mediaPlayer = new MediaPlayer();
						mediaPlayer.setDataSource(recordFile.getAbsolutePath());
						mediaPlayer.prepare();
						mediaPlayer.start();
						adPlay.start();
						mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
							@Override
							public void onCompletion(MediaPlayer mp) {
								// When the clip ends, the animation stops and this row's icon is
								// reset to its static drawable.
								adPlay.stop();
								ivAnimation.setBackgroundDrawable(context.getResources().getDrawable(
										R.drawable.animal_voic));
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			break;

		default:
			break;
		}
		return convertView;
	}

	// 获取date
	private String getDate(long dateLong) {
		if (sdf == null)
			sdf = new SimpleDateFormat("yyyy-MM-dd");
		// Times arrive in seconds and Date expects milliseconds, so 86400 becomes 86,400,000 ms,
		// one day after the epoch; only the yyyy-MM-dd part is kept.
		date = sdf.format(new Date(dateLong * 1000));
		return date;
	}

	private class DownLoadSoundAsyn extends AsyncTask<String, android.R.integer, Boolean> {
		@Override
		protected Boolean doInBackground(String... params) {
			// params[0] is the file id and params[1] the destination path, in the order execute
			// passes them from the click handler.
			String fileId = params[0];
			String url = "http://mobile.service.example:8081/school/1.2/downloadSpeechFile?channel=橙信安卓主页&channelInt=100000&clientVersion=000100&"
					+ "request=downloadSpeechFile&token="
					+ Engine.getInstance().getToken(context) + "&useType=1&userId="
					+ Engine.getInstance().getUserId(context) + "&fileId=" + fileId
					+ "&lan=0&lon=0&msgId=0&phoneType=" + Build.MODEL;
			// Spaces, such as those in a device model name, become %20 so the URL stays valid.
			url = url.replace(" ", "%20");
			// The returned Boolean reaches onPostExecute, which also checks that the file now
			// exists.
			return Utils.downLoadFile(url, context, new File(params[1]));
		}
	}
}
