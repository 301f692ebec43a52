// Stand-in for ShareSDK 2.x WechatMoments: the platform name.
package cn.sharesdk.wechat.moments;

public class WechatMoments {
	public static final String NAME = "WechatMoments";
}
