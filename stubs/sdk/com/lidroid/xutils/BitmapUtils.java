// Stand-in for xUtils 2 BitmapUtils: display() hands the image on to Universal Image Loader.
package com.lidroid.xutils;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

public class BitmapUtils {

	public BitmapUtils(Context context) {
	}

	public void display(ImageView container, String uri) {
		if (uri.startsWith("/")) {
			uri = "file://" + uri;
		} else if (uri.startsWith("assets/")) {
			uri = "assets://" + uri.substring("assets/".length());
		}
		ImageLoader.getInstance().displayImage(uri, container);
	}
}
