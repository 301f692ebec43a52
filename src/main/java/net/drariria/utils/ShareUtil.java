/*
 * Shows a bottom-sheet dialog with four share targets and posts the chosen content through
 * ShareSDK to Sina Weibo, QZone, WeChat friends or WeChat Moments. It then routes each platform's
 * result back to the screen that started the share. A screen registers itself by constructing a
 * ShareUtil, which stores it in a static field. Each platform method builds ShareParams, attaches
 * a listener, and on completion or error posts a Message to the shared static handler. The handler
 * picks the receiver from the message's type argument and passes along a numeric platform code.
 * The "Donated" variants share plain text with an app-download link in place of a topic detail
 * link.
 */
package net.drariria.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.Platform.ShareParams;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import java.util.HashMap;

import net.drariria.R;
import net.drariria.activity.CirCleDetailActivity;
import net.drariria.activity.NewDonatedActivity;
import net.drariria.activity.SearchFriendCircleListActivity;
import net.drariria.fragment.HomeTabFourFragment;
import net.drariria.fragment.HomeTabTwoFragment;
import net.drariria.vo.BaseItem;
import net.drariria.vo.CircleItem;

public class ShareUtil {
	/**
	 * These are the receivers for type 0 results. Either fragment constructor leaves only one of
	 * these two fields non-null, and the handler clears that field after reporting a success.
	 */
	private static HomeTabTwoFragment mContext;
	private static HomeTabFourFragment fourFragment;
	/**
	 * This activity receives type 2 results.
	 */
	private static CirCleDetailActivity ctx;
	/**
	 * This activity receives successes whose object is not a CircleItem or whose isShare flag is
	 * false, and also type 5 failures.
	 */
	private static NewDonatedActivity activityDetailActivity;
	/**
	 * This activity receives type 1 results.
	 */
	private static SearchFriendCircleListActivity searchCtx;
	/**
	 * This holds the dialog currently shown. The row and cancel listeners dismiss through this
	 * field, so opening a second dialog replaces the reference the first dialog's listeners use.
	 */
	private static Dialog dialog;
	/**
	 * When this is non-null, every topic and donated share except the Sina ones adds it as a local
	 * image alongside the fixed image URL.
	 */
	private static String imagePath = null;
	/**
	 * These strings match the platform codes that the callbacks put in Message.arg1: 0 Sina, 1
	 * WeChat friends, 2 QZone, 3 Moments.
	 */
	private static String sinaStr = "0";
	private static String wechatStr = "1";
	private static String qzoneStr = "2";
	private static String wechatmomentStr = "3";
	/**
	 * This is set from showShareDialog's save argument. A successful share with a CircleItem and
	 * isShare true then sends one "share_position" broadcast and resets the flag, for type 0 only
	 * when it reaches HomeTabTwoFragment, and for type 2.
	 */
	private static boolean isSave;

	/**
	 * Clearing fourFragment makes the handler's type-0 branch report to this fragment rather than
	 * to a previously registered HomeTabFourFragment.
	 */
	public ShareUtil(HomeTabTwoFragment context) {
		mContext = context;
		fourFragment = null;
	}

	/**
	 * Every method is static, so constructing an instance only registers the activity for the
	 * handler's type 2 branch.
	 */
	public ShareUtil(CirCleDetailActivity context) {
		ctx = context;
	}

	public ShareUtil(SearchFriendCircleListActivity context) {
		searchCtx = context;
	}

	public ShareUtil(NewDonatedActivity context) {
		activityDetailActivity = context;
	}

	/**
	 * This mirrors the HomeTabTwoFragment constructor: mContext is cleared so the type-0 branch
	 * falls through to this fragment.
	 */
	public ShareUtil(HomeTabFourFragment context) {
		fourFragment = context;
		mContext = null;
	}

	/**
	 * Each row passes isShare true to its platform method, so a success with a CircleItem from
	 * this path reaches the type branch of the handler. The type must be 0, 1 or 2 for such a
	 * success to reach a screen. The dialog is dismissed after any row tap, whether or not a share
	 * started.
	 */
	public static void showShareDialog(final Context context, final String des,
			final BaseItem circleItem, final int type,
			final String topicId,boolean save) {
		isSave = save;
		View ppLayout = LayoutInflater.from(context).inflate(
				R.layout.layout_share_dialog, null);
		// The window is anchored at the bottom with full width and wrapped height, so the dialog
		// appears as a sheet along the screen's lower edge.
		dialog = new Dialog(context, R.style.Custom_Progress);
		dialog.setContentView(ppLayout);
		dialog.setCanceledOnTouchOutside(true);
		dialog.getWindow().setGravity(Gravity.BOTTOM);
		dialog.getWindow().setWindowAnimations(R.style.select_popup_window_style);
		// 设置dialog width属性
		dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		dialog.show();

		LinearLayout layoutWeiChat = (LinearLayout) ppLayout.findViewById(R.id.layout_weixin);
		LinearLayout layoutWeiChatComment = (LinearLayout) ppLayout.findViewById(R.id.layout_pengyouquan);
		LinearLayout layoutSina = (LinearLayout) ppLayout.findViewById(R.id.layout_sina);
		LinearLayout layoutQzone = (LinearLayout) ppLayout.findViewById(R.id.layout_qzone);
		// Each row carries its Platform as a tag, but the listeners below use the captured locals
		// instead of reading the tags.
		layoutSina.setTag(ShareSDK.getPlatform(context, SinaWeibo.NAME));
		layoutQzone.setTag(ShareSDK.getPlatform(context, QZone.NAME));
		layoutWeiChat.setTag(ShareSDK.getPlatform(context, Wechat.NAME));
		layoutWeiChatComment.setTag(ShareSDK.getPlatform(context, WechatMoments.NAME));
		layoutWeiChat.setClickable(true);
		layoutWeiChatComment.setClickable(true);
		layoutSina.setClickable(true);
		layoutQzone.setClickable(true);
		
		// Both WeChat rows check this one instance for an installed client. The Moments share
		// still looks up its own platform later.
		final Platform wechat = ShareSDK.getPlatform(context,Wechat.NAME);
		ShareSDK.getPlatform(context, SinaWeibo.NAME);
		final Platform qzone = ShareSDK.getPlatform(context, QZone.NAME);
		Button btn_cancle =(Button) ppLayout.findViewById(R.id.btn_cancel);
		btn_cancle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		layoutWeiChat.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no WeChat client installed, a toast and a browser intent to the download
				// page replace the share.
				if (!wechat.isClientValid()) {
					CommUtil.showToastMessage(context, "您还没安装微信客户端，请自行下载");
					Uri uri = Uri.parse("http://weixin.qq.com/m");  
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);  
					context.startActivity(intent);
				}else{
					showWechatFriend(context, des, circleItem, type, topicId,true);
				}
				dialog.dismiss();
			}
		});

		layoutWeiChatComment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!wechat.isClientValid()) {
					CommUtil.showToastMessage(context, "您还没安装微信客户端，请自行下载");
					Uri uri = Uri.parse("http://weixin.qq.com/m");  
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);  
					context.startActivity(intent);
				}else{
					showWechatComment(context, des, circleItem, type, topicId,true);
				}
				dialog.dismiss();
			}
		});

		// The Sina row makes no client check, so the share is always attempted.
		layoutSina.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showSina(context, des, circleItem, type, topicId,true);
				dialog.dismiss();
			}
		});

		layoutQzone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no QQ client installed, only a toast is shown, and no download page opens.
				if (!qzone.isClientValid()) {
					CommUtil.showToastMessage(context, "您还没安装QQ客户端，请自行下载");
				}else{
					showQzone(context, des, circleItem, type, topicId,true);
				}
				dialog.dismiss();
			}
		});
	}

	/**
	 * Field what is 1 for success and 2 for failure. arg2 carries the caller's type, arg1 the
	 * platform code, obj the shared item, and the data bundle carries the isShare flag. Built
	 * without a Looper argument, the handler delivers on the Looper of the thread that first
	 * initializes ShareUtil.
	 */
	public static Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			int type = msg.arg2;
			// For example, a Moments success for a circle started from HomeTabTwoFragment arrives
			// with what 1, arg2 0 and arg1 3, and calls ShareCountCircle(item, "3").
			int str = msg.arg1;
			switch (msg.what) {
			case 1:
				if (msg.obj instanceof CircleItem) {
					CircleItem circleItem = (CircleItem) msg.obj;
					// A false isShare sends a CircleItem to donateShareCircle, whatever the type.
					boolean isShare = msg.getData().getBoolean("isShare", false);
					if (isShare) {
						if (type == 0) {
							// mContext is checked first. Clearing it after the report means a
							// later type-0 success reaches this fragment only after its
							// constructor runs again.
							if (mContext!= null) {
								mContext.ShareCountCircle(circleItem,String.valueOf(str));
								if (isSave) {
									mContext.getActivity().sendBroadcast(new Intent("share_position"));
									isSave =false;
								}
								Toast.makeText(mContext.getActivity(), "分享成功",0).show();
								mContext = null;
							}else if(fourFragment != null){
								fourFragment.ShareCountCircle(circleItem,String.valueOf(str));
								Toast.makeText(fourFragment.getActivity(), "分享成功",
										Toast.LENGTH_SHORT).show();
								fourFragment = null;
							}
						} else if (type == 1) {
							// Types 1 and 2 use the stored activity directly, so its constructor
							// must have run before the result arrives.
							searchCtx.ShareCountCircle(circleItem,String.valueOf(str));
						} else if(type == 2){
							ctx.ShareCountCircle(String.valueOf(str));
							if (isSave) {
								ctx.sendBroadcast(new Intent("share_position"));
								isSave =false;
							}
						}
					}else{
						activityDetailActivity.donateShareCircle(str);
						Log.e("activityDetailActivity", "str:----》"+str);
					}
					
				} else {
					activityDetailActivity.donateShareActivity(str);
				}
				break;
			// A failure only shows a "sharing too often" toast on the receiver for the type. Type
			// 5 is handled here, while the success branch has no type 5 case.
			case 2:
				if (type == 0) {
					if (mContext != null) {
						Toast.makeText(mContext.getActivity(),
								"分享过于频繁，请不要重复分享", Toast.LENGTH_SHORT).show();
					} else if (fourFragment != null) {
						Toast.makeText(fourFragment.getActivity(),
								"分享过于频繁，请不要重复分享", Toast.LENGTH_SHORT).show();
					}
				} else if (type == 1) {
					Toast.makeText(searchCtx, "分享过于频繁，请不要重复分享",
							Toast.LENGTH_SHORT).show();
				} else if(type == 2){
					Toast.makeText(ctx, "分享过于频繁，请不要重复分享",
							Toast.LENGTH_SHORT).show();
				}else if(type == 5){
					Toast.makeText(activityDetailActivity, "分享过于频繁，请不要重复分享",
							Toast.LENGTH_SHORT).show();
				}
				break;
			}
		};
	};

	//分享到QQ空间
	public static void showQzone(final Context context, final String des,
			final BaseItem circleItem, final int type,
			final String topicId, final boolean isShare ) {
		// This sends a topic to QZone. The title is the app name, the text is des followed by the
		// topic detail link, and that same link fills the title URL and site URL. Completion posts
		// what 1 with code 2, an error posts what 2, and a cancel only logs.
		Platform qzone = ShareSDK.getPlatform(context, QZone.NAME);
		ShareParams sp = new ShareParams();
		sp.setTitle(context.getString(R.string.app_name));
		sp.setSiteUrl("http://t.campus-share.example:8081/schoolyard-web/detail/c/"
				+ topicId);
		sp.setText("校柚—中国第一校友平台：" + des
				+ "http://t.campus-share.example:8081/schoolyard-web/detail/c/"
				+ topicId);
	
		sp.setTitleUrl("http://t.campus-share.example:8081/schoolyard-web/detail/c/"
				+ topicId);
		Log.d("Result","http://t.campus-share.example:8081/schoolyard-web/detail/c/"
				+ topicId);
		if (imagePath != null) {
			sp.setImagePath(imagePath);
		}
		sp.setImageUrl("http://files.campus-share.example/imgs/xiaoyou.png");

		qzone.setPlatformActionListener(new PlatformActionListener() {
			@Override
			public void onError(Platform platform, int action, Throwable t) {
				Log.i("Result", "onError" + t.toString());
				Message message = new Message();
				message.what = 2;
				message.arg2 = type;
				handler.sendMessage(message);
			}

			@Override
			public void onCancel(Platform platform, int action) {
				Log.i("Result", "onCancel");
			}

			@Override
			public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
				Log.i("Result", "onComplete");
				Message message = new Message();
				Bundle data = new Bundle();
				data.putBoolean("isShare", isShare);
				message.setData(data);
				message.what = 1;
				message.arg2 = type;
				message.arg1 = 2;
				message.obj = circleItem;
				handler.sendMessage(message);
			}
		});
		// Results come back later through the listener. removeAccount runs as soon as share()
		// returns, not from the callbacks.
		qzone.share(sp);
		qzone.removeAccount();
	}
	/**
	 * This is the donated variant for QZone. Its text is des alone, and the title and site point
	 * to the app download page. Completion posts the same code 2.
	 */
	public static void showDonatedQzone(final Context context, final String des,
			final BaseItem circleItem, final int type,
			final String topicId, final boolean isShare ) {
		Platform qzone = ShareSDK.getPlatform(context, QZone.NAME);
		ShareParams sp = new ShareParams();
		sp.setTitle(context.getString(R.string.app_name));
		sp.setSiteUrl("http://a.app.qq.com/o/simple.jsp?pkgname=net.drariria&g_f=991653");
		sp.setText(des);
	
		sp.setTitleUrl("http://a.app.qq.com/o/simple.jsp?pkgname=net.drariria&g_f=991653");
		if (imagePath != null) {
			sp.setImagePath(imagePath);
		}
		sp.setImageUrl("http://files.campus-share.example/imgs/xiaoyou.png");

		qzone.setPlatformActionListener(new PlatformActionListener() {
			@Override
			public void onError(Platform platform, int action, Throwable t) {
				Log.i("Result", "onError" + t.toString());
				Message message = new Message();
				message.what = 2;
				message.arg2 = type;
				handler.sendMessage(message);
			}

			@Override
			public void onCancel(Platform platform, int action) {
				Log.i("Result", "onCancel");
			}

			@Override
			public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
				Log.i("Result", "onComplete");
				Message message = new Message();
				Bundle data = new Bundle();
				data.putBoolean("isShare", isShare);
				message.setData(data);
				message.what = 1;
				message.arg2 = type;
				message.arg1 = 2;
				message.obj = circleItem;
				handler.sendMessage(message);
			}
		});
		qzone.share(sp);
		qzone.removeAccount();
	}
	//分享到微信好友
	public static void showWechatFriend(final Context context, final String des,
			final BaseItem circleItem, final int type,
			final String topicId ,final boolean isShare) {
		// This platform is looked up without a context, unlike QZone and Sina. The link goes in
		// setUrl rather than in the text.
		Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
		ShareParams sp = new ShareParams();
		sp.setTitle("校柚");
		sp.setText("校柚—中国第一校友平台：" + des);
		sp.setUrl("http://t.campus-share.example:8081/schoolyard-web/detail/c/"
				+ topicId);
		sp.setShareType(1);
		sp.setShareType(4);
		if (imagePath != null) {
			sp.setImagePath(imagePath);
		}
		sp.setImageUrl("http://files.campus-share.example/imgs/xiaoyou.png");

		// Only onComplete posts a message here. An error or cancel is just logged, so no failure
		// toast follows a WeChat friends share.
		wechat.setPlatformActionListener(new PlatformActionListener() {

			@Override
			public void onError(Platform platform, int action, Throwable t) {
				Log.i("Result", "onError" + t.toString());
			}

			@Override
			public void onCancel(Platform platform, int action) {
				Log.i("Result", "onCancel");
			}

			@Override
			public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
				Log.i("Result", "onComplete");
				Message message = new Message();
				Bundle data = new Bundle();
				data.putBoolean("isShare", isShare);
				message.setData(data);
				message.what = 1;
				message.arg2 = type;
				// Code 1 marks a WeChat friends share in the count passed to ShareCountCircle.
				message.arg1 = 1;
				message.obj = circleItem;
				handler.sendMessage(message);
			}

		});
		wechat.share(sp);
		wechat.removeAccount();

	}
	
	//分享朋友圈
	public static void showWechatComment(final Context context, final String des,
			final BaseItem circleItem, final int type,
			final String topicId,final boolean isShare ) {
		// The Moments platform is looked up by its literal name. Its callbacks post code 3 on
		// completion and what 2 on error.
		Platform weChatComment = ShareSDK.getPlatform("WechatMoments");
		ShareParams sp = new ShareParams();
		sp.setTitle("校柚");
		sp.setText("校柚—中国第一校友平台：" + des);
		sp.setUrl("http://t.campus-share.example:8081/schoolyard-web/detail/c/"
				+ topicId);
		sp.setShareType(1);
		sp.setShareType(4);
		if (imagePath != null) {
			sp.setImagePath(imagePath);
		}
		sp.setImageUrl("http://files.campus-share.example/imgs/xiaoyou.png");

		weChatComment.setPlatformActionListener(new PlatformActionListener() {

			@Override
			public void onError(Platform platform, int action, Throwable t) {
				Log.i("Result", "onError" + t.toString());
				Message message = new Message();
				message.what = 2;
				message.arg2 = type;
				handler.sendMessage(message);
			}

			@Override
			public void onCancel(Platform platform, int action) {
				Log.i("Result", "onCancel");

			}

			@Override
			public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
				Log.i("Result", "onComplete");
				Message message = new Message();
				Bundle data = new Bundle();
				data.putBoolean("isShare", isShare);
				message.setData(data);
				message.what = 1;
				message.arg2 = type;
				message.arg1 = 3;
				message.obj = circleItem;
				handler.sendMessage(message);
			}
		});
		weChatComment.share(sp);
		weChatComment.removeAccount();
	}

	/**
	 * This is the donated variant for Moments. Its text is des alone, and its URL is the app
	 * download page. The callbacks and code 3 match showWechatComment.
	 */
	public static void showDonatedWechatComment(final Context context, final String des,
			final BaseItem circleItem, final int type,
			final String topicId, final boolean isShare ) {
		Platform weChatComment = ShareSDK.getPlatform("WechatMoments");
		ShareParams sp = new ShareParams();
		sp.setTitle("校柚");
		sp.setText(des);
		sp.setUrl("http://a.app.qq.com/o/simple.jsp?pkgname=net.drariria&g_f=991653");
		sp.setShareType(1);
		sp.setShareType(4);
		if (imagePath != null) {
			sp.setImagePath(imagePath);
		}
		sp.setImageUrl("http://files.campus-share.example/imgs/xiaoyou.png");

		weChatComment.setPlatformActionListener(new PlatformActionListener() {

			@Override
			public void onError(Platform platform, int action, Throwable t) {
				Log.i("Result", "onError" + t.toString());
				Message message = new Message();
				message.what = 2;
				message.arg2 = type;
				handler.sendMessage(message);
			}

			@Override
			public void onCancel(Platform platform, int action) {
				Log.i("Result", "onCancel");

			}

			@Override
			public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
				Log.i("Result", "onComplete");
				Message message = new Message();
				Bundle data = new Bundle();
				data.putBoolean("isShare", isShare);
				message.setData(data);
				message.what = 1;
				message.arg2 = type;
				message.arg1 = 3;
				message.obj = circleItem;
				handler.sendMessage(message);
			}
		});
		weChatComment.share(sp);
		weChatComment.removeAccount();
	}
	//分享到SINA
	public static void showSina(final Context context, final String des,
			final BaseItem circleItem, final int type,
			final String topicId  ,final boolean isShare) {
		// Sina gets no separate URL or image, so the topic link is appended to the text itself.
		Platform sina = ShareSDK.getPlatform(context, SinaWeibo.NAME);
		ShareParams sp = new ShareParams();
		sp.setTitle(context.getString(R.string.app_name));
		sp.setText("校柚—中国第一校友平台：" + des
				+ "http://t.campus-share.example:8081/schoolyard-web/detail/c/"
				+ topicId );

		sina.setPlatformActionListener(new PlatformActionListener() {
			@Override
			public void onError(Platform platform, int action, Throwable t) {
				Log.i("Result", "onError" + t.toString());
				Message message = new Message();
				message.what = 2;
				message.arg2 = type;
				handler.sendMessage(message);
			}

			@Override
			public void onCancel(Platform platform, int action) {
				Log.i("Result", "onCancel");
			}

			@Override
			public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
				Log.e("Result", "onComplete");
				Message message = new Message();
				Bundle data = new Bundle();
				data.putBoolean("isShare", isShare);
				message.setData(data);
				message.what = 1;
				message.arg2 = type;
				// Code 0 marks a Sina share.
				message.arg1 = 0;
				message.obj = circleItem;
				handler.sendMessage(message);
			}
		});
		// SSOSetting(true) is applied before sharing. Unlike the QZone and WeChat methods, no
		// removeAccount call follows.
		sina.SSOSetting(true);
		sina.share(sp);
	}
	/**
	 * This is the donated variant for Sina. Its text is des alone, and the download page is set
	 * through setUrl. Its callbacks and code 0 match showSina.
	 */
	public static void showDonatedSina(final Context context, final String des,
			final BaseItem circleItem, final int type,
			final String topicId  ,final boolean isShare) {
		Platform sina = ShareSDK.getPlatform(context, SinaWeibo.NAME);
		ShareParams sp = new ShareParams();
		sp.setTitle(context.getString(R.string.app_name));
		sp.setText(des);
		sp.setUrl("http://a.app.qq.com/o/simple.jsp?pkgname=net.drariria&g_f=991653");

		sina.setPlatformActionListener(new PlatformActionListener() {
			@Override
			public void onError(Platform platform, int action, Throwable t) {
				Log.i("Result", "onError" + t.toString());
				Message message = new Message();
				message.what = 2;
				message.arg2 = type;
				handler.sendMessage(message);
			}

			@Override
			public void onCancel(Platform platform, int action) {
				Log.i("Result", "onCancel");
			}

			@Override
			public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
				Log.e("Result", "onComplete");
				Message message = new Message();
				Bundle data = new Bundle();
				data.putBoolean("isShare", isShare);
				message.setData(data);
				message.what = 1;
				message.arg2 = type;
				message.arg1 = 0;
				message.obj = circleItem;
				handler.sendMessage(message);
			}
		});
		sina.SSOSetting(true);
		sina.share(sp);
	}
	
	/**
	 * 演示显示快捷分享菜单
	 * 
	 * @param silent
	 *            是否直接分享
	 */
	private static void showShare(Context context, boolean silent,
			final String platform, final String shareContent) {

		// This builds a OnekeyShare menu with fixed sharesdk links, a title and comment from
		// string resources, and the given text.
		Log.d("Result", "platform:" + platform);
		OnekeyShare oks = new OnekeyShare();
		// title标题，印象笔记、邮箱、信息、微信、人人网和QQ空间使用
		oks.setTitle(context.getString(R.string.share));
		// titleUrl是标题的网络链接，仅在人人网和QQ空间使用
		oks.setTitleUrl("http://sharesdk.cn");
		// text是分享文本，所有平台都需要这个字段
		oks.setText(shareContent);
		// url仅在微信（包括好友和朋友圈）中使用
		oks.setUrl("http://sharesdk.cn");
		// comment是我对这条分享的评论，仅在人人网和QQ空间使用
		oks.setComment(context.getString(R.string.share));
		// site是分享此内容的网站名称，仅在QQ空间使用
		oks.setSite(context.getString(R.string.app_name));
		// siteUrl是分享此内容的网站地址，仅在QQ空间使用
		oks.setSiteUrl("http://sharesdk.cn");

		// 启动分享GUI
		oks.setSilent(silent);
		// A null platform leaves the choice of target to the user in the menu. Otherwise the menu
		// is preset to that platform.
		if (platform != null) {
			oks.setPlatform(platform);
		}
		oks.show(context);
	}
}
