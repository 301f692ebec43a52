/*
 * Plays a video from the URL in the "videoFile" intent extra on a SurfaceView, keeping the screen
 * awake and sizing the view to the screen width. Once the surface exists, PlayThread prepares the
 * shared MediaPlayer asynchronously. onPrepared then rounds the duration up to whole seconds,
 * starts playback and starts one counter thread. That thread posts the second counter pos to
 * updateProgressHandler once a second. The handler reads values up to maxPos as progress and
 * values maxPos+1 to maxPos+5 as UI commands (button icon, loading dialog, bar reset), so pos,
 * maxPos and update are shared between the UI thread and background threads.
 */
package net.drariria.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.IOException;

import net.drariria.R;
import net.drariria.view.CustomProgress;
import net.drariria.vo.VideoFile;

public class MediaPlayerActivity_01 extends BaseActivity {
	private ProgressBar progressBar;
	private SurfaceView surfaceView;
	private MediaPlayer mediaPlayer;
	private VideoFile videoFile;
	private PlayThread videoPlayer;
	private ImageView back_img;
	private Button playButton;
	private SurfaceHolder holder;
	private int pos;//进度条记录的时间轴
	public int maxPos;//进度条最大值
	/**
	 * At most one counter thread is started at a time: startProgressThread creates one only while
	 * this is null, and the handler clears it when progress reaches maxPos.
	 */
	private UpdateProgressThread updateProgress = null;
	private PowerManager powerManager;
	private PowerManager.WakeLock wakeLock;
	public boolean update; //判断是否正在刷新进度条
	private RelativeLayout rlVideo;
	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_mediaplayer);
	}

	@Override
	protected void findViewById() {
		surfaceView = (SurfaceView) findViewById(R.id.surfaceView);
		back_img = (ImageView) findViewById(R.id.back_img);
		back_img.setVisibility(View.VISIBLE);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		playButton = (Button) findViewById(R.id.paly);
		rlVideo = (RelativeLayout) findViewById(R.id.rlVideo);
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
		 powerManager = (PowerManager) this.getSystemService(POWER_SERVICE);  
	        wakeLock = this.powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "My Lock");  
	        // With reference counting off, the single release in onPause or onDestroy frees the
	        // lock no matter how often it was acquired.
	        wakeLock.setReferenceCounted(false);  
	        wakeLock.acquire(); 
		playButton.setClickable(false);
		videoFile = (VideoFile) getIntent().getSerializableExtra("videoFile");
		int screenW = getResources().getDisplayMetrics().widthPixels;
		// Dimensions arrive as strings, so a non-numeric value throws NumberFormatException and a
		// zero width makes the height division throw ArithmeticException.
		int wideoW = Integer.parseInt(videoFile.getW());
		int videoH = Integer.parseInt(videoFile.getH());
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) rlVideo.getLayoutParams();
		params.width = screenW;
		// Keeps the video aspect ratio with integer division, e.g. screen 1080 and video 1920x1080
		// gives 1080*1080/1920 = 607.
		params.height = screenW * videoH / wideoW;
		rlVideo.setLayoutParams(params);
        
		mediaPlayer = new MediaPlayer();
		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		surfaceHolder.addCallback(new SurfaceHolder.Callback() {
			public void surfaceDestroyed(SurfaceHolder holder) {

			}

			// Preparation waits for the surface because setDisplay needs its holder; every new
			// surface starts another PlayThread that resets the player.
			public void surfaceCreated(SurfaceHolder holder) {
				videoPlayer = new PlayThread();
				videoPlayer.start();
			}

			public void surfaceChanged(SurfaceHolder holder, int format, int width,
					int height) {

			}
		});
	}

	@Override
	protected void onPause() {  
	   super.onPause();  
	    if (wakeLock != null) {  
	        wakeLock.release();  
	    }  
	    if (mediaPlayer != null && mediaPlayer.isPlaying()) {  
	        mediaPlayer.pause();  
	    }  
	}  
	@Override  
	protected void onDestroy() {  
	    super.onDestroy();  
	    if (wakeLock != null) {  
	        wakeLock.release();  
	        wakeLock = null;  
	    }  
	    if (mediaPlayer != null) {  
	        // pause or stop can throw IllegalStateException in some player states; catching it
	        // lets release still run.
	        try {
	            mediaPlayer.pause();  
	            mediaPlayer.stop();  
	        } catch (IllegalStateException e) {
	            e.printStackTrace();
	        }
	        mediaPlayer.release();  
	        mediaPlayer = null;  
	    }  
	}  
	@Override
	protected void setListener() {
		back_img.setOnClickListener(this);
		playButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// While paused, update is false, so the counter thread keeps reposting the same
				// pos instead of advancing it; maxPos+2 switches the icon to play.
				if (mediaPlayer.isPlaying()) {
					mediaPlayer.pause();
					update = false;
					updateProgressHandler.sendEmptyMessage(getMaxPos() + 2);
				} else {
					mediaPlayer.start();
					// A progress of 0 means the bar was reset after the end (or never moved), so
					// counting restarts from 0 with a fresh counter thread.
					if (progressBar.getProgress() == 0) {
						pos = 0;
						startProgressThread();
					}
					update = true;
					updateProgressHandler.sendEmptyMessage(getMaxPos() + 1);
				}
			}
		});
	}

	class PlayThread extends Thread {
		@SuppressLint("NewApi") @Override
		public void run() {
			mediaPlayer.reset();
			// maxPos+3 shows the loading dialog; before the first preparation maxPos is still 0,
			// so this posts 3.
			updateProgressHandler.sendEmptyMessage(getMaxPos() + 3);
			try {
				
				mediaPlayer.reset();
				mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC); // 设置音频流类型
				mediaPlayer.setDataSource(videoFile.getVideoUrl());
				mediaPlayer.setDisplay(surfaceView.getHolder());
				mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
					@Override
					public boolean onError(MediaPlayer mp, int what, int extra) {
						// Returning true in every case marks the error handled; only this one
						// extra code releases the player and hands the URL to an external video
						// viewer before finishing.
						if(extra == -2147483648 && videoFile != null && videoFile.getVideoUrl() != null){
							if (mediaPlayer != null) {
								try {
									mediaPlayer.pause();
									mediaPlayer.stop();
								} catch (IllegalStateException e) {
									e.printStackTrace();
								}
								mediaPlayer.release();
								mediaPlayer = null;
							}
							closeProgressDialog();
					        Intent it = new Intent();    
					        it.setAction("android.intent.action.VIEW");    
					        it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);    
					        Uri uri = Uri.parse(videoFile.getVideoUrl());    
					        it.setDataAndType(uri , "video/*");    
					        startActivity(it);    
							MediaPlayerActivity_01.this.finish();
						}
						return true;
					}
				});
				mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					@SuppressLint("NewApi") @Override
					public void onPrepared(MediaPlayer mp) {
						// Both play() and updateProgress() call startProgressThread; the null
						// check there keeps it to one counter thread.
						updateMaxPos();
						surfaceView.setBackground(null);
						updateProgressHandler.sendEmptyMessage(getMaxPos() + 4);
						playButton.setBackgroundResource(R.drawable.video_stop);
						playButton.setClickable(true);
						play();
						updateProgress();
					}
				});
				// prepareAsync returns at once, so this thread ends here and the rest happens in
				// the listeners.
				mediaPlayer.prepareAsync();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			super.run();
		}
	}

	public int getMaxPos() {
		return this.maxPos;
	}

	/** 计算最大进度 */
	protected void updateMaxPos() {
		// Rounds up to whole seconds: 61500 ms gives 61, plus 1 for the remainder, so 62.
		maxPos = mediaPlayer.getDuration() / 1000;
		if (mediaPlayer.getDuration() % 1000 != 0) {
			maxPos++;
		}
	}

	/** 定时去执行更新进度条的任务 */
	protected void updateProgress() {
		startProgressThread();
	}

	/** 停止更新进度条的线程 */
	protected void stopProgressTHread() {
		// Only clears the flag; the thread keeps running and posting the unchanged pos.
		if (updateProgress != null && updateProgress.isAlive()) {
			update = false;
		}
	}

	public void stopPlay() {
		mediaPlayer.stop();
		this.stopProgressTHread();
	}

	/** 播放视频 */
	protected void play() {
		mediaPlayer.start();
		// Seeks to the counted second, so a re-prepared player resumes where the counter stood; on
		// the first preparation pos is 0.
		mediaPlayer.seekTo(pos * 1000);
		startProgressThread();
	}

	/** 启动进度条线程刷新 */
	public void startProgressThread() {
		update = true;
		if (updateProgress == null) {
			updateProgress = new UpdateProgressThread();
			updateProgress.start();
		}
	}

	public class UpdateProgressThread extends Thread {
		@Override
		public void run() {
			super.run();
			try {
				// Posts 0 through maxPos, roughly one per second, e.g. 63 posts for maxPos 62; the
				// loop ends only once pos passes maxPos.
				while (pos <= maxPos ) { // 给出循环条件
					//sleep方法不一定是精确的，它受到系统计时器和调度程序精度和准确性的影响
					updateProgressHandler.sendEmptyMessage(pos);
					Log.e("pos", ""+pos);
					Thread.sleep(1 * 1000);
					if (update)
						pos++;
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	private Handler updateProgressHandler = new Handler() {
		@SuppressLint("NewApi") @Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Log.e("msg", msg.what + "");
			if (progressBar != null) {
				// Command codes sit above maxPos so they never collide with progress values, and
				// they are compared against maxPos as it is when the message is handled.
				if (msg.what <= getMaxPos()) {
					progressBar.setMax(getMaxPos());
					progressBar.setProgress(msg.what);
					// Reaching maxPos ends playback: the icon returns to play, the thread slot is
					// cleared, and 500 ms later maxPos+5 resets the bar to 0.
					if (msg.what == maxPos) {
						playButton.setBackgroundResource(R.drawable.video_play);
						updateProgress = null;
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									Thread.sleep(500);
									updateProgressHandler.sendEmptyMessage(maxPos + 5);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}}).start();
				        
					}
				} else {
					if (msg.what == (getMaxPos() + 1)) {
						playButton.setBackgroundResource(R.drawable.video_stop);
					}
					if (msg.what == getMaxPos() + 2) {
						playButton.setBackgroundResource(R.drawable.video_play);
					}
					if (msg.what == getMaxPos() + 3) {
						showProgressDialog("请稍等  努力加载中");
					}
					if (msg.what == getMaxPos() + 4) {
  						closeProgressDialog();
					}
					if (msg.what == (maxPos + 5)) {
  						progressBar.setMax(maxPos);
  						progressBar.setProgress(0);
					}
				}
			} else {
				Toast.makeText(MediaPlayerActivity_01.this, "请初始化进度条", Toast.LENGTH_SHORT).show();
			}

		}
	};
	@Override
	public void showProgressDialog(String msg) {
		// A dialog is created only when none is held, so repeated loading messages don't stack
		// dialogs.
		if (progressDialog == null) {
			progressDialog = CustomProgress.createDialog(context,
					msg, true, null, true);
			progressDialog.setCancelable(true);
			progressDialog.show();
		}
	}
}
