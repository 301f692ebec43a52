package net.drariria.imglist;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * 异步加载图片回调接口
 *
 */
public interface ImgCallBack {
    /**
     * 处理后的图片返回来
     * 
     * @param imageView
     * @param bitmap
     */
    public void resultImgCall(ImageView imageView, Bitmap bitmap);

}
