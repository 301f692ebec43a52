/*
 * Shows a list of donation ads inside a DonateActivity and reports ad clicks to the server before
 * opening each ad's link. Once the activity is created, getData() requests the ads for either a
 * circle or an activity, with the ad type taken from DonateAdFragment.fragmentMap for this
 * fragment. It appends the result to adList, which MyAlbumAdapter renders. A row click calls
 * postAdNotice, which posts the click and then opens WebViewActivity on the ad's goUrl whether the
 * call succeeded or not. Both requests cast getActivity() to DonateActivity, so the fragment must
 * be hosted by one.
 */
package net.drariria.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

import net.drariria.Engine;
import net.drariria.R;
import net.drariria.activity.DonateActivity;
import net.drariria.activity.WebViewActivity;
import net.drariria.model.AdListParent;
import net.drariria.parser.AdItemParser;
import net.drariria.parser.CommonParser;
import net.drariria.utils.CommUtil;
import net.drariria.view.NoScrollListView;
import net.drariria.vo.RequestVo;

public class AdFragmentItem extends BaseFragment {
	private static final String TAG = AdFragmentItem.class.getSimpleName();
	private NoScrollListView lv_adlist;
	private MyAlbumAdapter adapter;
	private Engine engine;
	private ArrayList<AdListParent.AdItem> adList;
	private int width;
	private TextView tv_tip;

	public AdFragmentItem() {
	}

	@Override
	public String getFragmentName() {
		return TAG;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Fetched on attach so the engine is ready when getData runs from onActivityCreated.
		engine = Engine.getInstance();
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.ad_fragment_item, container,
				false);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		DisplayMetrics metric = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
		// Kept so the adapter can size every ad image relative to the screen width.
		width = metric.widthPixels;
		tv_tip = (TextView) view.findViewById(R.id.tv_tip);
		lv_adlist = (NoScrollListView) view.findViewById(R.id.lv_adlist);
		adapter = new MyAlbumAdapter();
		// Created before getData runs, so the response callback always has a list to append to.
		adList = new ArrayList<AdListParent.AdItem>();
		lv_adlist.setAdapter(adapter);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Loaded here, after onViewCreated has set up tv_tip, adList and the adapter that the
		// callback uses.
		getData();
	}

	/**
	 * 获取捐赠图片
	 */
	private void getData() {
		RequestVo vo = new RequestVo();
		vo.requestUrl = "getDonateAdList";
		vo.context = context;
		vo.jsonParser = new AdItemParser();
		vo.requestDataMap = new HashMap<String, String>();
		vo.requestDataMap.put("token", engine.getToken(context));
		vo.requestDataMap.put("userId", engine.getUserId(context));
		vo.requestDataMap
				.put("appPlatform", "0");
		//判断是是圈子还是活动
		if(((DonateActivity) getActivity()).getIsCircleId()){
			vo.requestDataMap.put("circleId", ((DonateActivity) getActivity()).getCircleId());
		}else{
			vo.requestDataMap.put("activityId", ((DonateActivity) getActivity()).getActivityId());
		}
		// The ad type is whatever value DonateAdFragment.fragmentMap holds for this fragment
		// instance, turned into text.
		vo.requestDataMap.put("adType",
				String.valueOf(DonateAdFragment.fragmentMap.get(this)));

		getDataFromServer(vo, new DataCallback<Object>() {

			@Override
			public void processData(Object paramObject, boolean paramBoolean) {

				closeProgressDialog();
				// Only an AdListParent counts as success; anything else is an error whose text is
				// toasted. A null or empty list leaves the tip and the rows unchanged, and each
				// success appends, so repeated calls accumulate rows.
				if (paramObject instanceof AdListParent) {
					AdListParent adListParent = (AdListParent) paramObject;
					ArrayList<AdListParent.AdItem> itemList = adListParent.getAdList();
					if (itemList != null && itemList.size() > 0) {
						tv_tip.setText(adListParent.getTip());
						adList.addAll(itemList);
						adapter.notifyDataSetChanged();
					}
				} else {// 这里是请求服务器出错返回的信息
					CommUtil.showToastMessage(context, paramObject.toString());
				}
			}

			@Override
			public void processView() {
				closeProgressDialog();
			}
		});
	}

	/**
	 * 打开广告商的链接
	 */
	private void postAdNotice(String adId,final String goUrl) {
		RequestVo vo = new RequestVo();
		vo.requestUrl = "clickAdNotice";
		vo.context = context;
		vo.jsonParser = new CommonParser();
		vo.requestDataMap = new HashMap<String, String>();
		vo.requestDataMap.put("token", engine.getToken(context));
		vo.requestDataMap.put("userId", engine.getUserId(context));
		vo.requestDataMap
				.put("appPlatform", "0");
		//判断是是圈子还是活动
		if(((DonateActivity) getActivity()).getIsCircleId()){
			vo.requestDataMap.put("circleId", ((DonateActivity) getActivity()).getCircleId());
		}else{
			vo.requestDataMap.put("activityId", ((DonateActivity) getActivity()).getActivityId());
		}
		vo.requestDataMap.put("adId", adId);

		getDataFromServer(vo, new DataCallback<Object>() {

			@Override
			public void processData(Object paramObject, boolean paramBoolean) {

				closeProgressDialog();
				// Skipped once the fragment is detached, since building the Intent and starting
				// the activity need the host activity.
				if(getActivity()!=null){
					// A non-String result counts as success and shows the donation-success text,
					// while a String is the server's error message and is shown instead; both
					// branches still open goUrl.
					if (!(paramObject instanceof String)) {
						Intent intent = new Intent(getActivity(),
								WebViewActivity.class);
						intent.putExtra("webUrl", goUrl);
						startActivity(intent);
						CommUtil.showToastMessage(context,getResources().getString(R.string.donatesussess));
					} else {// 这里是请求服务器出错返回的信息
						Intent intent = new Intent(getActivity(),
								WebViewActivity.class);
						intent.putExtra("webUrl", goUrl);
						startActivity(intent);
						CommUtil.showToastMessage(context, paramObject.toString());
					}
				}
			}

			@Override
			public void processView() {
				closeProgressDialog();
			}
		});
	}

	/**
	 * 类似于回调函数
	 */
	interface Callbacks {
		void onItemSelected(String id);
	}

	class MyAlbumAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Returns 0 while adList is still null.
			return adList == null ? 0 : adList.size();
		}

		@Override
		public Object getItem(int position) {
			return adList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			
			// Only new rows are inflated and have their child views looked up; recycled rows reuse
			// the holder stored in their tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.layout_img_item, null);
				holder.imageView = (ImageView) convertView
						.findViewById(R.id.ivImg);
				holder.tvAdName = (TextView) convertView.findViewById(R.id.tvAdName);
				holder.tvShopName = (TextView) convertView.findViewById(R.id.tvShopName);
				holder.tvProducePrice = (TextView) convertView.findViewById(R.id.tvProducePrice);
				holder.tvProduceFavPrice = (TextView) convertView.findViewById(R.id.tvProduceFavPrice);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final AdListParent.AdItem adItem = adList.get(position);

			//广告图片
			ViewGroup.LayoutParams params = holder.imageView.getLayoutParams();
			// E.g. a 1080-pixel-wide screen gives a 360 by 360 square image.
			params.width = width / 3;// 图片宽度为屏幕宽度的 1/3
			params.height = width / 3;
			ImageLoader.getInstance().displayImage(adItem.getAdUrl(), holder.imageView);
			
			holder.tvAdName.setText(adItem.getAdName());
			holder.tvShopName.setText(adItem.getShopName());
			holder.tvProducePrice.setText("原价：" + adItem.getProducePrice());
			holder.tvProduceFavPrice.setText("优惠价：" + adItem.getProduceFavPrice());
			
			// Set again on every bind so that a recycled row posts the click for the item now at
			// its position, captured here as adItem.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View paramView) {
					postAdNotice(adItem.getAdId(), adItem.getGoUrl());
				}
			});
			return convertView;
		}

		class ViewHolder {
			ImageView imageView;
			TextView tvAdName;
			TextView tvShopName;
			TextView tvProducePrice;
			TextView tvProduceFavPrice;
		}
	}
}
