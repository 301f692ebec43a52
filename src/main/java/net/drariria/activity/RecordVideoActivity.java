/*
 * Records a short clip of at most ten seconds from the camera into one fixed MP4 file, then swaps
 * the screen to a publish form where the clip can be previewed and posted with text. Recording
 * runs openCamera, then startRecord, then stopRecord. stopRecord is reached from the stop button,
 * from the countTimer runnable or from onPause, and a clip of at least one second moves on to
 * showPublishView. Posting is two chained server calls: uploadVideo sends the file, and on a
 * VideoFile result publishVideo sends the returned URLs plus the size and duration. The fields
 * camera, mediaRecorder and etContent act as state flags that guard the SurfaceHolder callbacks
 * and keep steps from running twice.
 */
package net.drariria.activity;

import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.SystemClock;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.HashMap;

import net.drariria.Engine;
import net.drariria.R;
import net.drariria.parser.SendStatusParser;
import net.drariria.parser.VideoFileParser;
import net.drariria.utils.CommUtil;
import net.drariria.utils.Utils;
import net.drariria.vo.RequestVo;
import net.drariria.vo.SendStatus;
import net.drariria.vo.VideoFile;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 录制小视频(最长10秒)，录完后填写文字发布：先上传视频，再以videoInfo发布动态
 */
public class RecordVideoActivity extends BaseActivity implements SurfaceHolder.Callback {
	/** 最长录制秒数 */
	private static final int MAX_SECONDS = 10;
	/**
	 * Recorder frame size; publishVideo reports these two swapped because the clip is tagged with
	 * a 90 degree rotation.
	 */
	private static final int VIDEO_WIDTH = 640;
	private static final int VIDEO_HEIGHT = 480;

	private ImageView iv_back;
	private SurfaceView surfaceView;
	private SurfaceHolder surfaceHolder;
	private TextView tvCountTime;
	private Button startBtn;
	private Button stopBtn;
	// 发布界面
	private EditText etContent;
	private ImageView playBtn;
	private SurfaceView playSurfaceView;

	private String userId;
	private String token;
	private File videoFile;
	private Camera camera;
	private MediaRecorder mediaRecorder;
	private MediaPlayer mediaPlayer;
	/**
	 * Uptime in ms when recording started; both the timer and stopRecord measure elapsed whole
	 * seconds from it.
	 */
	private long recordStart;
	/**
	 * Clamped whole-second length of the last kept clip, sent as "time" when publishing.
	 */
	private int videoSeconds;
	private Handler handler = new Handler();

	/** 录制计时，到最长时间自动结束 */
	private Runnable countTimer = new Runnable() {
		@Override
		public void run() {
			// Whole seconds since start, truncated: 10400 ms gives 10, which reaches MAX_SECONDS
			// and stops the recording instead of posting the runnable again.
			int seconds = (int) ((SystemClock.uptimeMillis() - recordStart) / 1000);
			tvCountTime.setText(seconds + "s");
			if (seconds >= MAX_SECONDS) {
				stopRecord();
			} else {
				handler.postDelayed(this, 1000);
			}
		}
	};

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.layout_recordvideo);
		Engine engine = Engine.getInstance();
		userId = engine.getUserId(this);
		token = engine.getToken(this);
		String sdPath = Utils.getSDPath();
		// Falls back to the app cache directory when no SD path is available; every recording
		// reuses the same file name, so the previous clip is overwritten.
		File dir = new File(sdPath != null ? sdPath : getCacheDir().getPath(), "drariria/video");
		dir.mkdirs();
		videoFile = new File(dir, "record_video.mp4");
	}

	@Override
	protected void findViewById() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		surfaceView = (SurfaceView) findViewById(R.id.moive_rv);
		tvCountTime = (TextView) findViewById(R.id.tvCountTime);
		startBtn = (Button) findViewById(R.id.start_btn);
		stopBtn = (Button) findViewById(R.id.stop_btn);
	}

	@Override
	protected void setListener() {
		iv_back.setOnClickListener(this);
		startBtn.setOnClickListener(this);
		stopBtn.setOnClickListener(this);
	}

	@Override
	protected void processLogic() {
		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.addCallback(this);
		tvCountTime.setText("0s");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
		case R.id.back_img:
			finish();
			break;
		case R.id.start_btn:
			startRecord();
			break;
		case R.id.stop_btn:
			stopRecord();
			break;
		case R.id.play_btn:
			playVideo();
			break;
		case R.id.tvTitleRight:
			uploadVideo();
			break;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Opens the camera only on the recording screen: etContent is set once the publish view is
		// shown, and a live camera or recorder means one is already held.
		if (camera == null && mediaRecorder == null && etContent == null) {
			openCamera();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Keeps the camera while a recording is in progress; otherwise the preview surface is gone
		// and the camera is given up.
		if (mediaRecorder == null) {
			releaseCamera();
		}
	}

	private void openCamera() {
		try {
			camera = Camera.open();
			if (camera != null) {
				// Rotates the preview for portrait; the recorder gets the matching 90 degree hint
				// in startRecord.
				camera.setDisplayOrientation(90);
				camera.setPreviewDisplay(surfaceHolder);
				camera.startPreview();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// A camera that opened but failed to start its preview is released and set to null, so
			// the toast below covers this case too.
			releaseCamera();
		}
		if (camera == null) {
			CommUtil.showToastMessage(this, "无法打开相机，请检查相机权限");
		}
	}

	private void releaseCamera() {
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	private void startRecord() {
		// A recorder already exists, so a second press of start is ignored.
		if (mediaRecorder != null) {
			return;
		}
		if (camera == null) {
			openCamera();
			if (camera == null) {
				return;
			}
		}
		// Removes the previous clip so that a missing or empty file after stopping signals a
		// failed recording.
		videoFile.delete();
		// Android requires the camera to be unlocked before MediaRecorder can take it; it is
		// locked again in stopRecord or in the failure path below.
		camera.unlock();
		mediaRecorder = new MediaRecorder();
		try {
			// The setter order follows the MediaRecorder state rules: sources before output
			// format, format before size, bit rate and encoders, and all of these before prepare
			// and start.
			mediaRecorder.setCamera(camera);
			mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
			mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
			mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			mediaRecorder.setVideoSize(VIDEO_WIDTH, VIDEO_HEIGHT);
			mediaRecorder.setVideoEncodingBitRate(1024 * 1024);
			mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
			mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			mediaRecorder.setOrientationHint(90);
			mediaRecorder.setOutputFile(videoFile.getAbsolutePath());
			mediaRecorder.setPreviewDisplay(surfaceHolder.getSurface());
			mediaRecorder.prepare();
			mediaRecorder.start();
		} catch (Exception e) {
			e.printStackTrace();
			// Undoes the setup so startRecord can be tried again: mediaRecorder goes back to null
			// and the camera is relocked for the app.
			mediaRecorder.release();
			mediaRecorder = null;
			camera.lock();
			CommUtil.showToastMessage(this, "录制失败，请检查相机和录音权限");
			return;
		}
		recordStart = SystemClock.uptimeMillis();
		tvCountTime.setText("0s");
		startBtn.setVisibility(View.GONE);
		stopBtn.setVisibility(View.VISIBLE);
		// First tick comes after one second; countTimer then reposts itself each second.
		handler.postDelayed(countTimer, 1000);
	}

	private void stopRecord() {
		// Returns at once when nothing is recording, which lets the button, the timer and onPause
		// all call it.
		if (mediaRecorder == null) {
			return;
		}
		// Stops further ticks so countTimer cannot call back in after the recorder is gone.
		handler.removeCallbacks(countTimer);
		Utils.stopRecord(mediaRecorder);
		mediaRecorder = null;
		if (camera != null) {
			camera.lock();
		}
		startBtn.setVisibility(View.VISIBLE);
		stopBtn.setVisibility(View.GONE);
		int seconds = (int) ((SystemClock.uptimeMillis() - recordStart) / 1000);
		// Clips under one second are discarded; stopping at 800 ms gives 0 and deletes the file. A
		// missing or zero-length file means the recorder wrote nothing.
		if (seconds < 1) {
			CommUtil.showToastMessage(this, "录制时间太短");
			videoFile.delete();
		} else if (!videoFile.exists() || videoFile.length() == 0) {
			CommUtil.showToastMessage(this, "录制失败，请检查相机和录音权限");
		} else {
			// Clamps to ten in case stopping ran late, so 11 elapsed seconds are stored as 10; the
			// camera is released before the layout switch.
			videoSeconds = Math.min(seconds, MAX_SECONDS);
			releaseCamera();
			showPublishView();
		}
	}

	/**
	 * 录完后的发布界面
	 */
	private void showPublishView() {
		// Replaces the whole layout, so the recording views leave the screen, and the play and
		// publish buttons now route through the same onClick.
		setContentView(R.layout.activity_public_video);
		findViewById(R.id.back_img).setOnClickListener(this);
		findViewById(R.id.tvTitleRight).setOnClickListener(this);
		etContent = (EditText) findViewById(R.id.et_mns_content_text);
		playSurfaceView = (SurfaceView) findViewById(R.id.surfaceview);
		playBtn = (ImageView) findViewById(R.id.play_btn);
		playBtn.setOnClickListener(this);
	}

	/**
	 * 预览录好的视频
	 */
	private void playVideo() {
		try {
			// Releases a player left from an earlier preview, so each press starts a fresh
			// playback from the beginning.
			if (mediaPlayer != null) {
				mediaPlayer.release();
			}
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setDataSource(videoFile.getAbsolutePath());
			mediaPlayer.setDisplay(playSurfaceView.getHolder());
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					playBtn.setVisibility(View.VISIBLE);
				}
			});
			mediaPlayer.prepare();
			mediaPlayer.start();
			// The button is hidden during playback and brought back by the completion listener;
			// failures are only logged and leave it visible.
			playBtn.setVisibility(View.GONE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void uploadVideo() {
		// The dialog stays open through both requests; the upload callback closes it only when
		// publishing is not reached.
		showProgressDialog("正在发布...");
		super.getDataFromServer(uploadVo("uploadVideoFile", new VideoFileParser(), videoFile), new DataCallback<Object>() {
			@Override
			public void processData(Object result, boolean isSuccess) {
				// Any result other than a VideoFile is treated as an error and shown through its
				// toString.
				if (result instanceof VideoFile) {
					publishVideo((VideoFile) result);
				} else {
					closeProgressDialog();
					CommUtil.showToastMessage(context, result.toString());
				}
			}

			@Override
			public void processView() {
				closeProgressDialog();
			}
		});
	}

	private void publishVideo(VideoFile file) {
		// 竖屏录制(旋转90度)，播放时宽高对调
		JSONObject videoInfo = new JSONObject();
		try {
			// A 640x480 recording is reported as w "480" and h "640"; all values are sent as
			// strings, and size is the local file length in bytes.
			videoInfo.put("w", String.valueOf(VIDEO_HEIGHT));
			videoInfo.put("h", String.valueOf(VIDEO_WIDTH));
			videoInfo.put("preImgUrl", file.getPreImgUrl());
			videoInfo.put("videoUrl", file.getVideoUrl());
			videoInfo.put("type", "mp4");
			videoInfo.put("time", String.valueOf(videoSeconds));
			videoInfo.put("size", String.valueOf(videoFile.length()));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		RequestVo vo = new RequestVo();
		vo.requestUrl = "publishCircle";
		vo.context = context;
		vo.jsonParser = new SendStatusParser();
		vo.requestDataMap = new HashMap<String, String>();
		vo.requestDataMap.put("userId", userId);
		vo.requestDataMap.put("token", token);
		vo.requestDataMap.put("type", "0");
		vo.requestDataMap.put("content", etContent.getText().toString().trim());
		vo.requestDataMap.put("videoInfo", videoInfo.toString());
		super.getDataFromServer(vo, new DataCallback<Object>() {
			@Override
			public void processData(Object result, boolean isSuccess) {
				closeProgressDialog();
				if (result instanceof SendStatus) {
					CommUtil.showToastMessage(context, "发布成功");
					// Broadcasts "refresh_circles" before closing, so receivers registered for
					// that action can reload.
					sendBroadcast(new Intent("refresh_circles"));
					finish();
				} else {
					CommUtil.showToastMessage(context, result.toString());
				}
			}

			@Override
			public void processView() {
				closeProgressDialog();
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Leaving the screen ends an ongoing recording, which may still move on to the publish
		// view if it lasted a second; the camera is then freed.
		stopRecord();
		releaseCamera();
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
			// playBtn exists here because mediaPlayer is only created on the publish view; showing
			// it again lets the user replay after returning.
			playBtn.setVisibility(View.VISIBLE);
		}
	}
}
