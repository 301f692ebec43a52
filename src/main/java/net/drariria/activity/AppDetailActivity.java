/*
 * Shows one app's details, fetched from the server by the id passed in the intent, and drives a
 * single button that downloads, upgrades or opens that app. processLogic reads the intent extras
 * and calls getAppDetail. Its callback fills the views, builds the screenshot strip, checks
 * whether the package is installed and at which version code, and prepares a MultiThreadDownload
 * bound to the handler. The flags isAvilible, downloaded and latestVersion are shared by onClick,
 * the handler and onResume to choose the button's action and label. onResume reports an install or
 * activation to the server once the user returns after a download.
 */
package net.drariria.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import net.drariria.Engine;
import net.drariria.R;
import net.drariria.download.MultiThreadDownload;
import net.drariria.model.PictureList;
import net.drariria.parser.AppInfoParser;
import net.drariria.parser.CommonParser;
import net.drariria.utils.CommUtil;
import net.drariria.utils.FileUtil;
import net.drariria.utils.StringUtil;
import net.drariria.vo.AppInfo;
import net.drariria.vo.Common;
import net.drariria.vo.Image;
import net.drariria.vo.Pic;
import net.drariria.vo.RequestVo;

/**
 * 应用详细信息页面
 * 
 */
@SuppressLint("HandlerLeak")
public class AppDetailActivity extends BaseActivity {

	private ImageView back_img;
	private TextView title_tv;

	private ImageView appLogo;
	private TextView appName;
	private TextView appSize;
	private TextView appTitle;
	private TextView isOffical;
	private TextView hasAd;
	private TextView virusStatus;
	private TextView appVersion;
	private TextView appUpdateDate;
	private TextView appDetail;

	private LinearLayout appPicsDes;
	private TextView appTips;

	private TextView tvDownload;

	private FrameLayout flProgressBar;
	private ProgressBar progressBar;
	private TextView tvPercent;

	/**
	 * Intent extras read in processLogic; circleId and activityId are only added to the notice
	 * requests when they are non-null and non-empty.
	 */
	String appId;
	String circleId;
	String activityId;

	/**
	 * Package name from the server reply; it stays null until getAppDetail's callback runs, which
	 * is why onResume checks it before querying the installed state.
	 */
	String apkPacket;

	Engine engine;
	ImageLoader imageLoader;

	String downloadUrl;

	/**
	 * Download task that posts its messages to handler; created in getAppDetail's callback, set to
	 * null on message 3, and rebuilt on message 4 so a later tap starts a fresh attempt.
	 */
	MultiThreadDownload mTask;

	/**
	 * latestVersion becomes false only when the installed version code is below the server's;
	 * downloaded is set once progress reaches 100 and cleared again in onResume.
	 */
	boolean isAvilible = false;
	boolean downloaded = false;
	boolean latestVersion = true;

	int versionCode;

	@Override
	protected void loadViewLayout() {
		this.setContentView(R.layout.activity_app_detail);

	}

	@Override
	protected void findViewById() {
		back_img = (ImageView) this.findViewById(R.id.back_img);
		title_tv = (TextView) this.findViewById(R.id.title_tv);

		appLogo = (ImageView) findViewById(R.id.appLogo);
		appName = (TextView) findViewById(R.id.appName);
		appSize = (TextView) findViewById(R.id.appSize);
		appTitle = (TextView) findViewById(R.id.appTitle);
		isOffical = (TextView) findViewById(R.id.isOffical);
		hasAd = (TextView) findViewById(R.id.hasAd);
		virusStatus = (TextView) findViewById(R.id.virusStatus);
		appVersion = (TextView) findViewById(R.id.appVersion);
		appUpdateDate = (TextView) findViewById(R.id.appUpdateDate);
		appDetail = (TextView) findViewById(R.id.appDetail);
		appPicsDes = (LinearLayout) findViewById(R.id.appPicsDes);

		appTips = (TextView) findViewById(R.id.appTips);
		tvDownload = (TextView) findViewById(R.id.tvDownload);
		flProgressBar = (FrameLayout) findViewById(R.id.flProgressBar);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		tvPercent = (TextView) findViewById(R.id.tvPercent);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back_img:
			CommUtil.hideSoftKeybord(this);
			this.finish();
			break;

		// Installed and current opens the app; installed but outdated starts the prepared task;
		// not installed and not yet downloaded creates the task if needed and starts it. Not
		// installed but downloaded matches no branch, so the tap does nothing.
		case R.id.tvDownload:

			// 安装且是最新版本，则打开应用
			if (isAvilible && latestVersion) {
				CommUtil.startAPPFromPackageName(context, apkPacket);

				// 安装了，但不是最新版本，则升级应用
			} else if (isAvilible && !latestVersion) {
				// 8 and 0 are View.GONE and View.VISIBLE, swapping the button for the progress bar
				// while the download runs.
				tvDownload.setVisibility(8);
				flProgressBar.setVisibility(0);
				mTask.start();

				// 未安装也未下载，则下载应用
			} else if (!isAvilible && !downloaded) {
				tvDownload.setVisibility(8);
				flProgressBar.setVisibility(0);
				if (mTask == null) {
					mTask = new MultiThreadDownload(handler, downloadUrl,
							FileUtil.setMkdir(context), FileUtil.getFileName(downloadUrl));
				}
				mTask.start();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void processLogic() {
		back_img.setVisibility(View.VISIBLE);
		title_tv.setText(getString(R.string.app_detail));

		engine = Engine.getInstance();
		imageLoader = ImageLoader.getInstance();

		appId = getIntent().getStringExtra("appId");
		circleId = getIntent().getStringExtra("circleId");
		activityId = getIntent().getStringExtra("activityId");

		// All later state depends on this request, so the button's flags keep their defaults until
		// the reply arrives.
		getAppDetail(appId);
	}

	/**
	 * 获取应用详情
	 */
	private void getAppDetail(String appId) {

		// Request for "getAppDetail" carrying user id, token and appId; AppInfoParser turns the
		// reply into an AppInfo, and the progress dialog shown here is closed in both callbacks.
		RequestVo vo = new RequestVo();
		vo.requestUrl = "getAppDetail";
		vo.context = context;
		vo.jsonParser = new AppInfoParser();
		vo.requestDataMap = new HashMap<String, String>();
		vo.requestDataMap.put("userId", engine.getUserId(context));
		vo.requestDataMap.put("token", engine.getToken(context));
		vo.requestDataMap.put("appId", appId);
		showProgressDialog(getString(R.string.LoadContent));

		getDataFromServer(vo, new DataCallback<Object>() {

			@SuppressLint("SimpleDateFormat")
			@Override
			public void processData(Object paramObj, boolean paramBoolean) {
				closeProgressDialog();
				if (paramObj instanceof AppInfo) {

					AppInfo appinfo = (AppInfo) paramObj;

					imageLoader.displayImage(appinfo.getAppLogo(), appLogo);
					appName.setText(appinfo.getAppName());

					// appSize is in bytes and is divided twice by 1024; 5242880 gives 5.0,
					// formatted by ".00" as "5.00M", while 524288 gives 0.5, formatted as ".50M"
					// because the pattern has no leading integer digit.
					float appsize = Float.valueOf(appinfo.getAppSize());

					DecimalFormat decimalFormat = new DecimalFormat(".00");
					String size = decimalFormat.format(appsize / 1024 / 1024); // format
																				// 返回的是字符串

					appSize.setText(size + "M");
					appTitle.setText(appinfo.getAppTitle());

					downloadUrl = appinfo.getDownloadUrl();

					// Codes other than those listed leave the label's layout text unchanged; the
					// same holds for hasAd and virusStatus.
					if (appinfo.getIsOffical() == 0) {
						isOffical.setText("非官方");
					} else if (appinfo.getIsOffical() == 1) {
						isOffical.setText("官方版");
					}

					if (appinfo.getHasAd() == 0) {
						hasAd.setText("无广告");
					} else if (appinfo.getHasAd() == 1) {
						hasAd.setText("有广告");
					}

					if (appinfo.getVirusStatus() == 0) {
						virusStatus.setText("未检测");
					} else if (appinfo.getVirusStatus() == 1) {
						virusStatus.setText("检测安全");
					} else if (appinfo.getVirusStatus() == 2) {
						virusStatus.setText("存在风险");
					}

					// First pass copies each image's original and thumbnail URLs into Pic objects
					// so the whole set can go to the full-size viewer as one PictureList.
					ArrayList<Image> imgList = appinfo.getImgList();

					int imagePosi = 0;
					final ArrayList<Pic> allPic = new ArrayList<Pic>();
					Pic pic = null;
					Image image = null;
					final PictureList picList = new PictureList();
					// 所有图片的临时位置集合
					final Map<Integer, Integer> ImagePosiMap = new HashMap<Integer, Integer>();
					for (int i = 0; i < imgList.size(); i++) {
						image = imgList.get(i);
						String subOrientUrl = image.getOrientUrl();
						String subThumbUrl = image.getThumbUrl();
						pic = new Pic();
						pic.setOrientUrl(subOrientUrl);
						pic.setThumbUrl(subThumbUrl);
						allPic.add(pic);
						// imagePosi advances in step with i, so every entry maps an index to
						// itself and the viewer opens on the tapped image.
						ImagePosiMap.put(i, imagePosi);
						imagePosi++;
					}
					picList.setAll(allPic);

					// Second pass adds one thumbnail view per image to the horizontal strip, in
					// the same order as picList.
					for (int i = 0; i < imgList.size(); i++) {
						ImageView imageView = new ImageView(context);
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.WRAP_CONTENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);
						params.setMargins(1, 1, 5, 1);
						imageView.setLayoutParams(params);
						imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
						// The tag holds the image index so the click listener can read which
						// thumbnail was tapped from the view alone.
						imageView.setTag(i);
						imageLoader.displayImage(imgList.get(i).getThumbUrl(),
								imageView);

						imageView.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								int picTempPosi = (Integer) v.getTag();

								Intent intent = new Intent(context,
										ShowAlbumBigPic.class);
								intent.putExtra("position",
										ImagePosiMap.get(picTempPosi));
								intent.putExtra("picList", picList);
								startActivity(intent);
								overridePendingTransition(
										R.anim.shrink_fade_in,
										R.anim.shrink_fade_out);
							}
						});
						appPicsDes.addView(imageView);
					}

					appVersion.setText("版本号：" + appinfo.getAppVersion());

					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
					// modifyTime is in seconds and Date expects milliseconds, hence the
					// multiplication by 1000 before formatting as year-month-day.
					String date = sdf.format(new Date(Long.parseLong(appinfo
							.getModifyTime()) * 1000));
					appUpdateDate.setText("更新时间：" + date);

					appDetail.setText(appinfo.getAppDetail());

					appTips.setText(appinfo.getTip());

					apkPacket = appinfo.getApkPacket();

					isAvilible = CommUtil.isAvilible(context, apkPacket);

					// When the package is installed, the server's version code decides the label:
					// a lower installed code shows the upgrade label; an equal or higher one shows
					// the open label.
					if (isAvilible) {
						versionCode = CommUtil.getVersionCode(context,
								apkPacket);
						if (versionCode < appinfo.getAppVersionCode()) {
							tvDownload.setText("升级");
							latestVersion = false;
						} else {
							tvDownload.setText("打开");
							latestVersion = true;
						}
					}

					// Prepared here so the upgrade branch in onClick can start it without creating
					// it first.
					mTask = new MultiThreadDownload(handler, downloadUrl,
							FileUtil.setMkdir(context), FileUtil.getFileName(downloadUrl));

				} else {
					CommUtil.showToastMessage(context, paramObj.toString());
				}
			}

			@Override
			public void processView() {
				closeProgressDialog();
				progressDialog = null;

			}
		});
	}

	/**
	 * Created on the main thread with the no-argument constructor, so its messages run on the UI
	 * thread and may touch the views directly.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Message 1 arrives before progress updates; the bar's maximum becomes the file
				// size so setProgress can take raw byte counts.
				progressBar.setMax(mTask.getFileSize());
				Toast toast = Toast
						.makeText(context,
								"提示：安装、注册后，再返回到该app详情页，才能完成打赏。",
								Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				break;
			case 2:
				if (!mTask.isCompleted()) {
					// Progress is derived from the bar itself; with max 2000 and 1500 bytes
					// downloaded, 1500/2000 = 0.75 gives 75.
					progressBar.setProgress(mTask.getDownloadSize());
					float temp = (float) progressBar.getProgress()
							/ progressBar.getMax();
					int progress = (int) (temp * 100);
					// At 100 the button returns as finished, downloaded is set so onResume can
					// report the install later, and latestVersion is set so the opening branch
					// applies once the package is installed.
					if (progress == 100) {
						flProgressBar.setVisibility(View.GONE);
						tvDownload.setVisibility(View.VISIBLE);
						tvDownload.setText("下载完成");
						downloaded = true;
						latestVersion = true;

						// 统计
						downloadAppNotice();

					}
					tvPercent.setText(String.format(
							getString(R.string.download_percent), progress));
				}
				break;
			case 3:
				/* 安装 APK 程序 */
				mTask = null;
				String filename = FileUtil.getFileName(downloadUrl);
				String fileName = CommUtil.getSDPath() + "/drariria/apk/"
						+ filename;

				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(new File(fileName)),
						"application/vnd.android.package-archive");
				startActivity(intent);
				break;
			case 4:
				// Message 4 restores the button, reports failure and builds a new task so the next
				// tap restarts the download.
				flProgressBar.setVisibility(View.GONE);
				tvDownload.setVisibility(View.VISIBLE);
				CommUtil.showToastMessage(context, "下载失败");
				mTask = new MultiThreadDownload(handler, downloadUrl,
						FileUtil.setMkdir(context), FileUtil.getFileName(downloadUrl));
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void setListener() {
		back_img.setOnClickListener(this);
		tvDownload.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Rechecks the install state because the user may have installed or removed the package
		// while this screen was in the background.
		if (StringUtil.isNotEmpty(apkPacket)) {
			isAvilible = CommUtil.isAvilible(context, apkPacket);
		}

		if (isAvilible && latestVersion) {
			tvDownload.setText("打开");
		}

		// Downloaded but still not installed: the flag and label are reset so onClick's download
		// branch matches again.
		if (!isAvilible && downloaded) {
			downloaded = false;
			tvDownload.setText("下载");
		}

		// 安装并打开应用
		if (isAvilible && downloaded) {

			// Installed after a download here: a running app is reported as an activation,
			// otherwise as an install. Clearing downloaded afterwards keeps the report to one per
			// download.
			boolean isAppRunning = CommUtil.isAppRunning(context, apkPacket);

			if (isAppRunning) {
				activiteAppNotice();
			} else {
				installAppNotice();
			}

			downloaded = false;
		}

	}

	/**
	 * 账号激活打赏
	 */
	private void activiteAppNotice() {

		// Sends the activation notice with the same ids as the other notices; any acknowledgement
		// other than "200" shows a failure toast.
		RequestVo vo = new RequestVo();
		vo.requestUrl = "activiteAppNotice";
		vo.context = context;
		vo.jsonParser = new CommonParser();
		vo.requestDataMap = new HashMap<String, String>();
		vo.requestDataMap.put("userId", engine.getUserId(context));
		vo.requestDataMap.put("token", engine.getToken(context));
		vo.requestDataMap.put("appId", appId);
		if (circleId != null && !("").equals(circleId)) {
			vo.requestDataMap.put("circleId", circleId);
		}
		if (activityId != null && !("").equals(activityId)) {
			vo.requestDataMap.put("activityId", activityId);
		}

		getDataFromServer(vo, new DataCallback<Object>() {

			@Override
			public void processData(Object paramObj, boolean paramBoolean) {

				if (paramObj instanceof Common) {

					String ack = ((Common) paramObj).getAck();

					if (!("200".equals(ack))) {
						CommUtil.showToastMessage(context, "打赏失败");
					}
				} else {
					CommUtil.showToastMessage(context, paramObj.toString());
				}
			}

			@Override
			public void processView() {
			}

		});
	}

	/**
	 * 下载应用统计
	 */
	private void downloadAppNotice() {

		// Reports a finished download; a non-"200" acknowledgement is only logged, while a
		// non-Common reply is shown as a toast.
		RequestVo vo = new RequestVo();
		vo.requestUrl = "downloadAppNotice";
		vo.context = context;
		vo.jsonParser = new CommonParser();
		vo.requestDataMap = new HashMap<String, String>();
		vo.requestDataMap.put("userId", engine.getUserId(context));
		vo.requestDataMap.put("token", engine.getToken(context));
		vo.requestDataMap.put("appId", appId);
		if (circleId != null && !("").equals(circleId)) {
			vo.requestDataMap.put("circleId", circleId);
		}
		if (activityId != null && !("").equals(activityId)) {
			vo.requestDataMap.put("activityId", activityId);
		}

		getDataFromServer(vo, new DataCallback<Object>() {

			@Override
			public void processData(Object paramObj, boolean paramBoolean) {

				if (paramObj instanceof Common) {

					String ack = ((Common) paramObj).getAck();

					if (!("200".equals(ack))) {
						Log.d("drariria", "统计失败");
					}
				} else {
					CommUtil.showToastMessage(context, paramObj.toString());
				}
			}

			@Override
			public void processView() {
			}

		});
	}

	/**
	 * 安装应用通知
	 */
	private void installAppNotice() {

		// Reports an installed but not running app; a non-"200" acknowledgement shows the same
		// failure toast as the activation notice.
		RequestVo vo = new RequestVo();
		vo.requestUrl = "installAppNotice";
		vo.context = context;
		vo.jsonParser = new CommonParser();
		vo.requestDataMap = new HashMap<String, String>();
		vo.requestDataMap.put("userId", engine.getUserId(context));
		vo.requestDataMap.put("token", engine.getToken(context));
		vo.requestDataMap.put("appId", appId);
		if (circleId != null && !("").equals(circleId)) {
			vo.requestDataMap.put("circleId", circleId);
		}
		if (activityId != null && !("").equals(activityId)) {
			vo.requestDataMap.put("activityId", activityId);
		}

		getDataFromServer(vo, new DataCallback<Object>() {

			@Override
			public void processData(Object paramObj, boolean paramBoolean) {

				if (paramObj instanceof Common) {

					String ack = ((Common) paramObj).getAck();

					if (!("200".equals(ack))) {
						CommUtil.showToastMessage(context, "打赏失败");
					}
				} else {
					CommUtil.showToastMessage(context, paramObj.toString());
				}
			}

			@Override
			public void processView() {
			}

		});
	}

}
