/*
 * Lists the users who took up the sponsored activity given by the activityId extra, under a header
 * showing the total count, with pull-to-refresh and load-more paging. findViewById builds the list
 * and header, reads the token and user id from Engine and sends the first request. Each request
 * carries pageIndex and pageSize, plus recentTime once a page with rows has arrived: the
 * modifyTime of the last row received. The callback parses the JSON by hand, replaces the rows on
 * page 1 or appends them on later pages, and turns on load-more only after a full page. onRefresh
 * and onLoadMore change the paging state and request again after a one-second delay.
 */
package net.drariria.activity;

import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.drariria.Engine;
import net.drariria.R;
import net.drariria.adapter.GetActivityDonatedListAdapter;
import net.drariria.parser.UserDonateParser;
import net.drariria.utils.CommUtil;
import net.drariria.view.XListView;
import net.drariria.vo.RequestVo;
import net.drariria.vo.UserDonate;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityDonatedListActivtity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {
    private ImageView back_img;
    private TextView title_tv, tvSum;
    private GetActivityDonatedListAdapter adapter;
    private XListView xListView;
    private String token;
    private String userId;
    private Engine engine;
    /**
     * Sent to the server and also used as the load-more threshold: a reply shorter than 25 rows is
     * taken as the last page.
     */
    private int pageSize = 25;
    private int pageIndex = 1;
    private String activityId;
    /**
     * modifyTime of the last row received; cleared on refresh so that page 1 is requested without
     * it.
     */
    private String recentTime;
    private ArrayList<UserDonate> all = new ArrayList<UserDonate>();
    /**
     * Stays true until the first reply or failure, so the blocking progress dialog appears only
     * for the initial load, not for refresh or load-more.
     */
    private Boolean firstGointo = true;
    String isGroup;
    private TextView tView;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_circle_donate_member_list);
        activityId = getIntent().getStringExtra("activityId");
    }

    /**
     * 获得使用赞助活动的用户列表
     */
    private void getActivityDonatedList() {
        RequestVo vo = new RequestVo();
        vo.requestUrl = "getActivityDonatedList";
        vo.context = context;
        vo.jsonParser = new UserDonateParser();
        vo.requestDataMap = new HashMap<String, String>();
        vo.requestDataMap.put("token", token);
        vo.requestDataMap.put("userId", userId);
        vo.requestDataMap.put("activityId", activityId);
        vo.requestDataMap.put("pageIndex", pageIndex + "");
        vo.requestDataMap.put("pageSize", pageSize + "");

        if (recentTime != null) {
            vo.requestDataMap.put("recentTime", recentTime);
        }

        if (firstGointo) {
            showProgressDialog("加载数据中...");
        }
        super.getDataFromServer(vo, new DataCallback<Object>() {
            @Override
            public void processData(Object obj, boolean resultCode) {
                closeProgressDialog();
                firstGointo = false;
                try {
                    // The reply is handled as a raw JSON string. A msg key is taken as an error
                    // and shown as a toast in place of updating the list.
                    JSONObject jso = new JSONObject((String) obj);
                    if (jso.has("msg")) {
                        CommUtil.showToastMessage(context, obj.toString());
                    } else {
                        String userDonateCount = jso.getString("userDonateCount");
                        tvSum.setText("已经赞助" + userDonateCount + "人");
                        JSONArray jsoa = jso.getJSONArray("userList");
                        List<UserDonate> users = new ArrayList<UserDonate>();
                        JSONObject jsoItem;
                        UserDonate userItem;
                        for (int i = 0; i < jsoa.length(); i++) {
                            userItem = new UserDonate();
                            jsoItem = (JSONObject) jsoa.get(i);
                            userItem.setPhoneNum(jsoItem.getString("phoneNum"));
                            userItem.setHeadImg(jsoItem.getString("headImg"));
                            userItem.setSchoolName(jsoItem.getString("schoolName"));
                            userItem.setUserId(jsoItem.getString("userId"));
                            userItem.setOrientHeadImg(jsoItem.getString("orientHeadImg"));
                            // isGroup decides which fields are read: "1" rows carry groupName, any
                            // other value carries className and userName. A missing key makes
                            // getString throw, which drops the whole page.
                            isGroup = jsoItem.getString("isGroup");
                            userItem.setIsGroup(jsoItem.getString("isGroup"));
                            if (isGroup.equals("1")) {
                                userItem.setGroupName(jsoItem.getString("groupName"));

                            } else {
                                userItem.setClassName(jsoItem.getString("className"));
                                userItem.setUserName(jsoItem.getString("userName"));
                            }
                            userItem.setModifyTime(jsoItem.getString("modifyTime"));


                            users.add(userItem);
                        }
                        int len = users.size() <= 0 ? 0 : users.size();
                        if (len > 0) {
                            // The last row's modifyTime becomes recentTime, which is sent with the
                            // next request.
                            recentTime = users.get(len - 1).getModifyTime();
                        }
                        // Example with pageSize 25: a reply of 25 rows enables load-more, while 12
                        // rows disables it because no further page is expected.
                        if (len < pageSize) {
                            xListView.setPullLoadEnable(false);
                        } else {
                            xListView.setPullLoadEnable(true);
                        }
                        // Page 1 replaces the rows with the new list, later pages are appended to
                        // it, and the adapter receives the full list either way.
                        if (pageIndex == 1) {
                            all.clear();
                            all = (ArrayList<UserDonate>) users;
                        } else {
                            all.addAll(users);
                        }
                        adapter.Update(all);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void processView() {
                closeProgressDialog();
                firstGointo = false;
            }
        });
    }

    @Override
    protected void findViewById() {
        back_img = (ImageView) findViewById(R.id.back_img);
        back_img.setVisibility(View.VISIBLE);
        back_img.setOnClickListener(this);
        title_tv = (TextView) findViewById(R.id.title_tv);
        title_tv.setText(getResources().getString(R.string.zanzhulist));
        engine = Engine.getInstance();
        token = engine.getToken(this);
        userId = engine.getUserId(this);
        adapter = new GetActivityDonatedListAdapter(all, this);
        xListView = (XListView) findViewById(R.id.lv_activities_list);
        View viewHeadView = LayoutInflater.from(this).inflate(R.layout.layout_circle_donate_head, null);
        tvSum = (TextView) viewHeadView.findViewById(R.id.tvsum);
        // Load-more stays off until a reply shows a full page.
        xListView.setPullLoadEnable(false);
        xListView.addHeaderView(viewHeadView);
        xListView.setDividerHeight(0);
        xListView.setAdapter(adapter);
        xListView.setXListViewListener(this, 9);

        xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                //点击
                if (arg2 > 1) {
                    // The first two positions are treated as header rows, one of them the count
                    // header added above, so position arg2 maps to all[arg2 - 2]. For example,
                    // tapping position 2 opens the first user.
                    Intent intent = new Intent(ActivityDonatedListActivtity.this, AppAdvActivity.class);
                    intent.putExtra("activityId", activityId);
                    intent.putExtra("targetUserId", all.get(arg2 - 2).getUserId());

                    startActivity(intent);
                }

            }
        });
        getActivityDonatedList();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_img:
                // 返回
                finish();
                break;
            default:

        }
    }

    @Override
    protected void processLogic() {
    }

    @Override
    protected void setListener() {
    }

    /**
     * Created along with the activity, so the delayed runnables below run on the UI thread.
     */
    private Handler mHandler = new Handler();

    @Override
    public void onRefresh() {
        // Refresh restarts paging at page 1 without recentTime. The request is sent after a
        // one-second delay, and stopRefresh is called right after sending, not when the reply
        // arrives.
        recentTime = null;
        pageIndex = 1;
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                getActivityDonatedList();
                xListView.setRefreshTime("刚刚更新");
                xListView.stopRefresh();
            }
        }, 1000);
    }

    @Override
    public void onLoadMore() {
        // pageIndex moves to the next page before the delayed request is sent; stopLoadMore is
        // likewise called right after sending.
        pageIndex++;
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                getActivityDonatedList();
                xListView.stopLoadMore();
            }
        }, 1000);
    }

}
