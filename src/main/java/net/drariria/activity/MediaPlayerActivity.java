/*
 * Plays the remote video from the intent extra "videoFile" on a SurfaceView that fills the screen
 * width. Playback starts only after two asynchronous MediaPlayer callbacks have both fired:
 * onPrepared and onVideoSizeChanged with a nonzero size. Whichever arrives second calls
 * startVideoPlayback. onPrepared also starts a 100 ms timer whose messages make mHandler move the
 * progress bar, and the play button pauses or resumes from a stored position. An error whose extra
 * equals Integer.MIN_VALUE hands the URL to an external viewer and closes this screen.
 */
package net.drariria.activity;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.util.Timer;
import java.util.TimerTask;

import net.drariria.R;
import net.drariria.view.CustomProgress;
import net.drariria.vo.VideoFile;

public class MediaPlayerActivity extends BaseActivity implements
		MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener,
		MediaPlayer.OnPreparedListener, MediaPlayer.OnVideoSizeChangedListener, SurfaceHolder.Callback,android.media.MediaPlayer.OnErrorListener {

	private static final int STREAM_VIDEO = 5;	 
	private static final String TAG = "MediaPlayerDemo";
	private SurfaceView mPreview; 
	private SurfaceHolder holder;
	private String path;
	private MediaPlayer mMediaPlayer;
	private int mVideoWidth;
	private int mVideoHeight;
	/**
	 * Both flags are cleared by doCleanUp and set by the two player callbacks; playback starts
	 * only when both are true.
	 */
	private boolean mIsVideoSizeKnown = false;
	private boolean mIsVideoReadyToBePlayed = false;
	ProgressBar progressBar;
	private Button playButton;
	private ImageView back_img;
	/**
	 * Length in milliseconds from getDuration, also used as the progress bar's maximum, so
	 * progress values are positions in milliseconds.
	 */
	private int duration;	
	private int position;
	private int widthPixels;
	VideoFile videoFile =null;	
	private Boolean paused = false;
	/**
	 * Position in milliseconds at the last pause. Resume seeks back to it, and the ticker sets it
	 * to 0 once playback moves past it.
	 */
	private int positionPause;
	private Timer mTimer;

	/**
	 * Cancels any earlier timer so only one ticker runs, then posts message 1 at once and every
	 * 100 ms. Views are touched only in the handler, never on the timer thread.
	 */
	private void jisuanTime() {
		if (mTimer != null) {
			mTimer.cancel();
		}
		mTimer = new Timer();

		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				Message msg = Message.obtain();
				msg.what = 1;
				mHandler.sendMessage(msg);
			}
		}, 0, 100);
	}

	/**
	 * Built on the activity's thread, so its messages run where progressBar may be updated.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (progressBar != null) {
					if (mMediaPlayer != null) {
						if (mMediaPlayer.isPlaying()) {
							position = mMediaPlayer.getCurrentPosition();
							// Readings not past positionPause are skipped. For example, after a
							// pause at 5000 ms, a reading of 4990 after the seek is ignored, and
							// the first reading above 5000 is drawn and resets positionPause to 0.
							// A position equal to duration is always drawn.
							if (position != duration) {
								if(position>positionPause){
									progressBar.setProgress(position);
									positionPause = 0;
								}
							} else {
								progressBar.setProgress(position);
							}
								
						}
					}
				}
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);  
		setContentView(R.layout.mediaplayer_2); 
		
		back_img =  (ImageView)findViewById(R.id.back_img);
		back_img.setVisibility(View.VISIBLE);
		back_img.setOnClickListener(this);
		
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		playButton = (Button) findViewById(R.id.paly);
		playButton.setOnClickListener(this);		
		
		// The extra must be present and its width must parse to a nonzero integer, since the width
		// divides below.
		videoFile=(VideoFile) getIntent().getSerializableExtra("videoFile");
		path = videoFile.getVideoUrl(); 
		int width = Integer.parseInt(videoFile.getW());
		int hight =  Integer.parseInt(videoFile.getH());
		mPreview = (SurfaceView) findViewById(R.id.surface);// 获取SurfaceView组件
		// 获取屏幕宽度
		widthPixels = this.getResources().getDisplayMetrics().widthPixels;
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mPreview.getLayoutParams();
		// Keeps the aspect ratio at full width. For example, a 640x360 video on a 1080-pixel
		// screen gives 1080*360/640 = 607 pixels high. Multiplying first keeps integer division
		// from losing more.
		params.height = widthPixels * hight / width;
		params.width = widthPixels;
		mPreview.setLayoutParams(params);

		// Closed by onPrepared or by onError.
		showProgressDialog("请稍等  努力加载中");

		holder = mPreview.getHolder();
		holder.addCallback(this);
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	/**
	 * Clears the readiness flags, replaces any existing player with a new one on path and starts
	 * asynchronous preparation. Any exception on the way is only logged.
	 */
	private void playVideo(Integer media) {
		doCleanUp();
		try {
			switch (media) {
			case STREAM_VIDEO:
				if ("".equals(path)) {
					// Tell the user to provide a media file URL.
					Toast.makeText(
							MediaPlayerActivity.this,

							"Please edit MediaPlayerDemo_Video Activity, "
									+ "and set the path variable to your media file URL.",
							Toast.LENGTH_LONG).show();
				}

				break;
			default:
				break;
			}

			releaseMediaPlayer();
			mMediaPlayer = new MediaPlayer();
			mMediaPlayer.setDataSource(path);
			mMediaPlayer.setDisplay(holder);
			mMediaPlayer.prepareAsync();
			mMediaPlayer.setOnBufferingUpdateListener(this);
			mMediaPlayer.setOnCompletionListener(this);
			mMediaPlayer.setOnPreparedListener(this);
			mMediaPlayer.setOnVideoSizeChangedListener(this);
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mMediaPlayer.setOnErrorListener(this);

		} catch (Exception e) {
			Log.e(TAG, "error: " + e.getMessage(), e);

		}
	}

	public void onBufferingUpdate(MediaPlayer arg0, int percent) {
		Log.d(TAG, "onBufferingUpdate percent:" + percent);

	}

	/**
	 * The player is not released here, so the play button can start it again through seekTo.
	 */
	public void onCompletion(MediaPlayer arg0) {
		if (progressBar != null) {
			progressBar.setProgress(duration);
		}
		playButton.setBackgroundResource(R.drawable.video_play);
		Log.d(TAG, "onCompletion called");
	}

	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		Log.v(TAG, "onVideoSizeChanged called");
		// A zero size is ignored, leaving mIsVideoSizeKnown false, so playback keeps waiting for a
		// valid size.
		if (width == 0 || height == 0) {
			Log.e(TAG, "invalid video width(" + width + ") or height(" + height
					+ ")");
			return;
		}
		mIsVideoSizeKnown = true;
		mVideoWidth = width;
		mVideoHeight = height;
		if (mIsVideoReadyToBePlayed && mIsVideoSizeKnown) {
			startVideoPlayback();
		}
	}

	public void onPrepared(MediaPlayer mediaplayer) {
		Log.d(TAG, "onPrepared called");
		closeProgressDialog();
		mPreview.setBackground(null);
		duration = mediaplayer.getDuration();
		progressBar.setMax(duration);
		mIsVideoReadyToBePlayed = true;
		jisuanTime();
		if (mIsVideoReadyToBePlayed && mIsVideoSizeKnown) {
			startVideoPlayback();
		}
	}
	

	public void surfaceChanged(SurfaceHolder surfaceholder, int i, int j, int k) {
		Log.d(TAG, "surfaceChanged called");
	}

	public void surfaceDestroyed(SurfaceHolder surfaceholder) {
		Log.d(TAG, "surfaceDestroyed called");
	}

	/**
	 * The player needs this surface through holder. Each time the surface is created, playVideo
	 * builds a new player from the start.
	 */
	public void surfaceCreated(SurfaceHolder holder) {
		Log.d(TAG, "surfaceCreated called");
		playVideo(STREAM_VIDEO);
	}

	@Override
	protected void onPause() {		
		super.onPause();

	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// The timer is cancelled before the player is released, so no further ticks are posted.
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
			mMediaPlayer.pause();
		}

		releaseMediaPlayer();
		doCleanUp();
	}

	private void releaseMediaPlayer() {
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			// Setting the field to null lets every later null check skip the released player.
			mMediaPlayer = null;
		}
	}

	private void doCleanUp() {
		mVideoWidth = 0;
		mVideoHeight = 0;
		mIsVideoReadyToBePlayed = false;
		mIsVideoSizeKnown = false;
	}

	private void startVideoPlayback() {
		Log.v(TAG, "startVideoPlayback");
		// Sizes the surface buffer to the reported video size before starting.
		holder.setFixedSize(mVideoWidth, mVideoHeight);
		mMediaPlayer.start();
		
		playButton.setBackgroundResource(R.drawable.video_stop);
	}


	@Override
	protected void loadViewLayout() {


	}

	@Override
	protected void findViewById() {


	}

	@Override
	public void showProgressDialog(String msg) {
		// A dialog is created and shown only while progressDialog is null.
		if (progressDialog == null) {
			progressDialog = CustomProgress.createDialog(this, msg, true, null,
					true);
			progressDialog.setCancelable(true);
			progressDialog.show();
		}
	}

	@Override
	public void onClick(View view) {
		
		switch (view.getId()) {				
		
		case R.id.back_img:
			finish();
			break; 
		case R.id.paly:
			// While playing, the player pauses and remembers its position. Otherwise it seeks to
			// the remembered position and starts, which plays from the beginning when
			// positionPause is 0.
			if (mMediaPlayer != null) {
				if (mMediaPlayer.isPlaying()) {
					mMediaPlayer.pause();
					positionPause = mMediaPlayer.getCurrentPosition();					
					playButton.setBackgroundResource(R.drawable.video_play);
					paused = true;
				}else{
					playButton.setBackgroundResource(R.drawable.video_stop);					
					mMediaPlayer.seekTo(positionPause);
					mMediaPlayer.start();				
					
				}
			}	
			 break; 
		default:
			break; 
		}
	}
	
	@Override
	public boolean onError(android.media.MediaPlayer mp, int what, int extra) {
		// Only this extra value, together with a known URL, leads to the external-viewer fallback.
		// pause and stop may throw IllegalStateException here; it is logged so that release still
		// runs.
		if(extra==Integer.MIN_VALUE){
			if(videoFile!=null&&videoFile.getVideoUrl()!=null){
				if (mMediaPlayer != null) {
					try {
						mMediaPlayer.pause();
						mMediaPlayer.stop();
					} catch (IllegalStateException e) {
						Log.e(TAG, "error: " + e.getMessage(), e);
					}
					mMediaPlayer.release();
					mMediaPlayer = null;
				}
				closeProgressDialog();
				Intent it = new Intent();
				it.setAction(Intent.ACTION_VIEW);
				it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP );
				
				Uri uri = Uri.parse(videoFile.getVideoUrl());
				it.setDataAndType(uri, "video/*");
				startActivity(it);
				finish();
			}
		}
		// Returning true marks the error as handled, so MediaPlayer does not then call
		// onCompletion for it.
		return true;
	}

	@Override
	protected void processLogic() {
	}

	@Override
	protected void setListener() {
	}

}
