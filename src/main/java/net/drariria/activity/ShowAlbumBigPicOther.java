/*
 * Shows a swipeable full-screen gallery of pictures passed in the launching intent, starting at
 * the requested index. processLogic takes the picture list from a UserImg extra, or from a
 * PictureList extra when there is no UserImg, and hands it to ImagePagerAdapter through the shared
 * field all. When a UserImg is given, its image type decides what appears under the pager: an
 * activity title and content, or a circle text. Emoticon codes in that text are rendered as inline
 * images through ExpressionParser.
 */
package net.drariria.activity;

import android.content.Intent;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

import java.util.List;

import net.drariria.R;
import net.drariria.constant.GlobalConstant;
import net.drariria.model.GestureImageView;
import net.drariria.model.PictureList;
import net.drariria.parser.ExpressionParser;
import net.drariria.view.RoundProgressBar;
import net.drariria.vo.Pic;
import net.drariria.vo.UserImg;

public class ShowAlbumBigPicOther extends BaseActivity implements
		GlobalConstant {

	private ViewPager pager;
	@SuppressWarnings("unused")
	private int position;

	private List<Pic> all;

	private Pic pic;

	private TextView tvTitle;
	private TextView tvContent;

	private ImageView ivBack;

	private Boolean isDel;

	DisplayMetrics displaysMetrics = new DisplayMetrics();

	ImageLoader imageLoader;
	DisplayImageOptions options;

	private ExpressionParser expressionParser;

	private ImagePagerAdapter pagerAdapter;

	String type;

	@Override
	protected void loadViewLayout() {

		setContentView(R.layout.activity_show_pic_page);
		// The parser is created here, before processLogic runs, because processLogic uses it to
		// convert the caption text.
		expressionParser = new ExpressionParser(this, null);
	}

	public void back(View v) {

		finish();

	}

	@Override
	protected void findViewById() {

		ivBack = (ImageView) findViewById(R.id.ivBack);

		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvContent = (TextView) findViewById(R.id.tvContent);

		pager = (ViewPager) findViewById(R.id.pager);

	}

	@Override
	public void onClick(View v) {

	}

	@Override
	protected void processLogic() {

		imageLoader = ImageLoader.getInstance();

		options = new DisplayImageOptions.Builder()
				.cacheInMemory(true) // 设置在内存中
				.cacheOnDisc(true) // 设置在sd卡
				.build();

		Intent intent = getIntent();

		isDel = intent.getBooleanExtra("isDel", false);

		UserImg userImg = (UserImg) intent.getSerializableExtra("userImg");

		position = intent.getIntExtra("position", 0);

		// A UserImg extra wins over a PictureList extra, and only the UserImg path sets type, so
		// pictures from a PictureList get no caption.
		if (userImg != null) {
			all = userImg.getImgList();
			type = userImg.getImgType();
		} else {
			PictureList piclist = (PictureList) getIntent().getSerializableExtra(
					"picList");
			all = piclist.getAll();
		}

		pagerAdapter = new ImagePagerAdapter();
		pager.setAdapter(pagerAdapter);
		
		// The adapter is attached first so that the index from the intent selects an existing
		// page; with the default 0 the gallery opens on the first picture.
		pager.setCurrentItem(position);
		
		// Type "0" shows the activity title and activity content; any other non-null type hides
		// the title and shows the circle content instead.
		if (type != null) {

			if (type.equals("0")) {

				tvTitle.setText(userImg.getActivityTitle());

				// Spaces are encoded before msgConvert runs, and the result is parsed as HTML with
				// the parser's image getter so emoticon codes become inline images.
				String contentString = expressionParser.msgConvert(expressionParser.replaceSpaceToCode(userImg.getActivityContent()));

				tvContent.setText(Html.fromHtml(contentString, expressionParser.getImageGetter(), null));

				tvTitle.setVisibility(View.VISIBLE);

			} else {

				String contentString = expressionParser.msgConvert(expressionParser.replaceSpaceToCode(userImg.getCircleContent()));

				tvContent.setText(Html.fromHtml(contentString, expressionParser.getImageGetter(), null));

				tvTitle.setVisibility(View.GONE);
			}
		}

	}

	@Override
	protected void setListener() {

	}

	/**
	 * Builds one page per entry in all; each page is returned as its own view, which is why
	 * isViewFromObject compares the view with the key object.
	 */
	private class ImagePagerAdapter extends PagerAdapter implements
			ImageLoadingProgressListener {

		@Override
		public int getCount() {
			return all.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view.equals(object);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		/**
		 * Returning null means the pager keeps no adapter state to restore.
		 */
		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public Object instantiateItem(View container, int position) {

			// Each page inflates a fresh layout and adds a new GestureImageView into its frame, so
			// page views are not reused between positions.
			View imageLayout = LayoutInflater.from(
					ShowAlbumBigPicOther.this).inflate(
					R.layout.activity_show_big_headimg, null);

			FrameLayout fl_showHeadImg = (FrameLayout) imageLayout
					.findViewById(R.id.fl_showHeadImg);

			GestureImageView iv = new GestureImageView(
					ShowAlbumBigPicOther.this);

			fl_showHeadImg.addView(iv);

			// The shared field pic ends up holding the last page built, which need not be the page
			// on screen, since the pager also builds neighbouring pages.
			pic = all.get(position);

			BitmapUtils bitmapUtils = new BitmapUtils(ShowAlbumBigPicOther.this);
			
			bitmapUtils.display(iv,pic.getOrientUrl());
			
			((ViewPager) container).addView(imageLayout, 0);

			return imageLayout;
		}

		@Override
		public void onProgressUpdate(String imageUri, View view, int current,
				int total) {
			
			float flCurrent = current;
			float flTotal = total;
			
			// Float division keeps the fraction, so 512 of 2048 gives 25; with int division any
			// current below total would give 0.
			float progressInt = flCurrent / flTotal * 100.0F;
			
			// The progress bar is looked up in the parent of the image view, so it must sit in the
			// same container as that view.
			View v = (View) view.getParent();
			
			RoundProgressBar progress = (RoundProgressBar) v
					.findViewById(R.id.pb_loading);
			
			progress.setVisibility(View.VISIBLE);
			progress.setProgress((int)progressInt);

			// The bar stays visible while loading and is hidden once the percentage reaches
			// exactly 100.
			if (progressInt == 100) {
				progress.setVisibility(View.GONE);
			}
		}
	}
}
