/*
 * Binds the user's friends to rows of avatar and name, reusing the recent-conversation row layout.
 * A null list falls back to an empty one. addMoreData appends a further batch and redraws. The
 * inflater comes from the owning fragment's activity, so the fragment must be attached when the
 * adapter is built.
 */
package net.drariria.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import net.drariria.R;
import net.drariria.vo.Friend;

/**
 * 转发：全部好友列表adapter
 */
public class TransmitAllContListAdapter extends BaseAdapter {
	TransmitAllContFragment mContext;
	LayoutInflater mInflater;
	ArrayList<Friend> friendsList = new ArrayList<Friend>();
	ImageLoader imageLoader;

	public TransmitAllContListAdapter(TransmitAllContFragment con, ArrayList<Friend> list) {
		mContext = con;
		if (list != null) {
			this.friendsList = list;
		}
		mInflater = (LayoutInflater) mContext.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = ImageLoader.getInstance();
	}

	@Override
	public int getCount() {
		return friendsList.size();
	}

	@Override
	public Friend getItem(int position) {
		return friendsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Appends to the list given at construction, so the caller's list grows as well.
	 */
	public void addMoreData(List<Friend> list) {
		friendsList.addAll(list);
		notifyDataSetChanged();
	}

	static class ViewHolder {
		ImageView ivHead;
		TextView tvName;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Friend bean = friendsList.get(position);
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.layout__transmitconversation_item, null);
			holder.ivHead = (ImageView) convertView.findViewById(R.id.ivHead);
			// The shared layout's nickname field shows the friend's user name here.
			holder.tvName = (TextView) convertView.findViewById(R.id.tvNickName);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		imageLoader.displayImage(bean.getHeadImg(), holder.ivHead);
		holder.tvName.setText(bean.getUserName());
		return convertView;
	}
}
