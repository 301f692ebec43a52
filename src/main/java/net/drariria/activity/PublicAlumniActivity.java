/*
 * Composes and posts a circle entry with text, up to nine compressed pictures and one voice clip
 * recorded while the user holds the record area. When the type extra is "1", it instead edits and
 * posts a report text. Pictures from the camera or gallery are compressed and kept as file paths,
 * each with a thumbnail in a row. The clip goes to a fixed file and is timed by a Handler
 * runnable. publish chains the uploads: uploadImage sends the images one by one and collects their
 * ids, uploadVoice sends the clip if there is one, and publishCircle posts everything; a failed
 * step shows the result and stops the chain.
 */
package net.drariria.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import net.drariria.Engine;
import net.drariria.R;
import net.drariria.constant.GlobalConstant;
import net.drariria.parser.FileUploadParser;
import net.drariria.parser.SendStatusParser;
import net.drariria.parser.SoundParser;
import net.drariria.utils.CommUtil;
import net.drariria.utils.ImageCache;
import net.drariria.utils.PictureCompress;
import net.drariria.utils.Utils;
import net.drariria.vo.FileUpload;
import net.drariria.vo.RequestVo;
import net.drariria.vo.SendStatus;
import net.drariria.vo.Sound;

/**
 * 发布动态(type "0")：文字、图片(拍照/相册，压缩后上传)、语音(按住录音)；
 * 向母校汇报(type "1")：编辑汇报内容(content)，发布后以resultCode 10返回school
 */
public class PublicAlumniActivity extends BaseActivity {
	/** 最多图片数 */
	private static final int MAX_PIC = 9;
	/** 最长录音秒数 */
	private static final int MAX_RECORD_SECONDS = 60;
	/** 录音文件名(在Utils.getSoundDir下) */
	private static final String VOICE_FILE_NAME = "publish_voice.amr";

	private ImageView back_img;
	private TextView title_tv;
	private TextView tvTitleRight;
	private EditText etContent;
	private ImageView ivAddPic;
	private LinearLayout selectedImageLayout;
	private CheckBox cbPublishVoice;
	private LinearLayout llVoid;
	private LinearLayout llRecord;
	private ImageView ivRecordAnimal;
	private TextView tvRecordTime;
	private TextView tvRecordDelete;
	private Dialog dialogPic;

	/**
	 * When "1", the screen is in report mode; any other value is posted as type "0".
	 */
	private String type;
	private String content;
	/**
	 * userId and token are read once when the layout loads, and publishCircle sends these copies.
	 */
	private String userId;
	private String token;
	/** 压缩后的图片路径 */
	private ArrayList<String> imagePaths = new ArrayList<String>();
	/** 已上传图片的fileUploadId */
	private ArrayList<String> imgIds = new ArrayList<String>();
	/**
	 * Set just before the camera is launched; onActivityResult adds the picture only if this file
	 * exists.
	 */
	private File cameraFile;
	/**
	 * Non-null while recording or while a clip is kept. startRecord refuses to start while it is
	 * set, so only one clip exists until deleteVoice clears it.
	 */
	private File voiceFile;
	/**
	 * The kept clip's length, capped at MAX_RECORD_SECONDS; sent as soundTime.
	 */
	private int voiceSeconds;
	private MediaRecorder mediaRecorder;
	private MediaPlayer mediaPlayer;
	/**
	 * Uses SystemClock.uptimeMillis, so changes to the wall clock do not affect the measured
	 * length.
	 */
	private long recordStart;
	/**
	 * Created together with the activity on the main thread, so the timer runnable can update
	 * views.
	 */
	private Handler handler = new Handler();

	/** 录音计时，到最长时间自动结束 */
	private Runnable recordTimer = new Runnable() {
		@Override
		public void run() {
			// Elapsed time is truncated to whole seconds; for example, 2500 ms shows 2.
			int seconds = (int) ((SystemClock.uptimeMillis() - recordStart) / 1000);
			tvRecordTime.setText(seconds + "\"");
			// At 60 seconds the timer stops recording itself; otherwise it schedules its next tick
			// one second later.
			if (seconds >= MAX_RECORD_SECONDS) {
				stopRecord();
			} else {
				handler.postDelayed(this, 1000);
			}
		}
	};

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_public_alumni);
		// In report mode this extra pre-fills the text box.
		type = getIntent().getStringExtra("type");
		content = getIntent().getStringExtra("content");
		Engine engine = Engine.getInstance();
		userId = engine.getUserId(this);
		token = engine.getToken(this);
	}

	@Override
	protected void findViewById() {
		back_img = (ImageView) findViewById(R.id.back_img);
		title_tv = (TextView) findViewById(R.id.title_tv);
		tvTitleRight = (TextView) findViewById(R.id.tvTitleRight);
		etContent = (EditText) findViewById(R.id.et_mns_content_text);
		ivAddPic = (ImageView) findViewById(R.id.iv_add_pic);
		selectedImageLayout = (LinearLayout) findViewById(R.id.selected_image_layout);
		cbPublishVoice = (CheckBox) findViewById(R.id.cb_publish_voice);
		llVoid = (LinearLayout) findViewById(R.id.ll_void);
		llRecord = (LinearLayout) findViewById(R.id.llRecord);
		ivRecordAnimal = (ImageView) findViewById(R.id.iv_record_animal);
		tvRecordTime = (TextView) findViewById(R.id.tv_record_time);
		tvRecordDelete = (TextView) findViewById(R.id.tv_record_delete);
	}

	@Override
	protected void setListener() {
		back_img.setOnClickListener(this);
		tvTitleRight.setOnClickListener(this);
		ivAddPic.setOnClickListener(this);
		ivRecordAnimal.setOnClickListener(this);
		tvRecordDelete.setOnClickListener(this);
		cbPublishVoice.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Unchecking stops any recording in progress and discards the clip, so a hidden
				// clip is never uploaded.
				if (isChecked) {
					llVoid.setVisibility(View.VISIBLE);
				} else {
					stopRecord();
					deleteVoice();
					llVoid.setVisibility(View.GONE);
				}
			}
		});
		// 按住录音，松开结束
		llVoid.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					startRecord();
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					stopRecord();
					break;
				}
				return true;
			}
		});
	}

	@Override
	protected void processLogic() {
		// Report mode puts the cursor at the end of the pre-filled text.
		if ("1".equals(type)) {
			title_tv.setText("向母校汇报");
			etContent.setText(content);
			etContent.setSelection(etContent.getText().length());
		} else {
			title_tv.setText("发布动态");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_img:
			finish();
			break;
		case R.id.tvTitleRight:
			publish();
			break;
		case R.id.iv_add_pic:
			// Checked before the picker opens; addImage also hides the add button once nine
			// pictures are selected.
			if (imagePaths.size() >= MAX_PIC) {
				CommUtil.showToastMessage(this, "最多只能选择" + MAX_PIC + "张图片");
			} else {
				showPicDialog();
			}
			break;
		case R.id.iv_record_animal:
			playVoice();
			break;
		// Deleting the clip shows the record area again so a new clip can be recorded.
		case R.id.tv_record_delete:
			deleteVoice();
			llVoid.setVisibility(View.VISIBLE);
			break;
		}
	}

	/**
	 * 拍照或从相册选择
	 */
	private void showPicDialog() {
		View ppLayout = LayoutInflater.from(this).inflate(
				R.layout.layout_dialog_upload_headimg, null);
		dialogPic = new Dialog(this, R.style.Custom_Progress);
		dialogPic.setContentView(ppLayout);
		dialogPic.setCanceledOnTouchOutside(true);
		dialogPic.show();
		Button btnTakePhoto = (Button) ppLayout.findViewById(R.id.btn_take_photo);
		btnTakePhoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogPic.dismiss();
				// The camera writes the full picture into this cache file; the timestamp keeps
				// successive shots apart.
				cameraFile = new File(ImageCache.getCachePath(PublicAlumniActivity.this),
						"publish_" + System.currentTimeMillis() + ".jpg");
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
				startActivityForResult(intent, GlobalConstant.CAMERA_SMALL_PICTURE);
			}
		});
		Button btnFromPhoto = (Button) ppLayout.findViewById(R.id.btn_from_photo);
		btnFromPhoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogPic.dismiss();
				Intent intent = new Intent(Intent.ACTION_PICK,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(intent, GlobalConstant.CHOOSE_BIG_PICTURE);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or failed pick adds nothing.
		if (resultCode != RESULT_OK) {
			return;
		}
		if (requestCode == GlobalConstant.CAMERA_SMALL_PICTURE && cameraFile != null && cameraFile.exists()) {
			addImage(cameraFile.getAbsolutePath());
		} else if (requestCode == GlobalConstant.CHOOSE_BIG_PICTURE && data != null && data.getData() != null) {
			// 先拷到缓存目录，再压缩
			File file = new File(ImageCache.getCachePath(this), "publish_" + System.currentTimeMillis() + ".jpg");
			try {
				// If the copy throws, only the stack trace is printed. addImage then finds no
				// readable image and shows its failure toast.
				Utils.copy(getContentResolver().openInputStream(data.getData()), file);
			} catch (IOException e) {
				e.printStackTrace();
			}
			addImage(file.getAbsolutePath());
		}
	}

	/**
	 * 压缩图片并加入已选图片
	 */
	private void addImage(String path) {
		// With inJustDecodeBounds set, only the size is read and no pixels are loaded. A width
		// that is not positive means the file cannot be decoded, and nothing is added.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		if (options.outWidth <= 0) {
			CommUtil.showToastMessage(this, "图片读取失败");
			return;
		}
		// The compressed copy's path is what is kept and later uploaded. Its thumbnail is drawn as
		// a 70dp square with a 5dp right margin.
		String compressPath = PictureCompress.StartCompress(path, this);
		imagePaths.add(compressPath);
		int size = Utils.dip2px(this, 70);
		ImageView imageView = new ImageView(this);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
		params.setMargins(0, 0, Utils.dip2px(this, 5), 0);
		imageView.setLayoutParams(params);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		imageView.setImageBitmap(Utils.getImageThumbnail(compressPath, size, size));
		selectedImageLayout.addView(imageView);
		// After the ninth picture the add button disappears, matching MAX_PIC.
		if (imagePaths.size() >= MAX_PIC) {
			ivAddPic.setVisibility(View.GONE);
		}
	}

	private void startRecord() {
		// A second press is ignored while recording or while a clip exists; the user must delete
		// the clip first.
		if (mediaRecorder != null || voiceFile != null) {
			return;
		}
		voiceFile = new File(Utils.getSoundDir(this), VOICE_FILE_NAME);
		// Removes a leftover file from an earlier recording, because the file name is fixed.
		voiceFile.delete();
		mediaRecorder = Utils.startVoiceRecord(voiceFile);
		// A null recorder means recording did not start. voiceFile is reset so the next press can
		// try again.
		if (mediaRecorder == null) {
			voiceFile = null;
			CommUtil.showToastMessage(this, "录音失败，请检查录音权限");
			return;
		}
		recordStart = SystemClock.uptimeMillis();
		llRecord.setVisibility(View.VISIBLE);
		tvRecordDelete.setVisibility(View.GONE);
		tvRecordTime.setText("0\"");
		((AnimationDrawable) ivRecordAnimal.getBackground()).start();
		// The first timer tick runs one second after the start, when the display changes from 0 to
		// 1.
		handler.postDelayed(recordTimer, 1000);
	}

	private void stopRecord() {
		// This does nothing when no recording is running, so the touch release after a failed
		// start and unchecking the box are harmless.
		if (mediaRecorder == null) {
			return;
		}
		// The timer is removed first so it cannot tick, or stop recording a second time, after
		// this point.
		handler.removeCallbacks(recordTimer);
		Utils.stopRecord(mediaRecorder);
		mediaRecorder = null;
		((AnimationDrawable) ivRecordAnimal.getBackground()).stop();
		// Clips shorter than one second are discarded; for example, 800 ms gives 0. A missing or
		// empty file also counts as a failure.
		int seconds = (int) ((SystemClock.uptimeMillis() - recordStart) / 1000);
		if (seconds < 1) {
			CommUtil.showToastMessage(this, "录音时间太短");
			deleteVoice();
		} else if (!voiceFile.exists() || voiceFile.length() == 0) {
			CommUtil.showToastMessage(this, "录音失败，请检查录音权限");
			deleteVoice();
		} else {
			// The cap covers a stop that lands just past the limit; for example, 61 seconds is
			// kept as 60.
			voiceSeconds = Math.min(seconds, MAX_RECORD_SECONDS);
			tvRecordTime.setText(voiceSeconds + "\"");
			tvRecordDelete.setVisibility(View.VISIBLE);
			// Hiding the touch area prevents a second recording until the clip is deleted.
			llVoid.setVisibility(View.GONE);
		}
	}

	/**
	 * The player is released first, because it may be reading the file that is deleted next. The
	 * counter is reset and the clip row hidden.
	 */
	private void deleteVoice() {
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		if (voiceFile != null) {
			voiceFile.delete();
			voiceFile = null;
		}
		voiceSeconds = 0;
		llRecord.setVisibility(View.GONE);
	}

	private void playVoice() {
		// Playback needs a kept clip and no recording in progress. Any earlier player is released,
		// so another tap replays from the start; errors are only printed.
		if (voiceFile == null || mediaRecorder != null) {
			return;
		}
		try {
			if (mediaPlayer != null) {
				mediaPlayer.release();
			}
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setDataSource(voiceFile.getAbsolutePath());
			mediaPlayer.prepare();
			mediaPlayer.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 先上传图片、语音，再发布
	 */
	private void publish() {
		// Publishing is ignored while a recording is running, so no unfinished clip is uploaded.
		if (mediaRecorder != null) {
			return;
		}
		String text = etContent.getText().toString().trim();
		// In report mode text is required. Otherwise text, a picture or a clip is enough; for
		// example, one picture with empty text passes.
		if (text.length() == 0 && ("1".equals(type) || (imagePaths.isEmpty() && voiceFile == null))) {
			CommUtil.showToastMessage(this, "内容不能为空");
			return;
		}
		showProgressDialog("正在发布...");
		// Ids are cleared so a retry after a failed upload starts over at the first picture.
		imgIds.clear();
		uploadImage(0);
	}

	/**
	 * Each successful upload calls this again with index + 1; at the end it moves on to the voice
	 * upload. With three pictures it runs 0, 1 and 2, and then 3 calls uploadVoice. With none, 0
	 * goes straight to the voice step.
	 */
	private void uploadImage(final int index) {
		if (index >= imagePaths.size()) {
			uploadVoice();
			return;
		}
		super.getDataFromServer(uploadVo("uploadImgFile", new FileUploadParser(), new File(imagePaths.get(index))), new DataCallback<Object>() {
			@Override
			public void processData(Object result, boolean isSuccess) {
				if (result instanceof FileUpload) {
					imgIds.add(((FileUpload) result).getFileUploadId());
					uploadImage(index + 1);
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

	private void uploadVoice() {
		// Without a clip, null is passed, and publishCircle leaves out soundId and soundTime.
		if (voiceFile == null) {
			publishCircle(null);
			return;
		}
		super.getDataFromServer(uploadVo("uploadSpeechFile", new SoundParser(), voiceFile), new DataCallback<Object>() {
			@Override
			public void processData(Object result, boolean isSuccess) {
				if (result instanceof Sound) {
					publishCircle(((Sound) result).getFileUploadId());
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

	private void publishCircle(String soundId) {
		final String text = etContent.getText().toString().trim();
		// Ids are joined with commas in upload order; for example, a and b give "a,b", and no
		// pictures give an empty string.
		StringBuilder ids = new StringBuilder();
		for (String id : imgIds) {
			if (ids.length() > 0) {
				ids.append(",");
			}
			ids.append(id);
		}
		RequestVo vo = new RequestVo();
		vo.requestUrl = "publishCircle";
		vo.context = context;
		vo.jsonParser = new SendStatusParser();
		vo.requestDataMap = new HashMap<String, String>();
		vo.requestDataMap.put("userId", userId);
		vo.requestDataMap.put("token", token);
		// Any type other than "1" is sent as "0".
		vo.requestDataMap.put("type", "1".equals(type) ? "1" : "0");
		vo.requestDataMap.put("content", text);
		vo.requestDataMap.put("imgIds", ids.toString());
		if (soundId != null) {
			vo.requestDataMap.put("soundId", soundId);
			vo.requestDataMap.put("soundTime", String.valueOf(voiceSeconds));
		}
		super.getDataFromServer(vo, new DataCallback<Object>() {
			@Override
			public void processData(Object result, boolean isSuccess) {
				closeProgressDialog();
				if (result instanceof SendStatus) {
					CommUtil.showToastMessage(context, "发布成功");
					// Broadcasts refresh_circles after a successful post.
					sendBroadcast(new Intent("refresh_circles"));
					// In report mode the caller receives result code 10 with the trimmed text
					// under the key "school".
					if ("1".equals(type)) {
						Intent intent = new Intent();
						intent.putExtra("school", text);
						setResult(10, intent);
					}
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
	protected void onDestroy() {
		// The timer is removed so it cannot touch views after destroy. The recorder is released
		// directly rather than through stopRecord, which would show toasts and update views.
		handler.removeCallbacks(recordTimer);
		if (mediaRecorder != null) {
			mediaRecorder.release();
			mediaRecorder = null;
		}
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		super.onDestroy();
	}
}
