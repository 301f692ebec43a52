/*
 * Binds campus activity items to rows with title, place, modify time, start and end days and an
 * optional banner image, and opens GetActivityDetailActivity with the item's activityId when a row
 * is tapped. Times arrive as strings of epoch seconds and are converted to milliseconds before
 * formatting.
 */
package net.drariria.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import net.drariria.R;
import net.drariria.activity.GetActivityDetailActivity;
import net.drariria.model.ActivitiesItem;
import net.drariria.utils.Utils;

/**
 * 校园活动列表的adapter
 */
public class SchoolSportAdapter extends BaseAdapter {
	private ArrayList<ActivitiesItem> activitiesArray;
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Day-only pattern used by formatDay, applied in the device's default time zone.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

	public SchoolSportAdapter(Context context,
			ArrayList<ActivitiesItem> activitiesArray) {
		this.context = context;
		this.activitiesArray = activitiesArray;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return activitiesArray.size();
	}

	@Override
	public Object getItem(int position) {
		return activitiesArray.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHold vHold;
		if (convertView == null) {
			vHold = new ViewHold();
			convertView = inflater.inflate(R.layout.school_sport_item, null);
			vHold.sportName = (TextView) convertView.findViewById(R.id.sport_name);
			vHold.sportAddress = (TextView) convertView
					.findViewById(R.id.sport_address);
			vHold.sportTime = (TextView) convertView.findViewById(R.id.sport_time);
			vHold.sportStartDate = (TextView) convertView
					.findViewById(R.id.sport_start_date);
			vHold.sportEndDate = (TextView) convertView
					.findViewById(R.id.sport_end_date);
			vHold.sportBg = (ImageView) convertView.findViewById(R.id.sport_bg);
			convertView.setTag(vHold);
		} else {
			vHold = (ViewHold) convertView.getTag();
		}
		final ActivitiesItem item = activitiesArray.get(position);
		vHold.sportName.setText(item.getActivityTitle());
		vHold.sportAddress.setText("地点：" + item.getActivityPlace());
		// modifyTime must be a numeric string of seconds; "60" becomes 60000 ms before
		// Utils.getFormatDate formats it, and a non-numeric value throws NumberFormatException.
		vHold.sportTime.setText(Utils.getFormatDate(new Date(Long.valueOf(item
				.getModifyTime()) * 1000)));
		vHold.sportStartDate.setText("开始：" + formatDay(item.getStartTime()));
		vHold.sportEndDate.setText("结束：" + formatDay(item.getFinishTime()));
		String imgUrl = "";
		// Only the first image's orientUrl is shown; with no images the string stays empty and the
		// banner is hidden, so a recycled row does not keep an old picture.
		if (item.getImgList() != null && item.getImgList().size() > 0) {
			imgUrl = item.getImgList().get(0).getOrientUrl();
		}
		if (!"".equals(imgUrl)) {
			vHold.sportBg.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(imgUrl, vHold.sportBg);
		} else {
			vHold.sportBg.setVisibility(View.GONE);
		}
		// The listener is set on every bind, so a recycled row opens the item now at this position
		// rather than the one it was built for.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,
						GetActivityDetailActivity.class);
				intent.putExtra("activityId", item.getActivityId());
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	private String formatDay(String time) {
		// Same seconds-to-milliseconds step as the modify time; "86400" becomes 86400000 ms and is
		// formatted as a yyyy-MM-dd day.
		return sdf.format(new Date(Long.parseLong(time) * 1000));
	}

	class ViewHold {
		TextView sportName;
		TextView sportAddress;
		TextView sportTime;
		TextView sportStartDate;
		TextView sportEndDate;
		ImageView sportBg;
	}
}
