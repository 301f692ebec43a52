/*
 * Backs a list of a user's image posts, each row showing the first picture's thumbnail, a title
 * and rich-text content, the picture count and a day label. Update swaps in a new list together
 * with the server time in epoch seconds, and getView passes each row's modify time to getDate,
 * which labels it against that server time. Rows reuse their inflated views through the ViewHold
 * tag. The shared ExpressionParser turns content into HTML with inline images.
 */
package net.drariria.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import net.drariria.R;
import net.drariria.activity.UserImgListActivity;
import net.drariria.parser.ExpressionParser;
import net.drariria.vo.Pic;
import net.drariria.vo.UserImg;

public class UserImgListAdapter extends BaseAdapter {

	private List<UserImg> all;
	private UserImgListActivity context;
	private LayoutInflater inflater;
	ViewHold vh;
	private ExpressionParser expressionParser;
	/**
	 * Server time in epoch seconds, set only by Update; getDate parses it, so rows must not be
	 * drawn before Update has supplied it.
	 */
	private String sysTime;
	SimpleDateFormat sdf;
	String dateToday, dateYestoday, date;


	public UserImgListAdapter(List<UserImg> all, Context context) {
		this.all = all;
		// The cast requires the caller to pass a UserImgListActivity; any other Context throws
		// ClassCastException.
		this.context = (UserImgListActivity) context;
		this.inflater = LayoutInflater.from(context);
		expressionParser = new ExpressionParser(context, null);
	}

	public void Update(List<UserImg> all, String sysTime) {
		this.all = all;
		this.sysTime = sysTime;
		this.notifyDataSetChanged();
	}

	public int getCount() {
		return all.size();
	}

	public Object getItem(int position) {
		return all.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		// Child views are looked up once per newly inflated row; recycled rows read them back from
		// the tag.
		if (convertView == null) {
			vh = new ViewHold();
			convertView = inflater.inflate(R.layout.activity_user_img_item, null);
			vh.tvDate = (TextView) convertView.findViewById(R.id.tvDate);
			vh.ivImg = (ImageView) convertView.findViewById(R.id.ivImg);
			vh.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
			vh.tvContext = (TextView) convertView.findViewById(R.id.tvContent);
			vh.tvNum = (TextView) convertView.findViewById(R.id.tvNum);
			convertView.setTag(vh);
		} else {
			vh = (ViewHold) convertView.getTag();
		}

		List<Pic> picList = all.get(position).getImgList();
		
		if (null != picList && !picList.isEmpty()) {
			ImageLoader.getInstance().displayImage(picList.get(0).getThumbUrl(), vh.ivImg);
		}
		UserImg ui = all.get(position);
		// Type "0" rows show the activity title and content; all others show circle content with
		// the title hidden. Visibility is set in both branches because a recycled row may carry
		// the other state.
		if(ui.getImgType().equals("0")){
			vh.tvTitle.setText(ui.getActivityTitle());
			String content = ui.getActivityContent();
			content = expressionParser.replaceSpaceToCode(content);
			content = expressionParser.msgConvert(content);
			vh.tvContext.setText(Html.fromHtml(content,
					expressionParser.getImageGetter(), null));
			vh.tvTitle.setVisibility(View.VISIBLE);
		}else{
			String content = ui.getCircleContent();
			content = expressionParser.replaceSpaceToCode(content);
			content = expressionParser.msgConvert(content);
			vh.tvContext.setText(Html.fromHtml(content,
					expressionParser.getImageGetter(), null));
			vh.tvTitle.setVisibility(View.GONE);
		}
		// A null picture list counts as zero; three pictures show "3张".
		vh.tvNum.setText((null != picList ? picList.size() : 0)+"张");
		vh.tvDate.setText(getDate(Long.parseLong(ui.getModifyTime())));

		return convertView;
	}

	class ViewHold {
		private TextView tvDate,tvNum;
		private ImageView ivImg;
		private TextView tvTitle;
		private TextView tvContext;
	}
	
	
	/**
	 * Compares calendar-day strings in the device's default time zone. With sysTime 1700000000 and
	 * dateLong 1699913600 (86400 seconds earlier), date equals dateYestoday and "昨天" is returned;
	 * any older day returns its yyyy-MM-dd text.
	 */
	private String getDate(long dateLong) {

		if (null == sdf) {
			sdf = new SimpleDateFormat("yyyy-MM-dd");
		}

		dateToday = sdf.format(new Date(Long.parseLong(sysTime) * 1000));
		dateYestoday = sdf.format(new Date(Long.parseLong(sysTime) * 1000
				- 1000 * 60 * 60 * 24));
		date = sdf.format(new Date(dateLong * 1000));

		if (date.equals(dateYestoday)) {
			return "昨天";
		} else if (date.equals(dateToday)) {
			return "今天";
		}

		return date;
	}

}
