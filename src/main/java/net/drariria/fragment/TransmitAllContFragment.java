/*
 * Forwards one message, taken from the "messageinfo" argument, to a friend picked from the user's
 * friend list. getMyFriendsList fills a sorted swipe list. Tapping a row opens a dialog that
 * previews the message as text with emoticons, an image or a voice clip, titled with the friend's
 * name. Confirming replaces any open ChatActivity with a new one carrying the friend and the
 * message, then finishes TransmitActivity. Each fetch also deletes local conversations, notices
 * and chat history for senders missing from the friend list. A hidden overlay label is added to
 * the window in onResume and removed in onPause.
 */
package net.drariria.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.drariria.Engine;
import net.drariria.R;
import net.drariria.activity.ChatActivity;
import net.drariria.activity.MainActivity;
import net.drariria.activity.TransmitActivity;
import net.drariria.constant.GlobalConstant;
import net.drariria.listener.RecordListener;
import net.drariria.manager.ConversationManager;
import net.drariria.manager.MessageManager;
import net.drariria.manager.NoticeManager;
import net.drariria.model.ConversionModleChat;
import net.drariria.model.MessageModel;
import net.drariria.parser.ExpressionParser;
import net.drariria.parser.FriendsListParser;
import net.drariria.photoview.image.ImagePagerActivity;
import net.drariria.swipemenu.SwipeMenuListView;
import net.drariria.utils.CommUtil;
import net.drariria.utils.Utils;
import net.drariria.vo.Friend;
import net.drariria.vo.RequestVo;

public class TransmitAllContFragment extends BaseFragment implements GlobalConstant, View.OnClickListener , SwipeMenuListView.SwipeMenuListViewListener {
	public final static String TAG = TransmitAllContFragment.class.getSimpleName();
	private static final int allcontacts = 2;
	private SwipeMenuListView lv_friendslist;
	private Activity mActivity;
	private TransmitAllContListAdapter mAdapter;
	private MessageModel messageinfo = null;

	
	
	 private TextView mDialogText;
     private WindowManager mWindowManager;
    
     /**
      * These are static, so every instance of this fragment and any other class share one copy of
      * each value.
      */
     public static Boolean hasNewFreinds = false;
     public static Boolean hasNewSameSssionFellow = false;
     public static int newFriendsNum = 0;
     
     private static final int NEW_FRIENDS = 10;
 	
 	/**
 	 * Backing list for mAdapter; getMyFriendsList clears and refills it, and showMyDialog reads
 	 * the chosen friend from it.
 	 */
 	ArrayList<Friend> friendsList = new ArrayList<Friend>();
 	/**
 	 * Holds the friends whose sort letters match the last filterData string; it stays empty for an
 	 * empty filter.
 	 */
 	ArrayList<Friend> filterDateList = new ArrayList<Friend>();
 	TransmitAllContListAdapter contactsSearchAdapter;
 	
 	Engine engine;
	private Handler mHandler = new Handler();
	
	private RecordListener commentrecordListener;
	private RecordListener recordListener;
	
	public ExpressionParser expressionParser;
	private HashMap<Integer, Integer> ImagePosiMap = null;
	ExpressionParser parser;
	ImageLoader imageLoader;
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The fragment must be created with arguments holding a MessageModel under "messageinfo";
		// showMyDialog reads it without a null check.
		messageinfo = (MessageModel) getArguments().get("messageinfo");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view = inflater.inflate( R.layout.activity_transmitall, container, false );
		return view;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initViews(view);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initDisplay();
		imageLoader=ImageLoader.getInstance();
		engine = Engine.getInstance();
		// The adapter is created before getMyFriendsList so the callback has something to append
		// the fetched friends to.
		mAdapter = new TransmitAllContListAdapter(this, friendsList );
		lv_friendslist.setAdapter( mAdapter );
		lv_friendslist.setOnSwipeMenuListViewListener(TransmitAllContFragment.this, 1000);
		lv_friendslist.setCacheColorHint(0);
		parser = new ExpressionParser(getActivity());
		ImagePosiMap = new HashMap<Integer, Integer>();
		getMyFriendsList();
		
		
		lv_friendslist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view,
					int position, long id) {
				String decimalStr = "转发";
				// The raw list position is passed on, and showMyDialog maps it back to a
				// friendsList index.
				showMyDialog(getActivity(), decimalStr, position);
			}
		});
		
	}
	
	/**
	 * 转发好友
	 * @param context
	 * @param title
	 * @param position
	 */
	private void showMyDialog(Context context,String title, final int position) {
		// The dialog is shown first and its window's content replaced afterwards, so the custom
		// alert_dialog layout is what appears.
		final AlertDialog dlg = new AlertDialog.Builder(context).create();
		dlg.setCanceledOnTouchOutside(true);
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.alert_dialog);
		// List positions are one ahead of friendsList indexes: row position 1 maps to
		// friendsList.get(0).
		final Friend chatModel  = friendsList.get(position-1);
		Button btn_cancel = (Button) window.findViewById(R.id.btn_cancel);
		Button btn_isok = (Button) window.findViewById(R.id.isok);
		TextView alert_message = (TextView) window.findViewById(R.id.alert_message);
		ImageView alert_image = (ImageView) window.findViewById(R.id.image);
		TextView tvSoundTime = (TextView) window.findViewById(R.id.tvSoundTime);
		ImageView view1 = (ImageView)window.findViewById(R.id.ivUnReadFlag);
		RelativeLayout rl_sound = (RelativeLayout) window.findViewById(R.id.fromclient_row_sound);
		ImageView ivSound = (ImageView) window.findViewById(R.id.ivSound);
		// The preview is chosen by message type: text, then image, then voice when getTime is
		// non-blank. Any other message leaves all three views with their layout defaults.
		if ("text".equals(messageinfo.getType())){
				alert_message.setVisibility(View.VISIBLE);
				alert_image.setVisibility(View.GONE);
				rl_sound.setVisibility(View.GONE);
				  // The text goes through Utils.retuNStringCheck with 4 and then through
				  // parser.msgConvert before Html.fromHtml. Any img tags in the result are
				  // resolved by imageGetter_resource.
				  alert_message.setText(Html.fromHtml(parser.msgConvert(
		                   Utils.retuNStringCheck(messageinfo.getMsg(), 4)), imageGetter_resource, null));
		}else if ("image".equals(messageinfo.getType())) {
			alert_message.setVisibility(View.GONE);
			alert_image.setVisibility(View.VISIBLE);
			rl_sound.setVisibility(View.GONE);
			

			// An empty fileId gives a thumbnail decoded from getThumbUrl at 20dp square. Otherwise
			// the thumbnail is loaded by ImageLoader and can be tapped to open the full image.
			if (messageinfo.getFileId().equals(""))// 聊天发送的图片，使用本地的TempUrl图片
			{
				Bitmap bm = Utils.getImageThumbnail(
						messageinfo.getThumbUrl(),
						Utils.dip2px(MainActivity.getInstance(), 20),
						Utils.dip2px(MainActivity.getInstance(), 20));
				alert_image.setImageBitmap(bm);
			} else {
				String thumbUrl = messageinfo.getThumbUrl();
				imageLoader.displayImage(thumbUrl,
						alert_image);
				alert_image.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ArrayList<String> imageUrlList = new ArrayList<String>();
						// Tapping builds a one-item list with the original image URL and hands it
						// to ImagePagerActivity.
						if ("image".equals(messageinfo.getType()))
						{
							String subOrientUrl = messageinfo.getOrientUrl();
							ImagePosiMap.put(0, 0);
							imageUrlList.add(subOrientUrl);
						}
						Intent intent = new Intent(getActivity(),
								ImagePagerActivity.class);
						// 图片游览时显示点击的图片居于中间以及包含不同滑动显示的图片
						intent.putExtra("position",
								(Serializable) ImagePosiMap.get(1));
						intent.putExtra("picList", imageUrlList);
						startActivity(intent);
					}
				});
			}

		} else if (messageinfo.getTime()!=null&&messageinfo.getTime().trim().length()>0) {
			// 语音
			{
				rl_sound.setVisibility(View.VISIBLE);
				alert_message.setVisibility(View.GONE);
				alert_image.setVisibility(View.GONE);
				// The duration label is the time string followed by "S", so a time of "7" shows as
				// "7S".
				tvSoundTime.setText(new StringBuilder(String
						.valueOf(messageinfo.getTime()))
						.append("S").toString());
				String voiceUrl = messageinfo.getSoundUrl();
				// The RecordListener both handles taps on the sound row and is kept as the row's
				// tag, tied to this message and its speaker icon.
				commentrecordListener = new RecordListener(getActivity(), messageinfo, ivSound);
				rl_sound.setTag(commentrecordListener);
				rl_sound.setOnClickListener(commentrecordListener);
			}
		}  

		TextView titlezf = (TextView) window.findViewById(R.id.title);
		// The title reads "转发到" followed by the friend's name, in two font colors rendered through
		// Html.fromHtml.
		String text = "<font color=\"#4d4f59\">转发到  </font><font color=\"#71bb44\">"
				+ chatModel.getUserName() + "</font>";
		titlezf.setText(Html.fromHtml(text));
		btn_isok.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("SdCardPath")
			@Override
			public void onClick(View v) {
				// Any existing chat screen is finished before the new one starts, so the forwarded
				// message opens in a fresh ChatActivity. It receives a new Friend holding the id,
				// name and head image, plus the message.
				ChatActivity oldChatActivity = ChatActivity.getInstance();
				if (null != oldChatActivity) {
					oldChatActivity.finish();
				}
				Intent intent = new Intent(mActivity, ChatActivity.class);
				Friend friend = new Friend();
				friend.setUserId(chatModel.getUserId());
				friend.setUserName(chatModel.getUserName());
				friend.setHeadImg(chatModel.getHeadImg());
				intent.putExtra("friend", friend);
				intent.putExtra("messageInfo", messageinfo);
				startActivity(intent);
				// TransmitActivity.getInstance() must be non-null here; the picker activity is
				// closed once the chat screen has been started.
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
	
	/*
	 * 获得表情图片
	 * */
	private SpannableString getSpanText(String text) {
		SpannableString spanStr = parseString(text);
		return spanStr;
	}
	
	/**
	 * Builds the text piece by piece: plain text before each emoticon token, then the token
	 * through setFace, then the rest. For "hi[ABC]x" it appends "hi", then setFace("[ABC]"), then
	 * "x".
	 */
	private SpannableString parseString(String inputStr) {
		SpannableStringBuilder spb = new SpannableStringBuilder();
		// A token is a pair of square brackets around one or more characters that are each either
		// outside the 0x00-0xff range or an uppercase ASCII letter.
		Pattern mPattern = Pattern.compile("\\[([^\\x00-\\xff]|[A-Z])+\\]");
		Matcher mMatcher = mPattern.matcher(inputStr);
		String tempStr = inputStr;

		while (mMatcher.find()) {
			int start = mMatcher.start();
			int end = mMatcher.end();
			spb.append(tempStr.substring(0, start));
			String faceName = mMatcher.group();
			setFace(spb, faceName);
			tempStr = tempStr.substring(end, tempStr.length());
			// The matcher is reset on the shortened string because start and end are offsets into
			// the current tempStr, not into inputStr.
			mMatcher.reset(tempStr);
		}
		spb.append(tempStr);

		return new SpannableString(spb);
	}

	private void setFace(SpannableStringBuilder spb, String faceName) {
		// Names missing from faceMap are appended as plain text. A known name keeps its characters
		// but is drawn as the 20dp face bitmap, since the ImageSpan covers the whole name.
		Integer faceId = expressionParser.faceMap.get(faceName);
		if (faceId != null) {
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(), faceId);
			bitmap = Bitmap.createScaledBitmap(bitmap, Utils.dip2px(context, 20), Utils.dip2px(
					context, 20), true);
			ImageSpan imageSpan = new ImageSpan(getActivity(), bitmap);
			SpannableString spanStr = new SpannableString(faceName);
			spanStr.setSpan(imageSpan, 0, faceName.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			spb.append(spanStr);
		} else {
			spb.append(faceName);
		}
	}
	// 解析表情
		final Html.ImageGetter imageGetter_resource = new Html.ImageGetter() {
			@Override
			public Drawable getDrawable(String source) {
				// The img source is parsed as a decimal resource id; a non-numeric source yields a
				// null drawable. A valid id gives a drawable bounded to 20dp square.
				int rId;
				try {
					rId = Integer.parseInt(source);
				} catch (NumberFormatException e) {
					return null;
				}
				Drawable drawable = context.getResources().getDrawable(rId);
				drawable.setBounds(0, 0, Utils.dip2px(getActivity(), 20), Utils.dip2px(
						getActivity(), 20));
				return drawable;
			}
		};
	
	/**
	 * A friend matches when the lowercased sort letters contain either the lowercased filter or
	 * its lowercased pinyin. An empty filter matches every friend, and the list is then cleared at
	 * the end.
	 */
	private void filterData(String filterStr){
    	filterDateList.clear();
    	if(friendsList != null){
    		for (Friend friend : friendsList) {
        		String nicknameLower = friend.getSortLetters().toLowerCase();
        		String filterLower = CommUtil.getPingYin(filterStr).toLowerCase();
        		if (nicknameLower.contains(filterStr.toLowerCase()) || nicknameLower.contains(filterLower)) {
        			filterDateList.add(friend);
        		}
        	}
            
    	}
        if(filterStr.isEmpty()){
            filterDateList.clear();
        }
    }
	
	private void initViews(View view) {
		lv_friendslist = (SwipeMenuListView)view.findViewById(R.id.lv_friendslist);
	}
	
	private void initDisplay() {
	}
	
	@Override
	public void onClick(View v) {
		// The login dialog appears only when both userId and token are null; otherwise any open
		// login dialog is closed.
		if(engine.getUserId(mActivity) == null && engine.getToken(mActivity) == null) {
			showLoginDialog(mActivity);
			return;
		}
		closeLoginDialog();
		v.getId();
		
	}
	
	@Override
	public void onResume() {
        super.onResume();
        // The overlay is a translucent, non-focusable and non-touchable label added straight to
        // the window manager, starting invisible. Each onResume adds a new one, so onPause has to
        // remove it.
        mWindowManager = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
        mDialogText = (TextView) LayoutInflater.from(mActivity).inflate(R.layout.list_position, null);
        mDialogText.setVisibility(View.INVISIBLE);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                PixelFormat.TRANSLUCENT);
        mWindowManager.addView(mDialogText, lp);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Both references are cleared after removal, so onDestroy will not try to remove the same
		// view again.
		if(mWindowManager != null && mDialogText != null){
			mWindowManager.removeView(mDialogText);
			mDialogText =null;
			mWindowManager =null;
		}
	}
	
	private void getMyFriendsList() {
		RequestVo vo = new RequestVo();
		vo.requestUrl = "getMyFriendsList";
		vo.context = context;
		vo.jsonParser = new FriendsListParser();
		vo.requestDataMap = new HashMap<String, String>();
		// userId and token are sent only when both are present; otherwise the request carries an
		// empty map.
		if(engine.getUserId(context) != null && engine.getToken(context) != null) {
			vo.requestDataMap.put("userId", engine.getUserId(context));
			vo.requestDataMap.put("token", engine.getToken(context));
		}
		getDataFromServer(vo, new DataCallback<Object>() {

			@Override
			public void processData(Object paramObject, boolean paramBoolean) {
				if (paramObject instanceof String) {
				} else {
					// The list is cleared first so a refresh replaces the friends rather than
					// adding to them. Friend's natural ordering then sorts the server list before
					// the adapter receives it.
					friendsList.clear();
					ArrayList<Friend> friendslist = (ArrayList<Friend> )paramObject;
					Collections.sort(friendslist);
					mAdapter.addMoreData(friendslist);
					
					 // Every conversation whose fromId matches a friend's userId is removed
					 // through the iterator, which allows removal during the loop. The
					 // conversations left belong to senders outside the friend list. Each of those
					 // has its conversation, notices and chat history deleted.
					 List<ConversionModleChat> conversionList = ConversationManager.getInstance(mActivity).getConversionList();
					for (Friend friend : friendslist) {
						String userId = friend.getUserId();
		        			for (Iterator<ConversionModleChat> iter = conversionList.iterator(); iter.hasNext();) {
		        				ConversionModleChat conversionModleChat = (ConversionModleChat) iter.next();
		        				if(conversionModleChat.getFromId().equals(userId)){
		        					iter.remove();
		        				}
						}
		        			
		        			
				}if (conversionList.size() > 0) {
					for (ConversionModleChat conversionModleChat : conversionList) {
						String fromId = conversionModleChat.getFromId();
						ConversationManager.getInstance(mActivity).deleteConversationByFrom(fromId);
						NoticeManager.getInstance(mActivity).delNoticeHisWithSb(fromId);
						MessageManager.getInstance(mActivity).delChatHisWithSb(fromId);
					}
				}
				// Sent after every non-String result, whether or not anything was deleted, so chat
				// list screens listening for "refresh_chatlsit" reload.
				Intent intent = new Intent();
				intent.setAction("refresh_chatlsit");
				mActivity.sendBroadcast(intent);
				}
			}

			@Override
			public void processView() {
			}
		});
	}
	
	
	
	
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// After onPause has run, both fields are null and this removal is skipped.
		if(mWindowManager != null && mDialogText != null){
			mWindowManager.removeView(mDialogText);
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	} 

	@Override
	public String getFragmentName() {
		return TAG;
	}

	private int dp2px(int dp) {
		// Converts dp to pixels with the screen density: 20dp at a density of 2.0 gives 40px.
		return (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, dp, getResources()
						.getDisplayMetrics());
	}


	@Override
	public void onRefresh() {
		// The friend list is fetched again one second after the pull. The refresh header is
		// stopped as soon as that request starts, not when its data arrives.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				getMyFriendsList();
				// The label reads "刚刚更新", meaning just updated.
				lv_friendslist.setRefreshTime("刚刚更新");
				lv_friendslist.stopRefresh();
			}
		}, 1 * 1000);
	}
	
	
}
