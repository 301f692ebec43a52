/*
 * Renders feed entries about rewards. Each row shows an avatar, a name, the formatted time, up to
 * five app or ad icons, and a sentence built from coloured HTML segments. The entry's type string
 * picks every part: "4" names the rewarded user and describes the funds an activity raised. "0"
 * and "2" concern apps and "1" and "3" concern ads, with "0" and "1" tied to an activity and "2"
 * and "3" to a personal post. A row click opens DynamicDonateActivity with the app or ad list;
 * type "4" rows get no row click.
 */
package net.drariria.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Date;

import net.drariria.Engine;
import net.drariria.R;
import net.drariria.activity.DynamicDonateActivity;
import net.drariria.activity.UserInfoActivity;
import net.drariria.model.DynamicItem;
import net.drariria.utils.Utils;
import net.drariria.view.CircularImage;

/**
 * 类似微信发布的社区的adapter
 * 
 */
public class DynamicAdapter extends BaseAdapter {
    private ArrayList<DynamicItem> dynamicList;
    private Context context;
    private LayoutInflater inflater;
    private CircularImage ivHeadImg;
    Engine engine;


    /**
     * The list is held by reference and may be null, in which case getCount reports zero rows.
     */
    public DynamicAdapter(ArrayList<DynamicItem> dynamicList, Context context) {
        this.dynamicList = dynamicList;
        this.context = context;
        inflater = LayoutInflater.from(context);
        engine = Engine.getInstance();
    }

    @Override
    public int getCount() {
        return dynamicList == null ? 0 : dynamicList.size();
    }

    @Override
    public Object getItem(int position) {
        return dynamicList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final DynamicItem dynamic = dynamicList.get(position);
        // A new row is inflated on every call rather than reusing convertView, so the icons and
        // listeners below are added to this row alone.
        View view = inflater.inflate(R.layout.dynamic_item, null);
        CircularImage ivHeadImg = (CircularImage) view
                .findViewById(R.id.ivHeadImg);
        ImageLoader.getInstance().displayImage(dynamic.getHeadImg(), ivHeadImg);

        TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
        TextView tv_time = (TextView) view.findViewById(R.id.tv_time);
        TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
        LinearLayout ll_image = (LinearLayout) view.findViewById(R.id.ll_image);
        // modifyTime is a string count of seconds; multiplying by 1000 gives milliseconds for
        // Date, and a non-numeric value throws.
        long longTime = Long.valueOf(dynamic.getModifyTime()) * 1000;
        String time = Utils.getFormatDate(new Date(longTime));
        tv_time.setText(time);
        // The sentence joins these segments in the order one, two, four, five, six, seven, eight,
        // nine, ten; an empty segment adds nothing, so each type fills only the parts its wording
        // needs. The name tv_three is used only for the ellipsis view.
        String tv_one = "";
        String tv_two = "";
        String tv_four = "";
        String tv_five = "";
        String tv_six = "";
        String tv_seven = "";
        String tv_eight = "";
        String tv_nine = "";
        String tv_ten = "";
        String type = dynamic.getType();
        // For type "4" the rewarded user is shown and linked; for every other type it is the
        // rewarding user. The avatar opens UserInfoActivity only when that user is not the
        // logged-in one.
        if ("4".equals(type)) {
        	tv_name.setText(dynamic.getRewardsedUserName());
        	// Names are HTML-escaped because they are spliced into the markup passed to
        	// Html.fromHtml; a null name stays null and is concatenated as the text "null".
        	tv_one = htmlEncode(dynamic.getRewardsedUserName());
        	if (!engine.getUserId(context).equals(dynamic.getRewardsedUserId())) {
        		ivHeadImg.setOnClickListener(new View.OnClickListener() {
    				@Override
    				public void onClick(View v) {
    					Intent intent = new Intent(context, UserInfoActivity.class);
    					intent.putExtra("targetUserId", dynamic.getRewardsedUserId());
    					context.startActivity(intent);
    				}
    			});
    		}
		} else {
			tv_name.setText(dynamic.getRewardsUserName());
			tv_one = htmlEncode(dynamic.getRewardsUserName()); //名字
			if (!engine.getUserId(context).equals(dynamic.getRewardsUserId())) {
	    		ivHeadImg.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context, UserInfoActivity.class);
						intent.putExtra("targetUserId", dynamic.getRewardsUserId());
						context.startActivity(intent);
					}
				});
			}
		}
        if ("0".equals(type) || "2".equals(type)) {
			tv_two = "同学通过下载下列"; //app 的
		} else if ("1".equals(type) || "3".equals(type)) {
			tv_two = "同学通过点看下列"; //广告 的
		}
        // For ad types, at most five icons are drawn, each 30dp square with a 5dp right margin; a
        // list of seven, for example, shows five icons followed by an ellipsis. The ad list must
        // be non-null for these types.
        if ("1".equals(type) || "3".equals(type)) {
        	ArrayList<DynamicItem.AdItem> adArray = dynamic.getAdList();
        	if (adArray.size() > 0) {
        		for (int i = 0; i < adArray.size() && i < 5; i ++) {  //广告图标
        			DynamicItem.AdItem adItem = dynamic.getAdList().get(i);
        			ImageView imageView = new ImageView(context);
        			ll_image.addView(imageView);
        			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
        					LinearLayout.LayoutParams.WRAP_CONTENT,
        					LinearLayout.LayoutParams.WRAP_CONTENT);
        			params.width = Utils.dip2px(context, 30);
        			params.height = Utils.dip2px(context, 30);
        			params.setMargins(0, 0, Utils.dip2px(context, 5), 0);
        			imageView.setLayoutParams(params);
        			ImageLoader.getInstance().displayImage(adItem.getAdImg(), imageView);
        		}
        		if(adArray.size() > 5) {  //大于5显示省略号
        			TextView tv_three = new TextView(context);
	    			tv_three.setTextColor(Color.parseColor("#2690da"));
	        		tv_three.setText(context.getString(R.string.ellipsis));
	        		ll_image.addView(tv_three);
        		}
        	}
		}
        // Uses the same icon layout and five-icon limit as the ads, but loads each app's logo.
        if ("0".equals(type) || "2".equals(type)) {
        	ArrayList<DynamicItem.AppItem> appArray = dynamic.getAppList();
        	if (appArray.size() > 0) {
        		for (int i = 0; i < appArray.size() && i < 5; i ++) {  //app图标
        			DynamicItem.AppItem appItem = dynamic.getAppList().get(i);
        			ImageView imageView = new ImageView(context);
        			ll_image.addView(imageView);
        			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
        					LinearLayout.LayoutParams.WRAP_CONTENT,
        					LinearLayout.LayoutParams.WRAP_CONTENT);
        			params.width = Utils.dip2px(context, 30);
        			params.height = Utils.dip2px(context, 30);
        			params.setMargins(0, 0, Utils.dip2px(context, 5), 0);
        			imageView.setLayoutParams(params);
        			ImageLoader.getInstance().displayImage(appItem.getAppLogo(), imageView);
        		}
        		if(appArray.size() > 5) {  //大于5显示省略号
        			TextView tv_three = new TextView(context);
	    			tv_three.setTextColor(Color.parseColor("#2690da"));
	        		tv_three.setText(context.getString(R.string.ellipsis));
	        		ll_image.addView(tv_three);
        		}
        	}
		}
        // Type "4" leaves this segment empty, as it does tv_two and tv_five, so its sentence runs
        // from the name straight to 同学发起的.
        if ("0".equals(type)) {
			tv_four = "app向";
		} else if ("1".equals(type)) {
			tv_four = "广告向";
		} else if ("2".equals(type)) {
			tv_four = "app为";
		} else if ("3".equals(type)) {
			tv_four = "广告为";
		}
        // For types other than "4" the rewarded user is named here, since the leading name is the
        // rewarding user.
        if (!"4".equals(type)) {
        	tv_five = htmlEncode(dynamic.getRewardsedUserName());
		}
        // Types "0", "1" and "4" refer to an activity, whose escaped name in 《》 follows. "2", "3"
        // and any other value get the personal-post wording and no activity name.
        if ("0".equals(type) || "1".equals(type) || "4".equals(type)) {
			tv_six = "同学发起的";
		} else {
			tv_six = "同学在校园圈发布的个人动态打赏了";
		}
        if ("0".equals(type) || "1".equals(type) || "4".equals(type)) {
        	tv_seven = "《" + htmlEncode(dynamic.getActivityName()) + "》";
		}
        // Types "2" and "3" get nothing here, because their tv_six already ends the phrase before
        // the amount.
        if ("0".equals(type) || "1".equals(type)) {
			tv_eight = "活动赞助了";
		}else if ("4".equals(type)) {
			tv_eight = "活动共募集资金";
		}
		// The amount is set for every type and escaped like the names.
		tv_nine = htmlEncode(dynamic.getRewardMoney()); //价格
		tv_ten = "元人民币。";
        // Names and the activity title share one colour, connecting words use another, and the
        // amount uses a third. For type "1" the sentence reads: name, 同学通过点看下列, 广告向, rewarded
        // name, 同学发起的, 《title》, 活动赞助了, amount, 元人民币。
        tv_content.setText(Html.fromHtml("<font size=\""+ 3 + "\" color=\"" + "#2690da" + "\">"
				+ tv_one + "</font><font size=\""+ 3 + "\" color=\"" + "#4d4f59" + "\">"
				+ tv_two + tv_four + "</font><font size=\""+ 3 + "\" color=\"" + "#2690da" + "\">"
				+ tv_five + "</font><font size=\""+ 3 + "\" color=\"" + "#4d4f59" + "\">"
				+ tv_six + "</font><font size=\""+ 3 + "\" color=\"" + "#2690da" + "\">"
				+ tv_seven + "</font><font size=\""+ 3 + "\" color=\"" + "#4d4f59" + "\">"
				+ tv_eight + "</font><font size=\""+ 3 + "\" color=\"" + "#f03b59" + "\">"
				+ tv_nine + "</font><font size=\""+ 3 + "\" color=\"" + "#4d4f59" + "\">"
				+ tv_ten + "</font>")); 
        // The list is passed as a Serializable extra, because ArrayList matches putExtra's
        // Serializable overload; any type outside "0" to "3" leaves the row without a click
        // listener.
        if ("0".equals(type) || "2".equals(type)) {
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, DynamicDonateActivity.class);
					intent.putExtra("appList", dynamic.getAppList());
					context.startActivity(intent);
				}
			});
		} else if ("1".equals(type) || "3".equals(type)) {
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, DynamicDonateActivity.class);
					intent.putExtra("adList", dynamic.getAdList());
					context.startActivity(intent);
				}
			});
		}
        
        return view;
    }

    /**
     * Returns null for null input instead of passing it to TextUtils.htmlEncode.
     */
    private static String htmlEncode(String text) {
        return text == null ? null : TextUtils.htmlEncode(text);
    }

}
