/*
 * Shows a list of activity posts for a HomeTabThreeFragment, one row per ActivitiesItem, with the
 * poster's avatar, name, formatted modify time, title and summary. getView builds each row from
 * the item at its position and sets up two clicks. The avatar opens UserInfoActivity for the
 * poster unless the poster is the logged-in user. The whole row opens GetActivityDetailActivity
 * for that activity. The fragment must be attached, since every inflate and Intent goes through
 * its getActivity().
 */
package net.drariria.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Date;

import net.drariria.Engine;
import net.drariria.R;
import net.drariria.activity.GetActivityDetailActivity;
import net.drariria.activity.UserInfoActivity;
import net.drariria.fragment.HomeTabThreeFragment;
import net.drariria.model.ActivitiesItem;
import net.drariria.utils.Utils;
import net.drariria.view.CircularImage;

/**
 * 类似微信发布的社区的adapter
 * 
 */
public class ActivitiesAdapter extends BaseAdapter {
	private ArrayList<ActivitiesItem> activitiesArray;
	private HomeTabThreeFragment context;
	private Engine engine;

	/**
	 * The list is stored by reference, not copied, and may be null, in which case getCount reports
	 * zero rows.
	 */
	public ActivitiesAdapter(HomeTabThreeFragment context,
			ArrayList<ActivitiesItem> activitiesArray) {
		this.activitiesArray = activitiesArray;
		this.context = context;
		engine = Engine.getInstance();
	}

	@Override
	public int getCount() {
		return activitiesArray == null ? 0 : activitiesArray.size();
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
		final ActivitiesItem item = activitiesArray.get(position);
		//添加监听器，必须加final
		View view = LayoutInflater.from(context.getActivity()).inflate(
				R.layout.activities_item, null);
		CircularImage headImg = (CircularImage) view
				.findViewById(R.id.ivHeadimg);
		TextView tvUserName = (TextView) view.findViewById(R.id.tvUserName);
		TextView tvTime = (TextView) view.findViewById(R.id.tvTime);
		TextView tvTopic = (TextView) view.findViewById(R.id.tvTopic);
		TextView tvDescription = (TextView) view
				.findViewById(R.id.tvDescription);
		tvUserName.setText(item.getUserName());
		// modifyTime is a count of seconds held as a string; multiplying by 1000 gives the
		// milliseconds Date needs, e.g. "1500000000" becomes 1500000000000. A non-numeric value
		// throws NumberFormatException.
		long longTime = Long.valueOf(item.getModifyTime()) * 1000;
		String time = Utils.getFormatDate(new Date(longTime));
		tvTime.setText(time);
		tvTopic.setText("主题：" + item.getActivityTitle());
		tvDescription.setText("活动简介：" + item.getActivityContent());
		ImageLoader.getInstance().displayImage(item.getHeadImg(), headImg);
		// When the poster is the logged-in user, the avatar gets no listener, so tapping your own
		// avatar does nothing.
		if (!engine.getUserId(context.getActivity()).equals(item.getUserId())) {
			headImg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context.getActivity(),
							UserInfoActivity.class);
					intent.putExtra("targetUserId", item.getUserId());
					context.startActivity(intent);
				}
			});
		}
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context.getActivity(),
						GetActivityDetailActivity.class);
				intent.putExtra("activityId", item.getActivityId());
				context.getActivity().startActivity(intent);
			}
		});
		return view;
	}
}
