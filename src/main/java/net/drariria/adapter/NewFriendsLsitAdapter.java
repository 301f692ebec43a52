/*
 * Binds friend-request records into rows and routes row actions back to the owning
 * NewFriendsActivity. Each row shows a head image, a name, the request text and a status label.
 * Tapping the label answers a pending request, long-pressing the row opens a delete confirmation,
 * and tapping the row opens UserInfoActivity. addMoreData appends to the list and delData removes
 * from it, each followed by a redraw. Every bind stores the NewFriend in the clicked views' tags,
 * so listeners read the item now shown even after a row is recycled.
 */
package net.drariria.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import net.drariria.Engine;
import net.drariria.R;
import net.drariria.activity.NewFriendsActivity;
import net.drariria.activity.UserInfoActivity;
import net.drariria.constant.GlobalConstant;
import net.drariria.utils.PreferenceUtil;
import net.drariria.vo.NewFriend;

public class NewFriendsLsitAdapter extends BaseAdapter implements GlobalConstant {

	/**
	 * Typed as the activity rather than a plain Context because answerReq and deleteNewFriend are
	 * called on it.
	 */
	NewFriendsActivity mContext;
	LayoutInflater mInflater;
	ImageLoader imageLoader;
	Engine engine;
	ArrayList<NewFriend> newfriendsList = new ArrayList<NewFriend>();
	Dialog delDialog;

	public NewFriendsLsitAdapter(NewFriendsActivity context,
			ArrayList<NewFriend> newfriendsList) {
		mContext = context;

		// A null list leaves the initial empty list in place, so getCount returns 0 instead of
		// failing.
		if (newfriendsList != null)
			this.newfriendsList = newfriendsList;
		engine = Engine.getInstance();
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = ImageLoader.getInstance();

	}

	@Override
	public int getCount() {
		return newfriendsList.size();
	}

	@Override
	public NewFriend getItem(int position) {
		return newfriendsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void addMoreData(List<NewFriend> beans) {
		newfriendsList.addAll(beans);
		notifyDataSetChanged();
	}

	public void delData(NewFriend beans) {
		// Removes the first element equal to beans. A record not in the list changes nothing but
		// still triggers a redraw.
		newfriendsList.remove(beans);
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		NewFriend newFriend = newfriendsList.get(position);
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.layout_newfriend_item,
					null);
			holder.ivHead = (ImageView) convertView.findViewById(R.id.ivHead);
			holder.tvName = (TextView) convertView
					.findViewById(R.id.tvNickName);
			holder.tvIntro = (TextView) convertView
					.findViewById(R.id.tvIntroduce);
			holder.tvStatue = (TextView) convertView.findViewById(R.id.tvStatue);
			holder.rlItem = (RelativeLayout) convertView.findViewById(R.id.rl_Item);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		imageLoader.displayImage(newFriend.getHeadImg(), holder.ivHead);
		// When a user_name is stored and equals the requester's name, the row shows the target's
		// name. Otherwise, including when none is stored, it shows the requester's name.
		String userName = PreferenceUtil.getPrefString(mContext, "user_info", 0,
				"user_name", null);
		if (userName != null && newFriend.getReqUserName().equals(userName)) {
			holder.tvName.setText(newFriend.getTargetUserName());
		} else {
			holder.tvName.setText(newFriend.getReqUserName());
		}
		holder.tvIntro.setText(newFriend.getReqContent());
		int status = newFriend.getStatus();
		String msg = null;
		// Status codes 0 to 4 pick the label text. Any other value leaves msg null.
		if (status == 0) {
			msg = "推荐添加";
		} else if (status == 1) {
			msg = "添加";
		} else if (status == 2) {
			msg = "已添加";
		} else if (status == 3) {
			msg = "已拒绝";
		} else if (status == 4) {
			msg = "已发送请求";
		}
		// Only statuses 0 and 1 get the button background, matching HandleFriendsClickListener,
		// which acts only on those two.
		if(status <= 1) {
			holder.tvStatue.setBackgroundDrawable(mContext.getResources().getDrawable(
					R.drawable.selected_button_newfriend));
		} else {
			holder.tvStatue.setBackgroundDrawable(null);
		}
		holder.tvStatue.setText(msg);
		holder.tvStatue.setTag(newFriend);
		holder.tvStatue.setOnClickListener(new HandleFriendsClickListener());
		holder.rlItem.setTag(newFriend);
		holder.rlItem.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				showDeleteDialog((NewFriend)v.getTag());
				return true;
			}
		});
		holder.rlItem.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				NewFriend objNewFriend = (NewFriend) v.getTag();

				String UserId = Engine.getInstance().getUserId(mContext);
				String idString;
				// Ids are compared trimmed and ignoring case. If the current user id equals the
				// target's, the requester's id is opened; otherwise the target's is.
				if (UserId.trim().equalsIgnoreCase(
						objNewFriend.getTargetUserId().trim())) {
					idString = objNewFriend.getReqUserId();
				} else {
					idString = objNewFriend.getTargetUserId();
				}
				Intent intent = new Intent(mContext, UserInfoActivity.class);
				intent.putExtra("targetUserId", idString);
				mContext.startActivity(intent);
			}
		});
		return convertView;
	}

	private void showDeleteDialog(final NewFriend newFriend) {
		// Each call creates a new dialog and overwrites delDialog, which both button handlers
		// dismiss.
		delDialog = new Dialog(mContext, R.style.MyDialogStyle);
		View delView = LayoutInflater.from(mContext).inflate(R.layout.layout_dialog_del_rqs, null);
		delDialog.setContentView(delView);
		delDialog.show();
		Button btnDel = (Button) delView.findViewById(R.id.btn_makesure);
		Button btnCancle = (Button) delView.findViewById(R.id.tv_cancle);
		btnCancle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(delDialog != null){
					delDialog.dismiss();
				}
			}
		});
		btnDel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Deletion is handed to the activity; this handler does not touch the adapter's
				// list.
				mContext.deleteNewFriend(newFriend);
				if(delDialog != null){
					delDialog.dismiss();
				}
			}
		});
	}
	


	class HandleFriendsClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			NewFriend newfriend = (NewFriend) v.getTag();
			int status = newfriend.getStatus();
			// Statuses 2 to 4 do nothing. For 0 or 1, the record and its current status are passed
			// to the activity.
			if (status == 0 || status == 1) {
				mContext.answerReq(newfriend, newfriend.getStatus());
			}
		}

	}

	static class ViewHolder {
		ImageView ivHead;
		TextView tvName;
		TextView tvIntro;
		TextView tvStatue;
		RelativeLayout rlItem;
	}
}
