/*
 * Plays one downloaded voice message and animates its speaker icon while it plays. The constructor
 * fetches the .amr file in the background if it is not yet cached. A click stops whichever
 * listener played last, through the shared static closeRecordListener, and then starts this one.
 * stopRecord releases the player and resets the icon, and the completion callback resets the icon
 * when playback ends on its own.
 */
package net.drariria.listener;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import java.io.File;

import net.drariria.Engine;
import net.drariria.R;
import net.drariria.constant.GlobalConstant;
import net.drariria.model.MessageModel;
import net.drariria.utils.StringUtil;
import net.drariria.utils.Utils;

public class RecordListener implements View.OnClickListener, GlobalConstant {
	/**
	 * Listener whose sound is playing now, so that the next click can stop it first; being static,
	 * it is shared by every message row.
	 */
	public static RecordListener closeRecordListener;
	private Context mainContext;
	private File fileSound;
	private ImageView imageView;
	private MediaPlayer mediaPlayer;
	private AnimationDrawable adPlay;
	private File fileDir;

	public RecordListener(Context context, MessageModel ntice,
			ImageView imageView) {
		this.mainContext = context;
		this.imageView = imageView;
		this.fileDir = Utils.getSoundDir(mainContext);
		// The cache file name depends only on the file id, so messages with the same id share one
		// local file, and an existing file skips the download.
		fileSound = new File(fileDir, "soundMessage" + ntice.getFileId()
				+ ".amr");
		String soundUrl = ntice.getSoundUrl();
		if (!fileSound.exists()) {
			if(StringUtil.isNotEmpty(soundUrl)){
				new DownLoadSoundAsyn2().execute(soundUrl,
						fileSound.getAbsolutePath());
			}else{
				new DownLoadSoundAsyn().execute(ntice.getFileId(),
						fileSound.getAbsolutePath());
			}
		}
	}

	public void onClick(View v) {
		try {
			if (closeRecordListener != null) {
				// 停止录音播放
				closeRecordListener.stopRecord();
			}
			// The clicked view's tag must hold a RecordListener, and that listener's imageView is
			// the one animated; a tag of another type throws into the catch below.
			final RecordListener rl = (RecordListener) v.getTag();
			closeRecordListener = rl;
			// Nothing plays until the background download has created the file.
			if (fileSound != null && fileSound.exists()) {
				mediaPlayer = new MediaPlayer();
				mediaPlayer.setDataSource(fileSound.getAbsolutePath());
				mediaPlayer.prepare();
				mediaPlayer.start();
				adPlay = (AnimationDrawable) rl.imageView.getBackground();
				adPlay.start();
				mediaPlayer
						.setOnCompletionListener(new android.media.MediaPlayer.OnCompletionListener() {
							public void onCompletion(MediaPlayer mp) {
								adPlay.stop();
								imageView
										.setBackgroundDrawable(mainContext
												.getResources()
												.getDrawable(
														R.drawable.animal_voic));
							}
						});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 停止播放声音
	 */
	public void stopRecord() {
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		if (adPlay != null) {
			adPlay.stop();
		}
		if (imageView != null) {
			imageView.setBackgroundDrawable(mainContext.getResources()
					.getDrawable(R.drawable.animal_voic));
		}
	}

	class DownLoadSoundAsyn extends AsyncTask<String, android.R.integer, Boolean> {
		@Override
		protected Boolean doInBackground(String... params) {
			String fileId = params[0];
			String url = "http://im.example:8081/school/1.2/downloadSpeechFile?channel=\u6a59\u4fe1\u5b89\u5353\u4e3b\u9875&channelInt=100000&clientVersion=000100&";
			url += "request=downloadSpeechFile&useType=1&lan=0&lon=0&msgId=0&token="
					+ Engine.getInstance().getToken(mainContext)
					+ "&userId="
					+ Engine.getInstance().getUserId(mainContext)
					+ "&fileId="
					+ fileId
					+ "&phoneType="
					+ Build.MODEL;
			// Spaces, for example from a device model such as "Phone X", become %20 so the URL
			// stays valid.
			url = url.replace(" ", "%20");
			return Utils.downLoadFile(url, mainContext, fileSound);
		}
	}

	class DownLoadSoundAsyn2 extends AsyncTask<String, android.R.integer, Boolean> {
		@Override
		protected Boolean doInBackground(String... params) {
			String url = params[0];
			Log.d("drariria", url);
			File rec=null;
			// The constructor always passes the target path, so this branch is the one it takes.
			if(params.length>1){
				String fileLocalPath = params[1];
				rec = new File(fileLocalPath);
				 return Utils.downLoadFile(url, mainContext, rec);
			}else{
			return Utils.downLoadFile(url, mainContext, fileSound);
			}
		}
	}

}
