/*
 * Binds a list of App entries to rows showing each app's name and logo, with the logo fetched by
 * URL through the Universal Image Loader singleton; rows are recycled with a ViewHolder stored in
 * the view tag.
 */
package net.drariria.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import com.nostra13.universalimageloader.core.ImageLoader;

import net.drariria.R;
import net.drariria.model.App;

/**
 * 推荐应用列表
 */
public class AppListAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private ArrayList<App> appList;

	public AppListAdapter(Context context, ArrayList<App> appList) {
		// Keeps the caller's list itself rather than a copy, so addMoreData also grows that list.
		this.appList = appList;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return appList.size();
	}

	@Override
	public App getItem(int position) {
		return appList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 追加数据并刷新列表
	 */
	public void addMoreData(ArrayList<App> applist) {
		appList.addAll(applist);
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflated once per new row; recycled rows reuse the holder from the tag instead of
			// looking up child views again.
			convertView = mInflater.inflate(R.layout.layout_app_item, null);
			holder.appLogo = (ImageView) convertView.findViewById(R.id.appLogo);
			holder.appName = (TextView) convertView.findViewById(R.id.appName);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		App app = appList.get(position);
		holder.appName.setText(app.getAppName());
		ImageLoader.getInstance().displayImage(app.getAppLogo(), holder.appLogo);
		return convertView;
	}

	static class ViewHolder {
		ImageView appLogo;
		TextView appName;
	}
}
