/*
 * Shows a list of Activity records in rows of the mycircle_donate_list_item layout. Each row shows
 * the record's modify time as a yyyy-MM-dd date, its activity title, and the fixed
 * activitysjoinelists string as description. updata swaps in a new list and triggers a redraw.
 * getView reuses recycled rows through a holder stored in the row's tag.
 */
package net.drariria.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.List;

import net.drariria.R;
import net.drariria.vo.Activity;

public class MyActivitysJoinedListAdapter extends BaseAdapter{

	private List<Activity> all;
	private LayoutInflater inflater;

	private Context context;
	/**
	 * Points at the holder of the row currently being bound; each getView call overwrites it.
	 */
	ViewHold vHold;
	
	public MyActivitysJoinedListAdapter(List<Activity> all, Context context) {
		this.all = all;
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Stores the given list as is, with no copy, then notifyDataSetChanged makes the list view
	 * re-query count and rows from it.
	 */
	public void updata(List<Activity> activitys) {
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
		// Inflation and view lookup happen once per row; recycled rows return their holder through
		// getTag, so the lookups are not repeated.
		if(convertView == null){
			vHold = new ViewHold();
			convertView = inflater.inflate(R.layout.mycircle_donate_list_item, null);
			vHold.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
			vHold.tvDate = (TextView) convertView.findViewById(R.id.tvDate);
			vHold.tvContent = (TextView) convertView.findViewById(R.id.tvContent);
			vHold.tvDes = (TextView) convertView.findViewById(R.id.tvDes);
			convertView.setTag(vHold);
		}else{
			vHold = (ViewHold) convertView.getTag();
		}
		
		Activity activity = all.get(position);
		String time = activity.getModifyTime();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		// The stored time is seconds as text; multiplying by 1000 gives milliseconds, e.g. "60"
		// becomes 60000. Text that is null or not a number makes parseLong throw.
		vHold.tvDate.setText(sdf.format(Long.parseLong(time)*1000));
		vHold.tvContent.setText(activity.getActivityTitle());
		vHold.tvDes.setText(context.getString(R.string.activitysjoinelists));		
		
		return convertView;
	}
	
	class ViewHold{
		TextView tvTitle;
		TextView tvDate;
		TextView tvContent;
		TextView tvDes;
	}

}
