/*
 * Shows a home feed: a pull-to-refresh list of dynamic items with a swipeable ad pager added as
 * the list's header row. onViewCreated wires the header, both adapters and the listeners, then
 * requests the first page. onRefresh and onLoadMore both call getData. Its callback rebuilds the
 * ad list and its indicator dots, fills the item list and ends the list's refresh or load-more
 * state. The page-change listener keeps the dots in step with the pager, and a tap on an ad page
 * opens that ad's goUrl in WebViewActivity.
 */
package net.drariria.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.drariria.Engine;
import net.drariria.R;
import net.drariria.activity.WebViewActivity;
import net.drariria.adapter.DynamicAdapter;
import net.drariria.model.DynamicItem;
import net.drariria.model.TodayDynamic;
import net.drariria.model.TodayDynamic.AdItem;
import net.drariria.parser.TodayDynamicParser;
import net.drariria.utils.CommUtil;
import net.drariria.view.InsideViewPage;
import net.drariria.view.XListView;
import net.drariria.vo.RequestVo;

/**
 * 首页动态
 */
public class HomeTabOneFragment extends BaseFragment implements InsideViewPage.OnSingleTouchListener, XListView.IXListViewListener  {
	/**
	 * Simple class name, returned by getFragmentName.
	 */
	public static final String TAG = HomeTabOneFragment.class.getSimpleName();
	private Engine engine;
	/** 页签*/
	private LinearLayout ll_vp_selected_index;
	/** 活动viewpage*/
	private InsideViewPage iv_ad;

	private ImageView iv_ad_default;
	private MyPagerAdapter adapter;
	/** 动态数据数组*/
	private ArrayList<DynamicItem> dynamicList;
	/** 动态Adapter*/
	private DynamicAdapter dynamicAdapter;
	/** 广告数据数组*/
	private ArrayList<AdItem> adList;

	private XListView lv_dynamic;

	/**
	 * Sent as the requested page size; a reply with fewer items than this turns pull-to-load off.
	 */
	private int pageSize = 20;
	private LinearLayout ll_empty;
	private TextView tvTips;

	/** 当前动态最新一条数据*/
    public static String recentTime = "";
    /**
     * Static, so one flag is shared by every instance; set true in onAttach and false in
     * onDestroy.
     */
    public static boolean isInit = false;


    /**
     * Index of the ad page last selected, written by updateSelectedIndex.
     */
    public static int witchPageSelect = 0;
    
    public HomeTabOneFragment() {
    }

    @Override
    public String getFragmentName() {
    	return TAG;
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_one, container, false);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
        engine = Engine.getInstance();
        // 动态
        lv_dynamic = (XListView) view.findViewById(R.id.lv_dynamic);
        lv_dynamic.setPullLoadEnable(true);
        // 顶部广告
        View headView = LayoutInflater.from(getActivity()).inflate(R.layout.dynamic_top_ad, null);
        iv_ad = (InsideViewPage) headView.findViewById(R.id.iv_ad);
        iv_ad_default = (ImageView) headView.findViewById(R.id.iv_ad_default);
        ll_empty = (LinearLayout) headView.findViewById(R.id.ll_empty);
        tvTips = (TextView) headView.findViewById(R.id.tvTips);
        // The ad pager, default ad image, empty tip and tip text all live in this header, so they
        // scroll with the list.
        lv_dynamic.addHeaderView(headView);
        dynamicList = new ArrayList<>();
        dynamicAdapter = new DynamicAdapter(dynamicList, getActivity());
        lv_dynamic.setAdapter(dynamicAdapter);
        adList = new ArrayList<>();
        // The pager adapter holds adList itself, so clearing or filling adList and then calling
        // notifyDataSetChanged changes the pages shown.
        adapter = new MyPagerAdapter(adList);
        iv_ad.setAdapter(adapter);
        iv_ad.setOnPageChangeListener(new MyOnPageChangeListener());
        iv_ad.setCurrentItem(0);
        ll_vp_selected_index = (LinearLayout) view.findViewById(R.id.ll_vp_selected_index);
        lv_dynamic.setXListViewListener(this, 7);
        // isFirst is true, so the first request never carries recentTime.
        getData(true);   // 获取动态数据列表

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Set here rather than in onViewCreated, which has already created iv_ad by the time this
		// runs.
		iv_ad.setOnSingleTouchListener(this);
	}

    @Override
    public void onSingleTouch(View v) {
		// Pages built by instantiateItem carry their AdItem as the view tag; a tapped view with no
		// tag does nothing.
		AdItem adver = (AdItem)v.getTag();
    	if(adver != null) {
            //通过点击URL打开链接
			Intent intent = new Intent(getActivity(), WebViewActivity.class);
			intent.putExtra("webUrl", adver.getGoUrl());
			startActivity(intent);
    	}
    }

	/**
	 * 获取数据
	 * 动态列表数据
	 * */
    public void getData(final boolean isFirst) {
    	// Every request sends token, userId and pageSize; recentTime is added only on load-more
    	// and only when it is not empty.
    	RequestVo vo = new RequestVo();
        vo.requestUrl = "getTodayDynamicsList";
        vo.context = context;
        vo.jsonParser = new TodayDynamicParser();
        vo.requestDataMap = new HashMap<>();
        vo.requestDataMap.put("token", engine.getToken(context));
        vo.requestDataMap.put("userId", engine.getUserId(context));
        vo.requestDataMap.put("pageSize", String.valueOf(pageSize));
        if(!isFirst && !"".equals(recentTime)) {
        	vo.requestDataMap.put("recentTime", recentTime);
        }

		// 从后台得到数据
        getDataFromServer(vo, new DataCallback<Object>() {
            @Override
            public void processData(Object paramObject, boolean paramBoolean) {
                // Any other reply object is treated as an error and its toString is shown as a
                // toast.
                if(paramObject instanceof TodayDynamic) {
                	TodayDynamic dynamic = (TodayDynamic) paramObject;
                	ArrayList<AdItem> itemList = dynamic.getAdList();
                	ArrayList<DynamicItem> dynamicArray = dynamic.getResultList();
					// A refresh clears both ads and items, while load-more clears only the ads.
					// Ads are therefore replaced by each reply, but items pile up across pages.
					if (isFirst) {   // 第一次加载，或刷新
						ll_vp_selected_index.removeAllViews();
						// removeAll of itself empties the list but keeps the same instance that
						// the adapters hold.
						adList.removeAll(adList);
						adapter.notifyDataSetChanged();
						dynamicList.removeAll(dynamicList);

						// The empty tip is decided only on a first load; load-more leaves its
						// visibility as it was.
						if (dynamicArray.size() == 0) {
							ll_empty.setVisibility(View.VISIBLE);
							String text1 = "<font color=\"#ff5730\">duang！！</font>";
							String text2 = "<font color=\"#4d4f59\">好忧伤！您的大学还没有打赏消息.还等什么，赶紧去打赏.(^o^)</font>";
							tvTips.setText(Html.fromHtml(text1+ text2));
						} else {
							ll_empty.setVisibility(View.GONE);
						}
					} else {
						ll_vp_selected_index.removeAllViews();
						adList.removeAll(adList);
						adapter.notifyDataSetChanged();
					}

	                // With no ads in the reply, the visibility of the default image, the pager and
	                // the dots is left unchanged.
	                if (itemList.size() > 0) {
	                	iv_ad_default.setVisibility(View.GONE);  // 隐藏默认广告图
	                	iv_ad.setVisibility(View.VISIBLE);
	                	ll_vp_selected_index.setVisibility(View.VISIBLE); // 可以点，滑动切换广告
						if(itemList != null && itemList.size() > 0) {
			                adList.addAll(itemList);
			                adapter.notifyDataSetChanged();
						}

						// One 10x10 dot with 10-unit side margins is added per ad, and only the
						// first is focused; for example, 3 ads give 3 dots with dot 0 focused. No
						// dots are added while the fragment is detached.
						for (int i = 0; i < itemList.size(); i++) {
			                if (getActivity() != null) {
			                    ImageView iv = new ImageView(getActivity());
			                    ll_vp_selected_index.addView(iv);

			                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(10, 10);
			                    lp.leftMargin = 10;
			                    lp.rightMargin = 10;
			                    iv.setLayoutParams(lp);
			                    if (i == 0) {
			                        iv.setBackgroundResource(R.drawable.page_focused);
			                    } else {
			                        iv.setBackgroundResource(R.drawable.page_unfocused);
			                    }
					        } 
						}
	                }
	                
					if(dynamicArray.size()>0){
						dynamicList.addAll(dynamicArray);
						dynamicAdapter.notifyDataSetChanged();
					}
					// With pageSize 20, a reply of 12 items turns load-more off, while a reply of
					// exactly 20 keeps it on.
					if (dynamicArray.size() < pageSize) {
						lv_dynamic.setPullLoadEnable(false);
					} else {
						lv_dynamic.setPullLoadEnable(true);
					}

					// Hides the unread badge on HomeFragment's static tvTab1UnreadCount after a
					// successful load.
					HomeFragment.tvTab1UnreadCount.setVisibility(View.GONE);
                } else{
    	        	CommUtil.showToastMessage(context, paramObject.toString());
                }
                // Runs for both success and error replies, so the list never stays stuck in its
                // loading state.
                if(isFirst) {
            		lv_dynamic.setRefreshTime("刚刚更新");
                	lv_dynamic.stopRefresh();
            	} else {
            		lv_dynamic.stopLoadMore();
            	}
            }
            
            @Override
            public void processView() {
            	// Ends the same refresh or load-more state that processData ends.
            	if(isFirst) {
            		lv_dynamic.setRefreshTime("刚刚更新");
                	lv_dynamic.stopRefresh();
            	} else {
            		lv_dynamic.stopLoadMore();
            	}
            }
        });
    }
	
	@Override
    public void onRefresh() {
		// Clears the shared cursor before reloading the first page.
		recentTime = "";
        getData(true);
    }
    @Override
    public void onLoadMore() {
        getData(false);
    }

    /**
	 * 图片播放页监听器
	 * */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener { // 图片滚动的监听器  
		
		@Override  
		public void onPageScrollStateChanged(int arg0) {}  

		@Override  
		public void onPageScrolled(int arg0, float arg1, int arg2) {}  
		
		/** 
		 * 页面已经切换完后调用 
		 */  
		@Override  
		public void onPageSelected(int arg0) {
			// arg0 is the index of the page now shown.
			updateSelectedIndex(arg0);
		}
		
		/**
		 * Records the index, then walks every dot, focusing the one at that index and unfocusing
		 * the rest. An index past the last dot leaves none focused.
		 */
		private void updateSelectedIndex(int currentSelectIndex) {
			 witchPageSelect = currentSelectIndex;
			 int childCount = ll_vp_selected_index.getChildCount();
			 for (int i = 0; i < childCount; i++) {
				 if (currentSelectIndex == i) {
					 ll_vp_selected_index.getChildAt(i).setBackgroundResource(R.drawable.page_focused);
				 } else {
					 ll_vp_selected_index.getChildAt(i).setBackgroundResource(R.drawable.page_unfocused);
				 }                                 
			 }                                                                                                          
		}
	}
	
	/**
	 * Builds one ImageView per AdItem on demand and removes it when the pager discards it.
	 */
	private class MyPagerAdapter extends PagerAdapter {
		public List<AdItem> mListViews;
		public MyPagerAdapter(List<AdItem> mListViews) {
			this.mListViews = mListViews;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewGroup) container).removeView((View) object);
		}

		@Override
		public void finishUpdate(View container) {}

		@Override
		public int getCount() {
			// Reads the shared adList, so the count follows whatever getData last put there.
			return mListViews.size();
		}

		/** 
		 * 可以将当前的"条目"返回，并且添加到 容器中 
		 * 
		 * position: 表示 要初始化条目的位置 
		 */  
		 @Override  
		 public Object instantiateItem(View container, int position) {  
		  // Each page is scaled FIT_XY and tagged with its AdItem for onSingleTouch. Its image is
		  // loaded from adUrl by the Universal Image Loader singleton.
		  ImageView imageView = new ImageView(getActivity());
                  AdItem adver = mListViews.get(position);
                  imageView.setScaleType(ScaleType.FIT_XY);
                  imageView.setTag(adver);
                  String uri = adver.getAdUrl();
                  ImageLoader.getInstance().displayImage(uri, imageView);
                  ((InsideViewPage) container).addView(imageView);  
		  return imageView;  
		 }
		  
		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as its key, so identity comparison is
			// enough.
			return view == object;
		}
		
		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {}

		@Override
		public Parcelable saveState() {return null;}

		@Override
		public void startUpdate(View container) {}
	}
	
	@Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Set before any view exists, so it means attached rather than loaded.
        isInit = true;
    }

    @Override
    public void onDestroy() {
    	super.onDestroy();
    	isInit = false;
    }

}
