/*
 * Hosts a single-page ViewPager of DonateAdFragment under a title bar, with a cursor image that
 * slides under the selected tab label. onCreate stores either a circle id or an activity id from
 * the launching intent, and the getters expose it. initViews then wires the views and builds the
 * pager adapter, and initDisplay sizes the cursor to half the screen and attaches the adapter.
 * TabPagerAdapter is also the page listener, so each page change recolors the tab labels and
 * slides the cursor from the tab recorded in currIndex. Tab clicks go through MyOnClickListener,
 * which only moves the pager.
 */
package net.drariria.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.drariria.R;
import net.drariria.fragment.DonateAdFragment;
import net.drariria.utils.CommUtil;

/**
 * 广告activity
 * 
 * 
 */
public class DonateActivity extends FragmentActivity {

	/** Fragment管理器 */
	private FragmentManager mFragmentManager;
	/** Fragment页面切换 */
	private ViewPager mViewPager;
	/** Fragment适配器 */
	private TabPagerAdapter mPagerAdapter;

	private ImageView cursor;
	private RelativeLayout rlDonateApp, rlDonateAd;
	private ImageView back_img;

	private TextView tvDonateApp, tvDonateAd;
	private TextView tvTitle;

	private int  bmpW;// 动画图片宽度
	/**
	 * Left gap of the cursor inside its tab, set in initDisplay and used as the cursor's start
	 * when sliding to tab 1.
	 */
	private int offset = 0;
	/**
	 * Index of the selected page. onPageSelected reads it as the slide's starting tab before
	 * replacing it.
	 */
	private int currIndex = 0;

	Context context;

	private String circleId;
	private String activityId;
	/**
	 * True when the intent carried "circleId". Otherwise activityId holds the value and circleId
	 * stays null.
	 */
	private Boolean isCircleId = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_donate);
		context = this;
		mFragmentManager = getSupportFragmentManager();

		Intent intent = getIntent();

		if (intent.hasExtra("circleId")) {
			isCircleId = true;
			circleId = intent.getStringExtra("circleId");
		} else {
			isCircleId = false;
			activityId = intent.getStringExtra("activityId");
		}

		// initViews must run first, because initDisplay uses the cursor, tvDonateApp and
		// mPagerAdapter that it creates.
		initViews();
		initDisplay();
	}

	private void initViews() {

		back_img = (ImageView) findViewById(R.id.back_img);
		back_img.setVisibility(View.VISIBLE);
		back_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CommUtil.hideSoftKeybord(DonateActivity.this);
				finish();
			}
		});

		rlDonateApp = (RelativeLayout) findViewById(R.id.rlDonateApp);
		rlDonateApp.setOnClickListener(new MyOnClickListener(0));

		rlDonateAd = (RelativeLayout) findViewById(R.id.rlDonateAd);
		rlDonateAd.setOnClickListener(new MyOnClickListener(1));

		tvDonateApp = (TextView) findViewById(R.id.tvDonateApp);
		tvDonateAd = (TextView) findViewById(R.id.tvDonateAd);

		tvTitle = (TextView) findViewById(R.id.title_tv);
		tvTitle.setText("广告");

		cursor = (ImageView) findViewById(R.id.cursor);
		// 滑动页面
		mViewPager = (ViewPager) findViewById(R.id.view_pager);
		// The adapter's constructor registers itself as mViewPager's page listener, so mViewPager
		// must be looked up before this line.
		mPagerAdapter = new TabPagerAdapter(mFragmentManager);
	}

	/** 初始化图片滑动动画效果 */
	private void initDisplay() {
		// BitmapFactory.Options相关属性设置
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		options.inPurgeable = true;
		options.inInputShareable = true;

		Bitmap bit = BitmapFactory.decodeResource(getResources(),
				R.drawable.background_donate_top_holo_light, options);
		// This decoded width is overwritten below by the tab width, so the bitmap only serves this
		// read.
		bmpW = bit.getWidth();

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		int screenW = dm.widthPixels;
		int tabWidth = screenW / 2;

		ViewGroup.LayoutParams paramsCursor = cursor.getLayoutParams();

		paramsCursor.width = tabWidth;

		// Because bmpW now equals tabWidth, offset below is always 0. On a 1080-pixel-wide screen,
		// tabWidth and bmpW are both 540 and offset is 0.
		bmpW = tabWidth;

		offset = (tabWidth - bmpW) / 2;

		mViewPager.setAdapter(mPagerAdapter);
		mViewPager.invalidate();
		// currIndex is 0 here, so the app tab starts selected and its label gets the selected
		// color below.
		mViewPager.setCurrentItem(currIndex);

		tvDonateApp.setTextColor(getResources().getColor(
				R.color.text_donate_selected_color));
		mPagerAdapter.notifyDataSetChanged();
	}

	/****
	 * 
	 * 监听ViewPager本身改变时，span也切换了
	 */
	private class TabPagerAdapter extends FragmentStatePagerAdapter implements
			ViewPager.OnPageChangeListener {

		public TabPagerAdapter(FragmentManager fm) {
			super(fm);
			// One object serves as both data source and page listener, so page changes from swipes
			// or tab clicks all reach onPageSelected.
			mViewPager.setOnPageChangeListener(this);
		}

		@Override
		public Fragment getItem(int position) {
			// Only position 0 creates a fragment; any other position returns null.
			Fragment fragment = null;
			switch (position) {
			case 0:
				fragment = (DonateAdFragment) Fragment.instantiate(context,
						DonateAdFragment.class.getName());
				break;
		
			}
			return fragment;
		}

		@Override
		public int getCount() {
			// With one page, the pager only ever shows DonateAdFragment.
			return 1;
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {

			Animation animation = null;

			// one is the distance between tab starts and two is twice that. With offset 0 and bmpW
			// 540, one is 540 and two is 1080.
			int one = offset * 2 + bmpW;
			int two = one * 2;
			switch (position) {
			case 0:
				mViewPager.setCurrentItem(0);

				tvDonateApp.setTextColor(getResources().getColor(
						R.color.text_donate_selected_color));
				tvDonateAd.setTextColor(getResources().getColor(
						R.color.text_color));

				if (currIndex == 1) {
					// In that example, moving from tab 1 to tab 0 slides the cursor from x 540
					// back to 0.
					animation = new TranslateAnimation(one, 0, 0, 0);
				} else if (currIndex == 2) {
					animation = new TranslateAnimation(two, 0, 0, 0);
				}
				break;
			case 1:
				mViewPager.setCurrentItem(1);

				tvDonateApp.setTextColor(getResources().getColor(
						R.color.text_color));
				tvDonateAd.setTextColor(getResources().getColor(
						R.color.text_donate_selected_color));
				if (currIndex == 0) {
					animation = new TranslateAnimation(offset, one, 0, 0);
				} else if (currIndex == 2) {
					animation = new TranslateAnimation(two, one, 0, 0);
				}
				break;

			}

			// Recorded before the animation starts, so the next selection computes its start from
			// this tab.
			currIndex = position;

			// Fill-after keeps the cursor at its end position after the 300 ms slide instead of
			// snapping back.
			animation.setFillAfter(true);
			animation.setDuration(300);
			cursor.startAnimation(animation);

		}
	}

	/**
	 * Each tab gets its own instance holding its page index: 0 for the app tab and 1 for the ad
	 * tab. Clicks only change the pager page and leave recoloring to onPageSelected.
	 */
	public class MyOnClickListener implements View.OnClickListener {
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			mViewPager.setCurrentItem(index);
		}

	}

	public String getCircleId() {
		return circleId;
	}

	public void setCircleId(String circleId) {
		this.circleId = circleId;
	}

	public String getActivityId() {
		return activityId;
	}

	public void setActivityId(String activityId) {
		this.activityId = activityId;
	}

	public Boolean getIsCircleId() {
		return isCircleId;
	}

	public void setIsCircleId(Boolean isCircleId) {
		this.isCircleId = isCircleId;
	}

}
