/*
 * Lists a user's withdrawal records. Each row shows the amount with a yuan sign, the formatted
 * time, and either the Alipay account or the bank name and account. updata swaps in a whole new
 * list instead of appending to the old one, then redraws.
 */
package net.drariria.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;

import net.drariria.R;
import net.drariria.utils.StringUtil;
import net.drariria.utils.Utils;
import net.drariria.vo.DrawHistory;

/**
 * 提现记录：金额、时间、提现方式
 */
public class UserApplyWithDrawHistoryAdapter extends BaseAdapter {
	private ArrayList<DrawHistory> all;
	private LayoutInflater inflater;
	/**
	 * Holds the row currently being bound and is reassigned on every getView call, so its value
	 * only means something within one call.
	 */
	ViewHold vHold;

	public UserApplyWithDrawHistoryAdapter(ArrayList<DrawHistory> all,
			Context context) {
		this.all = all;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Replaces the reference instead of appending, so from here on the adapter reads the caller's
	 * new list directly.
	 */
	public void updata(ArrayList<DrawHistory> draws) {
		this.all = draws;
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
		if (convertView == null) {
			vHold = new ViewHold();
			convertView = inflater.inflate(
					R.layout.user_applywith_draw_history_item, null);
			vHold.tvMoney = (TextView) convertView.findViewById(R.id.tv_money);
			vHold.tvTime = (TextView) convertView
					.findViewById(R.id.tv_money_time);
			vHold.tvMethod = (TextView) convertView.findViewById(R.id.tvMethod);
			convertView.setTag(vHold);
		} else {
			vHold = (ViewHold) convertView.getTag();
		}
		DrawHistory draw = all.get(position);
		vHold.tvMoney.setText("￥" + draw.getMoney());
		// modifyTime is a decimal string of seconds, and multiplying by 1000 gives the
		// milliseconds that Date expects: "1500000000" becomes 1500000000000. A non-numeric value
		// makes Long.parseLong throw NumberFormatException.
		vHold.tvTime.setText(Utils.getFormatDate(new Date(Long.parseLong(draw
				.getModifyTime()) * 1000)));
		// A non-empty Alipay account takes precedence; otherwise the bank name and account number
		// are joined with a space.
		if (StringUtil.isNotEmpty(draw.getAlipayAcount())) {
			vHold.tvMethod.setText("支付宝 " + draw.getAlipayAcount());
		} else {
			vHold.tvMethod.setText(draw.getBankName() + " " + draw.getBankAcount());
		}
		return convertView;
	}

	class ViewHold {
		TextView tvMoney;
		TextView tvTime;
		TextView tvMethod;
	}
}
