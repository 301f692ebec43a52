/*
 * Shows a grid of ad images, one image view per AD item, loading each item's URL through the
 * shared ImageLoader. refreshList swaps in a new list and triggers a redraw, and recycled cells
 * keep their ViewHolder in the view tag.
 */
package net.drariria.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import net.drariria.R;
import net.drariria.model.AD;

public class MyGridViewAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	private ArrayList<AD> adList;
	private ImageLoader imageLoader;

	public MyGridViewAdapter(Context context, ArrayList<AD> adList) {
		mContext = context;
		this.adList = adList;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = ImageLoader.getInstance();
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the grid draws nothing until refreshList supplies data.
		return adList == null ? 0 : adList.size();
	}

	@Override
	public AD getItem(int position) {
		return adList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 刷新GridView
	 * 
	 * @param applist
	 */
	public void refreshList(ArrayList<AD> applist) {
		this.adList = applist;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(
					R.layout.layout_simple_grid_item, null);
			holder.image = (ImageView) convertView.findViewById(R.id.image);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		AD ad = getItem(position);
		// The image is requested on every bind, so a recycled cell is repointed at the current
		// item's URL.
		imageLoader.displayImage(ad.getAdUrl(), holder.image);
		return convertView;
	}

	static class ViewHolder {
		ImageView image;
	}
}
