// Stand-in for ShareSDK 2.x Wechat: the platform name.
package cn.sharesdk.wechat.friends;

public class Wechat {
	public static final String NAME = "Wechat";
}
