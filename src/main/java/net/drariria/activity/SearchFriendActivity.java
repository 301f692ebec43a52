/*
 * Finds users by keyword and lists them. Tapping a result opens SearchFriendCircleListActivity for
 * that user. Token and userId are read from Engine once in loadViewLayout. searchUserName sends
 * them with the keyword, pageIndex and pageSize 25, and its callback stores the results in `all`
 * and passes that page to the adapter. A progress dialog appears only until the first reply.
 */
package net.drariria.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.drariria.Engine;
import net.drariria.R;
import net.drariria.adapter.MyFollowUserListAdapter;
import net.drariria.model.FollowUserItem;
import net.drariria.parser.FollowUserParser;
import net.drariria.utils.CommUtil;
import net.drariria.vo.RequestVo;

/**
 * 查找同学主类
 *
 */
public class SearchFriendActivity extends BaseActivity{

	private ImageView backImg;//返回
	private EditText etInput; //搜索输入框
	private ListView listView; 
	private List<FollowUserItem> all = new ArrayList<>(); //存储查找的所有结果
	private MyFollowUserListAdapter adapter; //查找adapter
	private ImageView searchView;
	
	private Engine engine; //引擎
	private String token,userId; //返回的token和userid，为所有接口所需
	private int pageIndex=1 ,pageSize=25; //请求页数，每次请求个数
	/**
	 * True until the first reply arrives. The loading dialog is shown only while it is true.
	 */
	private Boolean firstGointo=true;  //第一次进入为true
	
	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_search_friend_logined);
		// These credentials are read once here and reused by every search.
		engine=Engine.getInstance();
		token=engine.getToken(this);
		userId=engine.getUserId(this);	
	}

	@Override
	protected void findViewById() {
		etInput=(EditText) findViewById(R.id.etKeyword);  //搜索框
		listView=(ListView) findViewById(R.id.lv_search);//搜索显示列表
		backImg=(ImageView) findViewById(R.id.back_img);  //返回键
		searchView=(ImageView) findViewById(R.id.searchView); //搜索键	
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back_img: //返回键
			finish();
			break;
		case R.id.searchView: //搜索按钮
			String searchName=etInput.getText().toString(); //获取搜索框输入信息
			// Empty input sends no request. Input made only of spaces is still sent.
			if(!searchName.equals(""))//输入为空，不请求数据
			{
				searchUserName(searchName);
			}

			break;
		}
	}

	@Override
	protected void processLogic() {
		adapter=new MyFollowUserListAdapter(all, this); //自定义的适配器
		listView.setAdapter(adapter); 
		//列表项的点击事件，进入该同学的详情
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes `all`, which the search callback keeps up to date. Only a
				// non-empty user ID opens the detail screen.
				String userid=all.get(position).getUserId();
				String userName=all.get(position).getUserName();
				if(!userid.equals(""))
				{
					Intent intent=new Intent(SearchFriendActivity.this,SearchFriendCircleListActivity.class);
					// The detail screen receives "targetUserId" and "userName".
					intent.putExtra("targetUserId", userid);
					intent.putExtra("userName", userName);
					startActivity(intent);
				}
			}
		});
	}

	@Override
	protected void setListener() {
		backImg.setOnClickListener(this);
		searchView.setOnClickListener(this);
	}
	
	/**
	 * 方法：通过关键字来查找相关同学
	 * @param userName
	 */
	private void searchUserName(String userName)
	{
		RequestVo vo = new RequestVo();
		vo.requestUrl = "searchUser"; 
		vo.context=context;
		
		vo.jsonParser=new FollowUserParser();
		
		vo.requestDataMap=new HashMap<String, String>();
		vo.requestDataMap.put("token",token);
		vo.requestDataMap.put("userId", userId);
		vo.requestDataMap.put("keyword", userName);
		vo.requestDataMap.put("pageIndex", ""+pageIndex);
		vo.requestDataMap.put("pageSize", ""+pageSize); 

		// Only the first search shows a loading dialog.
		if(firstGointo)
			showProgressDialog("加载数据中...");

		super.getDataFromServer(vo, new DataCallback<Object>() {

			@SuppressWarnings("unchecked")
			@Override
			public void processData(Object paramObject, boolean paramBoolean) {
				
				if (paramObject instanceof ArrayList) {
					firstGointo=false;
					closeProgressDialog();
					ArrayList<FollowUserItem> followList = (ArrayList<FollowUserItem>) paramObject;
					// On page 1, `all` becomes the returned list itself. Later pages are appended
					// to it.
					if (pageIndex == 1) {
						all.clear();
						all = followList;
					} else{
						all.addAll(followList);
					}
					
					// An empty page hides the list and shows a toast. The adapter is still given
					// the page.
					int len = followList.size();
										
					if (len ==0) { 
						CommUtil.showToastMessage(context, "无查询数据!");
						listView.setVisibility(View.GONE);
					} else {
						listView.setVisibility(View.VISIBLE);
								
					}	adapter.updata(followList);//重置数据
				}else{
					// A reply that is not a list is shown as message text.
					CommUtil.showToastMessage(context, paramObject.toString());
				}
			}

			@Override
			public void processView() {
				closeProgressDialog();
				// The first-visit flag is cleared here too, so no later search shows the dialog.
				firstGointo=false;
			}
		});
	}
}
