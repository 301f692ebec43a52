/*
 * Shows, in a grid, the schools that a target user follows, and lets the viewer follow or unfollow
 * each one. Lists are fetched page by page through BaseActivity's getDataFromServer. The list all
 * is shared by the activity and FollowSchoolAdapter: pull-down clears it and reloads page 1,
 * pull-up asks for the next page and appends, and adapter.Update() redraws the grid after each
 * response. The button on each cell calls pubSubSchool or cancelPubSubSchool. On an ack of "200"
 * they flip the School's followed flag and restyle that button in place, without reloading the
 * list. processLogic uses views that findViewById assigns, so it depends on running after it.
 */
package net.drariria.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import net.drariria.Engine;
import net.drariria.R;
import net.drariria.model.School;
import net.drariria.parser.CommonParser;
import net.drariria.parser.SchoolParser;
import net.drariria.utils.CommUtil;
import net.drariria.view.PullToRefreshView;
import net.drariria.vo.Common;
import net.drariria.vo.RequestVo;

/**
 * 我的关注学校功能
 *
 */
public class UserNoticeSchoolListActivity extends BaseActivity implements
        View.OnClickListener {
    private ImageView back_img;// 返回键
    private TextView title_tv;// 标题
    /**
     * Sent as a string with every list request; each response page is expected to hold at most
     * this many schools.
     */
    private int pageSize = 25;
    /**
     * One-based page number. Pull-down resets it to 1; pull-up increments it before the request is
     * made.
     */
    private int pageIndex = 1;
    private String token;
    private String userId;
    /**
     * Comes from the "targetUserId" intent extra. It is null when the extra is absent, and that
     * null is put into the request map as is.
     */
    private String targetUserId;// 被查看人ID
    private Engine engine;
    private LinearLayout ll_empty;// 空数据布局
    private TextView tvTips;// 提示文本

    /**
     * Never reassigned, because the adapter keeps this same instance; clearing or appending here
     * changes what the grid shows once the adapter is notified.
     */
    private ArrayList<School> all = new ArrayList<School>();

    private GridView gridView;
    private FollowSchoolAdapter adapter;
    private PullToRefreshView mPullToRefreshView;

    @Override
    protected void loadViewLayout() {// 加载布局文件
        setContentView(R.layout.activity_school_noticelist);
    }

    @Override
    protected void findViewById() {// 根据Id找到控件
        back_img = (ImageView) findViewById(R.id.back_img);
        title_tv = (TextView) findViewById(R.id.title_tv);
        gridView = (GridView) findViewById(R.id.grid_school_view);
        ll_empty = (LinearLayout) findViewById(R.id.ll_empty);
        tvTips = (TextView) findViewById(R.id.tips);
        mPullToRefreshView = (PullToRefreshView) findViewById(R.id.school_pull_refresh_view);
        // 适配器
        adapter = new FollowSchoolAdapter(all, UserNoticeSchoolListActivity.this);
        gridView.setAdapter(adapter);
        // 下拉刷新
        mPullToRefreshView
                .setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {

                    @Override
                    public void onHeaderRefresh(PullToRefreshView view) {
                        // Waits 1000 ms, then runs the reload on the UI thread through
                        // View.postDelayed.
                        mPullToRefreshView.postDelayed( new Runnable() {
                            @Override
                            public void run() {
                                System.out.println("下拉加载");
                                // 加载最新数据
                                pageIndex = 1;
                                // Clearing before the request makes page 1 replace the old rows
                                // instead of being appended to them. The grid is only notified
                                // later, in processData.
                                all.clear();
                                getUserFollowSchoolList();
                                // Closes the header indicator once getUserFollowSchoolList
                                // returns; the grid contents change only when processData runs.
                                mPullToRefreshView.onHeaderRefreshComplete();
                            }
                        },1000);
                    }
                });
        // 加载更多
        mPullToRefreshView.setEnablePullLoadMoreDataStatus(true);
        mPullToRefreshView
                .setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {

                    @Override
                    public void onFooterRefresh(PullToRefreshView view) {
                                // 加载更多
                                pageIndex++;
                                getUserFollowSchoolList();
                                mPullToRefreshView.onFooterRefreshComplete();
                    }
                });
    }

    @Override
    protected void processLogic() {// 业务数据处理
        targetUserId = this.getIntent().getStringExtra("targetUserId");
        back_img.setVisibility(View.VISIBLE);
        engine = Engine.getInstance();
        // Token and user id must be read here, before the first request below puts them into its
        // parameters.
        token = engine.getToken(this);
        userId = engine.getUserId(this);
        // Initial load, with pageIndex still 1.
        getUserFollowSchoolList();
    }

    @Override
    protected void setListener() { // 设置监听器
        back_img.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // Only the back button is routed here; any other view falls through without effect.
        switch (v.getId()) {
            case R.id.back_img:// 返回按钮
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * 获取该用户的关注学校信息
     */
    private void getUserFollowSchoolList() {
        // 加载数据
        RequestVo requestVo = new RequestVo();
        // SchoolParser turns the reply into the ArrayList<School> that processData checks for;
        // anything else is shown as a toast.
        requestVo.requestUrl = "getUserFollowSchoolList";
        requestVo.context = context;
        requestVo.jsonParser = new SchoolParser();
        requestVo.requestDataMap = new HashMap<String, String>();
        requestVo.requestDataMap.put("token", token);
        requestVo.requestDataMap.put("userId", userId);
        requestVo.requestDataMap.put("targetUserId", targetUserId);
        requestVo.requestDataMap.put("pageSize", pageSize + "");
        requestVo.requestDataMap.put("pageIndex", pageIndex + "");
        // The dialog is closed in both processData and processView.
        showProgressDialog("加载数据中...");
        super.getDataFromServer(requestVo, new DataCallback<Object>() {
            @Override
            public void processData(Object paramObject, boolean paramBoolean) {
                closeProgressDialog();
                // A result that is not a list is treated as an error message, and its toString()
                // is shown.
                if (paramObject instanceof ArrayList) {
                    ArrayList<School> datas = (ArrayList<School>) paramObject;
                    // An empty page means different things depending on what is already loaded. If
                    // page 1 is empty and all is empty, the empty layout shows and the grid is
                    // hidden. If page 3 is empty after 50 rows, the grid stays visible and the
                    // layout stays hidden. The toast appears in both cases.
                    if (datas.size() == 0) {
                        ll_empty.setVisibility(all.isEmpty() ? View.VISIBLE : View.GONE);
                        String text1 = "<font color=\"#ff5730\">duang！！</font>";
                        String text2 = "<font color=\"#4d4f59\">好忧伤！您还没有关注的学校.还等什么，赶紧去关注吧.(^o^)</font>";
                        // Two HTML font spans are joined and rendered through Html.fromHtml, so
                        // the two parts of the tip show in different colours.
                        tvTips.setText(Html.fromHtml(text1 + text2));
                        CommUtil.showToastMessage(UserNoticeSchoolListActivity.this.context,"无关注的学校了!");
                        gridView.setVisibility(all.isEmpty() ? View.GONE : View.VISIBLE);
                    } else {
                        ll_empty.setVisibility(View.GONE);
                        gridView.setVisibility(View.VISIBLE);
                        // Appends the page to the shared list; for example, two full pages of 25
                        // leave 50 rows.
                        all.addAll(datas);
                    }
                    // Runs after both branches, so visibility changes and appended rows are
                    // redrawn together.
                    adapter.Update();
                } else {
                    CommUtil.showToastMessage(UserNoticeSchoolListActivity.this.context,paramObject.toString());
                }
            }

            @Override
            public void processView() {
                closeProgressDialog();
            }
        });
    }

    /**
     * 关注相应的学校
     *
     * @param school 要关注的学校
     * @param btnStatue2 显示关注状态的按钮
     */
    private void pubSubSchool(final School school, final TextView btnStatue2) {
        // 加载数据
        RequestVo requestVo = new RequestVo();
        // The school is identified to the server by its name, not by an id.
        requestVo.requestUrl = "pubSubSchool";
        requestVo.context = context;
        requestVo.jsonParser = new CommonParser();
        requestVo.requestDataMap = new HashMap<String, String>();
        requestVo.requestDataMap.put("token", token);
        requestVo.requestDataMap.put("userId", userId);
        requestVo.requestDataMap.put("schoolName", school.getSchoolName());
        showProgressDialog("正在发送请求...");
        super.getDataFromServer(requestVo, new DataCallback<Object>() {

            @SuppressLint("NewApi")
            @Override
            public void processData(Object paramObject, boolean paramBoolean) {
                closeProgressDialog();
                // CommonParser yields a Common. An ack of "200" counts as success; any other ack
                // shows the failure toast.
                if (paramObject instanceof Common) {
                    Common result = (Common) paramObject;
                    if (result.getAck().equals("200")) {
                        // Updating the model means a later getView draws the followed state, and
                        // the next tap on this button routes to cancelPubSubSchool.
                        school.setFollowed("1");
                        // Restyles only the tapped view, without notifying the adapter, so the
                        // rest of the grid is not redrawn.
                        btnStatue2.setText("取消关注");
                        btnStatue2.setTextColor(Color.parseColor("#f85757"));
                        // View.setBackground needs API 16, which is why processData carries
                        // @SuppressLint("NewApi").
                        btnStatue2.setBackground(getResources().getDrawable(
                                R.drawable.bg_un_follow));
                        CommUtil.showToastMessage(UserNoticeSchoolListActivity.this,"关注成功");
                    } else {
                        CommUtil.showToastMessage(UserNoticeSchoolListActivity.this,"关注失败");
                    }
                } else {
                    CommUtil.showToastMessage(UserNoticeSchoolListActivity.this.context, paramObject.toString());
                }
            }

            @Override
            public void processView() {
                closeProgressDialog();
            }
        });
    }

    /**
     * 取消关注相应的学校
     *
     * @param school 要取消关注的学校
     * @param btnStatue2 显示关注状态的按钮
     */
    private void cancelPubSubSchool(final School school, final TextView btnStatue2) {
        // 加载数据
        RequestVo requestVo = new RequestVo();
        requestVo.requestUrl = "cancelPubSubSchool";
        requestVo.context = context;
        requestVo.jsonParser = new CommonParser();
        requestVo.requestDataMap = new HashMap<String, String>();
        requestVo.requestDataMap.put("token", token);
        requestVo.requestDataMap.put("userId", userId);
        requestVo.requestDataMap.put("schoolName", school.getSchoolName());
        showProgressDialog("正在发送请求...");
        super.getDataFromServer(requestVo, new DataCallback<Object>() {

            @SuppressLint("NewApi")
            @Override
            public void processData(Object paramObject, boolean paramBoolean) {
                closeProgressDialog();
                if (paramObject instanceof Common) {
                    Common result = (Common) paramObject;
                    if (result.getAck().equals("200")) {
                        // Marks the school as not followed, so the next tap calls pubSubSchool.
                        // The text set here has tabs around it; getView sets "+关注" without tabs
                        // when the cell is bound again.
                        school.setFollowed("0");
                        btnStatue2.setText("\t+关注\t");
                        btnStatue2.setTextColor(Color.parseColor("#71bb44"));
                        btnStatue2.setBackground(getResources().getDrawable(
                                R.drawable.bg_follow));
                        CommUtil.showToastMessage(UserNoticeSchoolListActivity.this,"取消关注成功");
                    } else {
                        CommUtil.showToastMessage(UserNoticeSchoolListActivity.this,"关注失败");
                    }
                } else {
                    CommUtil.showToastMessage(UserNoticeSchoolListActivity.this.context, paramObject.toString());
                }
            }

            @Override
            public void processView() {
                closeProgressDialog();
            }
        });
    }

    /**
     * 关注学校列表的适配器
     */
    class FollowSchoolAdapter extends BaseAdapter {
        private ArrayList<School> follows;
        private Context context;
        private LayoutInflater inflater;
        Engine engine;

        /**
         * Stores the caller's list itself, so changes made by the activity are visible here once
         * notifyDataSetChanged runs.
         */
        public FollowSchoolAdapter(ArrayList<School> follows, Context context) {
            this.follows = follows;
            this.context = context;
            inflater = LayoutInflater.from(this.context);
            this.engine = Engine.getInstance();
        }

        /**
         * Thin wrapper that the activity calls after every change to the shared list.
         */
        public void Update() {
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // A null list is reported as zero items instead of throwing.
            return follows == null ? 0 : follows.size();
        }

        @Override
        public Object getItem(int arg0) {
            return follows.get(arg0);
        }

        @Override
        public long getItemId(int arg0) {
            // The id is just the position, so it is not stable when rows are cleared or reloaded.
            return arg0;
        }

        @SuppressLint("NewApi")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // View-holder reuse: layout inflation and findViewById happen only for new cells, and
            // the holder is kept in the view's tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.school_item, null);
                holder.schoolName = (TextView) convertView.findViewById(R.id.school_name);
                holder.schoolTxtBtn= (TextView) convertView.findViewById(R.id.school_notice_btn);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Every field is set again on each call, because a recycled cell still shows the
            // previous item's text, colours and tag.
            School follow = follows.get(position);
            holder.schoolName.setText(follow.getSchoolName());
            // Only "0" means not followed; any other value, such as "1", is drawn as followed.
            if (follow.getFollowed().equals("0")) {// 表示未关注
                holder.schoolTxtBtn.setText("+关注");
                holder.schoolTxtBtn.setTextColor(Color.parseColor("#71bb44"));
                holder.schoolTxtBtn.setBackground(getResources().getDrawable(R.drawable.bg_follow));
            } else {// 表示已关注
                holder.schoolTxtBtn.setText("取消关注");
                holder.schoolTxtBtn.setTextColor(Color.parseColor("#f85757"));
                holder.schoolTxtBtn.setBackground(getResources().getDrawable(R.drawable.bg_un_follow));
            }
            // The School travels on the button's tag, so the listener reads the item bound most
            // recently, not one from an earlier bind.
            holder.schoolTxtBtn.setTag(follow);
            holder.schoolTxtBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //  下面代码是关注和取消关注的逻辑

                    School school = (School) v.getTag();
                    // "0" routes to the follow request; every other case, including a null tag,
                    // goes to the cancel request.
                    if (school != null && school.getFollowed().equals("0")) {
                        pubSubSchool(school, (TextView) v);
                    } else {
                        cancelPubSubSchool(school, (TextView) v);
                    }
                }
            });
            return convertView;
        }

        /**
         * Caches the two child views so that scrolling does not repeat findViewById.
         */
        class ViewHolder {
            TextView schoolName;// 学校名称
            TextView schoolTxtBtn;// 关注的状态
        }
    }

}
