/*
 * Full-screen gallery that pages through image URLs with a ViewPager, each page holding a zoomable
 * GestureImageView loaded by Universal Image Loader and a spinner that is hidden once loading
 * ends. processLogic reads the intent extras and builds the adapter, so it needs the pager and
 * indicator from findViewById and must run after it. The indicator text is refreshed on every page
 * change.
 */
package net.drariria.photoview.image;

import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;

import net.drariria.R;
import net.drariria.activity.BaseActivity;
import net.drariria.model.GestureImageView;

/**
 * 看大图：左右滑动浏览图片（可缩放），从extra "position"那张开始，"picList"为图片地址
 */
public class ImagePagerActivity extends BaseActivity {
	private ViewPager pager;
	private TextView indicator;
	private ArrayList<String> urls;
	/**
	 * Start page from the intent, 0 if absent.
	 */
	private int position;
	private DisplayImageOptions options;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.image_detail_pager);
	}

	@Override
	protected void findViewById() {
		pager = (ViewPager) findViewById(R.id.pager);
		indicator = (TextView) findViewById(R.id.indicator);
	}

	@Override
	protected void setListener() {
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
				showIndicator(arg0);
			}
		});
	}

	@Override
	protected void processLogic() {
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisc(true).build();
		position = getIntent().getIntExtra("position", 0);
		// urls backs getCount and showIndicator, so the picList extra must be present or both fail
		// on null.
		urls = getIntent().getStringArrayListExtra("picList");
		pager.setAdapter(new ImagePagerAdapter());
		pager.setCurrentItem(position);
		// Reads the pager's current item rather than position, so the text matches the page
		// actually shown.
		showIndicator(pager.getCurrentItem());
	}

	private void showIndicator(int page) {
		// Converts to 1-based numbering: page 2 of 5 URLs shows 3 and 5 in the viewpager_indicator
		// format.
		indicator.setText(getString(R.string.viewpager_indicator, page + 1,
				urls.size()));
	}

	@Override
	public void onClick(View v) {
	}

	private class ImagePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return urls.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as the key, so an identity check is
			// enough.
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			FrameLayout page = (FrameLayout) LayoutInflater.from(
					ImagePagerActivity.this).inflate(
					R.layout.image_detail_fragment, container, false);
			final ProgressBar loading = (ProgressBar) page
					.findViewById(R.id.loading);
			GestureImageView image = new GestureImageView(ImagePagerActivity.this);
			// Index 0 puts the image beneath the inflated children, leaving the loading spinner
			// drawn on top.
			page.addView(image, 0);
			ImageLoader.getInstance().displayImage(urls.get(position), image,
					options, new SimpleImageLoadingListener() {
						@Override
						public void onLoadingComplete(String imageUri, View view,
								Bitmap loadedImage) {
							// Completion and failure both hide the spinner, so a failed page shows
							// neither an image nor a spinner.
							loading.setVisibility(View.GONE);
						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
							loading.setVisibility(View.GONE);
						}
					});
			// The page must be added to the container here; destroyItem later removes the same
			// view.
			container.addView(page);
			return page;
		}
	}
}
