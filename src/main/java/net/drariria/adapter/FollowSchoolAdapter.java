/*
 * Feeds a list of School entries into rows of the school_item layout, showing each school's name
 * and a follow or unfollow label chosen from its followed flag, while Update swaps in a new list
 * and asks the list view to redraw.
 */
package net.drariria.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import net.drariria.Engine;
import net.drariria.R;
import net.drariria.model.School;

public class FollowSchoolAdapter extends BaseAdapter{
	Engine engine;
	private ArrayList<School> follows;
	private LayoutInflater inflater;
	private Context context;
	
	public FollowSchoolAdapter(ArrayList<School> follows,Context context){
		this.follows=follows;
		this.context=context;
		inflater=LayoutInflater.from(context);
		engine=Engine.getInstance();	
		
	}
	/**
	 * Replaces the list reference rather than copying items, so later changes to the passed list
	 * show on the next redraw; passing null makes getCount report zero rows.
	 */
	public void Update(ArrayList<School> school){
		this.follows=school;
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return follows == null ? 0 : follows.size();
	}

	@Override
	public Object getItem(int position) {
		return follows.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.school_item,null);
			holder.schoolName = (TextView)convertView.findViewById(R.id.school_name);
			holder.schoolTxtBtn =(TextView)convertView.findViewById(R.id.school_notice_btn);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
       School follow=follows.get(position);
       holder.schoolName.setText(follow.getSchoolName());
       // Only the exact string "0" gets the follow label; any other value, such as "1", is shown
       // as already followed with the unfollow label.
       if(follow.getFollowed().equals("0")){
           holder.schoolTxtBtn.setText("+关注");
       }else{
           holder.schoolTxtBtn.setText("取消关注");
       }
		return convertView;
	}
	
	
	class ViewHolder {
		TextView schoolTxtBtn;
		TextView schoolName;
	}

}
