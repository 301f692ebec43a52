/*
 * Shows Friend entries for a ContactsFragment, loading each avatar through the shared ImageLoader
 * and opening a user profile when an avatar is tapped. It also answers SectionIndexer queries by
 * matching the first character of each friend's sort letters, so an index bar can jump to the
 * first friend under a letter. addMoreData appends more friends to the same list and triggers a
 * redraw.
 */
package net.drariria.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import net.drariria.Engine;
import net.drariria.R;
import net.drariria.activity.UserInfoActivity;
import net.drariria.fragment.ContactsFragment;
import net.drariria.vo.Friend;

public class FriendsLsitAdapter extends BaseAdapter implements SectionIndexer{
	ContactsFragment mContext;
	LayoutInflater mInflater;
	Engine engine;
	ArrayList<Friend> friendsList = new ArrayList<Friend>();
	ImageLoader imageLoader;
	public FriendsLsitAdapter(ContactsFragment con,ArrayList<Friend> list){
		mContext = con;
		// A null list keeps the empty list created at the field, so getCount starts at zero
		// instead of failing.
		if(list != null){
			this.friendsList = list;
		}
		engine = Engine.getInstance();
		mInflater = (LayoutInflater)mContext.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
	 * Appends into the list handed to the constructor, so the caller's list grows as well.
	 */
	public void addMoreData(List<Friend> list){
		friendsList.addAll(list);
		notifyDataSetChanged();
	}
	static class ViewHolder {
		ImageView ivHead;
		TextView tvName;
		RelativeLayout rlItem;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Friend bean = friendsList.get(position);
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.layout_friend_item, null);
			holder.ivHead = (ImageView)convertView.findViewById(R.id.ivHead);
			holder.tvName = (TextView)convertView.findViewById(R.id.tvNickName);
			holder.rlItem = (RelativeLayout)convertView.findViewById(R.id.rl_Item);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		imageLoader.displayImage(bean.getHeadImg(), holder.ivHead);
		// The user id is stored on the avatar every time a row is bound, so a recycled row opens
		// the profile of the friend it now shows, not the one it was first built for.
		holder.ivHead.setTag(bean.getUserId());
		holder.ivHead.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				String idString = (String)v.getTag();
				 Intent intent = new Intent(mContext.getActivity(), UserInfoActivity.class);
				 intent.putExtra("targetUserId", idString);
				 mContext.getActivity().startActivity(intent);
			}
			
		});
		
		holder.tvName.setText(bean.getUserName());
		// The row layout carries the bound Friend itself as its tag, refreshed on every bind like
		// the avatar tag.
		holder.rlItem.setTag(bean);
		return convertView;
	}

	@Override
	public int getPositionForSection(int section) {
		// The section is compared as a character code after upper-casing: section 'B' (66) returns
		// the index of the first friend whose sort letters begin with b or B, and -1 when none
		// does.
		for (int i = 0; i < getCount(); i++) {
			String sortStr = friendsList.get(i).getSortLetters();
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public int getSectionForPosition(int position) {
		// Returns the first sort character as an int code without upper-casing it.
		return friendsList.get(position).getSortLetters().charAt(0);
	}

	@Override
	public Object[] getSections() {
		return null;
	}

}
