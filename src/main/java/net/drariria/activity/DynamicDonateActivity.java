/*
 * Shows a grid of images for either the ads a user has viewed or the apps a user has downloaded,
 * chosen by which list extra the launching intent carries. loadViewLayout records the screen
 * width. findViewById picks the list and label and attaches MyAlbumAdapter, which reads isDonateAd
 * on every call to choose between adList and appList. Each cell's image size derives from the
 * screen width, and images load through Universal Image Loader.
 */
package net.drariria.activity;

import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import net.drariria.R;
import net.drariria.model.DynamicItem;
import net.drariria.utils.Utils;

public class DynamicDonateActivity extends BaseActivity {



	private ImageView back_img;
	private GridView gv_list;
	private TextView tv_desc;
	private MyAlbumAdapter adapter;

	private ArrayList<DynamicItem.AdItem> adList;
	private ArrayList<DynamicItem.AppItem> appList;
	/**
	 * Set once in findViewById. Every adapter method branches on it, so only the matching list is
	 * ever read.
	 */
	private boolean isDonateAd = true;
	private int width;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_dynamic_donate);

		
		DisplayMetrics metric = new DisplayMetrics(); 
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		// Kept for the adapter, which sizes every grid cell from it.
		width = metric.widthPixels;  // 屏幕宽度（像素）
	}

	@Override
	protected void findViewById() {
		//设置返回键
		back_img = (ImageView) findViewById(R.id.back_img);
		back_img.setVisibility(View.VISIBLE);

		tv_desc = (TextView) findViewById(R.id.tv_desc);

		// The presence of "adList" selects ad mode. Any other intent is treated as app mode and
		// reads "appList".
		if (getIntent().hasExtra("adList")) {
			isDonateAd = true;
			adList = (ArrayList<DynamicItem.AdItem>) getIntent().getSerializableExtra("adList");
			tv_desc.setText("点看过的广告");
		}
		else {
			isDonateAd = false;
			appList = (ArrayList<DynamicItem.AppItem>) getIntent().getSerializableExtra("appList");
			tv_desc.setText("下载过的应用");
		}

		// 设置九宫格效果
		adapter = new MyAlbumAdapter();
		gv_list = (GridView) findViewById(R.id.gv_list);
		gv_list.setSelector(R.color.white);
		gv_list.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		
	}

	@Override
	public void onClick(View v) {
		//点击返回键回到上一页
		switch (v.getId()) {
		case R.id.back_img:
			finish();
			break;
		default:
			break;
		}
		
	}

	@Override
	protected void processLogic() {

	}

	@Override
	protected void setListener() {
		back_img.setOnClickListener(this);
	}

	private class MyAlbumAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// A missing list counts as empty, so the grid shows no cells rather than failing.
			int len = 0;
			if (isDonateAd) {
				len = adList != null ? adList.size():0;
			}
			else {
				len = appList != null ? appList.size():0;
			}
			return len;
		}

		@Override
		public Object getItem(int position) {
			
			return isDonateAd ? adList.get(position): appList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView imageView;
			if (convertView == null) {
				convertView = LayoutInflater.from(DynamicDonateActivity.this).inflate(R.layout.layout_img_item, null);

				imageView = (ImageView) convertView.findViewById(R.id.ivImg);
				RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
				// The cell side is a fifth of the screen width less Utils.px2dip of 80. On a
				// 1080-pixel screen that is 216 minus that margin.
				param.width = width / 5 - Utils.px2dip(DynamicDonateActivity.this, 80.0F);
				param.height = width / 5 - Utils.px2dip(DynamicDonateActivity.this, 80.0F);

				// The ImageView is stored as the tag, so recycled cells skip the lookup and
				// resizing and keep their earlier size.
				convertView.setTag(imageView);
			}
			else {
				imageView = (ImageView) convertView.getTag();
			}

			if (isDonateAd) {
				DynamicItem.AdItem adItem = adList.get(position);
				// The loader fetches from the item's image address into the possibly recycled
				// view, replacing whatever the cell showed before.
				ImageLoader.getInstance().displayImage(adItem.getAdImg(), imageView);
			}
			else {
				DynamicItem.AppItem appItem = appList.get(position);
				ImageLoader.getInstance().displayImage(appItem.getAppLogo(), imageView);
			}

			return convertView;
		}
	}
	
}
