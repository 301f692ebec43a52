/*
 * Reads only the image bounds first, chooses a power-of-two sample size, decodes the scaled
 * bitmap, then writes it as a JPEG to a new cache file and returns that file's path.
 */
package net.drariria.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片压缩：长边缩到800像素以内，JPEG质量80，存为缓存目录里的临时文件
 */
public class PictureCompress {
	private static final int MAX_SIDE = 800;

	public static String StartCompress(String srcPath, Context context) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(srcPath, options);
		int sampleSize = 1;
		// Doubles until the longer side fits: a 3000px side needs sample 4, because 3000/2 = 1500
		// and 3000/4 = 750.
		while (Math.max(options.outWidth, options.outHeight) / sampleSize > MAX_SIDE) {
			sampleSize *= 2;
		}
		options.inSampleSize = sampleSize;
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(srcPath, options);
		// Null when the file cannot be decoded as an image.
		if (bitmap == null) {
			return null;
		}
		// The timestamp in the name gives each call its own file; nothing here removes old ones.
		File file = new File(context.getCacheDir(), "compress_" + System.currentTimeMillis() + ".jpg");
		try {
			FileOutputStream fos = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		bitmap.recycle();
		return file.getAbsolutePath();
	}
}
