/*
 * Maps an image URL to a file in a shared cache directory, downloads the image into that file, and
 * decodes it to a Bitmap. The static cachePath must be set through getCachePath before any
 * instance resolves its file name, since cacheFileName returns null without it. getBitmap
 * downloads on a miss and re-downloads when decoding fails, while getImage only decodes what is
 * already cached. setStop sets a volatile flag that the copy loops check between chunks, so
 * another thread can cut a transfer short.
 */
package net.drariria.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * class to hold image file cache related operations
 * 
 * 
 */
public class ImageCache {

	String mPhotoUrl;
	// file name base on mPhotoUrl
	String mCacheFileName = null;

	/**
	 * Never reset, so once it is set, later downloads on this instance break out before writing
	 * any chunk.
	 */
	volatile boolean stop = false;

	public ImageCache(String photoUrl) {
		mPhotoUrl = photoUrl;
	}

	private String cacheFileName() {
		if (Utils.isEmpty(cachePath)) {
			Log.d("Utils.isEmpty(cachePath)", cachePath);
			return null;
		}

		// The name is computed once and reused for the life of the instance.
		if (this.mCacheFileName != null) {
			return this.mCacheFileName;
		}

		// The extension is everything from the URL's last dot, e.g. a URL ending in a.jpg gives
		// cachePath + MD5 of the URL + ".jpg".
		int pos = mPhotoUrl.lastIndexOf(".");
		String fileExt = "";
		if (pos != -1) {
			fileExt = mPhotoUrl.substring(pos);
		}
		String fileNameOnly = MD5Util.getMD5(mPhotoUrl);
		mCacheFileName = cachePath + fileNameOnly + fileExt;

		return mCacheFileName;
	}

	Bitmap getBitmap(int widthdp, int heightdp) {
		Bitmap bm = null;

		// cacheFileName will return sd card cached file name
		String cacheFileName = cacheFileName();
		File cacheFile = new File(cacheFileName);

		// First time, there is no file, we just download one
		if (!cacheFile.exists()) {
			downloadPhotoFile();
		}

		// With tryCounter at 1 the loop decodes at most twice. A failed first decode triggers a
		// re-download and a second decode; if that fails too, one more download runs before
		// --tryCounter reaches -1 and null is returned.
		int tryCounter = 1;
		do {
			bm = Utils.getImageThumbnail(cacheFileName, widthdp, heightdp);
			Log.i("flashchat", "decodeStream:" + mCacheFileName);
			if (bm == null) {
				// seems file corrupted, lets try to download one more time
				downloadPhotoFile();
			}
		} while ((--tryCounter >= 0) && bm == null);

		return bm;
	}

	public Bitmap getImage() {
		Bitmap bm = null;
		String cacheFileName = cacheFileName();
		File cacheFile = new File(cacheFileName);
		if (cacheFile.exists()) {
			try {
				// Cache-only read: there is no download, and a missing or undecodable file yields
				// null.
				bm = BitmapFactory.decodeFile(cacheFileName);
			} catch (Exception e) {
			}
		}

		return bm;
	}

	public void setStop() {
		this.stop = true;
	}

	/**
	 * Download photo from the network and keep the file in cache, MUST NOT be
	 * called in main UI thread
	 */
	boolean downloadPhotoFile() {
		boolean success = false;
		if (Utils.isEmpty(mPhotoUrl)) {
			Log.e("flashchat", "downloadPhotoFile: mPhotoUrl is empty");
		} else {
			// Cleared only by an IOException, so a transfer cut short by stop still returns true.
			success = true;
			Log.i("flashchat", "Try to download file: " + cacheFileName());
			File cacheFile = new File(cacheFileName());
			try {
				URL aryURI = new URL(mPhotoUrl);
				URLConnection conn;

				conn = aryURI.openConnection();
				conn.connect();
				InputStream is = conn.getInputStream();

				FileOutputStream fos = new FileOutputStream(cacheFile);
				byte[] buffer = new byte[8196];
				int readBytes;
				while ((readBytes = is.read(buffer)) != -1) {
					if (stop) {
						break;
					}
					fos.write(buffer, 0, readBytes);
				}
				fos.flush();
				fos.close();
				is.close();

				Log.i("flashchat", "downloaded photo: " + mPhotoUrl);
			} catch (IOException e) {
				success = false;
				Log.e("flashchat", "Fail to download photo: " + mPhotoUrl);
				e.printStackTrace();
			}
		}
		return success;
	}

	public void downloadImage() {
		if (Utils.isEmpty(mPhotoUrl)) {
			Log.e("flashchat", "downloadPhotoFile: mPhotoUrl is empty");
		} else {
			Log.i("flashchat", "Try to download file: " + cacheFileName());
			String cacheFileName = cacheFileName();
			File cacheFile = new File(cacheFileName);
			try {
				URL aryURI = new URL(mPhotoUrl);
				URLConnection conn;

				conn = aryURI.openConnection();
				conn.connect();
				InputStream is = conn.getInputStream();

				FileOutputStream fos = new FileOutputStream(cacheFile);
				byte[] buffer = new byte[1024];
				int readBytes;
				while ((readBytes = is.read(buffer)) != -1) {
					if (stop) {
						break;
					}
					fos.write(buffer, 0, readBytes);
				}
				fos.flush();
				fos.close();
				is.close();

				Log.i("flashchat", "downloaded photo: " + mPhotoUrl);
			} catch (IOException e) {
				Log.e("flashchat", "Fail to download photo: " + mPhotoUrl);
				e.printStackTrace();
			}
		}
	}

	private static String cachePath = null;

	/**
	 * Prefers the path from Utils.getSDPath and falls back to the activity cache dir; the static
	 * value is shared by all instances.
	 */
	static void buildCachePath(Activity activity) {
		ImageCache.cachePath = Utils.getSDPath();

		if (Utils.isNotEmpty(cachePath)) {
			ImageCache.cachePath = cachePath + "/drariria/Cache/";
		} else {
			ImageCache.cachePath = activity.getCacheDir() + "/drariria/Cache/";
		}

		File f = new File(cachePath);
		f.mkdirs();
	}

	public static String getCachePath(Activity activity) {
		// Built on the first call only; later calls return the same path whatever activity is
		// passed.
		if (cachePath == null) {
			buildCachePath(activity);
		}
		return cachePath;
	}

}
