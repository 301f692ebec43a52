package net.drariria.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.drariria.R;

/**
 * 首页：今日动态、校友圈、校园活动、高校圈
 */
public class HomeFragment extends BaseFragment implements OnClickListener {
	private static final String TAG = HomeFragment.class.getSimpleName();

	/** 各页签的未读标记 */
	public static TextView tvTab1UnreadCount, tvTab2UnreadCount,
			tvTab3UnreadCount, tvTab4UnreadCount;

	/**
	 * Tab layouts and labels are indexed 0 to 3, matching pager positions and
	 * TabPagerAdapter.getCount().
	 */
	private ViewPager mViewPager;
	private RelativeLayout[] rlHomeTabs = new RelativeLayout[4];
	private TextView[] tvHomeTabs = new TextView[4];
	private HomeUnreadBroadcastReceiver mBroadcastReceiver;

	@Override
	public String getFragmentName() {
		return TAG;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.activity_home, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initViews(view);
	}

	private void initViews(View view) {
		rlHomeTabs[0] = (RelativeLayout) view.findViewById(R.id.rlHomeTab1);
		rlHomeTabs[1] = (RelativeLayout) view.findViewById(R.id.rlHomeTab2);
		rlHomeTabs[2] = (RelativeLayout) view.findViewById(R.id.rlHomeTab3);
		rlHomeTabs[3] = (RelativeLayout) view.findViewById(R.id.rlHomeTab4);
		tvHomeTabs[0] = (TextView) view.findViewById(R.id.tvHomeTab1);
		tvHomeTabs[1] = (TextView) view.findViewById(R.id.tvHomeTab2);
		tvHomeTabs[2] = (TextView) view.findViewById(R.id.tvHomeTab3);
		tvHomeTabs[3] = (TextView) view.findViewById(R.id.tvHomeTab4);
		// Static so other fragments can hide a badge, as HomeTabTwoFragment does. They refer to
		// the views of the most recently created HomeFragment and are null until this runs.
		tvTab1UnreadCount = (TextView) view.findViewById(R.id.tvTab1UnreadCount);
		tvTab2UnreadCount = (TextView) view.findViewById(R.id.tvTab2UnreadCount);
		tvTab3UnreadCount = (TextView) view.findViewById(R.id.tvTab3UnreadCount);
		tvTab4UnreadCount = (TextView) view.findViewById(R.id.tvTab4UnreadCount);
		for (RelativeLayout rl : rlHomeTabs) {
			// Every entry is filled above, so no null click targets remain.
			rl.setOnClickListener(this);
		}

		mViewPager = (ViewPager) view.findViewById(R.id.viewPager);
		// 四个页签都保留，各自的广播接收者才不会重复注册
		mViewPager.setOffscreenPageLimit(3);
		// The child manager nests the tab fragments, so they are destroyed together with this
		// fragment.
		TabPagerAdapter pagerAdapter = new TabPagerAdapter(getChildFragmentManager());
		mViewPager.setAdapter(pagerAdapter);
		// The adapter recolours tab labels on page changes. No call happens for the page shown
		// first.
		mViewPager.setOnPageChangeListener(pagerAdapter);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Registered on the activity context, so it must be unregistered from the same context in
		// onDestroy.
		mBroadcastReceiver = new HomeUnreadBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter();
		// These strings must match the senders' actions exactly. An unknown action never reaches
		// the receiver.
		intentFilter.addAction("new_today");
		intentFilter.addAction("new_circles");
		intentFilter.addAction("new_activity");
		intentFilter.addAction("newSchoolsCircle");
		context.registerReceiver(mBroadcastReceiver, intentFilter);
	}

	@Override
	public void onClick(View v) {
		// Maps the clicked tab layout to its page index.
		for (int i = 0; i < rlHomeTabs.length; i++) {
			if (v == rlHomeTabs[i]) {
				mViewPager.setCurrentItem(i);
			}
		}
	}

	/**
	 * 选中页签的文字变色
	 */
	private void selectTab(int index) {
		for (int i = 0; i < tvHomeTabs.length; i++) {
			tvHomeTabs[i].setTextColor(getResources().getColor(
					i == index ? R.color.home_tab_text_selected_color
							: R.color.home_tab_text_color));
		}
	}

	@Override
	public void onDestroy() {
		context.unregisterReceiver(mBroadcastReceiver);
		super.onDestroy();
	}

	private class TabPagerAdapter extends FragmentPagerAdapter implements
			ViewPager.OnPageChangeListener {

		public TabPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Position 3, and any larger value, gets the fourth tab.
			switch (position) {
			case 0:
				return new HomeTabOneFragment();
			case 1:
				return new HomeTabTwoFragment();
			case 2:
				return new HomeTabThreeFragment();
			default:
				return new HomeTabFourFragment();
			}
		}

		@Override
		public int getCount() {
			return 4;
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			selectTab(position);
		}
	}

	/**
	 * 有新动态、新校友圈、新活动、关注学校的新校友圈时显示页签红点
	 */
	private class HomeUnreadBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the filter's actions arrive, so action is non-null. This receiver only shows
			// badges; others hide them.
			String action = intent.getAction();
			if (action.equals("new_today")) {
				tvTab1UnreadCount.setVisibility(View.VISIBLE);
			} else if (action.equals("new_circles")) {
				tvTab2UnreadCount.setVisibility(View.VISIBLE);
			} else if (action.equals("new_activity")) {
				tvTab3UnreadCount.setVisibility(View.VISIBLE);
			} else if (action.equals("newSchoolsCircle")) {
				tvTab4UnreadCount.setVisibility(View.VISIBLE);
			}
		}
	}
}
