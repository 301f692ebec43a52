/*
 * Renders reward records, each row telling from the logged-in user's side who rewarded whom, how
 * much and the running total. getView compares the user id from Engine with the giver's id to
 * choose whose avatar and name to show and which wording to build as colored HTML. Tapping the
 * avatar opens either the user's own circle list or the other party's profile.
 */
package net.drariria.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.util.Log;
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
import net.drariria.activity.CircleListActivity;
import net.drariria.activity.UserInfoActivity;
import net.drariria.model.MyWallet;
import net.drariria.utils.Utils;
import net.drariria.view.CircularImage;

public class WalletAdapter extends BaseAdapter {

    private ArrayList<MyWallet> myWallets;
    private Context context;
    private LayoutInflater inflater;
    private CircularImage ivHeadImg;
    Engine engine;

    public WalletAdapter(ArrayList<MyWallet> myWallets, Context context) {
        this.myWallets = myWallets;
        this.context = context;
        inflater = LayoutInflater.from(context);
        engine = Engine.getInstance();
    }

    @Override
    public int getCount() {
        return myWallets == null ? 0 : myWallets.size();
    }

    @Override
    public Object getItem(int position) {
        return myWallets.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final MyWallet wallet = myWallets.get(position);
        // A fresh row is inflated on every call and convertView is not reused, so no state carries
        // over between rows.
        View view = inflater.inflate(R.layout.dynamic_item, null);
        CircularImage ivHeadImg = (CircularImage) view.findViewById(R.id.ivHeadImg);
        String url, title;

        // When the current user is the giver, the row shows the recipient's avatar and name;
        // otherwise it shows the giver's.
        if (engine.getUserId(context).equals(wallet.getRewardsUserId())) {

            url = wallet.getOrientHeadImg();
            title = wallet.getRewardsedUserName();
        } else {
            url = wallet.getHeadImg();
            title = wallet.getRewardsUserName();
        }
        ImageLoader.getInstance().displayImage(url, ivHeadImg);
        TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
        TextView tv_time = (TextView) view.findViewById(R.id.tv_time);
        TextView tv_content = (TextView) view.findViewById(R.id.tv_content);

        String date = wallet.getModifyTime();
        // modifyTime holds epoch seconds as text; multiplying by 1000 gives the milliseconds Date
        // expects. A non-numeric value throws NumberFormatException.
        long longTime = Long.valueOf(date) * 1000;
        String time = Utils.getFormatDate(new Date(longTime));
        tv_time.setText(time);
        tv_name.setText(title);

        String tv_one;
        String color;
        String tv_two;
        String nameColor;
        String student;
        // Same giver test as above, now choosing sentence order: as giver, "我打赏了" then the
        // recipient's name in blue plus "同学"; as recipient, the giver's name in blue then
        // "同学打赏了我".
        if (engine.getUserId(context).equals(wallet.getRewardsUserId())) {
            tv_one = "我打赏了";
            color = "<font size=\"3\" color=\"#4d4f59\">";
            tv_two = wallet.getRewardsedUserName();
            nameColor = "</font><font size=\"3\" color=\"#2690da\">";
            student = "同学";
        } else {
            tv_one = wallet.getRewardsUserName();
            color = "<font size=\"3\" color=\"#2690da\">";
            tv_two = "同学打赏了我";
            nameColor = "</font><font size=\"3\" color=\"#4d4f59\">";
            student = "";
        }

        String totalMoney = wallet.getTotalRewardMoney();
        // Keeps only the first four characters, so "12.345" becomes "12.3"; shorter strings pass
        // unchanged.
        if (totalMoney.length() > 4) {
            totalMoney = totalMoney.substring(0, 4);
        }

        // Each segment after the first begins with </font>, closing the tag opened before it, so
        // the pieces must stay in this order for the tags to pair up. Both amounts use the red
        // color.
        String content = color
                + tv_one
                + nameColor
                + tv_two
                + "</font><font size=\"3\" color=\"#4d4f59\">"
                + student
                + "</font><font size=\"3\" color=\"#f03b59\">"
                + wallet.getRewardMoney()
                + "</font><font size=\"3\" color=\"#4d4f59\">"
                + "元人民币，" + "共打赏了" + "</font>" + "<font size=\"3\" color=\"#f03b59\">" + totalMoney
                + "</font><font size=\"3\" color=\"#4d4f59\">" + "人民币。" + "</font>";

        tv_content.setText(Html.fromHtml(content));
        // The target is the other party: the giver when the current user is the recipient,
        // otherwise the recipient. If that target is the current user, their own circle list opens
        // instead of a profile; both screens receive the id as the "targetUserId" extra.
        ivHeadImg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.d("Result", "USRID:" + engine.getUserId(context));
                Log.d("Result", "RewardUSRID:" + wallet.getRewardsedUserId());

                if (wallet.getRewardsedUserId().equals(engine.getUserId(context))) {
                    String targetUserId = wallet.getRewardsUserId();
                    if (targetUserId.equals(engine.getUserId(context))) {
                        Intent intent = new Intent(context, CircleListActivity.class);
                        intent.putExtra("targetUserId", targetUserId);
                        context.startActivity(intent);
                    } else {
                        Intent intentUser = new Intent(context, UserInfoActivity.class);
                        intentUser.putExtra("targetUserId", targetUserId);
                        context.startActivity(intentUser);
                    }
                } else {
                    String targetUserId = wallet.getRewardsedUserId();
                    if (targetUserId.equals(engine.getUserId(context))) {
                        Intent intent = new Intent(context, CircleListActivity.class);
                        intent.putExtra("targetUserId", targetUserId);
                        context.startActivity(intent);
                    } else {
                        Intent intentUser = new Intent(context, UserInfoActivity.class);
                        intentUser.putExtra("targetUserId", targetUserId);
                        context.startActivity(intentUser);
                    }
                }

            }
        });
        return view;
    }
}
