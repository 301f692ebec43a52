/*
 * Lists the user's conversations so one can be picked as the target for forwarding the
 * MessageModel passed in the fragment arguments. A Handler reloads chatList from
 * ConversationManager and toggles between the list and an empty-state tip; onActivityCreated,
 * onResume and a broadcast receiver all trigger that reload. Tapping a row opens a confirmation
 * dialog previewing the message as text, image or voice. Confirming finishes any open ChatActivity
 * and the TransmitActivity, then starts a new ChatActivity with the chosen friend and the message.
 * The static isInit flag tracks whether an instance is attached.
 */
package net.drariria.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.drariria.Engine;
import net.drariria.R;
import net.drariria.activity.ChatActivity;
import net.drariria.activity.MainActivity;
import net.drariria.activity.TransmitActivity;
import net.drariria.listener.RecordListener;
import net.drariria.manager.ConversationManager;
import net.drariria.manager.NoticeManager;
import net.drariria.model.ConversionModleChat;
import net.drariria.model.MessageModel;
import net.drariria.parser.ExpressionParser;
import net.drariria.photoview.image.ImagePagerActivity;
import net.drariria.swipemenu.SwipeMenu;
import net.drariria.swipemenu.SwipeMenuCreator;
import net.drariria.swipemenu.SwipeMenuListView;
import net.drariria.utils.Utils;
import net.drariria.vo.Friend;

/**
 * 转发聊天记录（联系人）Fragment
 */
@SuppressLint("HandlerLeak")
public class TransmitRecContFragment extends BaseFragment implements SwipeMenuListView.SwipeMenuListViewListener {

	public static final int REFRESH_CHATLSIT = 0;
	/**
	 * Set in onAttach and cleared in onDestroy; being static, it is shared by every instance.
	 */
	public static boolean isInit = false;		// 转发模块是否已使用，初始为false
	
	Engine engine;
	SwipeMenuListView lv_chatlist;
	LinearLayout ll_empty;
	TextView tvTips;
	RecContListAdapter mAdapter;
	/**
	 * Backing list handed to mAdapter; the handler clears and refills it in place so the adapter
	 * keeps the same reference.
	 */
	ArrayList<ConversionModleChat> chatList;
	RefreshChatListBroadcastReciver mBroadcastReciver;
	private Dialog dialog;
	private Activity mActivity;
	/** 需要传递的聊天消息实体 **/
	private MessageModel messageinfo = null;
	/** 需要传递的聊天消息实体的图片列表 **/
	private HashMap<Integer, Integer> ImagePosiMap = null;
	/** 刷新会话列表 **/
	private Handler mHandler = new Handler() {
		// Created with the no-argument Handler constructor, so messages run on the looper of the
		// thread that built the fragment.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_CHATLSIT:
				// Cleared first so a load that returns nothing leaves no stale rows behind.
				chatList.clear();
				List<ConversionModleChat> data = null;
				// The list is loaded only when auto-login reports true; otherwise data stays null
				// and the empty view is shown.
				if (engine.getInstance().isAutoLogin(context)) {
					data = ConversationManager.getInstance(mActivity).getConversionList();
				}
				if (data != null && !data.isEmpty()) {
					lv_chatlist.setVisibility(View.VISIBLE);
					chatList.addAll(data);
					mAdapter.notifyDataSetChanged();
				} else {
					Log.d("Result", "data is null or empty");
					ll_empty.setVisibility(View.VISIBLE);
					lv_chatlist.setVisibility(View.GONE);
					String text1 = "<font color=\"#ff5730\">duang！！</font>";
					String text2 = "<font color=\"#4d4f59\">您还没有聊天记录，赶紧去找学弟学妹学长学姐老师…同学，呼！聊起来！！(^o^)</font>";
					tvTips.setText(Html.fromHtml(text1 + text2));
				}

				// Sent after every refresh, whether or not any conversations were found.
				mActivity.sendBroadcast(new Intent(
						"update_unread_count"));
			default:
				break;
			}
		}
	};
	
	/**
	 * 表情解析
	 **/
	public ExpressionParser expressionParser;
	/**
	 * 表情解析
	 **/
	ExpressionParser parser;
	/**
	 * 唯一可用的ImageLoader
	 **/
	ImageLoader imageLoader;
	private RecordListener commentrecordListener;
	private RecordListener recordListener;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
		// isInit goes true as soon as the fragment is attached, before any view exists.
		isInit = true;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requires arguments holding "messageinfo"; the dialog reads this model without a null
		// check.
		messageinfo = (MessageModel) getArguments().get("messageinfo");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_chat_list, container,
				false);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initViews(view);
	}

	private void initViews(View view) {
		// These views must be bound here, because onActivityCreated uses lv_chatlist and the
		// handler uses all three.
		lv_chatlist = (SwipeMenuListView) view.findViewById(R.id.lv_chatlist);
		ll_empty = (LinearLayout) view.findViewById(R.id.ll_empty);
		tvTips = (TextView) view.findViewById(R.id.tvTips);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		imageLoader = ImageLoader.getInstance();

		// chatList and mAdapter must exist before the first REFRESH_CHATLSIT message is handled.
		chatList = new ArrayList<ConversionModleChat>();
		mAdapter = new RecContListAdapter(this, chatList);
		lv_chatlist.setAdapter(mAdapter);
		lv_chatlist.setOnSwipeMenuListViewListener(this, 2000);
		parser = new ExpressionParser(getActivity());
		ImagePosiMap = new HashMap<Integer, Integer>();

		// The creator adds no menu items.
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {

			}
		};

		// set creator
		lv_chatlist.setMenuCreator(creator);
		lv_chatlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long id) {
				// The click position is passed on and converted to a chatList index inside
				// showMyDialog.
				showMyDialog(getActivity(), "转发", position);
			}
		});
		// Queued rather than run inline, so the first load happens after this method returns.
		mHandler.obtainMessage(REFRESH_CHATLSIT, null).sendToTarget();

		mBroadcastReciver = new RefreshChatListBroadcastReciver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("refresh_chatlsit");
		intentFilter.addAction("refresh_all_list");
		intentFilter.addAction("flash_main");
		// Registered on the host activity; onDestroy unregisters it from the same activity.
		mActivity.registerReceiver(mBroadcastReciver, intentFilter);
	}

	/**
	 * 显示转发确认框
	 * 
	 * @param context
	 * @param title
	 *            标题
	 * @param position
	 *            列表中点击的位置
	 */
	private void showMyDialog(Context context, String title, int position) {
		// show() runs before setContentView so the custom layout replaces the dialog's own content
		// instead of being overwritten when the dialog is created.
		final AlertDialog dlg = new AlertDialog.Builder(context).create();
		dlg.setCanceledOnTouchOutside(true);
		dlg.show();
		Window window = dlg.getWindow();
		// 设置窗口的内容页面,alert_dialog.xml文件中定义view内容
		window.setContentView(R.layout.alert_dialog);

		// Subtracting one maps the list position to chatList: position 1 selects chatList.get(0).
		final ConversionModleChat chatModel = chatList.get(position - 1);
		Button btn_cancel = (Button) window.findViewById(R.id.btn_cancel);
		Button btn_isok = (Button) window.findViewById(R.id.isok);
		TextView alert_message = (TextView) window.findViewById(R.id.alert_message);
		final ImageView alert_image = (ImageView) window.findViewById(R.id.image);
		TextView tvSoundTime = (TextView) window.findViewById(R.id.tvSoundTime);
		ImageView view = (ImageView) window.findViewById(R.id.ivUnReadFlag);
		
		
		RelativeLayout rl_sound = (RelativeLayout) window.findViewById(R.id.fromclient_row_sound);
		ImageView ivSound = (ImageView) window.findViewById(R.id.ivSound);
		// Exactly one preview is made visible: the text view for "text", the image for "image",
		// and the sound row for any other type.
		if ("text".equals(messageinfo.getType())) {
			alert_message.setVisibility(View.VISIBLE);
			alert_image.setVisibility(View.GONE);
			rl_sound.setVisibility(View.GONE);
			// The message goes through Utils.retuNStringCheck and parser.msgConvert, then
			// Html.fromHtml, whose img tags are resolved by imageGetter_resource.
			alert_message.setText(Html.fromHtml(parser.msgConvert(Utils.retuNStringCheck(messageinfo.getMsg(),4)), imageGetter_resource,
							null));
		} else if ("image".equals(messageinfo.getType())) {
			alert_message.setVisibility(View.GONE);
			alert_image.setVisibility(View.VISIBLE);
			rl_sound.setVisibility(View.GONE);
			// An empty file id means the image exists only locally, so a thumbnail of about 20 by
			// 20 dp is decoded from the thumb path.
			if (messageinfo.getFileId().equals("")) {
				// 本地
				Bitmap bm = Utils
						.getImageThumbnail(
								messageinfo.getThumbUrl(),
								Utils.dip2px(MainActivity.getInstance(), 20),
								Utils.dip2px(MainActivity.getInstance(), 20));
				alert_image.setImageBitmap(bm);

			} else {
				// 网络
				String thumbUrl = messageinfo.getThumbUrl();
				// Remote images load through the shared ImageLoader, and only these get a tap
				// handler.
				imageLoader.displayImage(thumbUrl, alert_image);
				// A tap opens ImagePagerActivity with a one-element list holding the message's
				// original URL.
				alert_image.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						ArrayList<String> imageUrlList = new ArrayList<String>();
						
							if ("image".equals(messageinfo.getType())) {
								String subOrientUrl = messageinfo.getOrientUrl();
								ImagePosiMap.put(0, 0);
								imageUrlList.add(subOrientUrl);
							}
						
						Intent intent = new Intent(getActivity(),ImagePagerActivity.class);
						intent.putExtra("position", ImagePosiMap.get(1));
						intent.putExtra("picList", imageUrlList);
						startActivity(intent);
					}
				});

			}

		} else {
			//语音
			if (messageinfo.getTime() != null&& messageinfo.getTime().trim().length() > 0) {
				rl_sound.setVisibility(View.VISIBLE);
				alert_message.setVisibility(View.GONE);
				alert_image.setVisibility(View.GONE);
				tvSoundTime.setText(messageinfo.getTime()+"S");
				String soundUrl=messageinfo.getSoundUrl();
				// The listener is both the click handler and the row's tag, and receives ivSound,
				// the icon it works with.
				commentrecordListener = new RecordListener(getActivity(), messageinfo,ivSound);
				rl_sound.setTag(commentrecordListener);
				rl_sound.setOnClickListener(commentrecordListener);
			}
		}
		
		TextView titlezf = (TextView) window.findViewById(R.id.title);
		String text = "<font color=\"#4d4f59\">转发到  </font><font color=\"#71bb44\">"+chatModel.getNickName()+"</font>";
		titlezf.setText(Html.fromHtml(text));
		
		
		btn_isok.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("SdCardPath")
			@Override
			public void onClick(View v) {
				// Any existing ChatActivity is closed so that only the one started below stays
				// open.
				ChatActivity oldChatActivity = ChatActivity.getInstance();
				if (oldChatActivity != null) {
					oldChatActivity.finish();
				}
				Intent intent = new Intent(mActivity, ChatActivity.class);
				Friend friend = new Friend();
				friend.setUserId(chatModel.getFromId());
				friend.setUserName(chatModel.getNickName());
				friend.setHeadImg(chatModel.getHeadImg());
				intent.putExtra("friend", friend);
				intent.putExtra("messageInfo", messageinfo);
				startActivity(intent);
				// Closes the forwarding screen so that Back does not return to the picker;
				// TransmitActivity.getInstance() must be non-null here.
				TransmitActivity.getInstance().finish();
			}
		});

		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.cancel();
			}
		});

	}

	/**
	 * Delegates directly to parseString.
	 */
	private SpannableString getSpanText(String text) {
		SpannableString spanStr = parseString(text);
		return spanStr;
	}

	/**
	 * 消息转换，将表情文本转换为相应的图片
	 * 
	 * @param inputStr
	 *            原始文本
	 * @return 带表情Span的文本
	 */
	private SpannableString parseString(String inputStr) {
		/** 最终显示的字符串及表情Span **/
		SpannableStringBuilder spb = new SpannableStringBuilder();
		/** 表情格式的正则表达式 **/
		Pattern mPattern = Pattern.compile("\\[([^\\x00-\\xff]|[A-Z])+\\]");
		// Example: for "hi[微笑]!" the match spans 2 to 6, so "hi" is appended, setFace adds "[微笑]",
		// tempStr becomes "!", and after the loop "!" is appended.
		Matcher mMatcher = mPattern.matcher(inputStr);
		String tempStr = inputStr;
		// The pattern matches brackets holding one or more characters that are either above \xff
		// or uppercase A–Z; each loop iteration consumes one such match.
		while (mMatcher.find()) {
			int start = mMatcher.start();
			int end = mMatcher.end();
			// 添加表情前的文本
			spb.append(tempStr.substring(0, start));
			String faceName = mMatcher.group();
			setFace(spb, faceName);
			// The matcher is reset on the remainder, so start and end are always relative to
			// tempStr, not to inputStr.
			tempStr = tempStr.substring(end, tempStr.length());
			// 使用新内容重置正则
			mMatcher.reset(tempStr);
		}
		// 添加剩余的部分
		spb.append(tempStr);
		return new SpannableString(spb);
	}

	/**
	 * @param spb
	 *            最终显示的字符串及表情Span
	 * @param faceName
	 *            表情名称：[微笑]
	 */
	private void setFace(SpannableStringBuilder spb, String faceName) {
		// Names found in faceMap become a 20 dp square ImageSpan over the literal name; unknown
		// names are kept as plain text.
		Integer faceId = expressionParser.faceMap.get(faceName);
		if (faceId != null) {
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(), faceId);
			// The resource bitmap is scaled to the same 20 dp used for other inline images in this
			// class.
			bitmap = Bitmap.createScaledBitmap(
					bitmap,
					Utils.dip2px(context, 20),
					Utils.dip2px(context, 20), true);
			ImageSpan imageSpan = new ImageSpan(getActivity(), bitmap);
			SpannableString spanStr = new SpannableString(faceName);
			spanStr.setSpan(imageSpan, 0, faceName.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			spb.append(spanStr);
		} else {
			spb.append(faceName);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads the list each time the fragment resumes.
		mHandler.obtainMessage(REFRESH_CHATLSIT, null).sendToTarget();
	}

	@Override
	public void onDestroy() {
		// Must pair with the registration in onActivityCreated on the same activity.
		mActivity.unregisterReceiver(mBroadcastReciver);
		isInit = false;
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		// Drops the forwarded message, which is read in showMyDialog.
		messageinfo = null;
		super.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public String getFragmentName() {
		return TAG;
	}
	
	private class RefreshChatListBroadcastReciver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// "refresh_chatlsit" and "refresh_all_list" both cause the same reload.
			if (action.equals("refresh_chatlsit")) {
				mHandler.obtainMessage(REFRESH_CHATLSIT, null).sendToTarget();
			} else if (action.equals("refresh_all_list")) {
				mHandler.sendEmptyMessage(REFRESH_CHATLSIT);
			}else if (action.equals("flash_main")) {
				// The handler's switch has no case for 2, so this message reaches its default
				// branch.
				mHandler.sendEmptyMessage(2);

			}
		}
	}

	private static final int recontacts = 1;

	private static final String TAG = TransmitRecContFragment.class
			.getSimpleName();

	/**
	 * Converts dp with the display density and truncates to int; at density 2, 20 dp gives 40 px.
	 */
	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				dp, getResources().getDisplayMetrics());
	}

	@Override
	public void onRefresh() {

		// After one second this updates the refresh label and ends the pull-to-refresh animation
		// without reloading chatList.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				lv_chatlist.setRefreshTime("刚刚更新");
				lv_chatlist.stopRefresh();
			}
		}, 1000);
	}

	public void refreshunReadNoticeCount() {

		int unReadNoticeCount = NoticeManager.getInstance(mActivity)
				.getUnReadNoticeCount();
		// The tab indicator at index 1 is only ever hidden here when there are no unread notices;
		// a nonzero count leaves it unchanged.
		if (unReadNoticeCount == 0) {
			MainActivity.getInstance().mTabWidget.setIndicateDisplay(mActivity, 1,
					false);
		}
	}

	final Html.ImageGetter imageGetter_resource = new Html.ImageGetter() {

		@Override
		public Drawable getDrawable(String source) {
			int rId;
			try {
				// A source that is not an integer returns null for that img tag; numeric sources
				// are loaded as drawable resource ids and sized to 20 dp.
				rId = Integer.parseInt(source);
			} catch (NumberFormatException e) {
				return null;
			}
			Drawable drawable = context.getResources().getDrawable(rId);
			drawable.setBounds(0, 0, Utils.dip2px(getActivity(), 20),
					Utils.dip2px(getActivity(), 20));
			return drawable;
		}
	};
}
