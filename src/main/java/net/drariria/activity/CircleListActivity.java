/*
 * Shows one user's posts as a paged list under a theme image, with the user taken from
 * targetUserId in the intent. A tap opens the post's detail screen, and a long press deletes one
 * of the viewer's own posts. getUserCircleList fetches a page; its callback resets or extends
 * circleList through the adapter, records a recentTime cursor and hasMore, and rebuilds
 * allPicList, the flat list of image URLs shared with the adapter. Deletion goes through
 * showDeleteDialog and delCircle, which drop the item locally when the ack is "200" and set
 * delFlag. When delFlag is set, leaving by the back image or the back key sends a
 * delete_circle_action broadcast.
 */
package net.drariria.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

import net.drariria.Engine;
import net.drariria.R;
import net.drariria.adapter.MyCircleListAdapter;
import net.drariria.constant.GlobalConstant;
import net.drariria.parser.CircleParser;
import net.drariria.parser.CommonParser;
import net.drariria.utils.CommUtil;
import net.drariria.utils.PreferenceUtil;
import net.drariria.view.XListView;
import net.drariria.vo.CircleItem;
import net.drariria.vo.Common;
import net.drariria.vo.Image;
import net.drariria.vo.RequestVo;

public class CircleListActivity extends BaseActivity implements XListView.IXListViewListener, GlobalConstant {
    private TextView title_tv;
    private ImageView back_img;
    private XListView lv_my_circlelist;
    private ImageView ivBackGroupImg;
    MyCircleListAdapter mAdapter;
    Handler mHandler;
    Engine engine;
    ImageLoader imageLoader;
    ArrayList<CircleItem> circleList;
    /**
     * Holds the original image URLs of the loaded posts in list order, including those of reposted
     * items; it is shared with the adapter and rebuilt after each page.
     */
    private ArrayList<String> allPicList = new ArrayList<String>();
    int pageIndex=1, pageSize=25;
    /**
     * hasMore is true when the last page came back full. delFlag becomes true after any successful
     * delete and decides whether the broadcast is sent on exit.
     */
    boolean hasMore=false,delFlag=false;
    /**
     * recentTime holds the modifyTime of the last item of the latest full page and is sent with
     * every request for page 2 onward.
     */
    String targetUserId,recentTime="";
    Dialog delDialog;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_circlelist);
    }

    @Override
    protected void findViewById() {
        back_img = (ImageView) findViewById(R.id.back_img);
        title_tv = (TextView) findViewById(R.id.title_tv);
        lv_my_circlelist = (XListView) findViewById(R.id.lv_my_circlelist);
        // The theme background head view is one of the rows above the posts, which is why the item
        // handlers subtract 2 from list positions.
        View headView=LayoutInflater.from(this).inflate(R.layout.layout_head_background, null);
        ivBackGroupImg=(ImageView) headView.findViewById(R.id.iv_theme_bg);
        lv_my_circlelist.addHeaderView(headView);
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.back_img:
                //添加返回广播提示朋友圈删除
                if (delFlag){
                    Intent intent = new Intent("delete_circle_action");
                    sendBroadcast(intent);
                }
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    protected void processLogic() {
        targetUserId = getIntent().getStringExtra("targetUserId");

        back_img.setVisibility(View.VISIBLE);
        title_tv.setText(getResources().getString(R.string.myphoto));
        mHandler = new Handler();
        engine = Engine.getInstance();
        imageLoader = ImageLoader.getInstance();
        // The theme image URL is read from the user_info preferences; when no value is saved, null
        // is passed to the loader.
        String bgTheme =PreferenceUtil.getPrefString(context,"user_info",MODE_PRIVATE,"user_theme",null);
        imageLoader.displayImage(bgTheme,ivBackGroupImg);
        circleList = new ArrayList<CircleItem>();
        mAdapter = new MyCircleListAdapter(this.context, circleList,allPicList);
        lv_my_circlelist.setAdapter(mAdapter);
        lv_my_circlelist.setXListViewListener(this,17);
        lv_my_circlelist.setPullRefreshEnable(true);
        lv_my_circlelist.setPullLoadEnable(false);
        // The first page is requested before the click listeners are attached; pageIndex is 1 at
        // this point.
        getUserCircleList(pageIndex, pageSize);
        lv_my_circlelist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                //点击跳转到详细页
                if (position > 1) {
                    // Position 2 is the first post, so position - 2 indexes the adapter.
                    CircleItem circleItem = mAdapter.getItem(position - 2);
                    Intent intent = new Intent(CircleListActivity.this.context,CirCleDetailActivity.class);
                    intent.putExtra("circleItem", circleItem);
                    // Request code 1 lets onActivityResult pick up a delete requested from the
                    // detail screen.
                    startActivityForResult(intent, 1);
                }
            }
        });
        //长按删除自己的朋友圈
        lv_my_circlelist.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int position, long id) {
                if (position > 1) {
                    final CircleItem circleItem = mAdapter.getItem(position - 2);
                    // Only posts whose userId matches the logged-in user can be deleted, so long
                    // presses on other posts do nothing. Returning true consumes the press in both
                    // cases.
                    if (circleItem.getUserId().equals(engine.getUserId(CircleListActivity.this))) {
                        showDeleteDialog(circleItem);
                    }
                }
                return true;
            }
        });
        if (targetUserId.equals(engine.getUserId(this))) {
            title_tv.setText(getResources().getString(R.string.myphoto));
            title_tv.setTextColor(getResources().getColor(R.color.me));
        } else {
            title_tv.setText("Ta的相册");
            title_tv.setTextColor(getResources().getColor(R.color.me));
        }
    }

    /**
     * Builds a new dialog on each call and keeps it in delDialog so both buttons can dismiss it.
     * Confirming starts the delete request and closes the dialog without waiting for the reply.
     */
    public void showDeleteDialog(final CircleItem circleItem) {
        delDialog = new Dialog(context,R.style.MyDialogStyle);
        View delView = LayoutInflater.from(context).inflate(R.layout.layout_dialog_del_rqs, null);
        delDialog.setContentView(delView);
        delDialog.show();
        Button btnDel =(Button) delView.findViewById(R.id.btn_makesure);
        Button btnCancle = (Button) delView.findViewById(R.id.tv_cancle);
        btnCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (delDialog != null) {
                    delDialog.dismiss();
                }
            }
        });
        btnDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delCircle(circleItem);
                if (delDialog != null) {
                    delDialog.dismiss();
                }
            }
        });
    }

    /**
     * 删除动态
     */
    public void delCircle(final CircleItem circleItem) {
        // Sends delCircle with the item's id. A Common reply with ack "200" removes the item from
        // circleList and refreshes the adapter, a Common with any other ack changes nothing, and
        // any other result is shown as a toast.
        RequestVo vo = new RequestVo();
        vo.requestUrl = "delCircle";
        vo.context = context;
        vo.jsonParser = new CommonParser();
        vo.requestDataMap = new HashMap<String, String>();
        vo.requestDataMap.put("userId", engine.getUserId(context));
        vo.requestDataMap.put("token", engine.getToken(context));
        vo.requestDataMap.put("circleId", circleItem.getId());
        showProgressDialog(getString(R.string.LoadContent));
        getDataFromServer(vo, new BaseActivity.DataCallback<Object>() {
            @Override
            public void processData(Object result, boolean success) {
                closeProgressDialog();
                if (result instanceof Common) {
                    if ("200".equals(((Common) result).getAck())) {
                        delFlag = true;
                        circleList.remove(circleItem);
                        mAdapter.notifyDataSetChanged();
                    }
                } else {
                    CommUtil.showToastMessage(context, result.toString());
                }
            }

            @Override
            public void processView() {
                closeProgressDialog();
            }

        });
    }

    /**
     * The parameters shadow the fields, so callers pass the page to load. Page 1 leaves out
     * recentTime, and every later page sends the stored cursor.
     */
    private void getUserCircleList(final int pageIndex, final int pageSize) {
        RequestVo vo = new RequestVo();
        vo.requestUrl = "getUserCircleList";
        vo.context = context;
        vo.jsonParser = new CircleParser();
        vo.requestDataMap = new HashMap<String,String>();
        vo.requestDataMap.put("token",engine.getToken(context));
        vo.requestDataMap.put("userId",engine.getUserId(context));
        vo.requestDataMap.put("targetUserId", targetUserId);
        vo.requestDataMap.put("pageIndex",String.valueOf(pageIndex));
        vo.requestDataMap.put("pageSize",String.valueOf(pageSize));
        if (pageIndex!=1)
            vo.requestDataMap.put("recentTime",recentTime);
        showProgressDialog("加载数据中...");
        getDataFromServer(vo, new BaseActivity.DataCallback<Object>() {
            @Override
            public void processData(Object result, boolean success) {
                closeProgressDialog();
                // A String result is an error message and is toasted; anything else is cast to the
                // parsed list of CircleItem.
                if (!(result instanceof String)) {
                    ArrayList<CircleItem> tmpCirclelist = (ArrayList<CircleItem>) result;
                    // Page 1 clears both lists, so a refresh replaces the posts instead of
                    // appending to them.
                    if (1 == pageIndex) {
                        allPicList.clear();
                    }
                    if (pageIndex == 1) {
                        circleList.clear();
                    }
                    // With pageSize 25, a page of 25 items sets hasMore and moves the recentTime
                    // cursor to the last item's modifyTime. A shorter page marks the end and
                    // leaves the cursor unchanged.
                    if (tmpCirclelist.size() < pageSize) {
                        hasMore = false;
                    } else {
                        hasMore = true;
                        recentTime = tmpCirclelist.get(tmpCirclelist.size()-1).getModifyTime();
                    }
                    if (tmpCirclelist != null)
                        mAdapter.addMoreData(tmpCirclelist);
                    // The URL list is rebuilt from scratch from circleList, taking each post's
                    // images and then its reposted item's images, so the indexes follow the
                    // display order.
                    allPicList.clear();
                    for (CircleItem item : circleList) {
                        for (int i = 0; item.getImgList() != null && i < item.getImgList().size(); i++) {
                            String subOrientUrl = ((Image) item.getImgList().get(i)).getOrientUrl();
                            allPicList.add(subOrientUrl);
                        }
                        if (item.getRetweeted_status() != null) {
                            CircleItem retweetedItem = item.getRetweeted_status();
                            for (int i = 0; retweetedItem.getImgList() != null && i < retweetedItem.getImgList().size(); i++) {
                                String subOrientUrl = ((Image) retweetedItem.getImgList().get(i)).getOrientUrl();
                                allPicList.add(subOrientUrl);
                            }
                        }
                    }
                    // This compares the adapter's total count, not the size of the page just
                    // received: after two full pages the count is 50, so pull-up stays on.
                    if (mAdapter.getCount() < pageSize) {
                        lv_my_circlelist.setPullLoadEnable(false);
                    }
                    else {
                        lv_my_circlelist.setPullLoadEnable(true);
                    }
                } else {
                    CommUtil.showToastMessage(context, result.toString());
                }
            }

            @Override
            public void processView() {
                closeProgressDialog();
            }

        });
    }

    /**
     * Matches the back image handler, so the hardware back key also sends the broadcast after a
     * successful delete; the key is then handled normally.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK){
            if (delFlag) {
                Intent intent = new Intent("delete_circle_action");
                sendBroadcast(intent);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void setListener() {
        back_img.setOnClickListener(this);

    }

    @Override
    public void onRefresh() {
        // Resetting the field makes later load-more steps count up from 1 again; the request runs
        // after a one second delay.
        pageIndex=1;
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getUserCircleList(pageIndex,pageSize);
                lv_my_circlelist.setRefreshTime("刚刚更新");
                lv_my_circlelist.stopRefresh();
            }
        },1000);
    }

    @Override
    public void onLoadMore() {
        // pageIndex is raised before the delay. The request runs only if the last page was full;
        // otherwise a no-more-data toast is shown.
        pageIndex++;
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (hasMore) {
                    getUserCircleList(pageIndex, pageSize);
                }else {
                    CommUtil.showToastIdMessage(context, R.string.no_more_data);
                }
                lv_my_circlelist.stopLoadMore();
            }
        },1000);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            case 1:
                // A result code of 1 from the detail screen carries the item to delete under
                // delItem. The delete is sent, and a page-1 refresh is scheduled one second later
                // whether or not the delete reply has arrived.
                if (resultCode==1){
                    CircleItem item = (CircleItem) data.getSerializableExtra("delItem");
                    delCircle(item);
                    onRefresh();
                }
                break;
        }
    }
}
