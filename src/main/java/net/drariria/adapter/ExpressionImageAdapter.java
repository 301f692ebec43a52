/*
 * Fills one page of an expression grid with square image cells, drawing a delete icon and label
 * for entries with a negative drawable id, and the entry's drawable resource otherwise.
 */
package net.drariria.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.List;

import net.drariria.R;
import net.drariria.model.Expression;

/**
 * 表情面板一页的表情图片，最后一个(drableId<0)是删除键
 */
public class ExpressionImageAdapter extends BaseAdapter {
	private List<Expression> expressions;
	private LayoutInflater inflater;
	private int wh;

	public ExpressionImageAdapter(Context context, List<Expression> expressions) {
		this.expressions = expressions;
		inflater = LayoutInflater.from(context);
		// Cell side in pixels, truncated from the dimension resource and applied to each new cell
		// as both width and height.
		wh = (int) context.getResources().getDimension(
				R.dimen.expression_list_item_iv_wh);
	}

	@Override
	public int getCount() {
		return expressions.size();
	}

	@Override
	public Object getItem(int position) {
		return expressions.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView image;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.expression_list_item, null);
			convertView.setLayoutParams(new AbsListView.LayoutParams(wh, wh));
		}
		// There is no holder here, so the image and label are looked up on every bind, recycled or
		// not.
		image = (ImageView) convertView.findViewById(R.id.image);
		Expression e = expressions.get(position);
		if (e.getDrableId() < 0) {
			image.setImageResource(R.drawable.chat_del);
		} else {
			image.setImageResource(e.getDrableId());
		}
		// The label is toggled on each bind because a recycled cell may have shown the delete key
		// before.
		convertView.findViewById(R.id.tvDelete).setVisibility(e.getDrableId() < 0 ? View.VISIBLE : View.GONE);
		return convertView;
	}
}
