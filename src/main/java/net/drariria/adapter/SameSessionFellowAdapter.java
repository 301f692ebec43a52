/*
 * Lists schoolmates with head image, name, age, career, distance and a sex icon, and opens
 * UserInfoActivity for a row when it is tapped. update swaps in a new list and redraws.
 * showDistance turns a distance string into a short meters or kilometers label, or hides the
 * label.
 */
package net.drariria.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.util.List;

import net.drariria.Engine;
import net.drariria.R;
import net.drariria.activity.UserInfoActivity;
import net.drariria.constant.GlobalConstant;
import net.drariria.vo.SchoolFellow;

public class SameSessionFellowAdapter extends BaseAdapter implements GlobalConstant {

	Context mContext;
	LayoutInflater mInflater;
	ImageLoader imageLoader;
	Engine engine;
	List<SchoolFellow> all;

	Dialog delDialog;

	/**
	 * Created on first use in showDistance and reused for every later row.
	 */
	DecimalFormat decimalFormat;

	public SameSessionFellowAdapter(Context context, List<SchoolFellow> all) {
		mContext = context;

		this.all = all;
		engine = Engine.getInstance();
		mInflater = LayoutInflater.from(mContext);
		imageLoader = ImageLoader.getInstance();

	}

	@Override
	public int getCount() {
		return all.size();
	}

	@Override
	public SchoolFellow getItem(int position) {
		return all.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void update(List<SchoolFellow> schoolFellows) {
		all = schoolFellows;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// Final so the click listener below can capture it. A fresh listener is set on each bind,
		// so a recycled row opens the user it now shows.
		final SchoolFellow schoolFellow = all.get(position);
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.layout_same_session_fellowl_item, null);
			holder.ivHead = (ImageView) convertView.findViewById(R.id.ivHead);
			holder.tvName = (TextView) convertView.findViewById(R.id.tvNickName);
			holder.tvAge = (TextView) convertView.findViewById(R.id.tvAge);
			holder.tvWork = (TextView) convertView.findViewById(R.id.tvWork);
			holder.tvDistance = (TextView) convertView.findViewById(R.id.tvDistance);
			holder.ivSex = (ImageView) convertView.findViewById(R.id.ivSex);
			holder.rlItem = (RelativeLayout) convertView.findViewById(R.id.rl_Item);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		imageLoader.displayImage(schoolFellow.getHeadImg(), holder.ivHead);
		holder.tvName.setText(schoolFellow.getUserName());
		holder.tvAge.setText(schoolFellow.getAge() + "岁");
		holder.tvWork.setText(schoolFellow.getCareer());
		showDistance(schoolFellow.getDistance(), holder.tvDistance);
		// "0" shows the girl icon and "1" the man icon. Putting the constant first in equals means
		// a null sex simply hides the icon.
		if ("0".equals(schoolFellow.getSex())) {
			holder.ivSex.setImageDrawable(mContext.getResources().getDrawable(R.drawable.girl));
			holder.ivSex.setVisibility(View.VISIBLE);

		} else if ("1".equals(schoolFellow.getSex())) {
			holder.ivSex.setImageDrawable(mContext.getResources().getDrawable(R.drawable.man));
			holder.ivSex.setVisibility(View.VISIBLE);

		} else {
			holder.ivSex.setVisibility(View.GONE);
		}
		schoolFellow.getFriendStatus();
		
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,UserInfoActivity.class);
				intent.putExtra("targetUserId", schoolFellow.getUserId());
				mContext.startActivity(intent);
			}
		});
		return convertView;
	}

	/**
	 * Parses the distance as a float, and zero hides the label. From 1000 up it shows kilometers
	 * with two decimals, so 2500 gives "2.50km". Above 100 and below 1000 it truncates to tens, so
	 * 256.7 gives "250m". 100 or less is printed raw, so 56 gives "56.0m". Each label ends with a
	 * tab. A null or non-numeric string makes parseFloat throw.
	 */
	private void showDistance(String distace, TextView tvdistance) {
		Float mydistance = Float.parseFloat(distace);
		if (mydistance == 0) {
			tvdistance.setVisibility(View.GONE);
		} else {

			// Dividing by 1000 and comparing with 1 is the same test as mydistance >= 1000.
			// Negative values fall through to the raw branch.
			if (mydistance / 1000 >= 1) {
				if (decimalFormat == null) {
					decimalFormat = new DecimalFormat(".00");
				}
				tvdistance.setText(decimalFormat.format(mydistance / 1000) + "km" + "\t");
			} else if (mydistance > 100) {
				tvdistance.setText((int) (mydistance / 10) * 10 + "m" + "\t");
			} else {
				tvdistance.setText(mydistance + "m" + "\t");
			}
			tvdistance.setVisibility(View.VISIBLE);

		}
	}

	static class ViewHolder {
		ImageView ivHead;
		TextView tvName;
		TextView tvIntro;
		TextView tvAge;
		TextView tvWork;
		TextView tvDistance;
		ImageView ivSex;
		RelativeLayout rlItem;
	}
}
