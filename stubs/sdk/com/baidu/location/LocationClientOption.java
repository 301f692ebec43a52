// Stand-in for the Baidu LocSDK LocationClientOption: the request settings the app gives its LocationClient.
package com.baidu.location;

public class LocationClientOption {

	public enum LocationMode {
		/**
		 * The LocSDK also has Battery_Saving and Device_Sensors; this stub has only this mode.
		 */
		Hight_Accuracy
	}

	public void setLocationMode(LocationMode mode) {
	}

	public void setCoorType(String coorType) {
	}

	public void setScanSpan(int scanSpan) {
	}

	public void setIsNeedAddress(boolean isNeedAddress) {
	}
}
