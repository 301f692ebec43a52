/*
 * Shows the signed-in user's friend list as a swipe-to-delete list with a letter side bar, a
 * header of shortcut rows, and a search panel that filters the same friends. The list loads from
 * the server in getMyFriendsList, which also deletes local conversations, notices and chat history
 * for anyone who is no longer a friend, then broadcasts "refresh_chatlsit". A broadcast receiver
 * registered on the host activity sets the static new-friend flags and triggers reloads. onResume
 * reads those flags to show badges and the tab indicator, and onDestroy clears them. Views come
 * from initViews in onViewCreated, and onActivityCreated wires them, so that order must hold.
 */
package net.drariria.fragment;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import net.drariria.Engine;
import net.drariria.R;
import net.drariria.activity.AddFriendsActivity;
import net.drariria.activity.ChatActivity;
import net.drariria.activity.MainActivity;
import net.drariria.activity.NewFriendsActivity;
import net.drariria.activity.SameSessionFellowActivity;
import net.drariria.activity.SchoolFellowActivity;
import net.drariria.adapter.FriendsLsitAdapter;
import net.drariria.constant.GlobalConstant;
import net.drariria.manager.ConversationManager;
import net.drariria.manager.MessageManager;
import net.drariria.manager.NoticeManager;
import net.drariria.model.ConversionModleChat;
import net.drariria.parser.CommonParser;
import net.drariria.parser.FriendsListParser;
import net.drariria.swipemenu.SwipeMenu;
import net.drariria.swipemenu.SwipeMenuCreator;
import net.drariria.swipemenu.SwipeMenuItem;
import net.drariria.swipemenu.SwipeMenuListView;
import net.drariria.swipemenu.SwipeMenuListView.OnMenuItemClickListener;
import net.drariria.swipemenu.SwipeMenuListView.SwipeMenuListViewListener;
import net.drariria.utils.CommUtil;
import net.drariria.view.SideBar;
import net.drariria.view.SideBar.OnTouchingLetterChangedListener;
import net.drariria.vo.Common;
import net.drariria.vo.Friend;
import net.drariria.vo.RequestVo;

public class ContactsFragment extends BaseFragment implements GlobalConstant,OnClickListener,SwipeMenuListViewListener{
	public static final String TAG = ContactsFragment.class.getSimpleName();
	/**
	 * Request code passed to startActivityForResult when the new-friends screen is opened.
	 */
	private final static int NEW_FRIENDS = 10;
	/**
	 * Static, so it is shared by every instance of this fragment; initViews reassigns it each time
	 * a view is created.
	 */
	private static SideBar sideBar;
	
	
	
	private SwipeMenuListView lv_friendslist;
	private TextView mDialogText;
	private WindowManager mWindowManager;
	/**
	 * Static badge flags shared across instances: the receiver sets them, onResume reads them to
	 * choose badge and tab-indicator visibility, and clearUnReadMsg resets them on destroy.
	 */
	public static Boolean hasNewFreinds = false;
	public static Boolean hasNewSameSssionFellow = false;
	/**
	 * Reset to 0 when the new-friends row is tapped and on destroy; this code never increments it.
	 */
	public static int newFriendsNum = 0;
	private TextView tvNewFriendsCount;
	private TextView tvSameSessionFellow;
	private RelativeLayout rlNewFriends;
	private RelativeLayout rlAddFriends;
	private RelativeLayout rlAllSchoolMateList;
	private RelativeLayout rlSameSessionFellow;
	private LinearLayout ll_search_all;
	private LinearLayout llSearch;
	private TextView tvCancle;
	private EditText etKeyword;
	private ListView lv_contacts_search;
	Engine engine;
	private FriendsLsitAdapter mAdapter;
	/**
	 * Backing list for mAdapter; it is cleared and refilled in place, and swipe deletes remove
	 * from it by position, so it must not be reassigned.
	 */
	ArrayList<Friend> friendsList = new ArrayList<Friend>();
	/**
	 * Backing list for contactsSearchAdapter, which is created once around this instance;
	 * filterData only mutates it in place so notifyDataSetChanged keeps working.
	 */
	ArrayList<Friend> filterDateList = new ArrayList<Friend>();
	private Activity mActivity;
	/**
	 * Registered on the host activity in onActivityCreated and unregistered in onDestroy; the two
	 * calls must stay paired.
	 */
	NewFriendsBroadcastReciver mBroadcastReciver;
	FriendsLsitAdapter contactsSearchAdapter; 

	 @Override  
	    public void onAttach(Activity activity) {  
	        super.onAttach(activity);  
	        // Kept as the context for intents, inflation, system services and broadcasts.
	        mActivity = activity;
	    }  
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.activity_contacts, container, false);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Views are looked up here, before onActivityCreated calls initDisplay, which dereferences
		// the header rows found by initViews.
		initViews(view);
	}
	

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// engine must be set before getMyFriendsList and onClick, both of which read it.
		initDisplay();
		engine = Engine.getInstance();
		// The adapter wraps friendsList itself, so later clears and removals on that list show
		// after notifyDataSetChanged.
		mAdapter = new FriendsLsitAdapter(ContactsFragment.this,friendsList);
		lv_friendslist.setAdapter(mAdapter);
		// Registers this fragment's onRefresh for pull-to-refresh; the second argument is passed
		// to the list as given.
		lv_friendslist.setOnSwipeMenuListViewListener(this, 1000);
		lv_friendslist.setCacheColorHint(0);

		// mAdapter must already exist here because the response callback adds data through it.
		getMyFriendsList();
		
		// create a MenuCreator
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
            	// create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                		mActivity);
                // set item background
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
                        0x3F, 0x25)));
                // set item width
                deleteItem.setWidth(dp2px(80));
                // set a icon
                deleteItem.setIcon(R.drawable.ic_delete);
                // Delete label shown on the swipe menu, matching the toast language elsewhere.
                deleteItem.setTitle("删除");
                // add to menu
                menu.addMenuItem(deleteItem);

                
                
            }
        };
        // set creator
        lv_friendslist.setMenuCreator(creator);
		
		// The menu has one item, so index 0 is delete. The row leaves the local list at once,
		// while removeFriend's server call finishes later.
		lv_friendslist.setOnMenuItemClickListener(new OnMenuItemClickListener() {

			@Override
			public void onMenuItemClick(int position, SwipeMenu menu, int index) {
				Friend friends = friendsList.get(position);
				switch (index) {
				case 0:
					removeFriend(friends);
					friendsList.remove(position);
					mAdapter.notifyDataSetChanged();
					break;
				}

			}

		});
        
        
        
        
        
      //设置SideBar的OnTouchingLetterChangedListener
      		sideBar.setOnTouchingLetterChangedListener(new OnTouchingLetterChangedListener()
      		{

      			@Override
      			public void onTouchingLetterChanged(String s)
      			{
      				//该字母首次出现的位置
      				char ch = s.charAt(0);
      				// Returns -1 when no friend starts with that letter, so the list does not
      				// move.
      				int position = mAdapter.getPositionForSection(ch);
      				if(position != -1) {
      					// The adapter position ignores the header rows, so their count is added.
      					// Section at 5 with 2 headers selects list row 7.
      					lv_friendslist.setSelection(position + lv_friendslist.getHeaderViewsCount());
      				}
      			}
      		});
      		etKeyword.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					// Runs on every keystroke, rebuilding filterDateList from the full list.
					filterData(s.toString());
					
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
					
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					
				}
			});
      		
      		lv_friendslist.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Positions 0 and 1 are treated as header rows and ignored; the friend index
					// is the position minus 2.
					if(position > 1){
						Friend friends = friendsList.get(position - 2);
						Intent intent = new Intent(mActivity,ChatActivity.class);
						intent.putExtra("friend", friends);
						startActivity(intent);
					}
				}
				
  			});
      		lv_contacts_search.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The search list has no header rows, so the position indexes filterDateList
					// directly.
					Friend friends = filterDateList.get(position);
					Intent intent = new Intent(mActivity,ChatActivity.class);
					intent.putExtra("friend", friends);
					startActivity(intent);
				}
				
  			});
		// Handles new-friend, same-session-fellow, unread-clear and the two reload actions in
		// NewFriendsBroadcastReciver.onReceive.
		mBroadcastReciver = new NewFriendsBroadcastReciver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("new_friends");
		intentFilter.addAction("refresh_contacts");
		intentFilter.addAction("clear_unread_flag");
		intentFilter.addAction("refresh_all_list");
		intentFilter.addAction("newSameSessionFellow");
		mActivity.registerReceiver(mBroadcastReciver, intentFilter);
		
	}
	
	private Handler mHandler = new Handler();
	
	/**
	 * Matches a friend when the lowercased sort letters contain either the typed text or its
	 * pinyin, both lowercased. For "Li", a friend with sort letters "LIMING" becomes "liming" and
	 * matches. Empty text matches every friend, so the list is cleared afterwards and the panel
	 * gets the bg_color_touming background.
	 */
	private void filterData(String filterStr){
		filterDateList.clear();
        if (friendsList != null) {
        	for(Friend friend : friendsList){
        		String nickName = friend.getSortLetters().toLowerCase();
        		String pingYin = CommUtil.getPingYin(filterStr).toLowerCase();
        		if(nickName.contains(filterStr.toLowerCase()) || nickName.contains(pingYin)){
        			filterDateList.add(friend);
        		}
        	}
        } 
        
        if (filterStr.isEmpty()) {
        	ll_search_all.setBackgroundColor(getResources().getColor(R.color.bg_color_touming));
        	filterDateList.clear();
        }else{
        	ll_search_all.setBackgroundColor(getResources().getColor(R.color.white));
        }

        // The first call creates the search adapter around filterDateList; later calls only notify
        // it, since the list object stays the same.
        if(contactsSearchAdapter==null){
        	contactsSearchAdapter = new FriendsLsitAdapter(ContactsFragment.this,filterDateList);
        	lv_contacts_search.setAdapter(contactsSearchAdapter);
        }else{
        	contactsSearchAdapter.notifyDataSetChanged();
        }
	}
	
	private void initViews(View view) {
		lv_friendslist=(SwipeMenuListView) view.findViewById(R.id.lv_friendslist);
		sideBar = (SideBar) view.findViewById(R.id.sidrbar);
		ll_search_all = (LinearLayout) view.findViewById(R.id.ll_search_all);
		tvCancle = (TextView) view.findViewById(R.id.tvCancle);
		etKeyword = (EditText) view.findViewById(R.id.etKeyword);
		lv_contacts_search = (ListView) view.findViewById(R.id.lv_contacts_search);
		
		
		// Shortcut rows are inflated as a list header, so they scroll with the friends and shift
		// row positions.
		View childView = LayoutInflater.from(mActivity).inflate(R.layout.layout_contacts_header, null);
		rlAllSchoolMateList=(RelativeLayout) childView.findViewById(R.id.rlAllSchoolMateList);
		rlSameSessionFellow=(RelativeLayout) childView.findViewById(R.id.rlSameSessionFellow);
		tvSameSessionFellow=(TextView) childView.findViewById(R.id.tvSameSessionFellow);
		rlNewFriends=(RelativeLayout) childView.findViewById(R.id.rlNewFriends);
		rlAddFriends=(RelativeLayout) childView.findViewById(R.id.rlAddFriends);
		tvNewFriendsCount=(TextView) childView.findViewById(R.id.tvNewFriendsCount);
		llSearch=(LinearLayout) childView.findViewById(R.id.llSearch);
		
		lv_friendslist.addHeaderView(childView);
		
	}
	
	private void initDisplay(){
		rlNewFriends.setOnClickListener(this);
		rlAddFriends.setOnClickListener(this);
		llSearch.setOnClickListener(this);
		tvCancle.setOnClickListener(this);
		rlAllSchoolMateList.setOnClickListener(this);
		rlSameSessionFellow.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		// The login dialog appears only when both user id and token are missing; with either
		// present, all clicks are handled.
		if (engine.getUserId(mActivity) == null && engine.getToken(mActivity) == null) {
			showLoginDialog(mActivity);
		}else{
			closeLoginDialog();
			switch (v.getId()) {
			case R.id.tvCancle:
				if (mActivity.getCurrentFocus() != null) {
					CommUtil.hideSoftKeybord(mActivity);
				}
				// Cancel hides the search panel, shows the side bar again and empties both the
				// keyword and the filtered results.
				sideBar.setVisibility(View.VISIBLE);
				ll_search_all.setVisibility(View.GONE);
				etKeyword.setText(null);
				filterDateList.clear();
				contactsSearchAdapter.notifyDataSetChanged();
				break;
			case R.id.llSearch:
				ll_search_all.setVisibility(View.VISIBLE);
				sideBar.setVisibility(View.GONE);
				break;
			case R.id.rlSameSessionFellow:
				Intent intentsameTime = new Intent(mActivity, SameSessionFellowActivity.class);
				startActivity(intentsameTime);
				break;
			case R.id.rlAllSchoolMateList:
				Intent intentSchoolMate = new Intent(mActivity,SchoolFellowActivity.class);
				startActivity(intentSchoolMate);
				break;
			case R.id.rlNewFriends:
				// 消除新朋友通知栏提示
				NotificationManager mNotificationManager = (NotificationManager) mActivity.getSystemService(Context.NOTIFICATION_SERVICE);
				// Cancels the notification posted with id 1 and resets the counter before opening
				// the new-friends screen.
				mNotificationManager.cancel(1);
				ContactsFragment.newFriendsNum = 0;
				Intent intent = new Intent(mActivity,NewFriendsActivity.class);
				startActivityForResult(intent, NEW_FRIENDS);
				break;
			case R.id.rlAddFriends:
				Intent toAddFriend = new Intent(mActivity, AddFriendsActivity.class);
				startActivity(toAddFriend);
				break;
			default:
				break;
			}
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// 添加提示SideBar提示框
		mWindowManager = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
				mDialogText = (TextView) LayoutInflater.from(mActivity).inflate(R.layout.list_position, null);
				mDialogText.setVisibility(View.INVISIBLE);
				 
				// Not focusable or touchable, so the letter overlay never takes input from the
				// list beneath it.
				LayoutParams lp = new LayoutParams(  
				     LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT,  
				     LayoutParams.TYPE_APPLICATION,  
				    LayoutParams.FLAG_NOT_FOCUSABLE|LayoutParams.FLAG_NOT_TOUCHABLE,  
				     PixelFormat.TRANSLUCENT);  
			
				mWindowManager.addView(mDialogText, lp);

				// The side bar shows the touched letter in this overlay.
				sideBar.setTextView(mDialogText);
				
				// Each set flag shows its own badge and turns on the tab indicator at index 3; the
				// indicator is cleared only when both flags are false.
				if (hasNewFreinds || hasNewSameSssionFellow) {
					if (hasNewFreinds) {
						tvNewFriendsCount.setVisibility(View.VISIBLE);
						MainActivity.getInstance().mTabWidget.setIndicateDisplay(getActivity(), 3, true);
					}else{
						tvNewFriendsCount.setVisibility(View.INVISIBLE);
					}
					if (hasNewSameSssionFellow) {
						tvSameSessionFellow.setVisibility(View.VISIBLE);
						MainActivity.getInstance().mTabWidget.setIndicateDisplay(getActivity(), 3, true);
					}else{
						tvSameSessionFellow.setVisibility(View.INVISIBLE);
					}
				}else {
					MainActivity.getInstance().mTabWidget.setIndicateDisplay(getActivity(), 3, false);	
					tvNewFriendsCount.setVisibility(View.INVISIBLE);
					tvSameSessionFellow.setVisibility(View.INVISIBLE);
				}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Nulling the fields after removal makes the matching check in onDestroy skip a second
		// removeView on the same view.
		if (mWindowManager != null && mDialogText != null) {
			mWindowManager.removeView(mDialogText);
			mDialogText = null;
			mWindowManager = null;
		}
	}
	
	
	/**
	 * 获取好友列表
	 */
	private void getMyFriendsList(){
		RequestVo vo = new RequestVo();
		vo.requestUrl = "getMyFriendsList";
		vo.context = context;
		vo.jsonParser = new FriendsListParser();
		vo.requestDataMap = new HashMap<String,String>();
		// Credentials are sent only when both user id and token exist; otherwise the request
		// carries no parameters.
		if(engine.getUserId(context)!=null && engine.getToken(context)!=null){
			vo.requestDataMap.put("userId", engine.getUserId(context));
			vo.requestDataMap.put("token", engine.getToken(context));
		}
		getDataFromServer(vo, new DataCallback<Object>() {
			@Override
			public void processData(Object paramObject, boolean paramBoolean) {
				// Any non-String result is cast to a friend list; a String result leaves the list
				// and history unchanged.
				if(!(paramObject instanceof String)){
					friendsList.clear();
					ArrayList<Friend> friendslist = (ArrayList<Friend>) paramObject;
					// Sorting uses Friend's natural ordering, which the side bar lookup relies on.
					Collections.sort(friendslist);
					mAdapter.addMoreData(friendslist);
					//删除与非好友的聊天历史
					List<ConversionModleChat> conversionList = ConversationManager.getInstance(mActivity).getConversionList();
					// Every conversation whose sender id equals a friend's id is removed from
					// conversationList, so only conversations with non-friends remain.
					for (Friend friend : friendslist) {
						String userId = friend.getUserId();
						Iterator<ConversionModleChat> iter = conversionList.iterator();
						while(iter.hasNext()){
							ConversionModleChat conversionModleChat = iter.next();
							if (conversionModleChat.getFromId().equals(userId)) {
								iter.remove();
							}
						}
					}
					// Each leftover conversation is deleted along with its notice and chat
					// history, keyed by sender id.
					if (conversionList.size()>0) {
						for (ConversionModleChat conversionModleChat : conversionList) {
							String fromId = conversionModleChat.getFromId();
							ConversationManager.getInstance(mActivity).deleteConversationByFrom(fromId);
							NoticeManager.getInstance(mActivity).delNoticeHisWithSb(fromId);
							MessageManager.getInstance(mActivity).delChatHisWithSb(fromId);
						}
					}
					Intent intent = new Intent();
					// Tells other screens to reload their chat list after the history changes.
					intent.setAction("refresh_chatlsit");
					mActivity.sendBroadcast(intent);
				}
			}
			@Override
			public void processView() {
			}
		});
	}
	
	/**
	 * 删除好友
	 */
	public void removeFriend(final Friend friend){
		RequestVo vo = new RequestVo();
		vo.requestUrl = "removeFriend";
		vo.context = context;
		vo.jsonParser = new CommonParser();
		vo.requestDataMap = new HashMap<String,String>();
		vo.requestDataMap.put("userId", engine.getUserId(context));
		vo.requestDataMap.put("token", engine.getToken(context));
		// Identifies the friend to remove; the caller removes the row from the list separately.
		vo.requestDataMap.put("friendUserId", friend.getUserId());
		getDataFromServer(vo, new DataCallback<Object>() {
			@Override
			public void processData(Object paramObject, boolean paramBoolean) {
				if (paramObject instanceof Common) {
					if (!"200".equals(((Common)paramObject).getAck())) {
						CommUtil.showToastMessage(context, "删除好友失败");
					}else{
						ConversationManager.getInstance(context).deleteConversationByFrom(friend.getUserId());
						MessageManager.getInstance(context).delChatHisWithSb(friend.getUserId());
						NoticeManager.getInstance(context).delNoticeHisWithSb(friend.getUserId());
						Intent intent = new Intent();
						intent.setAction("refresh_chatlsit");
						mActivity.sendBroadcast(intent);
					}
				}else{
					CommUtil.showToastMessage(context, paramObject.toString());
				}
				
			}
			@Override
			public void processView() {
				
			}
		});	
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removes the overlay only if onPause did not already, then resets the unread flags and
		// badges.
		mActivity.unregisterReceiver(mBroadcastReciver);
		if (mWindowManager != null && mDialogText != null) {
			mWindowManager.removeView(mDialogText);
		}
		clearUnReadMsg();
	}
	/**
	 * 清除未读消息
	 */
	private void clearUnReadMsg(){
		ContactsFragment.newFriendsNum = 0;
		ContactsFragment.hasNewFreinds = false;
		tvNewFriendsCount.setVisibility(View.INVISIBLE);
		
		ContactsFragment.hasNewSameSssionFellow = false;
		tvSameSessionFellow.setVisibility(View.GONE);
	}
	
	private class NewFriendsBroadcastReciver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Receiving new_friends sets the static flag, so onResume on this or a later instance
			// still shows the badge.
			if (action.equals("new_friends")) {
					hasNewFreinds = true;
					tvNewFriendsCount.setVisibility(View.VISIBLE);
					MainActivity.getInstance().mTabWidget.setIndicateDisplay(getActivity(), 3, true);
			}else if (action.equals("newSameSessionFellow")) {
					hasNewSameSssionFellow = true;
					intent.getIntExtra("newSameSessionFellow", 0);
					tvSameSessionFellow.setVisibility(View.VISIBLE);
					MainActivity.getInstance().mTabWidget.setIndicateDisplay(getActivity(), 3, true);
			}else if (action.equals("refresh_contacts")) {
					getMyFriendsList();
			}else if (action.equals("clear_unread_flag")) {
					// Hides only the badges whose flags are false; the flags are not changed here.
					if (!hasNewFreinds) {
						tvNewFriendsCount.setVisibility(View.INVISIBLE);
					}
					if (!hasNewSameSssionFellow) {
						tvSameSessionFellow.setVisibility(View.INVISIBLE);						
					}
					if (!hasNewFreinds && !hasNewSameSssionFellow) {
						MainActivity.getInstance().mTabWidget.setIndicateDisplay(getActivity(), 3, false);
					}
			}else if (action.equals("refresh_all_list")) {
				getMyFriendsList();
			}
		}
		
	}
	
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public String getFragmentName() {
		return TAG;
	}

	 /**
	  * Converts dp to pixels with the current display density; at density 2.0, 80 dp gives 160 px.
	  */
	 private int dp2px(int dp) {
	        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
	                getResources().getDisplayMetrics());
	    }
	


	@Override
	public void onRefresh() {
		// Reloads after a 1000 ms delay. stopRefresh runs right after the request starts, before
		// its response arrives.
		mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
				getMyFriendsList();
                lv_friendslist.setRefreshTime("刚刚更新");
                lv_friendslist.stopRefresh();
            }
                                              
        }, 1000);
		
	}
	
}
