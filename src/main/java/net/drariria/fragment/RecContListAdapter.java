/*
 * Binds the recent conversations to rows of avatar and nickname. A null list falls back to an
 * empty one, so getCount returns 0 instead of failing. The inflater comes from the owning
 * fragment's activity, so the adapter must be built while that fragment is attached.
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

import net.drariria.R;
import net.drariria.model.ConversionModleChat;

/**
 * 转发：最近聊天的会话列表adapter
 */
public class RecContListAdapter extends BaseAdapter {
	private TransmitRecContFragment mContext;
	private LayoutInflater mInflater;
	private ImageLoader imageLoader;
	private ArrayList<ConversionModleChat> chatList = new ArrayList<ConversionModleChat>();

	public RecContListAdapter(TransmitRecContFragment context, ArrayList<ConversionModleChat> chatList) {
		mContext = context;
		// Keeps the caller's list by reference, so changes the fragment makes to it show after
		// notifyDataSetChanged.
		if (chatList != null)
			this.chatList = chatList;
		mInflater = (LayoutInflater) mContext.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = ImageLoader.getInstance();
	}

	@Override
	public int getCount() {
		return chatList.size();
	}

	/**
	 * Returns the concrete type, so getView and its callers need no cast.
	 */
	@Override
	public ConversionModleChat getItem(int position) {
		return chatList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Row views are inflated once and their children are cached in the holder tag; recycled
		// rows only rebind the image and the name.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.layout__transmitconversation_item, null);
			holder.ivHead = (ImageView) convertView.findViewById(R.id.ivHead);
			holder.tvNickName = (TextView) convertView.findViewById(R.id.tvNickName);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ConversionModleChat chatModel = getItem(position);
		// ImageLoader fills the avatar into the recycled ImageView asynchronously.
		imageLoader.displayImage(chatModel.getHeadImg(), holder.ivHead);
		holder.tvNickName.setText(chatModel.getNickName());
		return convertView;
	}

	static class ViewHolder {
		ImageView ivHead;
		TextView tvNickName;
	}
}
