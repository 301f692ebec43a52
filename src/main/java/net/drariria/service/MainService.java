/*
 * Keeps an XMPP session alive in the background: stored credentials drive logins on a worker
 * thread, and results are posted back through a main-thread Handler that updates the connection
 * state and the registered status callback. Failures schedule a wake-up alarm whose receiver logs
 * in again, with the delay doubling from 3 seconds up to 10; a 30-second Handler loop and
 * network-change events feed the same path. Incoming chat messages become status-bar notifications
 * unless the chat screen is in front. onCreate must run first, since it builds the wake lock,
 * notification manager and alarm PendingIntent the other methods use.
 */
package net.drariria.service;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.drariria.Engine;
import net.drariria.R;
import net.drariria.activity.ChatActivity;
import net.drariria.constant.GlobalConstant;
import net.drariria.receiver.MainBroadcastReceiver;
import net.drariria.smack.SmackImpl;
import net.drariria.utils.NetUtil;
import net.drariria.utils.PreferenceUtil;
import net.drariria.utils.Utils;
import net.drariria.vo.Friend;

import org.jivesoftware.smack.packet.Message;

/**
 * Implements the receiver's EventHandler so connectivity broadcasts reach onNetChange; it joins
 * the receiver's static listener list in onCreate and leaves it in onDestroy.
 */
public class MainService extends Service implements GlobalConstant, MainBroadcastReceiver.EventHandler {

    /**
     * Upper bound, in seconds, on the doubled reconnect delay.
     */
    private static final int RECONNECT_MAXIMUM = 10;
	
    /**
     * Initial reconnect delay in seconds, restored after each successful login.
     */
    private static final int RECONNECT_AFTER = 3;
    
    /**
     * Action of the private broadcast that the reconnect alarm fires and ReconnectAlarmReceiver
     * listens for.
     */
    private static final String RECONNECT_ALARM = "net.drariria.RECONNECT_ALARM";
    
	/**
	 * Replaced with a new instance on every login attempt, so other methods null-check it.
	 */
	private SmackImpl mSmackable;
	/**
	 * Non-null while a login thread runs; doLogin refuses to start a second one and logout
	 * interrupts it.
	 */
	private Thread mConnectingThread;
	private Notification mNotification;
	private Intent mNotificationIntent;
	/**
	 * Per-sender count of chat notifications, shown as the notification number once a sender has
	 * more than one.
	 */
	private Map<String, Integer> mNotificationCount = new HashMap<String, Integer>(2);
	private ActivityManager mActivityManager;
	/**
	 * Both handlers are created with the service on its main thread, so posted work runs there;
	 * reconnHandler carries only the 30-second pushRunnable loop.
	 */
	private Handler mMainHandler = new Handler();
	private Handler reconnHandler = new Handler();
	private IConnectionStatusCallback mConnectionStatusCallback;
	/**
	 * The alarm receiver only reconnects while this is DISCONNECTED.
	 */
	private int mConnectedState = DISCONNECTED;
	public static NotificationManager mNotificationManager;
	/**
	 * Seconds before the next reconnect alarm; connectionFailed doubles it after scheduling,
	 * giving 3, 6, 10, 10 and so on.
	 */
	private int mReconnectTimeout = RECONNECT_AFTER;
	private Intent mAlarmIntent = new Intent(RECONNECT_ALARM);
	/**
	 * Built once in onCreate, so every set and cancel on the AlarmManager refers to the same
	 * pending broadcast, and a new set replaces the pending alarm.
	 */
	private PendingIntent mPAlarmIntent;
	private BroadcastReceiver mAlarmReceiver = new ReconnectAlarmReceiver();
	/**
	 * Held only while a chat notification is built and posted.
	 */
	protected PowerManager.WakeLock mWakeLock;
	/**
	 * Id of the last chat notification posted, cancelled in onDestroy.
	 */
	private int notifyId;
	/**
	 * When true and a status callback is registered, connectionFailed returns after notifying it,
	 * without scheduling a reconnect.
	 */
	private boolean mIsFirstLoginAction;
	
	/**
     * 登录result
     */
    public static final String LOGIN_FAILED = "login failed";
    public static final String LOGOUT = "logout";
    public static final String NETWORK_ERROR = "network error";
    public static final String PONG_TIMEOUT = "pong timeout";

    /**
     * 状态 结果
     */
    public static final int CONNECTED = 0;
    public static final int DISCONNECTED = -1;
    public static final int CONNECTING = 1;
	
	/**
	 * 注册监测网络变化的广播
	 */
	@Override
    public void onCreate() {
        super.onCreate();
        Log.d("MainService","MainService start...");
        // A partial lock keeps the CPU running but not the screen.
        mWakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE)).newWakeLock(
                PowerManager.PARTIAL_WAKE_LOCK, "drariria");
        mNotificationManager =  (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // From here on, connectivity broadcasts call onNetChange.
        MainBroadcastReceiver.mListeners.add(this);
        mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Must exist before any alarm is set or cancelled; onDestroy and connectionFailed cancel
        // through this same object.
        mPAlarmIntent = PendingIntent.getBroadcast(this, 0, mAlarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Runtime registration ties the receiver to this service's lifetime; onDestroy unregisters
        // it.
        registerReceiver(mAlarmReceiver, new IntentFilter(RECONNECT_ALARM));
    }
    
    
    /**
     * Handed to bound clients so they can call getService and use this instance directly.
     */
    private IBinder mBinder = new MainBinder();
    
    
    public class MainBinder extends Binder {
    	
    	public MainService getService() {
    		return MainService.this;
    	}
    }
    
    /**
     * Only one callback is kept; a later registration replaces the earlier one.
     */
    public void registerConnectionStatusCallback(
			IConnectionStatusCallback callBack) {
		this.mConnectionStatusCallback = callBack;
	}

	public void unRegisterConnectionStatusCallback() {
		this.mConnectionStatusCallback = null;
	}
    
    @Override
	public IBinder onBind(Intent arg0) {
		return mBinder;
	}
    
    @Override
	public void onRebind(Intent intent) {
		super.onRebind(intent);
	}
    
    /**
     * Returning true makes the system call onRebind when clients bind again after all had unbound.
     */
    @Override
	public boolean onUnbind(Intent intent) {
		return true;
	}
    
	@Override  
	public int onStartCommand(Intent intent, int flags, int startId) {  
	    // Login runs only when auto-login is on and no session is authenticated; the intent is not
	    // read, so boot starts and other starts behave alike.
	    if(Engine.getInstance().isAutoLogin(this) && !isAuthenticated()) {
	    	//xmpp账号
            String account = PreferenceUtil.getPrefString(this, "user_info", Context.MODE_PRIVATE, "user_id", null);
            String passwd = PreferenceUtil.getPrefString(this, "user_info", Context.MODE_PRIVATE, "user_pwd", null);
            // A missing or empty credential skips the login, but the retry loop below still
            // starts.
            if(!TextUtils.isEmpty(account)&&!TextUtils.isEmpty(passwd)){
                doLogin(account, passwd);
            }
            // Removing first keeps repeated starts from stacking several 30-second loops.
            reconnHandler.removeCallbacks(pushRunnable);
            reconnHandler.postDelayed(pushRunnable, 30000);
	    }else if(Engine.getInstance().isAutoLogin(this) && isAuthenticated() && mSmackable != null) {
	    	mSmackable.sendServerPing();
	    }
        // START_STICKY asks the system to recreate the service after it is killed.
        return Service.START_STICKY;   
    }
	
	
	/**
	 * Polls every 30 seconds: doReconn acts only while auto-login is on and no session is
	 * authenticated, then the runnable reposts itself; it stops only through removeCallbacks in
	 * onStartCommand or onDestroy.
	 */
	Runnable pushRunnable = new Runnable(){
		@Override
		public void run(){
			synchronized(this) {
				doReconn();
				reconnHandler.postDelayed(pushRunnable, 30000);
			}
		};
	};
	
	public boolean isAppOnForeground() {
		// getRunningTasks(1) returns at most the most recent task; its top activity's package is
		// compared with this app's.
		List<ActivityManager.RunningTaskInfo> taskInfo = mActivityManager.getRunningTasks(1);
		if(taskInfo.size() > 0 && TextUtils.equals(getPackageName(),taskInfo.get(0).topActivity.getPackageName()))
			return true;
		return false;
	}

	/**
	 * 检测当前activity是否是聊天界面
	 * @return
	 */
	public boolean isChatActivityOnForeground(){
		List<ActivityManager.RunningTaskInfo> taskInfo = mActivityManager.getRunningTasks(1);
		// Matches on the fully qualified class name as a literal, so moving or renaming
		// ChatActivity needs this string changed too.
		if(taskInfo.size() > 0  && TextUtils.equals("net.drariria.activity.ChatActivity",taskInfo.get(0).topActivity.getClassName())){
			return true;
		}
		return false;
	}
	
	/**
     * 检测是否已经登录
     */
	public boolean isAuthenticated(){
		// A service with no session yet counts as not authenticated.
		return mSmackable != null ? mSmackable.isAuthenticated() : false;
	}
	
	/**
     * 自动登录且未登录时 按网络变化处理重连
     */
	public void doReconn (){
	    if(Engine.getInstance().isAutoLogin(this) && !isAuthenticated()){
	        onNetChange();
	    }
	}
	
	public void sendMessage(Message message) {
		// Without a session the message is dropped silently.
		if (mSmackable != null) {
			mSmackable.sendMessage(message);
		}
	}
	
	public void disconnXmpp () {
		if(mSmackable != null){
			// Only the session is closed; connection state, alarms and the callback are left as
			// they are, unlike logout().
			mSmackable.logout();
		}
	}
    
	/**
	 * 服务销毁时调用
	 */
	@Override
	public void onDestroy () {
		Log.d("MainService","MainService end...");
		// Undoes the registrations from onCreate: network listener, retry loop, reconnect alarm
		// and alarm receiver.
		MainBroadcastReceiver.mListeners.remove(this);
		reconnHandler.removeCallbacks(pushRunnable);
		((AlarmManager)getSystemService(Context.ALARM_SERVICE)).cancel(mPAlarmIntent);
		unregisterReceiver(mAlarmReceiver);
		// Only the most recent chat notification id is cancelled.
		mNotificationManager.cancel(notifyId);
		// Interrupts any login thread, closes the session and runs connectionFailed with LOGOUT,
		// which cancels the alarm without calling the status callback.
		logout();
		mWakeLock = null;
		super.onDestroy();
	}
	
	/**
     * 执行登录
     * @param account 
     * @param password
     */
    public void doLogin(final String account, final String password) {
    	// Without a network the failure is handled at once on the caller's thread: the callback is
    	// notified and any pending reconnect alarm is cancelled.
    	if(!NetUtil.hasNetwork(this)){
    		connectionFailed("network error");
    	}else{
	        // One login at a time: a call while a thread is running returns without doing
	        // anything.
	        if (mConnectingThread != null) {
	            Log.d("MainService","a connection is still goign on!");
	            return;
	        }
	        mConnectingThread = new Thread() {
	            @Override
	            public void run() {
	                try {
	                    // A fresh session per attempt replaces whatever mSmackable held before.
	                    mSmackable = new SmackImpl(MainService.this);
	                    Log.d("MainService","username:" + account);
	                    if (mSmackable.login(account, password)) {
	                        // Results are posted to the main handler, so state and callback
	                        // changes happen on the main thread rather than this worker.
	                        postConnectionScuessed();
	                        if (mSmackable != null)
	                        	mSmackable.sendServerPing();
	                        Log.d("MainService","login successful!");
	                    } else {
	                        postConnectionFailed(LOGIN_FAILED);
	                        Log.d("MainService","login failed!");
	                    }
	                } catch (Exception e) {
	                    // Any exception, including one from building SmackImpl, ends as a
	                    // LOGIN_FAILED report; its message and cause are only logged.
	                    String message = e.getLocalizedMessage();
	                    // 收集有用的信息
	                    if (e.getCause() != null)
	                        message += "\n" + e.getCause().getLocalizedMessage();
	                    if (message != null)
	                        Log.d("MainService",message);
	                    postConnectionFailed(LOGIN_FAILED);
	                } finally {
	                    // Clearing the field lets the next doLogin start a thread; logout may
	                    // already have cleared it.
	                    if (mConnectingThread != null) {
	                        synchronized (mConnectingThread) {
	                            mConnectingThread = null;
	                        }
	                    }
	                }
	            }
	        };
	        mConnectingThread.start();
    	}
    }
	
	/**
     * 登出
     */
    public boolean logout() {
        // Returns the session's logout result, or false when no session exists.
        boolean isLogout = false;
        // 尝试中断连接线程
        if (mConnectingThread != null) {
            synchronized (mConnectingThread) {
                try {
                    // Interrupt, then wait up to 50 ms for the login thread to end before dropping
                    // the reference.
                    mConnectingThread.interrupt();
                    mConnectingThread.join(50l);
                } catch (InterruptedException e) {
                    Log.e("MainService","doDisconnect: failed catching connecting thread");
                } finally {
                    mConnectingThread = null;
                }
            }
        }
        if (mSmackable != null)
            isLogout = mSmackable.logout();

        // LOGOUT makes connectionFailed cancel the reconnect alarm and skip the callback, so no
        // automatic reconnect follows.
        connectionFailed("logout");
        return isLogout;
    }
    
    /**
     * 新消息：当不在聊天界面时，通知栏提示
     * @param from
     * @param nickName
     * @param headUrl
     * @param message
     */
    public void newMessage(final String from, final String nickName, final String headUrl, final String message){
    	// Posted to the main thread, so the foreground check and notification run there whatever
    	// thread delivered the message.
    	mMainHandler.post(new Runnable() {
            @Override
            public void run() {
            	try {
            		// With the chat screen on top nothing is shown; an exception, such as a
            		// non-numeric sender id in notifyClient, is printed and no notification
            		// appears.
            		if (isChatActivityOnForeground()) {
            			
            		} else {
            			notifyClient(from, nickName, headUrl, message);
            		}
            	} catch (Exception e) {
            		e.printStackTrace();
            	}
            }
        });
    }
    
    /**
     * 显示通知，按设置提示声音或震动
     * @param iconId
     * @param contentTitle
     * @param contentText
     * @param activity
     * @param notifacationId
     */
    @SuppressWarnings("rawtypes")
	public void setNotiType(int iconId, String contentTitle, String contentText,
			Class activity, int notifacationId) {
		/*
		 * 创建新的Intent，作为点击Notification留言条时， 会运行的Activity
		 */
		Intent notifyIntent = new Intent(Intent.ACTION_MAIN);
		// A service has no task of its own, so NEW_TASK is needed to start the chosen activity
		// from it.
		notifyIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        notifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |  
                Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);  
		notifyIntent.setClass(this,activity);
        // 创建PendingIntent作为设置递延运行的Activity
        PendingIntent appIntent = PendingIntent.getActivity(this, 0,notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // 创建Notififcation
        Notification myNoti = new Notification();
        myNoti.flags = Notification.FLAG_AUTO_CANCEL;
        // 设置statusbar显示的icon
        myNoti.icon = R.drawable.ic_launcher;
        // 设置statusbar显示的文字信息
        myNoti.tickerText = contentTitle;
        // Master switch, default on: when off, nothing is posted. Sound defaults to on and
        // vibration to off.
        boolean sPNotice = PreferenceUtil.getPrefBoolean(this, "switch", Context.MODE_PRIVATE,
                "checked_notice", true);
        if (sPNotice) {
        	boolean tagSound = PreferenceUtil.getPrefBoolean(this, "switch", Context.MODE_PRIVATE,
                    "checked_sound", true);
        	boolean tagVibrate = PreferenceUtil.getPrefBoolean(this, "switch", Context.MODE_PRIVATE,
                    "checked_vibrate", false);
        	if(tagSound) {
        		myNoti.defaults = Notification.DEFAULT_SOUND;
        	}
        	if(tagVibrate) {
        		// Pattern: wait 0 ms, vibrate 200 ms, pause 100 ms, vibrate 200 ms.
        		myNoti.vibrate = new long[]{0, 200, 100, 200} ;
        	}
        	// 设置Notification留言条的参数
        	myNoti.setLatestEventInfo(this, contentTitle, contentText,
					appIntent);
			// 把Notification传递给NotificationManager
			mNotificationManager.notify(notifacationId, myNoti);
        }
	}
	
    /**
     * 在通知栏显示聊天消息
     * @param from
     * @param nickName
     * @param headUrl
     * @param message
     */
	protected void notifyClient(String from, String nickName, String headUrl, String message) {
        // The wake lock covers only building and posting the notification.
        mWakeLock.acquire();
        mNotificationIntent = new Intent(this, ChatActivity.class);
        // The text is decoded here and decoded again inside setNotification for its summary.
        setNotification(from, nickName, headUrl, Utils.decodeText(message));
        // The sender id becomes the notification id, so each sender has one status-bar entry that
        // later messages replace; a non-numeric id throws here.
        notifyId = Integer.parseInt(from);
        mNotificationManager.notify(notifyId, mNotification);
        mWakeLock.release();
    }

    /**
     * 聊天提示
     * @param from
     * @param nickName
     * @param headUrl
     * @param message
     */
	private void setNotification(String from, String nickName, String headUrl, String message) {
        String title = nickName; //好友昵称
        // The summary is cut at the first newline, or at 20 characters whenever the whole message
        // is longer than 20, with "..." appended.
        int newline = message.indexOf('\n');
        int limit = 0;
        String messageSummary = Utils.decodeText(message);
        
        if (newline >= 0) { //检测是否是换行信息
        	limit = newline;
        }
        // Examples: "hi\nthere" (8 chars) gives newline 2, limit 2, summary "hi..."; a 30-char
        // line gives limit 20, its first 20 chars plus "..."; "ok" keeps limit 0 and the decoded
        // text; a leading newline also gives limit 0, so nothing is cut.
        if (limit > 20 || message.length() > 20){
        	limit = 20; //如果文本信息过长  摘要长度为20
        }
        if (limit > 0) {
        	messageSummary = message.substring(0, limit) + "...";
        }

        // The count for this sender rises by one per message.
        int mNotificationCounter = 0;
        if(mNotificationCount.containsKey(from)){
            mNotificationCounter = mNotificationCount.get(from);
        }
        mNotificationCounter++;
        //重新设置该好友的通知数
        mNotificationCount.put(from, mNotificationCounter);
        
        // Ticker is the nickname, a full-width colon, then the summary.
        String ticker = title+"："+messageSummary;  // 状态栏里头部的小字部分
        this.mNotification = new Notification(R.drawable.ic_launcher, ticker, System.currentTimeMillis());
        Friend userDto = new Friend();
        userDto.setUserId(from);
        userDto.setUserName(nickName);
        userDto.setHeadImg(headUrl);
		this.mNotificationIntent.putExtra("friend", userDto);
        // CLEAR_TOP with the "friend" extra opens the chat screen for this sender, closing
        // activities above an existing one.
        this.mNotificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, mNotificationIntent,PendingIntent.FLAG_UPDATE_CURRENT);
        this.mNotification.setLatestEventInfo(this, title, message, pendingIntent);
        
        // The badge number appears only from the second message on.
        if (mNotificationCounter > 1) {
            //已经有通知信息放入通知栏，使用通知数量来标识
            this.mNotification.number = mNotificationCounter;
        }
        
        // Unlike setNotiType, the master checked_notice switch is not read here.
        boolean tagSound = PreferenceUtil.getPrefBoolean(this, "switch", Context.MODE_PRIVATE,
                "checked_sound", true);
        boolean tagVibrate = PreferenceUtil.getPrefBoolean(this, "switch", Context.MODE_PRIVATE,
                "checked_vibrate", false);
        if(tagSound) {
    		this.mNotification.defaults = Notification.DEFAULT_SOUND;
    	}
    	if(tagVibrate) {
    		this.mNotification.vibrate = new long[]{0, 200, 100, 200} ;
    	}
        //点击后消失  
        this.mNotification.flags |= Notification.FLAG_AUTO_CANCEL;
    }
    
    /**
     * 登录情况 结果处理
     */
    private void connectionScuessed() {
        // Success resets the backoff, so the next failure waits 3 s again.
        mConnectedState = CONNECTED; //联网状态 0
        mReconnectTimeout = RECONNECT_AFTER;//最初的重连时间为3s
        if (mConnectionStatusCallback != null) {
            mConnectionStatusCallback.connectionStatusChanged(mConnectedState, "");
        }
    }
    
    /**
     * 如果登录
     */
    private void postConnectionScuessed() {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                connectionScuessed();
            }
        });
    }
    
    /**
     * 链接未成功或链接掉线
     */
    public void postConnectionFailed(final String reason) {
        // Public so other code can report a dropped link from any thread; handling runs on the
        // main thread.
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                connectionFailed(reason);
            }
        });
    }
    
    @Override
    public void onNetChange() {
    	// No network: listeners are removed and connectionFailed cancels the alarm, so nothing
    	// retries until a later connectivity change.
    	if(!NetUtil.hasNetwork(this)) {
    		
    		if(mSmackable != null) {
    			mSmackable.unregisterAllListener();
    		}
    		
    		connectionFailed("network error");
    	} else {
    		// Still logged in: listeners are re-registered on the session instead of reconnecting.
    		if (isAuthenticated()) {
                mSmackable.unregisterAllListener();
                mSmackable.registerAllListener();
            } else {
        		// Not logged in: the alarm is set at the current delay without doubling it,
        		// replacing any pending one since the PendingIntent is shared.
        		Log.d("MainService", "connectionFailed(): reconnect in " + mReconnectTimeout + "s"); //未登录 稍后尝试重连
        		((AlarmManager) getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.RTC_WAKEUP,
        				System.currentTimeMillis() + mReconnectTimeout*1000, mPAlarmIntent);
            }
    	}
    }
    
    /**
     * 登录情况 结果处理
     * 掉线后按递增的间隔安排重连
     */
    private void connectionFailed(String reason) {
        // Marks DISCONNECTED even if an earlier failure already did.
        Log.d("MainService","connectionFailed: " + reason);
        mConnectedState = DISCONNECTED; //断线状态 -1
        // Explicit logout: only the pending alarm is cancelled, with no callback and no retry.
        if (TextUtils.equals(reason, LOGOUT)) { // 退出
        	
        	((AlarmManager)getSystemService(Context.ALARM_SERVICE)).cancel(mPAlarmIntent);
        	
        } else {
	
	        // Every reason other than LOGOUT reaches the callback first.
	        if (mConnectionStatusCallback != null) {
	            mConnectionStatusCallback.connectionStatusChanged(mConnectedState, reason);
	            if (mIsFirstLoginAction) {
	                return;
	            }
	        }

	        // No network: the alarm is dropped and onNetChange handles the next connectivity
	        // change.
	        if (!NetUtil.hasNetwork(this)) {
	            //如果本地未联网
	        	((AlarmManager)getSystemService(Context.ALARM_SERVICE)).cancel(mPAlarmIntent);
	        } else {
        		String account = PreferenceUtil.getPrefString(this, "user_info", Context.MODE_PRIVATE, "user_id", null);
                String password = PreferenceUtil.getPrefString(this, "user_info", Context.MODE_PRIVATE, "user_pwd", null);
        		if(!TextUtils.isEmpty(account) && !TextUtils.isEmpty(password)) {
        			Log.d("MainService", "connectionFailed(): reconnect in " + mReconnectTimeout + "s"); //联网失败 稍后尝试重连
        			((AlarmManager) getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.RTC_WAKEUP,
        					System.currentTimeMillis() + mReconnectTimeout*1000, mPAlarmIntent);
                	// Backoff trace: first alarm at 3 s, delay becomes 6; next at 6 s, 12 is
                	// capped to 10; every later failure waits 10 s.
                	mReconnectTimeout *= 2;
                	if(mReconnectTimeout > RECONNECT_MAXIMUM)
                		mReconnectTimeout = RECONNECT_MAXIMUM;
        		}else {
        			Log.d("MainService", "account = null || password = null");
			}
	        }
        }
    }
    
    /**
     * Registered at runtime in onCreate for the reconnect alarm broadcast.
     */
    private class ReconnectAlarmReceiver extends BroadcastReceiver {
    	@Override
    	public void onReceive(Context ctx, Intent i) {
    		Log.d("MainService", "Alarm received.");
    		// CONNECTED or CONNECTING means a login has already succeeded or is underway, so the
    		// alarm is ignored.
    		if(mConnectedState != DISCONNECTED) {
    			Log.d("MainService", "Reconnect attempt aborted: we are connected again!");
    			return;
    		}
    		String account = PreferenceUtil.getPrefString(MainService.this, "user_info", Context.MODE_PRIVATE, "user_id", null);
            String password = PreferenceUtil.getPrefString(MainService.this, "user_info", Context.MODE_PRIVATE, "user_pwd", null);
    		if(!TextUtils.isEmpty(account) && !TextUtils.isEmpty(password)) {
    			// doLogin's own single-thread check blocks overlapping attempts; the refresh
    			// broadcast goes out at once, before the login result is known.
    			doLogin(account, password);
                //更新联系人列表 好友在线状态
                Intent intent = new Intent("refresh_contacts");
                sendBroadcast(intent);
    		}else {
    			Log.d("MainService", "account = null || password = null");
			}
    	}
    }
}
