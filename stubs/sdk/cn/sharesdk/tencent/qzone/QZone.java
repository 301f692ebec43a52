// Stand-in for ShareSDK 2.x QZone: the platform name.
package cn.sharesdk.tencent.qzone;

public class QZone {
	public static final String NAME = "QZone";
}
