/*
 * Sets up process-wide state when the app starts. It registers a location listener that copies
 * each fix into the static latitude and lontitude strings, reads the device IMEI and the active
 * network's type name, and gives the image loader its default configuration. Other code reads
 * these static fields directly. They stay null until filled, and networkState stays null when no
 * network is active at start.
 */
package net.drariria;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class MyApplication extends Application {
	public static String latitude;
	public static String lontitude;
	public static String imei;
	public static String networkState;
	public LocationClient mLocationClient;

	@Override
	public void onCreate() {
		super.onCreate();
		mLocationClient = new LocationClient(this);
		mLocationClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				latitude = String.valueOf(location.getLatitude());
				lontitude = String.valueOf(location.getLongitude());
			}
		});
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		imei = telephonyManager.getDeviceId();
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		if (networkInfo != null) {
			networkState = networkInfo.getTypeName();
		}
		initImageLoader(this);
	}

	/**
	 * Must run before any ImageLoader.displayImage call; onCreate calls it once per process.
	 */
	public static void initImageLoader(Context context) {
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context));
	}
}
