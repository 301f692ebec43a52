/*
 * Shows the users found by an account search as a list, one row per SearchUser with avatar, name,
 * school and a gender icon. The adapter keeps a reference to the caller's list instead of a copy.
 * addMore appends to that same list and redraws, so each further page of results grows the shown
 * list in place. Rows are recycled through a ViewHolder kept as each view's tag.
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
import net.drariria.vo.SearchUser;

/**
 * 添加校友：按账号搜索到的用户列表
 */
public class SearchUserAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	private ArrayList<SearchUser> all;

	public SearchUserAdapter(Context context, ArrayList<SearchUser> all) {
		mContext = context;
		this.all = all;
		mInflater = LayoutInflater.from(mContext);
	}

	/**
	 * Appends to the list passed to the constructor, so the caller's list grows too;
	 * notifyDataSetChanged makes the ListView redraw with the new count.
	 */
	public void addMore(ArrayList<SearchUser> users) {
		all.addAll(users);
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
		ViewHolder holder;
		// A new row is inflated and its children are looked up once. A recycled row reuses the
		// holder stored in its tag, which avoids calling findViewById on every scroll.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.activity_search_friend_item, null);
			holder.ivHead = (ImageView) convertView.findViewById(R.id.ivHeadimg);
			holder.tvName = (TextView) convertView.findViewById(R.id.tvUserName);
			holder.tvSchool = (TextView) convertView.findViewById(R.id.tvSchoolName);
			holder.ivSex = (ImageView) convertView.findViewById(R.id.ivSex);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		SearchUser user = all.get(position);
		ImageLoader.getInstance().displayImage(user.getHeadImg(), holder.ivHead);
		holder.tvName.setText(user.getUserName());
		holder.tvSchool.setText(user.getSchoolName());
		// Sex "0" shows the girl icon and "1" the man icon. Any other value, including null, hides
		// the icon with GONE, so a recycled row never keeps the previous user's icon.
		if ("0".equals(user.getSex())) {
			holder.ivSex.setImageDrawable(mContext.getResources().getDrawable(R.drawable.girl));
			holder.ivSex.setVisibility(View.VISIBLE);
		} else if ("1".equals(user.getSex())) {
			holder.ivSex.setImageDrawable(mContext.getResources().getDrawable(R.drawable.man));
			holder.ivSex.setVisibility(View.VISIBLE);
		} else {
			holder.ivSex.setVisibility(View.GONE);
		}
		return convertView;
	}

	static class ViewHolder {
		ImageView ivHead;
		TextView tvName;
		TextView tvSchool;
		ImageView ivSex;
	}
}
