/*
 * Lists activities, each row showing the title, a date, clipped content text and the first
 * picture. updata replaces the list and triggers a redraw, and getView reuses rows through a
 * ViewHold kept in the view tag.
 */
package net.drariria.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import net.drariria.R;
import net.drariria.vo.Activity;
import net.drariria.vo.Pic;

public class MySportListAdapter extends BaseAdapter {
	private ArrayList<Activity> all;
	private Context context;
	private LayoutInflater inflater;
	ViewHold vHold;

	public MySportListAdapter(ArrayList<Activity> all,
			Context context) {
		this.all = all;
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	public void updata(ArrayList<Activity> activitys) {
		this.all = activitys;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return all.size();
	}

	@Override
	public Object getItem(int position) {
		return all.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			vHold = new ViewHold();
			convertView = inflater.inflate(R.layout.my_sport_item,
					null);
			vHold.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			vHold.tvContent = (TextView) convertView
					.findViewById(R.id.tv_content);
			vHold.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
			vHold.imgHeader = (ImageView) convertView
					.findViewById(R.id.ivHeadImg);
			convertView.setTag(vHold);
		} else {
			vHold = (ViewHold) convertView.getTag();
		}
		Activity activity = all.get(position);
		// 时间
		String modifyTime = activity.getModifyTime();
		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		// modifyTime holds seconds since the epoch as a decimal string, so it is multiplied by
		// 1000 into milliseconds for SimpleDateFormat. For example, "86400" becomes 86400000 and
		// is formatted as yyyy-MM-dd in the device's default time zone. A non-numeric value makes
		// parseLong throw.
		vHold.tvTime.setText(sdf.format(Long.parseLong(modifyTime)*1000));
		// 名称
		vHold.tvName.setText(activity.getActivityTitle());
		// 内容
		String content = activity.getActivityContent();
		// Content longer than 60 characters is cut to its first 40 plus an ellipsis, while text of
		// 41 to 60 characters is shown whole.
		if (content.length() > 60) {
			String strContent = content.substring(0, 40);
			vHold.tvContent.setText(strContent + "...");
		} else {
			vHold.tvContent.setText(content);
		}
		// 图片
		final String imgUri = activity.getPics().size() > 0
				? ((Pic) activity.getPics().get(0)).getOrientUrl() : "";
		// The URL is the first picture's getOrientUrl, or an empty string when the activity has no
		// pictures. An empty string skips the image load below.
		Log.d("Result", "图片地址："+imgUri);
		if (!imgUri.equals("")) {
			ImageLoader.getInstance().displayImage(imgUri, vHold.imgHeader);
		}
		return convertView;
	}

	class ViewHold {
		TextView tvName;
		TextView tvContent;
		TextView tvTime;
		ImageView imgHeader;
	}
}
