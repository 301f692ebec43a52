/*
 * Downloads an APK from a URL handed in by the starting intent, shows progress in an ongoing
 * notification, and opens the package installer once the file is written. onCreate prepares the
 * notification with a RemoteViews progress layout, and onStartCommand reads the "appUrl" extra and
 * runs downloadFile on a new thread. That thread reports to the Handler with DOWNLOAD_COMPLETE for
 * progress, DOWNLOAD_FALL for failure, or DOWNLOAD_SUCCESS. The Handler then updates the
 * notification or launches the installer. maxLen, process, tmp and fileApk are written by the
 * download thread and read by the Handler.
 */
package net.drariria.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.RemoteViews;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import net.drariria.R;
import net.drariria.utils.CommUtil;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 更新app的Service
 * */
public class UpdateAppServiCe extends Service {
	NotificationManager nm;
	Notification notification;
	PendingIntent updatePendingIntent;
	Intent updateIntent;
	/**
	 * Fixed id, so every notify call replaces the same notification and cancel removes it.
	 */
	private int notificationId = 90;
	private String downloadUrl;
	/**
	 * Total size from the response's Content-Length, used as the 100% mark for the percentage.
	 */
	private int maxLen = 0;
	private int process = 0;
	/**
	 * Last computed percentage, set by the download thread and shown by the Handler in the
	 * progress bar and the percent text.
	 */
	private int tmp = 0;
	/**
	 * Message codes for what; DOWNLOAD_COMPLETE carries a progress step, not the end of the
	 * download.
	 */
	private final int DOWNLOAD_COMPLETE = 1;
	private final int DOWNLOAD_FALL = 2;
	private final int DOWNLOAD_SUCCESS = 3;
	/**
	 * Target file, assigned in downloadFile and handed to the installer intent on
	 * DOWNLOAD_SUCCESS.
	 */
	private File fileApk;

	@Override
	public IBinder onBind(Intent intent) {
		// Started service only; no binding interface is offered.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		this.nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		this.notification = new Notification();
		this.notification.icon = R.drawable.ic_launcher;
		this.notification.tickerText = "开始下载";
		// The ongoing flag keeps the user from clearing the notification while the download runs.
		this.notification.flags = Notification.FLAG_ONGOING_EVENT;
		updateIntent = new Intent();
		updateIntent.setPackage(getPackageName());
		updatePendingIntent = PendingIntent.getActivity(this, 0, updateIntent,
				0);
		this.notification.contentView = new RemoteViews(getPackageName(),
				R.layout.layout_dialog_appupdateing);
		// The progress bar starts at 0 of 100, matching the percentage scale computed in
		// downloadFile.
		this.notification.contentView.setProgressBar(R.id.pb_updateding, 100,
				0, false);
		this.notification.contentIntent = updatePendingIntent;

		// Only warns about missing external storage; the service is not stopped here, and the
		// notification setup above is already done.
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			CommUtil.showToastMessage(getApplicationContext(),
					"请插入SdCard");
			return;
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent comes from the system restarting a sticky service; no URL is available, so
		// no download is started.
		if (intent == null)
			return START_STICKY;
		// 获取dialog传来的url地址,并开始下载
		downloadUrl = intent.getStringExtra("appUrl");

		// The network transfer runs off the main thread, and its results come back through
		// handler.
		new Thread(new Runnable() {
			@Override
			public void run() {
				downloadFile();
			}
		}).start();
		return super.onStartCommand(intent, START_STICKY, startId);
	}

	/**
	 * Created with the service, so it is bound to the main thread's looper and the notification
	 * updates run there, not on the download thread.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case DOWNLOAD_COMPLETE:
				notification.contentView.setProgressBar(R.id.pb_updateding, 100,
						tmp, false);
				notification.contentView.setTextViewText(R.id.tvPercent, tmp
						+ "%");
				nm.notify(notificationId, notification);

				break;
			case DOWNLOAD_FALL:
				notification.contentView
						.setTextViewText(R.id.tvPercent, "下载失败");
				nm.notify(notificationId, notification);
				stopService(updateIntent);

				break;
			case DOWNLOAD_SUCCESS: // 下载完成
				// Removes the progress notification and opens the file with the package archive
				// MIME type, which hands it to the system installer. FLAG_ACTIVITY_NEW_TASK is
				// required because the start comes from a non-activity context.
				notification.flags = Notification.FLAG_AUTO_CANCEL;
				nm.cancel(notificationId);
				Intent intent = new Intent();
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setAction(Intent.ACTION_VIEW);
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.setDataAndType(Uri.fromFile(fileApk),
						"application/vnd.android.package-archive");
				getApplicationContext().startActivity(intent);
				startActivity(intent);
				stopService(updateIntent);
				stopSelf();

				break;
			default:
				stopService(updateIntent);
				break;
			}
		}
	};

	public void downloadFile() {
		// 获取存储卡的目录
		String savePath = Environment.getExternalStorageDirectory() + File.separator
				+ "flashchat";
		// The APK goes into a flashchat folder at the root of external storage; mkdir creates only
		// that one level.
		File filePic = new File(savePath); // 判断文件夹是否存在
		if (!filePic.exists()) {
			filePic.mkdir();
		}
		fileApk = new File(filePic, "DrariRia.apk");
		HttpClient client = new DefaultHttpClient();
		HttpGet get = new HttpGet(downloadUrl);
		HttpResponse response = null;
		// 获取响应
		try {
			response = client.execute(get);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// execute threw, so no response exists; failure is reported and the thread ends.
		if (response == null) {
			handler.sendEmptyMessage(DOWNLOAD_FALL);
			return;
		}
		if (response.getStatusLine().getStatusCode() != 200) {
			CommUtil.showToastMessage(getApplicationContext(),
					"下载失败");
		} else {
			InputStream is = null;
			try {
				// 获取流
				is = response.getEntity().getContent();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			maxLen = (int) response.getEntity().getContentLength();
			FileOutputStream fos = null;
			try {
				// 创建文件输出流
				fos = new FileOutputStream(fileApk);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				handler.sendEmptyMessage(DOWNLOAD_FALL);
				return;
			}

			byte[] buffer = new byte[1024];
			int tmpLen = 0;
			int len = 0;
			process = 0;
			try {
				// 写入
				while ((len = is.read(buffer)) != -1) {
					process += len;
					// 将数据写入
					fos.write(buffer, 0, len);
					// 获取消息
					Message msg = handler.obtainMessage();
					msg.what = DOWNLOAD_COMPLETE;
					// Percentage of bytes written so far, e.g. 10240 of 512000 bytes gives 1024000
					// / 512000 = 2.
					tmp = (int) ((process * 100) / maxLen);
					// A progress message goes out only when the percentage is exactly two above
					// the last one sent, e.g. after 4 the next message is sent at 6.
					if (tmp - tmpLen == 2) {
						tmpLen = tmp;
						handler.sendMessage(msg);
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
				try {
					fos.close();
					is.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				handler.sendEmptyMessage(DOWNLOAD_FALL);
				return;
			}
			try {
				fos.flush();
				fos.close();
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// The streams are closed by this point, so the Handler can hand the finished file to
			// the installer.
			if (fileApk != null) {
				Message msg = handler.obtainMessage();
				msg.what = DOWNLOAD_SUCCESS;
				handler.sendMessage(msg);
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
