/*
 * Searches users by keyword, lists the results, and on a tap opens that user's profile unless it
 * is the signed-in user. findViewById places the search box and button in a list header.
 * processLogic binds the adapter over userList and sets up the item click handler. setListener
 * attaches the back and search clicks and needs tvSearch, which findViewById creates, so
 * findViewById has to run first.
 */
package net.drariria.activity;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import net.drariria.Engine;
import net.drariria.R;
import net.drariria.adapter.SearchUserAdapter;
import net.drariria.constant.GlobalConstant;
import net.drariria.parser.SearchUserParser;
import net.drariria.utils.CommUtil;
import net.drariria.utils.StringUtil;
import net.drariria.vo.RequestVo;
import net.drariria.vo.SearchUser;

/**
 * 添加好友
 */
public class AddFriendsActivity extends BaseActivity implements GlobalConstant,View.OnClickListener 
{

	/**
	 * 返回按钮
	 */
	private ImageView back_img;
	/**
	 * 标题
	 */
	private TextView title_tv;
	/**
	 * 用户列表
	 */
	private ListView lv_searchlist;
	/**
	 * 搜索按钮
	 */
	private TextView tvSearch;
	/**
	 * 搜索条件
	 */
	private EditText etSearchCondition;
	SearchUserAdapter mAdapter;
	Engine engine;
	
	/**
	 * Shared list: the adapter is built on it and the click handler indexes it, with 1 subtracted
	 * for the search header.
	 */
	ArrayList<SearchUser> userList=new ArrayList<SearchUser>();

	/** The layout id that to be set. */
	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_addfriend);// 加载布局
	}

	/** Locates all views before processing business logic. */
	@Override
	protected void findViewById() {
		back_img = (ImageView) findViewById(R.id.back_img);	
		title_tv = (TextView) findViewById(R.id.title_tv);		
		lv_searchlist = (ListView) findViewById(R.id.lv_searchlist);
		
		// The search box and button live in this inflated header rather than in the activity
		// layout.
		View view = LayoutInflater.from(context).inflate(R.layout.layout_addfriends_header, null);
		tvSearch=(TextView) view.findViewById(R.id.tvSearch);
		etSearchCondition=(EditText) view.findViewById(R.id.etSearchCondition);

		lv_searchlist.addHeaderView(view);

	}

	/** Processes the business logic as initialization. */
	@Override
	protected void processLogic() {
		back_img.setVisibility(View.VISIBLE);
		title_tv.setText("添加校友");
		engine=Engine.getInstance();
		
		
		mAdapter=new SearchUserAdapter(context, userList);
		lv_searchlist.setAdapter(mAdapter);
		lv_searchlist.setSelection(0);
		lv_searchlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// position 0 is the search header
				if(position<lv_searchlist.getHeaderViewsCount())
				{
					return;
				}
				SearchUser user=userList.get(position-1);
				// The tapped user's id is compared with the signed-in id from Engine, so users
				// cannot add themselves.
				if(user.getUserId().equals(engine.getUserId(context)))
				{
					CommUtil.showToastMessage(context, "不能添加自己为校友");
				}
				else {
					Intent intent=new Intent(context,UserInfoActivity.class);
					intent.putExtra("targetUserId",user.getUserId());
					context.startActivity(intent);
				}
			}
		});

	}

	/** Sets monitors for the components(except the Layout component). */
	@Override
	protected void setListener() {
		back_img.setOnClickListener(this);
		tvSearch.setOnClickListener(this);

	}

	@Override
	public void onClick(View v)
	{
		// The keyboard is hidden on every click, including back.
		CommUtil.hideSoftKeybord(this);
		switch (v.getId())
		{
			case R.id.back_img:
				finish();
				break;
			case R.id.tvSearch:
				// The input is trimmed, so text made only of spaces counts as empty; it gets a
				// toast and no request is sent.
				String searchStr=etSearchCondition.getText().toString().trim();
				if(StringUtil.isNotEmpty(searchStr)){
					searchUser(searchStr);
				}
				else {
					CommUtil.showToastMessage(context, "请输入要搜索的账号");
				}
				break;
		}
	}
	/**
	  * 搜索好友
	  */
	 private void searchUser(String searchStr)
	  {
	    RequestVo vo = new RequestVo();
	    vo.requestUrl = "searchUser";
	    vo.context = context;
	    vo.jsonParser = new SearchUserParser();
	    vo.requestDataMap = new HashMap<String, String>();
	    
	    // The request sends the caller's userId and token along with the keyword, and
	    // SearchUserParser turns the reply into the result object.
	    vo.requestDataMap.put("userId", engine.getUserId(context));
	    vo.requestDataMap.put("token", engine.getToken(context));
	    vo.requestDataMap.put("keyword", searchStr);
	   
	    getDataFromServer(vo, new DataCallback<Object>()
	    {

		@SuppressWarnings("unchecked")
		@Override
	      public void processData(Object paramObject, boolean paramBoolean)
	      {
	        // Only ArrayList results are handled; any other result is ignored with no message, and
	        // the earlier results stay on screen.
	        if ((paramObject instanceof ArrayList<?>))
	        {
	          ArrayList<SearchUser> userlist = (ArrayList<SearchUser>)paramObject;
	          if (userlist != null && userlist.size() > 0)
	          {
	        	// Old results are removed before addMore, so the list shows only the new search;
	        	// an empty result leaves the earlier list in place and shows a toast.
	        	userList.clear();
	        	mAdapter.addMore(userlist);
	          }
	          else
	          {
	            CommUtil.showToastMessage(context, "未搜索到用户");
	          }
	        }          
	      }

		@Override
		public void processView() {
			
		}
	      
	    });
	  }


}
