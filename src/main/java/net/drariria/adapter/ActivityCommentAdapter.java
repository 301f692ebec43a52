/*
 * Binds a list of Comment objects to rows showing a day label, the commenter's avatar and name,
 * and the decoded comment text. Rows are recycled through a ViewHold stored in each view's tag.
 * getDate turns a comment's time in seconds into 今天, 昨天 or a yyyy-MM-dd string. It does this by
 * comparing day strings against sysTime, the second count taken when the adapter was created.
 */
package net.drariria.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import com.nostra13.universalimageloader.core.ImageLoader;

import net.drariria.R;
import net.drariria.utils.Utils;
import net.drariria.vo.Comment;

/**
 * 
 * @see 活动详情界面的留言墙
 * 
 */
public class ActivityCommentAdapter extends BaseAdapter {

    private List<Comment> all; // 数据参数

    private Context context;

    private LayoutInflater inflater;

    ViewHold vh;

    String dateToday, dateYestoday, date;

    SimpleDateFormat sdf;

    /**
     * Captured once at construction, in seconds; today and yesterday are judged against this
     * moment, not against the time each row is drawn.
     */
    private String sysTime = String.valueOf(System.currentTimeMillis() / 1000); // 系统当前时间&发布时间&发送时间

    public ActivityCommentAdapter(List<Comment> activityCommentList,
            Context context) {
        this.all = activityCommentList;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Swaps in a new list and redraws; the list must be non-null because getCount calls size() on
     * it.
     */
    public void Update(List<Comment> lisUserttDonate) {
        this.all = lisUserttDonate;
        this.sysTime = this.sysTime;
        this.notifyDataSetChanged();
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
        Comment comment = all.get(position);
        // modifyTime must be a numeric string of seconds, or parseLong throws.
        vh.tvDate.setText(getDate(Long.parseLong(comment.getModifyTime())));
        ImageLoader.getInstance().displayImage(comment.getHeadImg(), vh.ivImg);
        vh.tvTitle.setText(comment.getCommentUserName());
        // Only the message part of the decoded comment is shown.
        vh.tvContext.setText(Utils.decode(comment.getComment()).getMsg());
        return convertView;
    }

    class ViewHold {

        private TextView tvDate;

        private TextView tvTitle;

        private TextView tvContext;

        private ImageView ivImg;

        private TextView tvNum;

    }

    /**
     * Compares whole day strings rather than time differences, so a comment from late the previous
     * evening still reads 昨天. Yesterday is sysTime minus 86,400,000 ms (1000·60·60·24, which fits
     * in an int). For example, a time exactly one day before sysTime formats equal to dateYestoday
     * and returns 昨天. Days follow the device's default time zone, and the formatter is created on
     * first use and then reused.
     */
    private String getDate(long time) {
        if (sdf == null)
            sdf = new SimpleDateFormat("yyyy-MM-dd");
        dateToday = sdf.format(new Date(Long.parseLong(sysTime) * 1000));
        dateYestoday = sdf.format(new Date(Long.parseLong(sysTime) * 1000
                - 1000 * 60 * 60 * 24));
        date = sdf.format(new Date(time * 1000));
        if (date.equals(dateYestoday)) {
            return "昨天";
        } else if (date.equals(dateToday)) {
            return "今天";
        } else {
            return date;
        }
    }

}
