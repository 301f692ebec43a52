// Stand-in for the Baidu LocSDK LocationClient: a device that gets no fix, so its listener is never called.
package com.baidu.location;

import android.content.Context;

public class LocationClient {

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
	}

	public void setLocOption(LocationClientOption option) {
	}

	public void start() {
	}

	public void stop() {
	}
}
