// Stand-in for ShareSDK 2.x SinaWeibo: the platform name.
package cn.sharesdk.sina.weibo;

public class SinaWeibo {
	public static final String NAME = "SinaWeibo";
}
