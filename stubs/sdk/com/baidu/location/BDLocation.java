// Stand-in for the Baidu LocSDK BDLocation: one location fix.
package com.baidu.location;

public class BDLocation {
	private double latitude;
	private double longitude;

	/**
	 * Nothing sets these fields here, so both getters always return 0.0, unlike a LocSDK fix.
	 */
	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
