/*
 * Provides helpers for checking external storage and for building APK directory paths and file
 * names, plus two dialogs that offer an app update. Both dialog methods show a layout with the
 * given log text. On confirm, they start the update service through the
 * "net.drariria.service.updateApp" action, with the download URL in the "appUrl" extra. The dialog
 * and URL are kept in instance fields that the click listeners read, so a later call on the same
 * object changes what earlier listeners see.
 */
package net.drariria.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

import net.drariria.R;
import net.drariria.activity.MainActivity;

public class FileUtil {
	Context myContext;
	String downloadUrl;
	Dialog dialogUpdata = null;
	public static final int startDownloadMeg = 1;
	public static final int updateDownloadMeg = 2;
	public static final int endDownloadMeg = 3;

	// 判断sd卡是否存在
	public static boolean checkSDCard() {
		// True only when the state is exactly MEDIA_MOUNTED; a read-only mount counts as
		// unavailable.
		boolean sdStatus = Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED);
		return sdStatus;
	}

	public static String setMkdir(Context context) {
		String filePath = "";
		// Prefers external storage and falls back to the app cache dir; the returned path ends
		// with a slash, so a file name can be appended directly.
		if (checkSDCard()) {
			filePath = Environment.getExternalStorageDirectory() + File.separator
					+ "drariria/apk/";
		} else
			filePath = context.getCacheDir().getAbsolutePath() + File.separator
					+ "drariria/apk/";

		File file = new File(filePath);
		if (!file.exists()) {
			// mkdirs creates the nested drariria/apk levels in one call.
			file.mkdirs();
		}
		return filePath;
	}

	// 得到截取后的apk文件名
	public static String getFileName(String ResId) {
		String name = null;
		try {
			// Returns the part after the last slash, e.g. "a/b/app.apk" gives "app.apk". Without a
			// slash the whole string comes back, and a null input is caught and yields null.
			name = ResId.substring(ResId.lastIndexOf("/") + 1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return name;
	}

	/**
	 * 更新信息提示
	 * */
	public Dialog showUpdateDialog(final Context context, String log,
			String loadUrl) {
		myContext = context;
		downloadUrl = loadUrl;
		Dialog dialog = null;
		// Without mounted storage only a toast is shown and null is returned, so callers must
		// handle a null dialog.
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			Toast.makeText(context, "sd卡不可用,下载失败", Toast.LENGTH_LONG).show();
		} else {
			View Layout = LayoutInflater.from(context).inflate(
					R.layout.layout_dialog_appupdate, null);
			dialogUpdata = new Dialog(context, R.style.MyDialogStyle);
			dialogUpdata.setContentView(Layout);
			dialogUpdata.setCanceledOnTouchOutside(true);
			dialogUpdata.show();
			Button btnMakeSure = (Button) Layout.findViewById(R.id.btnSure);
			Button btnCancle = (Button) Layout.findViewById(R.id.btnCancle);
			TextView tv = (TextView) Layout.findViewById(R.id.tvToast);
			tv.setText(log);

			btnMakeSure.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The intent is limited to this package and carries the same "appUrl" key that
					// UpdateAppServiCe.onStartCommand reads.
					String action = "net.drariria.service.updateApp";
					Intent itent = new Intent(action);
					itent.setPackage(context.getPackageName());
					itent.putExtra("appUrl", downloadUrl);
					context.startService(itent);
					dialogUpdata.dismiss();
				}
			});

			btnCancle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (dialogUpdata != null) {
						dialogUpdata.dismiss();
					}
				}
			});

			dialog = dialogUpdata;
		}
		return dialog;
	}

	/**
	 * 更新信息提示
	 * */
	public Dialog showUpdateOrExitDialog(final Activity context, String log,
			String loadUrl) {
		myContext = context;
		downloadUrl = loadUrl;
		Dialog dialog = null;
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			Toast.makeText(context, "sd卡不可用,下载失败", Toast.LENGTH_LONG).show();
		} else {
			View Layout = LayoutInflater.from(context).inflate(
					R.layout.layout_dialog_appupdate, null);
			dialogUpdata = new Dialog(context, R.style.MyDialogStyle);
			dialogUpdata.setContentView(Layout);
			// Outside touches do not dismiss this dialog, so the user has to choose update or
			// exit.
			dialogUpdata.setCanceledOnTouchOutside(false);
			dialogUpdata.show();
			Button btnMakeSure = (Button) Layout.findViewById(R.id.btnSure);
			btnMakeSure.setText(
					context.getResources().getString(R.string.update_app));
			Button btnCancle = (Button) Layout.findViewById(R.id.btnCancle);
			btnCancle.setText(
					context.getResources().getString(R.string.eixt_app));
			TextView tv = (TextView) Layout.findViewById(R.id.tvToast);
			tv.setText(log);

			btnMakeSure.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					String action = "net.drariria.service.updateApp";
					Intent itent = new Intent(action);
					itent.setPackage(context.getPackageName());
					itent.putExtra("appUrl", downloadUrl);
					context.startService(itent);
					dialogUpdata.dismiss();
				}
			});

			btnCancle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (dialogUpdata != null) {
						dialogUpdata.dismiss();
					}
					// Exit path: the dialog is dismissed, MainActivity is asked to tear itself
					// down if an instance exists, and then the calling activity finishes.
					if(MainActivity.getInstance()!=null)
					{
						MainActivity.getInstance().destorySelf(true, context);
					}
					context.finish();
					if (dialogUpdata != null) {
						dialogUpdata.dismiss();
					}
				}
			});

			dialog = dialogUpdata;
		}
		return dialog;
	}
}
