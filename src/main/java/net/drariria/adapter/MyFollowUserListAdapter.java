/*
 * Feeds a list view with rows for followed users, each showing a shortened name and school, a
 * round head image loaded through ImageLoader, and a sex icon. The constructor sets the list, and
 * updata replaces it wholesale and asks the view to redraw. getView reuses recycled rows through a
 * ViewHold stored as each row's tag.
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

import java.util.List;

import net.drariria.Engine;
import net.drariria.R;
import net.drariria.model.FollowUserItem;
import net.drariria.view.CircularImage;

public class MyFollowUserListAdapter extends BaseAdapter {
	/**
	 * Backing list read directly by getCount, getItem and getView, so it must be non-null once the
	 * adapter is attached.
	 */
	private List<FollowUserItem> all;
	private Context context;
	private Engine engine;
	private LayoutInflater inflater;
	/**
	 * Holder for the row being bound. Every getView call reassigns it, either to a new holder or
	 * to the recycled row's tag.
	 */
	ViewHold vHold;

	public MyFollowUserListAdapter(List<FollowUserItem> all,
			Context context) {
		this.all = all;
		this.context = context;
		inflater = LayoutInflater.from(context);
		engine = Engine.getInstance();
	}

	public void updata(List<FollowUserItem> activitys) {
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
			convertView = inflater.inflate(R.layout.myfollow_user_list_item,
					null);
			vHold.followName = (TextView) convertView
					.findViewById(R.id.follow_name);
			vHold.followSchool = (TextView) convertView
					.findViewById(R.id.follow_school);
			vHold.followSex = (ImageView) convertView
					.findViewById(R.id.follow_sex);
			vHold.headImg = (CircularImage) convertView
					.findViewById(R.id.ivHeadimg);

			convertView.setTag(vHold);
		} else {
			vHold = (ViewHold) convertView.getTag();
		}
		FollowUserItem item = all.get(position);
		// 名字
		String userName = item.getUserName();
		// Names longer than five characters are cut to four plus an ellipsis, so "Alexandra" (9)
		// shows as "Alex...". A five-character name is shown whole.
		if (userName.length() > 5) {
			String userStr = userName.substring(0, 4);
			vHold.followName.setText(userStr + "...");
		} else {
			vHold.followName.setText(item.getUserName());
		}
		// 学校
		String schoolName = item.getSchoolName();
		// School names longer than six characters are cut to four plus an ellipsis, so one of
		// exactly six is still shown whole.
		if (schoolName.length() > 6) {
			String schoolStr = schoolName.substring(0, 4);
			vHold.followSchool.setText(schoolStr + "...");
		} else {
			vHold.followSchool.setText(item.getSchoolName());
		}
		
		// 头像
		ImageLoader.getInstance().displayImage(item.getHeadImg(),
				vHold.headImg);
		// Sex is a string code and must be non-null here. "0" shows the girl icon and "1" the man
		// icon; anything else hides the icon, so a recycled row shows none.
		String sex = item.getSex();
		if (sex.equals("0")) {
			vHold.followSex.setBackgroundResource(R.drawable.girl);
			vHold.followSex.setVisibility(ImageView.VISIBLE);
		} else if (sex.equals("1")) {
			vHold.followSex.setBackgroundResource(R.drawable.man);
			vHold.followSex.setVisibility(ImageView.VISIBLE);
		} else {
			vHold.followSex.setVisibility(ImageView.GONE);
		}
		return convertView;
	}

	class ViewHold {
		CircularImage headImg;
		TextView followName;
		TextView followSchool;
		ImageView followSex;
	}

}
