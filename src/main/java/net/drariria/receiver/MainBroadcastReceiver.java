/*
 * Dispatches system broadcasts: connectivity changes go to every handler in a static list,
 * shutdown stops MainService, an added package's name is logged, removal is ignored, and any other
 * action starts MainService tagged with BOOT_COMPLETED_ACTION.
 */
package net.drariria.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;

import net.drariria.service.MainService;

public class MainBroadcastReceiver extends BroadcastReceiver {

	public static final String BOOT_COMPLETED_ACTION = "net.drariria.action.BOOT_COMPLETED";
	/**
	 * Static, so it is shared by every receiver instance; MainService adds itself in onCreate and
	 * removes itself in onDestroy.
	 */
	public static ArrayList<EventHandler> mListeners = new ArrayList<EventHandler>();
	
	public interface EventHandler {
        void onNetChange();
    }

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		Log.d("MainBroadcastReceiver", "action = " + action);
		// TextUtils.equals accepts a null action here without throwing.
		if(TextUtils.equals(action, ConnectivityManager.CONNECTIVITY_ACTION)) {
			if(mListeners.size() > 0) {// 通知已注册的监听者网络变化
				for(EventHandler handler : mListeners)
					handler.onNetChange();
			}
		}else if(intent.getAction()
                .equals(Intent.ACTION_SHUTDOWN)) { // system is shutting down: stop service
            Log.d("MainBroadcastReceiver", "System shutdown, stopping service.");
            Intent serviceIntent = new Intent(context, MainService.class);
            context.stopService(serviceIntent);
        }else if(intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {//接受安装广播
			// Keeps the data string after its first eight characters as the package name.
			String packageName = intent.getDataString().substring(8);
			Log.d("Result", "packageName:" + packageName);
		}else if(intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {//接受卸载广播
			
		}else { // any other action, e.g. BOOT_COMPLETED: start service
            // MainService.onStartCommand does not read this action; it decides from its auto-login
            // setting.
            Intent serviceIntent = new Intent(context, MainService.class);
            serviceIntent.setAction(BOOT_COMPLETED_ACTION);
            context.startService(serviceIntent);
        }
	}

}
