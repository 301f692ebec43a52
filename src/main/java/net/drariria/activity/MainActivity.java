/*
 * Main tabbed screen. It hosts four fragments that are created on first use in one container,
 * drives the title bar and the login prompts from the stored login state, and turns tab-bar dots
 * on or off in response to broadcasts. onCreate finds the views, starts the background service and
 * location updates, runs the start report and the version check, and registers the receiver.
 * onResume re-applies the current tab, and that selection code both swaps fragments and toggles
 * title-bar widgets. A static instance reference lets the receiver and other callers reach the
 * live activity, and onDestroy unregisters the receiver, sends the finish report and stops
 * location and ShareSDK.
 */
package net.drariria.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.LocationClientOption.LocationMode;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.HashMap;

import net.drariria.Engine;
import net.drariria.MyApplication;
import net.drariria.R;
import net.drariria.constant.Constant;
import net.drariria.constant.GlobalConstant;
import net.drariria.fragment.ChatListFragment;
import net.drariria.fragment.ContactsFragment;
import net.drariria.fragment.DiscoverFragment;
import net.drariria.fragment.HomeFragment;
import net.drariria.fragment.MeFragment;
import net.drariria.fragment.MessageFragment;
import net.drariria.manager.MessageManager;
import net.drariria.manager.NoticeManager;
import net.drariria.parser.AppParser;
import net.drariria.parser.CommonParser;
import net.drariria.service.MainService;
import net.drariria.utils.CommUtil;
import net.drariria.utils.FileUtil;
import net.drariria.utils.NetUtil;
import net.drariria.utils.PreferenceUtil;
import net.drariria.utils.StringUtil;
import net.drariria.view.CircularImage;
import net.drariria.view.MyTabWidget;
import net.drariria.view.MyTabWidget.OnTabSelectedListener;
import net.drariria.vo.App;
import net.drariria.vo.Common;
import net.drariria.vo.RequestVo;

/**
 * Implements the tab listener so tab taps arrive at onTabSelected, and the click listener shared
 * by the title-bar views wired in init and initEvents.
 */
public class MainActivity extends FragmentActivity implements OnTabSelectedListener,GlobalConstant,OnClickListener{
	public MyTabWidget mTabWidget;
	private DiscoverFragment discoverFragment;
	private ContactsFragment mContactsFragment;
	private HomeFragment mHomeFragment;
	private MessageFragment mMessageFragment;
	private MeFragment mMeFragment;
	private FragmentManager mFragmentManager;
	
	/**
	 * Index of the tab on screen. It is saved under "index" across recreation and re-selected by
	 * onResume.
	 */
	private int mIndex=Constant.defaultIndex;
	private RelativeLayout ll_public;
	private LinearLayout ll_notice;
	private ChatListFragment mChatListFragment;
	public CircularImage user_img;
	private TextView titleView;
	public ImageView badge_setting;
	public ImageView iv_edit;
	private TextView tvTitleRight;
	private TextView tvTitleLeft;
	private TextView tvNewVersion;
	private LinearLayout llRelease;
	private LocationClient mLocationClient;
	public static final int REQUSET=1;
	private Dialog dialog;					// 弹窗dialog处理
	private String downloadUrl;
	/**
	 * Version code of the installed package, filled in by getAppMsg. If the lookup fails it stays
	 * 0, so any positive minimum version from the server forces an update.
	 */
	private int cVersionCode;
	private TelephonyManager mTelephonyMgr; 	// 获取当前IMSI
	private String imsi;
	Engine engine;
	/**
	 * Two-bit mask for the home tab dot. Bit 1 is set by new_circles and cleared by
	 * refresh_my_circles; bit 2 is set by newSchoolsCircle and cleared by
	 * refresh_follow_school_circles.
	 */
	private int noticeHomeFlag;
	private NotificationManager notiManager;
	/**
	 * is_login preference string, never null here. onTabSelected calls equals on it, so onCreate
	 * reads it before the first onResume.
	 */
	private String isLogin;
	private String uri;
	private TextView login_txt;
	private LinearLayout login_register;
	private String log;
	private ImageView ivTipsCircle;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		ShareSDK.initSDK(this);
		engine=Engine.getInstance();
		notiManager = (NotificationManager)this.getSystemService(Context.NOTIFICATION_SERVICE);		
		mTelephonyMgr = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
		
		// MainService is started with the login action here, and destorySelf stops it again.
		Intent mService=new Intent(this, MainService.class);
        mService.setAction("drariria.LOGIN");
        startService(mService);
		
		// init must run before initEvents and before any other use of the view fields, since it
		// does every findViewById lookup and sets the static instance.
		init();
		initEvents();

		// The receiver stays registered for the activity's whole life and is the first thing
		// unregistered in onDestroy.
		mBroadcastReciver=new DisplayUnreadTagBroadcastReciver();
		IntentFilter intentFilter=new IntentFilter();
		intentFilter.addAction("new_friends");
		intentFilter.addAction("newSameSessionFellow");
		intentFilter.addAction("new_comment");
		intentFilter.addAction("new_wallet");
		intentFilter.addAction("new_message_action");
		intentFilter.addAction("newSchoolsCircle");
		intentFilter.addAction("new_circles");
		intentFilter.addAction("new_activity");
		intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
		intentFilter.addAction("refresh_follow_school_circles");
		intentFilter.addAction("refresh_my_circles");
		intentFilter.addAction("newSameSessionFellow");
 		registerReceiver(mBroadcastReciver, intentFilter);
 		// getAppMsg runs synchronously, so cVersionCode is already set when the version check's
 		// onPostExecute compares against it on the main thread.
 		getAppMsg();
 		new MyAsynic().execute();
 		
 		isLogin = PreferenceUtil.getPrefString(MainActivity.this, "user_info", 0,
				"is_login", "");
 		// Resets the stored unreadRepliesOld counter to 0 on every creation.
 		PreferenceUtil.setPrefInt(MainActivity.this, "user_info", 0, "unreadRepliesOld", 0);
 		getLocation();
 		// imsi is read before MyAppStartAsynic starts, because that task sends it from its
 		// background thread.
 		imsi=mTelephonyMgr.getSubscriberId();
 		new MyAppStartAsynic().execute();
 		// First-run hint for an auto-logged-in user. The key is the user id plus a fixed suffix,
 		// and storing 1 under it means the tip circle shows only on that user's first launch;
 		// tapping it hides it.
 		if(engine.isAutoLogin(MainActivity.this)){
			String firstLoginKey=engine.getUserId(MainActivity.this)+"diyici";
	 		int isFirst=PreferenceUtil.getPrefInt(MainActivity.this, "user_firstguide", 0, firstLoginKey, 0);
	 		if(isFirst==0){
	 			PreferenceUtil.setPrefInt(MainActivity.this, "user_firstguide", 0, firstLoginKey, 1);
	 			// 显示提示
	 			ivTipsCircle.setVisibility(View.VISIBLE);
	 			ivTipsCircle.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						ivTipsCircle.setVisibility(View.GONE);
					}
				});
	 		}
		}
	}
	
	public void getLocation(){
		// Uses the location client owned by the application object; it is configured and started
		// here and stopped in onDestroy.
		mLocationClient = ((MyApplication) getApplication()).mLocationClient;
		InitLocation();
		mLocationClient.start();
	}
	
/****************定位begin*************************/
		/**
		 * 初始化定位用
		 */
		private void InitLocation() {
			// getLocation calls this before start(), so every periodic result follows these
			// options.
			LocationClientOption option = new LocationClientOption();
			option.setLocationMode(LocationMode.Hight_Accuracy);// 设置定位模式
			option.setCoorType("gcj02");// 设置返回的坐标类型为gcj02
			int span = 5000;
			option.setScanSpan(span);// 设置发起定位请求的间隔时间为5000ms
			option.setIsNeedAddress(true);// 返回的定位结果包含地址信息
			mLocationClient.setLocOption(option);
		}
/****************定位end*************************/
		

		
		 /**
		  * 获取app的一些信息
		  */
		public void getAppMsg(){
			 // Reads the versionCode of this app's own package. On NameNotFoundException only the
			 // trace is printed and cVersionCode keeps its previous value.
			 PackageManager packageManager=null;
			 PackageInfo packageInfo=null;
			 String pkName=this.getPackageName();
			 packageManager=this.getPackageManager();
			 try {
				 packageInfo = packageManager.getPackageInfo(pkName, 0);
				 cVersionCode=packageInfo.versionCode;
			} catch (NameNotFoundException e) {
				e.printStackTrace();
			}
		 }
		
	/**
	 * Set in init. The receiver and clearUnReadMsg reach the activity through getInstance, which
	 * returns null before any onCreate.
	 */
	private static MainActivity instance;
	public static MainActivity getInstance(){
		return instance;
	}
	
	/**
	 * 设置标题栏发布按钮是否显示
	 */
	public void setTitleBarWhetherVisible(Boolean flag){
		// Showing the bar shows the badge only when the version check has set hasNewPublish;
		// hiding the bar always hides the badge too.
		if(flag){
			iv_edit.setVisibility(View.VISIBLE);
			llRelease.setVisibility(View.VISIBLE);
			if(hasNewPublish){
				badge_setting.setVisibility(View.VISIBLE);
			}
		}else{
			iv_edit.setVisibility(View.GONE);
			llRelease.setVisibility(View.GONE);
			badge_setting.setVisibility(View.GONE);
		}
	}
	
	static void buildCachePath(Activity context) {
		// Uses the external storage path when CommUtil returns a non-empty one, otherwise the
		// internal cache directory. mkdirs creates missing parents and its result is ignored, so
		// an existing directory is fine.
		String path = CommUtil.getSDPath();
		if(StringUtil.isNotEmpty(path)){
			path += "/drariria/Cache/";
		}else{
			path = context.getCacheDir() +"/drariria/Cache/";
		}
		
		File fl = new File(path);
		fl.mkdirs();
	}

	private void init() {
		instance =this;
		buildCachePath(this);
		mFragmentManager=getSupportFragmentManager();
		mTabWidget=(MyTabWidget) findViewById(R.id.tab_widget);
		iv_edit=(ImageView)findViewById(R.id.iv_edit);
		ll_public=(RelativeLayout)findViewById(R.id.ll_public);
		ll_notice=(LinearLayout)findViewById(R.id.ll_notice);
		// ll_notice, login_register and iv_edit get their listeners here and the rest in
		// initEvents; all of them route to onClick.
		ll_notice.setOnClickListener(this);
		login_register=(LinearLayout)findViewById(R.id.login_register);
		login_register.setOnClickListener(this);
		login_txt=(TextView)findViewById(R.id.login_txt);
		iv_edit.setOnClickListener(this);
		
		badge_setting=(ImageView)findViewById(R.id.badge_setting);
		
		user_img=(CircularImage)findViewById(R.id.user_img);
		
		titleView=(TextView)findViewById(R.id.title_view);
		tvTitleRight=(TextView)findViewById(R.id.tvTitleRight);
		tvTitleLeft=(TextView)findViewById(R.id.tvTitleLeft);
		tvNewVersion = (TextView) findViewById(R.id.tvNewVersion);
		llRelease=(LinearLayout)findViewById(R.id.ll_release);
		ivTipsCircle=(ImageView)findViewById(R.id.ivTipsCircle);
	}
	
	private void initEvents() {
		mTabWidget.setOnTabSelectedListener(this);
		ll_public.setOnClickListener(this);
		user_img.setOnClickListener(this);
		llRelease.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-runs tab selection on every resume, which also refreshes the avatar and login
		// widgets. onRestoreInstanceState runs before this, so a restored index takes effect here.
		onTabSelected(mIndex);
		mTabWidget.setTabsDisplay(this,mIndex); 
		// Tab 1 is the chat list tab. A positive unread notice count turns its dot on, but a zero
		// count does not turn it off here.
		int unReadNoticeFlag = NoticeManager.getInstance(this).getUnReadNoticeCount();
		if(unReadNoticeFlag>0){
			// 未读红点
			mTabWidget.setIndicateDisplay(this, 1, true); 
		}
	}
	
	@Override
	protected void onDestroy() {
		// Unregistering first means no broadcast reaches the receiver while the rest of teardown
		// runs.
		unregisterReceiver(mBroadcastReciver);
		Log.i("MainActivity", "onDestroy()");

		// The finish report sends the same userId, IMSI and channel fields as the start report,
		// from a background thread.
		new MyAppFinishAsynic().execute();
		if (null != dialog && dialog.isShowing()) {
			dialog.dismiss();
		}
		ShareSDK.stopSDK(this);
		// Stops the shared location client and drops the reference; getLocation would fetch it
		// again from the application.
		if (mLocationClient != null) {
			mLocationClient.stop();
			mLocationClient = null;
		}
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}
	
	/**
	 * 清除通知栏的信息
	 */
	public void clearNotif(Boolean exitApp,final Activity context) {
		// 参数为通知的id
		notiManager.cancel(1);
		// Together with the line above, cancels notification ids 0 to 4 through the
		// NotificationManager taken in onCreate.
		notiManager.cancel(2);
		notiManager.cancel(3);
		notiManager.cancel(4);
		notiManager.cancel(0);
	}
	
	/**
	 * 清除未读信息
	 */
	public void clearUnReadMsg() {
		// Turns off the dots on tabs 0 to 3 through the static instance.
		MainActivity.getInstance().mTabWidget.setIndicateDisplay(MainActivity.this, 0, false);
		MainActivity.getInstance().mTabWidget.setIndicateDisplay(MainActivity.this, 1, false);
		MainActivity.getInstance().mTabWidget.setIndicateDisplay(MainActivity.this, 2, false);
		MainActivity.getInstance().mTabWidget.setIndicateDisplay(MainActivity.this, 3, false);
	}
	
	/**
	 * 退出时清除登陆信息
	 */
	public void destorySelf(Boolean exitApp, final Activity context) {
		// Nulls the static MessageManager and NoticeManager references before stopping MainService
		// and clearing the login through engine.
		MessageManager.messageManager = null;
		NoticeManager.noticeManager = null;
		Intent mIntentService=new Intent(this, MainService.class);
		stopService(mIntentService);
		
		user_img.setImageResource(R.drawable.normol_img);
		engine.exitLogin(MainActivity.this);
		// Relaunches the app's launch activity with FLAG_ACTIVITY_CLEAR_TOP and then finishes this
		// one. Notifications and tab dots are cleared after finish, still on this instance.
		Intent i = getBaseContext().getPackageManager()
			     .getLaunchIntentForPackage( getBaseContext().getPackageName() );
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
		finish();
		this.clearNotif(exitApp,context);
		this.clearUnReadMsg();
		
	}

	@Override
	@SuppressLint("NewApi")
	public void onTabSelected(int index) {
		// Uses one transaction per selection. Every existing fragment is hidden first, then the
		// chosen one is added on first use or shown later, so each fragment is created once and
		// keeps its state while hidden.
		FragmentTransaction transaction=mFragmentManager.beginTransaction();
		hideFragments(transaction);

		//获取头像
		uri=PreferenceUtil.getPrefString(MainActivity.this, "user_info", 0,
				"user_headimg", "");
		if(!uri.equals("")){
			ImageLoader.getInstance().displayImage(uri, user_img);
		}else{
			user_img.setBackground(getResources().getDrawable(R.drawable.normol_img));
		}
		// Three login states drive the title bar. A user id means logged in. No user id but a
		// non-empty is_login prompts with the login dialog and shows the login/register entry.
		// Otherwise the guest layout matches the logged-in one.
		if(engine.getUserId(MainActivity.this)!=null||engine.getUserId(MainActivity.this)!=null){
		    ll_notice.setVisibility(View.VISIBLE);
		    login_register.setVisibility(View.GONE);
		    login_txt.setVisibility(View.GONE);
		    llRelease.setVisibility(View.VISIBLE);
		    closeLoginDialog();
		}else if(!isLogin.equals("")){
			showLoginDialog();
			ll_notice.setVisibility(View.GONE);
			login_register.setVisibility(View.VISIBLE);
			login_txt.setVisibility(View.VISIBLE);
			llRelease.setVisibility(View.GONE);
		}else{
			closeLoginDialog();
			ll_notice.setVisibility(View.VISIBLE);
			login_register.setVisibility(View.GONE);
			login_txt.setVisibility(View.GONE);
			llRelease.setVisibility(View.VISIBLE);
		}
		switch (index) {
		// Tab 0 always closes the login dialog and shows the left and right title texts and the
		// edit icon.
		case 0:
			closeLoginDialog();
			if (mHomeFragment==null) {
				mHomeFragment=new HomeFragment();
				transaction.add(R.id.center_layout, mHomeFragment);
			}else{
				transaction.show(mHomeFragment);
			}
			user_img.setVisibility(View.VISIBLE);
			tvTitleRight.setVisibility(View.VISIBLE);
			tvTitleLeft.setVisibility(View.VISIBLE);
			titleView.setVisibility(View.GONE);
			iv_edit.setVisibility(View.VISIBLE);;
			break;
			
		case 1:
			// Tabs 1 to 3 hide the title texts, edit icon, release button and login/register entry
			// whatever the login branch above chose. For example, a user prompted with the dialog
			// on tab 1 sees no login/register entry there.
			if (mChatListFragment==null) {
				mChatListFragment=new ChatListFragment();
				transaction.add(R.id.center_layout, mChatListFragment);
			}else{
				transaction.show(mChatListFragment);
			}
			user_img.setVisibility(View.VISIBLE);
			tvTitleRight.setVisibility(View.GONE);
			tvTitleLeft.setVisibility(View.GONE);
			titleView.setVisibility(View.GONE);
			iv_edit.setVisibility(View.GONE);
			llRelease.setVisibility(View.GONE);
			login_register.setVisibility(View.GONE);
			break;
		case 2:
			if (discoverFragment==null) {
				discoverFragment=new DiscoverFragment();
				transaction.add(R.id.center_layout, discoverFragment);
			}else{
				transaction.show(discoverFragment);
			}
			user_img.setVisibility(View.VISIBLE);
			tvTitleRight.setVisibility(View.GONE);
			tvTitleLeft.setVisibility(View.GONE);
			titleView.setVisibility(View.GONE);
			titleView.setTextColor(getResources().getColor(R.color.me));
			iv_edit.setVisibility(View.GONE);
			llRelease.setVisibility(View.GONE);
			login_register.setVisibility(View.GONE);
			break;
		case 3:
			if (mContactsFragment==null) {
				mContactsFragment=new ContactsFragment();
				transaction.add(R.id.center_layout, mContactsFragment);
			}else{
				transaction.show(mContactsFragment);
			}
			user_img.setVisibility(View.VISIBLE);
			tvTitleRight.setVisibility(View.GONE);
			tvTitleLeft.setVisibility(View.GONE);
			titleView.setVisibility(View.GONE);
			iv_edit.setVisibility(View.GONE);
			llRelease.setVisibility(View.GONE);
			login_register.setVisibility(View.GONE);
			break;
		
		// Any other index only hides every fragment, yet it is still stored in mIndex below.
		default:
			break;
		}
		// The index is stored before commit. commitAllowingStateLoss lets this run from onResume
		// or a callback even after the instance state has been saved.
		mIndex=index;
		transaction.commitAllowingStateLoss();
		
	}
	
	
	/**
	 * Hides whichever of the four tab fragments already exist; a null one was never added to the
	 * transaction.
	 */
	private void hideFragments(FragmentTransaction transaction) {
		if (mHomeFragment!=null) {
			transaction.hide(mHomeFragment);
		}
		if (mChatListFragment!=null) {
			transaction.hide(mChatListFragment);
		}

		if (mContactsFragment!=null) {
			transaction.hide(mContactsFragment);
		}
		if (discoverFragment!=null) {
			transaction.hide(discoverFragment);
		}

	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Only the tab index is saved. onRestoreInstanceState reads it back before onResume, which
		// re-selects that tab.
		outState.putInt("index", mIndex);
	};

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		mIndex=savedInstanceState.getInt("index");
	}
	
	@Override
	public boolean onKeyDown(int keyCode ,KeyEvent event){
		// Back sends the whole task to the background instead of leaving the app; the event is
		// still passed to the superclass afterwards.
		if(keyCode == KeyEvent.KEYCODE_BACK ){ //按返回键  
			moveTaskToBack(true);
	    }
			return super.onKeyDown(keyCode, event);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The edit icon and the notice area both open ProvinceSchoolList.
		case R.id.iv_edit:
		case R.id.ll_notice:{
			Intent intent=new Intent(this,ProvinceSchoolList.class);
			startActivity(intent);
			break;
		}
			

	
		case R.id.user_img:{
			closeLoginDialog();
			// Opens MeActivity only when a user id is stored; otherwise it shows a fresh login
			// dialog after closing any open one.
			if(engine.getUserId(MainActivity.this)!=null){
			Intent intent=new Intent(this,MeActivity.class);
			startActivity(intent);
			}else{
				showLoginDialog();
			}
			break;
		}
		case R.id.ll_release:
			// The login prompt appears only when both the user id and the token are missing;
			// either one alone is enough to open the publish dialog.
			if (engine.getUserId(MainActivity.this) == null&& engine.getToken(MainActivity.this) == null) {
				showLoginDialog();
			}else {
				closeLoginDialog();
				showPublicDialog(MainActivity.this);
			}
			break;
		case R.id.login_register:
			Intent intent=new Intent(this,LoginActivity.class);
			startActivity(intent);
		
		default:
			break;
		}
		
	}
	

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request and result code 10 mark a return from changing the avatar; the profile fragment
		// refreshes only if it has been set.
		if(requestCode == 10 && resultCode == 10 && mMeFragment != null){//更换图像返回
			mMeFragment.getUserInfo();
		}
		// Request code 1 is the login started from the login dialog. On success is_login is
		// re-read, so the next onTabSelected uses the new state.
		if(resultCode == RESULT_OK && requestCode == 1){
			isLogin = PreferenceUtil.getPrefString(MainActivity.this, "user_info", 0,
					"is_login", "");
			closeLoginDialog();
		}

	}
	/**
	 * Builds a new dialog on every call and stores it in the shared dialog field, replacing what
	 * it held. Cancel dismisses it; Login starts LoginActivity with request code 1 and then closes
	 * it.
	 */
	private void showLoginDialog() {
		View ppLayout = LayoutInflater.from(MainActivity.this).inflate(
				R.layout.layout_login_register_dialog, null);
		dialog = new Dialog(MainActivity.this, R.style.Custom_Progress);
		dialog.setContentView(ppLayout);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		Button cancleBtn = (Button) ppLayout.findViewById(R.id.btn_cancel);
		cancleBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (null != dialog) {
					dialog.dismiss();
				}
			}
		});
		Button loginBtn = (Button) ppLayout.findViewById(R.id.btn_login);
		loginBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (null != dialog) {
					Intent intent = new Intent(MainActivity.this,LoginActivity.class);
					startActivityForResult(intent, 1);
					closeLoginDialog();
				}
			}
		});
	}
	/**
	 * 关闭登录框
	 */
	protected void closeLoginDialog() {
		// Dismisses only the dialog now in the field, which may be the login dialog or the publish
		// dialog, since both are stored there.
		if (null != dialog && dialog.isShowing()) {
			dialog.dismiss();
		}				
	}
	
	/**
	 * 弹出文本和视频按钮
	 */
	private void showPublicDialog(Context context) {
		// A warned value other than null or "0" first shows a toast at the top; the publish dialog
		// opens either way.
		String warned = engine.getWarned(MainActivity.this);
		if(warned != null && !warned.equals("0")){
			Toast toast = new Toast(MainActivity.this);
			View view = LayoutInflater.from(MainActivity.this).inflate(R.layout.layout_warned_toast, null);
			toast.setView(view);
			toast.setGravity(Gravity.TOP, 0, 0);
			toast.setDuration(1500);
			toast.setMargin(0f, 0.1f);
			toast.show();
		}
		View ppLayout = LayoutInflater.from(MainActivity.this).inflate(
				R.layout.layout_public_dialog, null);
		// Overwrites the shared dialog field, so closeLoginDialog, which is also called from the
		// receiver on screen off, dismisses this dialog as well.
		dialog = new Dialog(context, R.style.Custom_Progress);
		dialog.setContentView(ppLayout);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		LinearLayout textBtnView = (LinearLayout) ppLayout
				.findViewById(R.id.text_layout_btn);
		textBtnView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (null != dialog) {
					dialog.dismiss();
				}
				Intent intent = new Intent(MainActivity.this,PublicAlumniActivity.class);
				// The text entry opens PublicAlumniActivity with type "0"; the video entry below
				// opens RecordVideoActivity. Both dismiss the dialog first.
				intent.putExtra("type", "0");
				startActivity(intent);
			}
		});
		LinearLayout videoBtnView = (LinearLayout) ppLayout
				.findViewById(R.id.video_layout_btn);
		videoBtnView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (null != dialog) {
					dialog.dismiss();
				}
				// 录制视频
				startActivity(new Intent(MainActivity.this,RecordVideoActivity.class));
			}
		});
	}
	
	/**
	 * 弹出发布活动和发布校园圈按钮
	 */
	protected void showPopupWindow(Context context) {
		// Inflates a fresh copy of the main layout as the anchor for showAtLocation. The popup is
		// 160 dp wide and placed top-centre, 80 dp down.
		View parent = LayoutInflater.from(MainActivity.this).inflate(
				R.layout.activity_main, null);
		View view = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_publish_small, null);
		// 创建PopupWindow实例
		final PopupWindow popWindow = new PopupWindow(view,CommUtil.dip2px(MainActivity.this, 160), ViewGroup.LayoutParams.WRAP_CONTENT);
		TextView tvPublishActivities = (TextView)view.findViewById(R.id.tvPublishActivities);
		tvPublishActivities.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(popWindow != null){
					popWindow.dismiss();
				}
				Intent intent = new Intent(MainActivity.this,PublicActivitiesActivity.class);
				startActivity(intent);
			}
		});
		TextView tvPublishAlumni = (TextView)view.findViewById(R.id.tvPublishAlumni);
		tvPublishAlumni.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(popWindow != null){
					popWindow.dismiss();
				}
				Intent intent = new Intent(MainActivity.this,PublicAlumniActivity.class);
				startActivity(intent);
			}
		});
		// Being focusable and outside-touchable with a background drawable set lets a tap outside
		// dismiss the window; the key listener below also dismisses it on Back.
		popWindow.setFocusable(true);
		// 点击空白处时，隐藏掉pop窗口    
		popWindow.setOutsideTouchable(true);    
		// 设置PopupWindow的背景图片为透明  
		popWindow.setBackgroundDrawable(new BitmapDrawable());
		popWindow.showAtLocation(parent, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, CommUtil.dip2px(MainActivity.this, 80));
		view.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				
				if (keyCode == KeyEvent.KEYCODE_BACK){
					popWindow.dismiss();
					return true;
				}
				return false;
			}
		});
	}


	 
	 /**
	  * Registered in onCreate and unregistered in onDestroy. onReceive runs on the main thread, so
	  * it updates the tab bar directly.
	  */
	 DisplayUnreadTagBroadcastReciver mBroadcastReciver;
	 private class DisplayUnreadTagBroadcastReciver extends BroadcastReceiver{

		 @Override
		 public void onReceive(Context context, Intent intent) {
			 String strAction=intent.getAction();
			 // New friends and new same-session fellows both turn on the dot for tab 3, and a
			 // static ContactsFragment flag records which kind arrived.
			 if (strAction.equals("new_friends")) {
				 getInstance().mTabWidget.setIndicateDisplay(MainActivity.this, 3, true);
				 ContactsFragment.hasNewFreinds=true;
			 }else if(strAction.equals("newSameSessionFellow")){//有新的同校人
				 ContactsFragment.hasNewSameSssionFellow=true;
				 getInstance().mTabWidget.setIndicateDisplay(MainActivity.this, 3, true);
			 }else if(strAction.equals("new_comment")){
				 // 不做处理
			 }else if(strAction.equals("new_message_action")){//听聊中显示圆点未读
				 mTabWidget.setIndicateDisplay(MainActivity.this, 1, true);
			 }else if(strAction.equals("new_wallet")){//显示未读数量和圆点
				 // The count arrives as a string extra. A missing or non-numeric value makes
				 // parseInt throw, and the broadcast is ignored. Example: "3" sets the unread
				 // count to 3 and turns on the dot for tab 2.
				 int walletCount;
				 try {
					 walletCount = Integer.parseInt(intent.getStringExtra("newWalletInfo"));
				 } catch (NumberFormatException e) {
					 return;
				 }
				 mTabWidget.setUnreadcount(walletCount);
				 mTabWidget.setIndicateDisplay(MainActivity.this, 2, true);
			 }else if(strAction.equals("refresh_all_list")){// 关闭登录框
				 closeLoginDialog();
			 }else if(strAction.equals(Intent.ACTION_SCREEN_OFF)){// 关闭电源键
				 closeLoginDialog();
				 System.out.println("\u5173\u95ed\u7535\u6e90\u952e");
			 }else if (strAction.equals("newSchoolsCircle")) {
				// 关注校友圈(高校圈)小红点 
				noticeHomeFlag=noticeHomeFlag&3;
				noticeHomeFlag=noticeHomeFlag|2;
				mTabWidget.setIndicateDisplay(MainActivity.this, 0, true);
			}else if(strAction.equals("new_circles")){
				 // 我的校友圈
				 noticeHomeFlag=noticeHomeFlag&3;
                 noticeHomeFlag=noticeHomeFlag|1;
				 mTabWidget.setIndicateDisplay(MainActivity.this, 0, true);
			 }else if(strAction.equals("refresh_my_circles")){
				 // 我的校友圈
				 noticeHomeFlag=noticeHomeFlag&3;
                 noticeHomeFlag=noticeHomeFlag&~1;
                 Log.e("noticeHomeFlag", noticeHomeFlag+"");
                 // After the mask and the cleared bit, the value here is 0 or 2, so the dot turns
                 // off only when neither bit remains.
                 if (noticeHomeFlag==0||noticeHomeFlag>2) {
                	 mTabWidget.setIndicateDisplay(MainActivity.this, 0, false);
				}
			 }else if(strAction.equals("refresh_follow_school_circles")){
				 // 关注校友圈(高校圈)小红点
				 noticeHomeFlag=noticeHomeFlag&3;
                 noticeHomeFlag=noticeHomeFlag&~2;
                 // Here the value is 0 or 1, so the dot again turns off only at 0.
                 if (noticeHomeFlag==0||noticeHomeFlag>2) {
                	 mTabWidget.setIndicateDisplay(MainActivity.this, 0, false);
				}
			 }
		}
	 }
		/***************************************App退出*************************************************/
		class MyAppFinishAsynic extends AsyncTask<Void,Void,Object>{

			@Override
			protected Object doInBackground(Void... params) {
				// Builds the appFinished report. userId goes in only when non-empty, plus IMSI and
				// fixed channel fields. NetUtil.post runs on the background thread and its parsed
				// result reaches onPostExecute.
				RequestVo vo=new RequestVo();
				vo.requestUrl="appFinished";
				vo.context=MainActivity.this;
				vo.jsonParser=new CommonParser();
				vo.requestDataMap=new HashMap<String, String>();
				String userId=engine.getUserId(MainActivity.this);
				if (userId!=null&&!userId.equals("")) {
					vo.requestDataMap.put("userId", userId);
				}
				vo.requestDataMap.put("IMSI", imsi);
				vo.requestDataMap.put("channel","360\u624b\u673a\u52a9\u624b");
				vo.requestDataMap.put("channelInt","100009");
				Object object=NetUtil.post(vo);
				return object;
			}

			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
				if (result!=null&&result instanceof Common) {
					Common common=(Common) result;
					String ret = common.getAck();
					if (ret.equals("200")) {
					}
				}
			}
			
		}
		/***************************************App启动*************************************************/
		class MyAppStartAsynic extends AsyncTask<Void,Void,Object>{

			@Override
			protected Object doInBackground(Void... params) {
				// Same fields as the finish report, sent to appStarted. It reads imsi, which
				// onCreate sets just before executing this task.
				RequestVo vo=new RequestVo();
				vo.requestUrl="appStarted";
				vo.context=MainActivity.this;
				vo.jsonParser=new CommonParser();
				vo.requestDataMap=new HashMap<String, String>();
				String userId=engine.getUserId(MainActivity.this);
				if (userId!=null&&!userId.equals("")) {
					vo.requestDataMap.put("userId", userId);
				}
				vo.requestDataMap.put("IMSI", imsi);
				vo.requestDataMap.put("channel","360\u624b\u673a\u52a9\u624b");
				vo.requestDataMap.put("channelInt","100009");
				Object object=NetUtil.post(vo);
				return object;
			}

			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
				if (result!=null&&result instanceof Common) {
					Common common=(Common) result;
					String ret = common.getAck();
					if (ret.equals("200")) {
					}
				}
			}
			
		}
		
		/**
		 * 比较新的版本号
		 */
		class MyAsynic extends AsyncTask<Void,Void,Object>{

			@Override
			protected Object doInBackground(Void... params) {
				// Requests getVersionInfo with type "0" and parses the reply with AppParser. A
				// non-null result is either an App or a message string.
				RequestVo vo=new RequestVo();
				vo.requestUrl="getVersionInfo";
				vo.context=MainActivity.this;
				vo.jsonParser=new AppParser();
				vo.requestDataMap=new HashMap<String, String>();
				vo.requestDataMap.put("type","0");
				Object object=NetUtil.post(vo);
				return object;
			}
			
			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
				if (result!=null) {
					if (result instanceof App) {
						App app=(App) result;
						log=app.getLog();
						// Both codes are parsed after trimming. Example: installed 5, minimum 3,
						// latest 7 gives the optional dialog with the log. Installed 2, minimum 3
						// gives the update-or-exit dialog. Installed 7 shows nothing. Both update
						// cases show the new-version label and set hasNewPublish.
						int versionCode=Integer.parseInt(app.getVersionCode().trim());
						int minVersionCode=Integer.parseInt(app.getMinVersionCode().trim());
						downloadUrl=app.getDownLoadUrl();
						if (cVersionCode<minVersionCode) {
							// 强制更新
							tvNewVersion.setVisibility(View.VISIBLE);
							new FileUtil().showUpdateOrExitDialog(MainActivity.this,getResources().getString(R.string.must_update_version),downloadUrl);
							hasNewPublish = true;
						}else if(versionCode>cVersionCode  && cVersionCode >=minVersionCode){
							// 选择更新
							tvNewVersion.setVisibility(View.VISIBLE);
							new FileUtil().showUpdateDialog(MainActivity.this,log,downloadUrl);
							hasNewPublish = true;
						}
					}else{
						// A non-null result that is not an App is cast to String and shown as a
						// toast.
						String msg = (String)result;
						CommUtil.showToastMessage(MainActivity.this, msg);     
					}
				}
			}
			
		}
		/**
		 * Static, so once a newer version is seen it stays set for the life of the process;
		 * setTitleBarWhetherVisible reads it to decide on the badge.
		 */
		public static boolean hasNewPublish = false;	// 有新版发布

}
