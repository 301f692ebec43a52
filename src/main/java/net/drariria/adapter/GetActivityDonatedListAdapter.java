/*
 * Binds UserDonate records to rows of the activity_get_donante_circle_item layout, reusing row
 * views through a ViewHold stored as each row's tag. A record flagged as a group shows its group
 * and school names, any other shows user and class names, and every row loads the avatar through
 * the shared ImageLoader.
 */
package net.drariria.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import net.drariria.R;
import net.drariria.vo.UserDonate;

public class GetActivityDonatedListAdapter extends BaseAdapter {
	private ArrayList<UserDonate> all;
	private LayoutInflater inflater;
	private Context context;
	/**
	 * Holds only the holder of the row bound most recently; getView reads it back from the row's
	 * tag before using it.
	 */
	ViewHold vh;

	public GetActivityDonatedListAdapter(ArrayList<UserDonate> all,
			Context context) {
		this.all = all;
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	public void Update(ArrayList<UserDonate> al) {
		this.all = al;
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
			vh = new ViewHold();
			convertView = inflater.inflate(
					R.layout.activity_get_donante_circle_item, null);
			vh.tvClass = (TextView) convertView.findViewById(R.id.tvClass);
			vh.ivImg = (ImageView) convertView.findViewById(R.id.ivHeadimg);
			vh.tvUserName = (TextView) convertView.findViewById(R.id.tvName);
			convertView.setTag(vh);
		} else {
			vh = (ViewHold) convertView.getTag();
		}
		vh = (ViewHold) convertView.getTag();
		UserDonate user = all.get(position);
		// Only the exact string "1" selects the group names, so "0" or any other value falls
		// through to the personal user and class names.
		if (user.getIsGroup().equals("1")) {
			vh.tvUserName.setText(user.getGroupName());
			vh.tvClass.setText(user.getSchoolName());
		} else {
			vh.tvUserName.setText(user.getUserName());
			vh.tvClass.setText(user.getClassName());
		}

		ImageLoader.getInstance().displayImage(user.getHeadImg(), vh.ivImg);

		return convertView;
	}

	class ViewHold {
		private TextView tvClass;
		private ImageView ivImg;
		private TextView tvUserName;
	}

}
