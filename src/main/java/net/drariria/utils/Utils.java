/*
 * Assorted app helpers: decoding chat message bodies, text truncation, sound directory setup,
 * voice recording, HTTP download, image thumbnails and rotation, keyboard control, and two
 * dialogs. The report dialog posts its request on a background task. Several methods only forward
 * to CommUtil or StringUtil. Recording must go through startVoiceRecord and then stopRecord, which
 * releases the recorder.
 */
package net.drariria.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.MediaRecorder;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import net.drariria.Engine;
import net.drariria.R;
import net.drariria.model.MessageModel;
import net.drariria.parser.CommonParser;
import net.drariria.vo.Common;
import net.drariria.vo.RequestVo;

import org.json.JSONException;
import org.json.JSONObject;

public class Utils {

	/**
	 * 解析聊天/语音消息体：{"type":"text|image|record","msg","time","fileId","soundUrl","thumbUrl","orientUrl"}，
	 * 不是JSON的消息体按文字消息处理
	 */
	public static MessageModel decode(String json) {
		MessageModel model = new MessageModel();
		try {
			JSONObject object = new JSONObject(json);
			// optString returns an empty string for a missing key, so absent fields are never
			// null.
			model.setType(object.optString("type"));
			model.setMsg(object.optString("msg"));
			model.setTime(object.optString("time"));
			model.setFileId(object.optString("fileId"));
			model.setSoundUrl(object.optString("soundUrl"));
			model.setThumbUrl(object.optString("thumbUrl"));
			model.setOrientUrl(object.optString("orientUrl"));
		} catch (JSONException e) {
			// Any body that is not a JSON object, including plain text, becomes a text message
			// carrying the raw body.
			model.setType("text");
			model.setMsg(json);
		}
		return model;
	}

	public static String decodeText(String body) {
		MessageModel model = decode(body);
		// Image and voice messages show placeholder labels; every other type shows the msg field.
		if ("image".equals(model.getType())) {
			return "[图片]";
		}
		if ("record".equals(model.getType())) {
			return "[语音]";
		}
		return model.getMsg();
	}

	public static int dip2px(Context context, float dpValue) {
		return CommUtil.dip2px(context, dpValue);
	}

	public static int px2dip(Context context, float pxValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Rounds to nearest like dip2px: 45px at density 2 gives 22.5 + 0.5, which becomes 23.
		return (int) (pxValue / scale + 0.5f);
	}

	public static String getFormatDate(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(date);
	}

	/**
	 * 按GBK字节数截取（汉字占2个字节），超出部分用...代替
	 */
	public static String getStringlimitGBKLen(String str, int maxLen) {
		try {
			if (str.getBytes("GBK").length <= maxLen) {
				return str;
			}
			StringBuilder sb = new StringBuilder();
			int len = 0;
			for (char c : str.toCharArray()) {
				// Each character's GBK byte length: 1 for ASCII, 2 for a Chinese character.
				// Example: with maxLen 5, a string of several Chinese characters stops after two
				// of them (4 bytes, since the third reaches 6) and gets ... appended. The ... is
				// not counted in maxLen.
				len += String.valueOf(c).getBytes("GBK").length;
				if (len > maxLen) {
					break;
				}
				sb.append(c);
			}
			return sb.append("...").toString();
		} catch (UnsupportedEncodingException e) {
			// If the GBK charset is unavailable, the string is returned unchanged.
			return str;
		}
	}

	/**
	 * 最多保留n行（以<br/>分行，供Html.fromHtml显示），超出部分用...代替
	 */
	public static String retuNStringCheck(String str, int n) {
		// Splits on CRLF, LF or CR, with CRLF listed first so it counts as one break; split drops
		// trailing empty lines, so they do not count toward n.
		String[] lines = str.split("\r\n|\n|\r");
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < lines.length && i < n; i++) {
			if (i > 0) {
				sb.append("<br/>");
			}
			sb.append(lines[i]);
		}
		if (lines.length > n) {
			sb.append("...");
		}
		return sb.toString();
	}

	public static File getSoundDir(Context context) {
		String sdPath = getSDPath();
		// Falls back to the app cache directory when no external storage is mounted; mkdirs
		// creates any missing parent directories.
		File dir = new File(sdPath != null ? sdPath : context.getCacheDir().getPath(), "drariria/sound");
		dir.mkdirs();
		return dir;
	}

	/** 把流写进file，写完关闭流 */
	public static void copy(InputStream in, File file) throws IOException {
		FileOutputStream out = new FileOutputStream(file);
		// 8 KB buffer; read returns -1 at the end of the stream, which ends the loop.
		byte[] buffer = new byte[8192];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		out.close();
		in.close();
	}

	/** 开始录一段AMR语音到file；录不了（没有录音权限）返回null */
	public static MediaRecorder startVoiceRecord(File file) {
		MediaRecorder recorder = new MediaRecorder();
		try {
			// The calls follow the order MediaRecorder requires: source, format, encoder, output
			// file, then prepare and start.
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(file.getAbsolutePath());
			recorder.prepare();
			recorder.start();
			return recorder;
		} catch (Exception e) {
			e.printStackTrace();
			// On any failure the recorder is released so it does not hold the microphone.
			recorder.release();
			return null;
		}
	}

	/** 停止并释放录制（刚开始就停时stop会抛出） */
	public static void stopRecord(MediaRecorder recorder) {
		try {
			// stop throws when no valid audio was recorded; the exception is logged and release
			// still runs.
			recorder.stop();
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
		recorder.release();
	}

	public static boolean downLoadFile(String url, Context context, File file) {
		try {
			// Going through URI percent-encodes non-ASCII characters in the URL before opening the
			// connection.
			HttpURLConnection conn = (HttpURLConnection) new URL(new URI(url).toASCIIString()).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			// Any status other than 200 returns false without writing the file.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			copy(conn.getInputStream(), file);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			// A partly written file from a failed download is deleted.
			file.delete();
			return false;
		}
	}

	public static Bitmap getImageThumbnail(String imagePath, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imagePath, options);
		// Sample size is the smaller of the two shrink ratios and at least 1, so both decoded
		// sides stay at least the requested size before extractThumbnail center-crops and scales.
		// Example: 1000x800 to 100x100 gives min(10, 8) = 8.
		options.inSampleSize = Math.max(1, Math.min(options.outWidth / width, options.outHeight / height));
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
		// OPTIONS_RECYCLE_INPUT recycles the decoded bitmap once the thumbnail has been made from
		// it.
		return ThumbnailUtils.extractThumbnail(bitmap, width, height,
				ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
	}

	public static String getSDPath() {
		return CommUtil.getSDPath();
	}

	public static boolean isEmpty(String str) {
		return StringUtil.isEmpty(str);
	}

	public static boolean isNotEmpty(String str) {
		return StringUtil.isNotEmpty(str);
	}

	public static int readPictureDegree(String path) {
		try {
			int orientation = new ExifInterface(path).getAttributeInt(
					ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			// Only the three plain rotations are mapped; normal, mirrored or missing orientation
			// gives 0.
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return 0;
	}

	public static Bitmap rotaingImageView(int angle, Bitmap bitmap) {
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		// Filtering smooths the rotated pixels; the input bitmap is not recycled here.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	public static void hideKeypad(Activity activity) {
		CommUtil.hideSoftKeybord(activity);
	}

	public static void showKeyboard(EditText editText, Activity activity) {
		// Focus comes first because showSoftInput works on the view that has focus.
		editText.requestFocus();
		InputMethodManager imm = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
	}

	/**
	 * 打赏成功提示框
	 */
	public static void donatedDialog(Activity activity) {
		View layout = LayoutInflater.from(activity).inflate(
				R.layout.layout_share_donated_dialog, null);
		final Dialog dialog = new Dialog(activity, R.style.Custom_Progress);
		dialog.setContentView(layout);
		// Tapping outside closes the dialog, as the confirm button does.
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		layout.findViewById(R.id.btn_sure).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * 举报对话框：点选举报理由后提交reportSomeBody
	 */
	public static void reportSomeBodyDialog(final Context context, String userName,
			String circleId, final String targetUserId, int type) {
		// Only context and targetUserId are used; userName, circleId and type are ignored.
		View layout = LayoutInflater.from(context).inflate(
				R.layout.layout_reportbody_dialog, null);
		final Dialog dialog = new Dialog(context, R.style.Custom_Progress);
		dialog.setContentView(layout);
		// The dialog stays open until a report succeeds or cancel is tapped.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();

		View.OnClickListener reasonListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tapped button's own text is sent as the report reason.
				reportSomeBody(context, targetUserId, ((TextView) v).getText().toString(), dialog);
			}
		};
		// All five reason buttons share one listener.
		int[] reasonIds = { R.id.btn_descover, R.id.btn_yanlun, R.id.btn_feifa,
				R.id.btn_chuanbo, R.id.btn_lajiguanggao };
		for (int id : reasonIds) {
			layout.findViewById(id).setOnClickListener(reasonListener);
		}
		layout.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	private static void reportSomeBody(final Context context, String targetUserId,
			String content, final Dialog dialog) {
		final RequestVo vo = new RequestVo();
		vo.requestUrl = "reportSomeBody";
		vo.context = context;
		vo.jsonParser = new CommonParser();
		vo.requestDataMap = new HashMap<String, String>();
		// The request carries the current user's id and token together with the target and the
		// reason; NetUtil.post runs in doInBackground, off the UI thread.
		vo.requestDataMap.put("userId", Engine.getInstance().getUserId(context));
		vo.requestDataMap.put("token", Engine.getInstance().getToken(context));
		vo.requestDataMap.put("targetUserId", targetUserId);
		vo.requestDataMap.put("content", content);
		new AsyncTask<Void, Void, Object>() {
			@Override
			protected Object doInBackground(Void... params) {
				return NetUtil.post(vo);
			}

			@Override
			protected void onPostExecute(Object result) {
				// Success means a Common whose ack is 200, and only then does the dialog close. A
				// String result is shown as the toast text, and any other result shows a generic
				// failure.
				if (result instanceof Common && "200".equals(((Common) result).getAck())) {
					dialog.dismiss();
					CommUtil.showToastMessage(context, "已举报");
				} else if (result instanceof String) {
					CommUtil.showToastMessage(context, (String) result);
				} else {
					CommUtil.showToastMessage(context, "举报失败");
				}
			}
		}.execute();
	}
}
