/*
 * Eight category TextViews act as tabs over a ViewPager with eight pages. A tab click or a swipe
 * selects page index i, and setIsSelected marks only the TextView stored under key i in tvMap as
 * selected. TabPagerAdapter builds a new AdFragmentItem for each page the pager requests. It
 * records each item's 1-based position in the static fragmentMap.
 */
package net.drariria.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashMap;

import net.drariria.R;

public class DonateAdFragment extends BaseFragment implements View.OnClickListener {
	
	private static final String TAG = DonateAdFragment.class.getSimpleName();
	
	private TextView tv_study,tv_digital,tv_clothing,tv_shoe,tv_bag,tv_fitting,tv_makeup,tv_food;
	/**
	 * Keyed by fragment instance, with the value being position+1, so page 0 maps to 1. It is
	 * replaced with a new map on every initView.
	 */
	public static HashMap<AdFragmentItem, Integer> fragmentMap;

	private FragmentManager mFragmentManager;
	/**
	 * Static, so the adapter constructor and the click listeners reach the pager of the most
	 * recently created view.
	 */
	public static ViewPager adViewPager;

	private TabPagerAdapter mPagerAdapter;
	private HashMap<Integer, TextView> tvMap;

	@Override
	public String getFragmentName() {
		return TAG;
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_donate_ad, container, false);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initView(view);
	}

	private void initView(View view) {
		// A child manager keeps the page fragments nested inside this fragment.
		mFragmentManager=getChildFragmentManager();
	    
		tv_study=(TextView) view.findViewById(R.id.tv_study);
		tv_digital=(TextView) view.findViewById(R.id.tv_digital);
		tv_clothing=(TextView) view.findViewById(R.id.tv_clothing);
		tv_shoe=(TextView) view.findViewById(R.id.tv_shoe);
		tv_bag=(TextView) view.findViewById(R.id.tv_bag);
		tv_fitting=(TextView) view.findViewById(R.id.tv_fitting);
		tv_makeup=(TextView) view.findViewById(R.id.tv_makeup);
		tv_food=(TextView) view.findViewById(R.id.tv_food);
		
		fragmentMap=new HashMap<AdFragmentItem, Integer>();
		
		tvMap = new HashMap<Integer, TextView>();
		
		tvMap.put(0, tv_study);
		tvMap.put(1, tv_digital);
		tvMap.put(2, tv_clothing);
		tvMap.put(3, tv_shoe);
		tvMap.put(4, tv_bag);
		tvMap.put(5, tv_fitting);
		tvMap.put(6, tv_makeup);
		tvMap.put(7, tv_food);
		
		// Must be assigned before TabPagerAdapter is built, because the adapter's constructor
		// registers itself as the page change listener on this pager.
		adViewPager=(ViewPager) view.findViewById(R.id.ad_view_pager);
		mPagerAdapter=new TabPagerAdapter(mFragmentManager);
		adViewPager.setAdapter(mPagerAdapter);
		adViewPager.setCurrentItem(0);
		// Marks the first tab selected to match page 0.
		setIsSelected(0);
		adViewPager.invalidate();
		mPagerAdapter.notifyDataSetChanged();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Each index matches both a tvMap key and a pager position. The TextViews already exist
		// here because onViewCreated runs before onActivityCreated.
		tv_study.setOnClickListener(new AdPageOnClickListener(0));
		tv_digital.setOnClickListener(new AdPageOnClickListener(1));
		tv_clothing.setOnClickListener(new AdPageOnClickListener(2));
		tv_shoe.setOnClickListener(new AdPageOnClickListener(3));
		tv_bag.setOnClickListener(new AdPageOnClickListener(4));
		tv_fitting.setOnClickListener(new AdPageOnClickListener(5));
		tv_makeup.setOnClickListener(new AdPageOnClickListener(6));
		tv_food.setOnClickListener(new AdPageOnClickListener(7));
		
		
	}
	
	public class AdPageOnClickListener implements View.OnClickListener{
		
		private int index = 0;

		public AdPageOnClickListener(int index) {
			this.index = index;
		}

		@Override
		public void onClick(View v) {
			adViewPager.setCurrentItem(index);
			setIsSelected(index);
		}

	}
	
    /**
     * Visits every key; an index outside 0–7 leaves all eight tabs deselected.
     */
    private void setIsSelected(int index) {
		
		for (int i:tvMap.keySet()) {
			
			
			if(index!=i){
			tvMap.get(i).setSelected(false);
			}else{
				tvMap.get(i).setSelected(true);
			}
		}
	}
    
	private class TabPagerAdapter extends FragmentStatePagerAdapter implements ViewPager.OnPageChangeListener{

		public TabPagerAdapter(FragmentManager fm) {
			super(fm);
			// setOnPageChangeListener replaces any listener set earlier, so this adapter is the
			// only one.
			adViewPager.setOnPageChangeListener(this);
		}

		@Override
		public Fragment getItem(int position) {
			// FragmentStatePagerAdapter calls getItem whenever it needs a page it does not hold. A
			// page revisited after its fragment was destroyed therefore gets a new instance and a
			// new map entry.
			AdFragmentItem adFragmentItem=(AdFragmentItem) Fragment.instantiate(context, AdFragmentItem.class.getName());
			if(!fragmentMap.containsKey(adFragmentItem)){
				fragmentMap.put(adFragmentItem, position+1);
			}
			return adFragmentItem;
		}

		@Override
		public int getCount() {
			// Fixed at eight pages, one for each tab TextView in tvMap.
			return 8;
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			
		}

		@Override
		public void onPageSelected(int position) {
			// For positions 0–7, each case re-sets the page the pager just selected and then syncs
			// the tabs, the same as calling setIsSelected(position) alone.
			switch (position) {
			case 0:
				adViewPager.setCurrentItem(0);
				setIsSelected(position);
				break;
			case 1:
				adViewPager.setCurrentItem(1);
				setIsSelected(position);
				break;
			case 2:
				adViewPager.setCurrentItem(2);
				setIsSelected(position);
				break;
			case 3:
				adViewPager.setCurrentItem(3);
				setIsSelected(position);
				break;
			case 4:
				adViewPager.setCurrentItem(4);
				setIsSelected(position);
				break;
			case 5:
				adViewPager.setCurrentItem(5);
				setIsSelected(position);
				break;
			case 6:
				adViewPager.setCurrentItem(6);
				setIsSelected(position);
				break;
			case 7:
				adViewPager.setCurrentItem(7);
				setIsSelected(position);
				break;
			default:
				break;
			}	
		}

	}


	/**
	 * Tab clicks are handled by AdPageOnClickListener instances, so this listener does nothing.
	 */
	@Override
	public void onClick(View v) {

	}
}
