/*
 * Runs a one-to-one chat with the friend passed in the intent. encode packs each outgoing text,
 * emoji code or voice clip into a JSON body. sendMessage stores that body through MessageManager
 * and hands it to the bound MainService for XMPP delivery. Pictures and voice clips are uploaded
 * first, and only their server ids and URLs go into the body. A picture appears at once as a local
 * file in a sending state, and that state is updated when the upload ends. The visible list is
 * rebuilt from the local store on each send, on a NEW_MESSAGE_ACTION broadcast and on pull-down
 * paging, and ChatAdapter decodes each body to choose a text, image or voice row.
 */
package net.drariria.activity;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.IBinder;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import net.drariria.Engine;
import net.drariria.R;
import net.drariria.adapter.ExpressionImageAdapter;
import net.drariria.constant.Constant;
import net.drariria.constant.GlobalConstant;
import net.drariria.listener.RecordListener;
import net.drariria.manager.ConversationManager;
import net.drariria.manager.MessageManager;
import net.drariria.manager.NoticeManager;
import net.drariria.model.Expression;
import net.drariria.model.IMMessage;
import net.drariria.model.MessageModel;
import net.drariria.parser.ExpressionParser;
import net.drariria.parser.FileUploadParser;
import net.drariria.parser.SoundParser;
import net.drariria.photoview.image.ImagePagerActivity;
import net.drariria.service.MainService;
import net.drariria.utils.CommUtil;
import net.drariria.utils.DateUtil;
import net.drariria.utils.ExpressionParserUtil;
import net.drariria.utils.ExpressionUtil;
import net.drariria.utils.ImageCache;
import net.drariria.utils.JsonUtil;
import net.drariria.utils.PictureCompress;
import net.drariria.utils.StringUtil;
import net.drariria.utils.Utils;
import net.drariria.view.XListView;
import net.drariria.vo.FileUpload;
import net.drariria.vo.Friend;
import net.drariria.vo.Sound;

import org.jivesoftware.smack.packet.Message;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 聊天界面：与一个好友的聊天记录，发送文字、表情、图片，长按消息复制/转发/删除
 */
public class ChatActivity extends BaseActivity implements XListView.IXListViewListener {

	/**
	 * Set in loadViewLayout and onResume so other classes reach the chat screen in front.
	 * onDestroy clears it only while it still points here, so closing an older screen does not
	 * wipe a newer one.
	 */
	private static ChatActivity instance = null;

	/** 录音文件名(在Utils.getSoundDir下) */
	private static final String VOICE_FILE_NAME = "chat_voice.amr";

	private ImageView back_img;
	private TextView title_tv;
	private XListView listView;
	private EditText messageInput;
	private Button messageSendBtn;
	private ImageView buttonExpression;
	private ImageView iv_add_pic;
	private GridView gv_list;
	private LinearLayout chat_more_tool;
	private RelativeLayout rl_tool_photo;
	private RelativeLayout rl_tool_camera;
	private ImageView voiceSwitchButton;
	private Button voiceButton;

	private Friend friend;
	/** 聊天对象的userId **/
	private String to;
	/** 转发过来、打开后发送的消息 **/
	private MessageModel messageInfo;
	private MainService mService;
	private Engine engine;
	private ImageLoader imageLoader;
	private ExpressionParser expressionParser;
	private ExpressionParserUtil expressionParserUtil;
	private List<IMMessage> messageList = new ArrayList<IMMessage>();
	private ChatAdapter mAdapter;
	/**
	 * Each reload reads pageIndex * pageSize messages: 20 at first, then 40 after one pull-down.
	 */
	private int pageIndex = 1, pageSize = 20;
	private NewMessageReceiver mReceiver;
	/**
	 * The output file given to the camera app; onActivityResult reads it only if it exists.
	 */
	private File cameraFile;
	private File voiceFile;
	/**
	 * Non-null only while a recording is in progress; startRecord and stopRecord use it as the
	 * recording flag.
	 */
	private MediaRecorder mediaRecorder;
	/**
	 * Uptime in milliseconds when recording began, used to measure the clip length.
	 */
	private long recordStart;

	/**
	 * The service is bound asynchronously in processLogic. Until this callback runs, mService is
	 * null and send returns SEND_FAIL.
	 */
	private ServiceConnection mConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mService = ((MainService.MainBinder) service).getService();
			// 转发的消息：连上服务后发给当前好友
			if (messageInfo != null) {
				// A forwarded message can only be sent once the service is known, so it waits
				// here. Its type, text, duration, file id and URLs are re-encoded with a fresh
				// createTime.
				sendMessage(encode(messageInfo.getType(), messageInfo.getMsg(), messageInfo.getTime(),
						messageInfo.getFileId(), messageInfo.getSoundUrl(), messageInfo.getThumbUrl(),
						messageInfo.getOrientUrl()));
				// Cleared so that a later reconnection does not send it again.
				messageInfo = null;
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// From here on, send fails fast and new messages are stored as SEND_FAIL.
			mService = null;
		}
	};

	public static ChatActivity getInstance() {
		return instance;
	}

	@Override
	protected void loadViewLayout() {
		// Set this early so the screen is reachable as soon as it is created, before onResume.
		instance = this;
		setContentView(R.layout.activity_chat);
	}

	@Override
	protected void findViewById() {
		back_img = (ImageView) findViewById(R.id.back_img);
		title_tv = (TextView) findViewById(R.id.title_tv);
		listView = (XListView) findViewById(R.id.listView);
		messageInput = (EditText) findViewById(R.id.messageInput);
		messageSendBtn = (Button) findViewById(R.id.messageSendBtn);
		buttonExpression = (ImageView) findViewById(R.id.buttonExpression);
		iv_add_pic = (ImageView) findViewById(R.id.iv_add_pic);
		gv_list = (GridView) findViewById(R.id.gv_list);
		chat_more_tool = (LinearLayout) findViewById(R.id.chat_more_tool);
		rl_tool_photo = (RelativeLayout) findViewById(R.id.rl_tool_photo);
		rl_tool_camera = (RelativeLayout) findViewById(R.id.rl_tool_camera);
		voiceSwitchButton = (ImageView) findViewById(R.id.voiceSwitchButton);
		voiceButton = (Button) findViewById(R.id.voiceButton);
	}

	@Override
	protected void setListener() {
		back_img.setOnClickListener(this);
		messageSendBtn.setOnClickListener(this);
		buttonExpression.setOnClickListener(this);
		iv_add_pic.setOnClickListener(this);
		rl_tool_photo.setOnClickListener(this);
		rl_tool_camera.setOnClickListener(this);
		messageInput.setOnClickListener(this);
		voiceSwitchButton.setOnClickListener(this);
		// 按住录音，松开发送
		voiceButton.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true consumes ACTION_DOWN, which the button needs in order to receive
				// the matching ACTION_UP or ACTION_CANCEL that stops recording.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					voiceButton.setBackgroundResource(R.drawable.voice_rcd_btn_pressed);
					startRecord();
					break;
				case MotionEvent.ACTION_UP:
				// A cancel ends and checks the clip in the same way as a release.
				case MotionEvent.ACTION_CANCEL:
					voiceButton.setBackgroundResource(R.drawable.voice_rcd_btn_nor);
					stopRecord();
					break;
				}
				return true;
			}
		});
		gv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Expression e = (Expression) gv_list.getItemAtPosition(position);
				int selection = messageInput.getSelectionStart();
				// Only the backspace entry appended in processLogic has a negative id.
				if (e.getDrableId() < 0) {
					// 删除键：删掉光标前的一个表情或字
					String text = messageInput.getText().toString();
					if (selection > 0) {
						// If the character before the cursor is ']', everything from the nearest
						// '[' at or before the cursor is removed as one emoji code. Example: with
						// text "hi[smile]" and the cursor at 9, character 8 is ']' and
						// lastIndexOf("[", 9) is 2, so characters 2 to 8 are deleted. Otherwise
						// only one character goes.
						if ("]".equals(text.substring(selection - 1, selection)) && text.lastIndexOf("[", selection) >= 0) {
							messageInput.getText().delete(text.lastIndexOf("[", selection), selection);
						} else {
							messageInput.getText().delete(selection - 1, selection);
						}
					}
				} else {
					// getSelectionStart is -1 when there is no cursor; clamping to 0 inserts at
					// the start instead of passing a negative index.
					messageInput.getText().insert(Math.max(selection, 0), expressionParserUtil.getSpanText(e.getCode()));
				}
			}
		});
	}

	@Override
	protected void processLogic() {
		engine = Engine.getInstance();
		imageLoader = ImageLoader.getInstance();
		expressionParser = new ExpressionParser(this);
		expressionParserUtil = new ExpressionParserUtil(this);

		friend = (Friend) getIntent().getSerializableExtra("friend");
		messageInfo = (MessageModel) getIntent().getSerializableExtra("messageInfo");
		// 只发一次，界面重建时不再发
		getIntent().removeExtra("messageInfo");
		// A friend extra is required, because its fields are read directly here.
		to = friend.getUserId();
		title_tv.setText(friend.getUserName());
		back_img.setVisibility(View.VISIBLE);

		// A new list is built so that appending the backspace item leaves ExpressionUtil's own
		// list unchanged.
		List<Expression> expressions = new ArrayList<Expression>(new ExpressionUtil(this).expressionList);
		expressions.add(new Expression(-1, "backSpace"));
		gv_list.setAdapter(new ExpressionImageAdapter(this, expressions));

		mAdapter = new ChatAdapter();
		listView.setAdapter(mAdapter);
		// Only pull-down paging is used, so onLoadMore has nothing to do.
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(this, 30);

		mReceiver = new NewMessageReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Constant.NEW_MESSAGE_ACTION);
		registerReceiver(mReceiver, intentFilter);

		// Delivery depends on this binding; messages sent before onServiceConnected are stored
		// with SEND_FAIL.
		bindService(new Intent(this, MainService.class), mConnection, Context.BIND_AUTO_CREATE);
		refreshMessageList();
	}

	@Override
	protected void onResume() {
		super.onResume();
		instance = this;
	}

	@Override
	protected void onDestroy() {
		// Undoes the receiver registration and service binding made in processLogic.
		unregisterReceiver(mReceiver);
		unbindService(mConnection);
		// Releases a recorder still running if the screen closes while the voice button is held.
		if (mediaRecorder != null) {
			mediaRecorder.release();
			mediaRecorder = null;
		}
		// Stops any voice clip still playing through a RecordListener.
		if (RecordListener.closeRecordListener != null) {
			RecordListener.closeRecordListener.stopRecord();
		}
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_img:
			finish();
			break;
		case R.id.messageSendBtn:
			String text = messageInput.getText().toString();
			// Whitespace-only input is rejected, but the untrimmed text is what gets sent.
			if (text.trim().length() == 0) {
				CommUtil.showToastMessage(context, "不能发送空消息");
				return;
			}
			sendMessage(encode("text", text, "", "", "", "", ""));
			messageInput.setText("");
			break;
		case R.id.buttonExpression:
			chat_more_tool.setVisibility(View.GONE);
			// The emoji grid and the more-tools panel are shown one at a time; each toggle hides
			// the other panel and the keyboard.
			gv_list.setVisibility(gv_list.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			CommUtil.hideSoftKeybord(this);
			break;
		case R.id.iv_add_pic:
			gv_list.setVisibility(View.GONE);
			chat_more_tool.setVisibility(chat_more_tool.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			CommUtil.hideSoftKeybord(this);
			break;
		case R.id.messageInput:
			gv_list.setVisibility(View.GONE);
			chat_more_tool.setVisibility(View.GONE);
			break;
		case R.id.voiceSwitchButton:
			// 文字输入与按住说话切换
			gv_list.setVisibility(View.GONE);
			chat_more_tool.setVisibility(View.GONE);
			CommUtil.hideSoftKeybord(this);
			// voice is true when switching into hold-to-talk mode, which hides the text box and
			// send button and shows the edit icon for switching back.
			boolean voice = voiceButton.getVisibility() != View.VISIBLE;
			voiceButton.setVisibility(voice ? View.VISIBLE : View.GONE);
			messageInput.setVisibility(voice ? View.GONE : View.VISIBLE);
			messageSendBtn.setVisibility(voice ? View.GONE : View.VISIBLE);
			voiceSwitchButton.setImageResource(voice ? android.R.drawable.ic_menu_edit
					: android.R.drawable.ic_btn_speak_now);
			break;
		case R.id.rl_tool_photo:
			chat_more_tool.setVisibility(View.GONE);
			Intent pick = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(pick, GlobalConstant.CHOOSE_BIG_PICTURE);
			break;
		case R.id.rl_tool_camera:
			chat_more_tool.setVisibility(View.GONE);
			// A time-based name keeps earlier shots, and EXTRA_OUTPUT makes the camera app write
			// the full-size image to this file.
			cameraFile = new File(ImageCache.getCachePath(this), "chat_" + System.currentTimeMillis() + ".jpg");
			Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			camera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
			startActivityForResult(camera, GlobalConstant.CAMERA_SMALL_PICTURE);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick or shot sends nothing.
		if (resultCode != RESULT_OK) {
			return;
		}
		if (requestCode == GlobalConstant.CHOOSE_BIG_PICTURE && data != null && data.getData() != null) {
			// 先拷到缓存目录，再压缩
			File file = new File(ImageCache.getCachePath(this), "chat_" + System.currentTimeMillis() + ".jpg");
			try {
				// The picked URI is read as a stream and copied into the cache, so PictureCompress
				// gets a plain file path.
				Utils.copy(getContentResolver().openInputStream(data.getData()), file);
			} catch (Exception e) {
				CommUtil.showToastMessage(context, "图片读取失败");
				return;
			}
			// If StartCompress returns null, sendPicture reports a read failure.
			sendPicture(PictureCompress.StartCompress(file.getAbsolutePath(), this));
		} else if (requestCode == GlobalConstant.CAMERA_SMALL_PICTURE && cameraFile != null && cameraFile.exists()) {
			sendPicture(PictureCompress.StartCompress(cameraFile.getAbsolutePath(), this));
		}
	}

	/**
	 * 下拉加载更早的聊天记录
	 */
	@Override
	public void onRefresh() {
		// Loads one more page of history, then selects the count of newly added rows. Example: 20
		// rows become 40, so row 40 - 20 = 20 is selected, keeping the message that was on top in
		// view instead of jumping to the bottom.
		pageIndex++;
		int before = messageList.size();
		loadMessages();
		listView.setSelection(messageList.size() - before);
		listView.setRefreshTime("刚刚更新");
		listView.stopRefresh();
	}

	@Override
	public void onLoadMore() {
	}

	/**
	 * 聊天消息体：{"type","msg","time","fileId","soundUrl","thumbUrl","orientUrl","createTime"}
	 */
	private String encode(String type, String msg, String time, String fileId, String soundUrl, String thumbUrl,
			String orientUrl) {
		// Missing values become empty strings, so every body carries all eight keys; createTime is
		// whole seconds since the epoch.
		JSONObject json = new JSONObject();
		try {
			json.put("type", type);
			json.put("msg", msg == null ? "" : msg);
			json.put("time", time == null ? "" : time);
			json.put("fileId", fileId == null ? "" : fileId);
			json.put("soundUrl", soundUrl == null ? "" : soundUrl);
			json.put("thumbUrl", thumbUrl == null ? "" : thumbUrl);
			json.put("orientUrl", orientUrl == null ? "" : orientUrl);
			json.put("createTime", System.currentTimeMillis() / 1000);
		} catch (JSONException e) {
			// On this error the partly filled object is still returned.
			e.printStackTrace();
		}
		return json.toString();
	}

	/**
	 * 发出一条消息，存入聊天记录和会话列表
	 */
	private void sendMessage(String body) {
		// The status comes from the send attempt before saving, so a message sent while offline is
		// still stored, marked SEND_FAIL.
		IMMessage msg = newOutMessage(body, DateUtil.date2Str(new Date()));
		msg.setStatus(send(body));
		MessageManager.getInstance(context).saveIMMessage(msg);
		ConversationManager.getInstance(context).saveConversion(msg);
		// Tells the conversation list to reload.
		sendBroadcast(new Intent(Constant.REFRESH_CHATLSIT));
		refreshMessageList();
	}

	/**
	 * 图片：先以本地图片显示(发送中)，上传成功后换成网络地址再发出
	 */
	private void sendPicture(final String path) {
		if (path == null) {
			CommUtil.showToastMessage(context, "图片读取失败");
			return;
		}
		final String time = DateUtil.date2Str(new Date());
		// thumbUrl and orientUrl hold the local path and fileId is empty. ChatAdapter uses the
		// empty fileId to decide that the thumbnail is read from disk.
		final IMMessage msg = newOutMessage(encode("image", "", "", "", "", path, path), time);
		msg.setStatus(Constant.SENDING);
		// Saved before the upload so the picture shows at once with its progress bar.
		MessageManager.getInstance(context).saveIMMessage(msg);
		refreshMessageList();

		getDataFromServer(uploadVo("uploadImgFile", new FileUploadParser(), new File(path)), new DataCallback<Object>() {

			@Override
			public void processData(Object result, boolean isSuccess) {
				if (result instanceof FileUpload) {
					FileUpload file = (FileUpload) result;
					String body = encode("image", "", "", file.getFileUploadId(), "", file.getHeadImg(),
							file.getOrientHeadImg());
					// The stored row is found by friend id and the time string captured above, so
					// every update for this picture must use that same time.
					MessageManager.getInstance(context).updateJsonContent(to, time, body);
					// The message is delivered only now, with the server file id and URLs, and the
					// result of that send becomes the stored status.
					MessageManager.getInstance(context).updateFinishStatus(to, time, send(body));
					// Updates the in-memory copy so the conversation entry gets the final body
					// rather than the local path.
					msg.setContent(body);
					ConversationManager.getInstance(context).saveConversion(msg);
					sendBroadcast(new Intent(Constant.REFRESH_CHATLSIT));
				} else {
					// A result that is not a FileUpload is the server's message; the row stays on
					// screen marked as failed.
					CommUtil.showToastMessage(context, result.toString());
					MessageManager.getInstance(context).updateFinishStatus(to, time, Constant.SEND_FAIL);
				}
				refreshMessageList();
			}

			@Override
			public void processView() {
				MessageManager.getInstance(context).updateFinishStatus(to, time, Constant.SEND_FAIL);
				refreshMessageList();
			}
		});
	}

	private void startRecord() {
		if (mediaRecorder != null) {
			return;
		}
		// Every recording goes to the same file name, which is cleared first; stopRecord renames
		// it before upload.
		voiceFile = new File(Utils.getSoundDir(this), VOICE_FILE_NAME);
		voiceFile.delete();
		// A null recorder means recording could not start. recordStart is then left as it was, and
		// stopRecord returns early.
		mediaRecorder = Utils.startVoiceRecord(voiceFile);
		if (mediaRecorder == null) {
			CommUtil.showToastMessage(this, "录音失败，请检查录音权限");
			return;
		}
		recordStart = SystemClock.uptimeMillis();
	}

	private void stopRecord() {
		if (mediaRecorder == null) {
			return;
		}
		Utils.stopRecord(mediaRecorder);
		mediaRecorder = null;
		// Integer division truncates: 1999 ms gives 1 second, while 999 ms gives 0 and is rejected
		// as too short.
		int seconds = (int) ((SystemClock.uptimeMillis() - recordStart) / 1000);
		if (seconds < 1) {
			CommUtil.showToastMessage(this, "录音时间太短");
			voiceFile.delete();
		} else if (!voiceFile.exists() || voiceFile.length() == 0) {
			CommUtil.showToastMessage(this, "录音失败，请检查录音权限");
			voiceFile.delete();
		} else {
			// 换个名字再上传，下一段录音不会覆盖它
			File file = new File(Utils.getSoundDir(this), "chat_" + System.currentTimeMillis() + ".amr");
			voiceFile.renameTo(file);
			sendVoice(file, seconds);
		}
	}

	/**
	 * 语音：上传录音文件，成功后发出
	 */
	private void sendVoice(final File file, final int seconds) {
		getDataFromServer(uploadVo("uploadSpeechFile", new SoundParser(), file), new DataCallback<Object>() {

			@Override
			public void processData(Object result, boolean isSuccess) {
				if (result instanceof Sound) {
					Sound sound = (Sound) result;
					// 录音文件留作该语音的缓存(RecordListener的文件名)，播放时不必再下载
					file.renameTo(new File(Utils.getSoundDir(context), "soundMessage" + sound.getFileUploadId() + ".amr"));
					// time carries the clip length in seconds, which ChatAdapter shows as, for
					// example, "3S".
					sendMessage(encode("record", "", String.valueOf(seconds), sound.getFileUploadId(),
							sound.getSoundUrl(), "", ""));
				} else {
					CommUtil.showToastMessage(context, result.toString());
					// A failed voice upload is never stored as a message; only its file is
					// removed.
					file.delete();
				}
			}

			@Override
			public void processView() {
				file.delete();
			}
		});
	}

	private IMMessage newOutMessage(String body, String time) {
		IMMessage msg = new IMMessage();
		// from holds the friend's id even for outgoing messages, because loadMessages, the update
		// calls and delete all look rows up by it.
		msg.setFrom(to);
		msg.setNickName(friend.getUserName());
		msg.setHeadImg(friend.getHeadImg());
		msg.setContent(body);
		msg.setTime(time);
		// OUTGOING selects the right-hand layout and the status views in ChatAdapter.
		msg.setMsgType(Constant.OUTGOING);
		msg.setIsRead(Constant.READED);
		return msg;
	}

	/**
	 * 交给MainService发出，返回发送状态
	 */
	private int send(String body) {
		// Without an authenticated connection nothing is sent, and the caller stores the message
		// as failed.
		if (mService == null || !mService.isAuthenticated()) {
			return Constant.SEND_FAIL;
		}
		// The recipient address is the friend's userId at the configured XMPP service name.
		Message message = new Message(to + "@" + GlobalConstant.xmpp_service_name, Message.Type.chat);
		message.setBody(body);
		// 对方据此显示发送者的昵称和头像
		message.setProperty("nickName", StringUtil.doEmpty(engine.getUserName(context)));
		message.setProperty("headImg", StringUtil.doEmpty(engine.getHeadImg(context)));
		mService.sendMessage(message);
		// Success here only means the message was handed to the service.
		return Constant.SEND_SUCC;
	}

	/**
	 * 重新读取与该好友的聊天记录，并标为已读
	 */
	private void refreshMessageList() {
		loadMessages();
		// Selecting the row count scrolls to the last row, next to the input box.
		listView.setSelection(mAdapter.getCount());
		// Marks this friend's notices as read, since the conversation is now on screen.
		NoticeManager.getInstance(context).updateStatusByFrom(to, 0);
		((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(Integer.parseInt(to));
	}

	private void loadMessages() {
		// Reads one page of size pageIndex * pageSize, so each reload covers every page loaded so
		// far.
		List<IMMessage> list = MessageManager.getInstance(context).getMessageListByFrom(to, 1, pageIndex * pageSize);
		messageList.clear();
		if (list != null) {
			messageList.addAll(list);
			// Reversed, so the first row the query returns is drawn last, at the bottom.
			Collections.reverse(messageList);
		}
		// Runs even when the query returns null, so the list is then shown empty.
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * 长按消息：复制、转发、删除
	 */
	private void showMessageMenu(final IMMessage msg) {
		final MessageModel model = Utils.decode(msg.getContent());
		final String[] items;
		// Copy is offered only for text messages, whose msg field holds the text.
		if ("text".equals(model.getType())) {
			items = new String[] { getString(R.string.copy), getString(R.string.transmit), getString(R.string.del) };
		} else {
			items = new String[] { getString(R.string.transmit), getString(R.string.del) };
		}
		new AlertDialog.Builder(this).setItems(items, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The chosen label is matched against the string resources; any label other than
				// copy or transmit deletes.
				String item = items[which];
				if (item.equals(getString(R.string.copy))) {
					ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
					cm.setText(model.getMsg());
				} else if (item.equals(getString(R.string.transmit))) {
					Intent intent = new Intent(ChatActivity.this, TransmitActivity.class);
					intent.putExtra("messageInfo", model);
					intent.putExtra("infotype", model.getType());
					startActivity(intent);
				} else {
					// Delete uses the friend id and time string, the same pair under which the
					// message was stored.
					MessageManager.getInstance(context).delMsg(msg.getFrom(), msg.getTime());
					refreshMessageList();
				}
			}
		}).show();
	}

	/**
	 * 收到新消息(SmackImpl已存入聊天记录)后刷新
	 */
	private class NewMessageReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Refreshes on every NEW_MESSAGE_ACTION broadcast, whether or not the message came
			// from this friend.
			refreshMessageList();
		}
	}

	/**
	 * sendingProgressbar and tag_msg exist only in the outgoing layout and stay null for incoming
	 * rows.
	 */
	static class ViewHolder {
		TextView formclient_row_date;
		ImageView from_head;
		View rl_row_msg;
		TextView formclient_row_msg;
		ImageView fromclient_row_pic;
		RelativeLayout fromclient_row_sound;
		ImageView ivSound;
		TextView tvSoundTime;
		ProgressBar sendingProgressbar;
		TextView tag_msg;
	}

	/**
	 * 聊天记录adapter：收到的消息在左，发出的在右
	 */
	private class ChatAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return messageList.size();
		}

		@Override
		public IMMessage getItem(int position) {
			return messageList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			// Two view types keep recycled rows on the matching layout, so a view built for an
			// incoming message is never reused for an outgoing one.
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			return getItem(position).getMsgType() == Constant.OUTGOING ? 1 : 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final IMMessage msg = getItem(position);
			boolean out = msg.getMsgType() == Constant.OUTGOING;
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(ChatActivity.this).inflate(
						out ? R.layout.layout_chat_out : R.layout.layout_chat_in, null);
				holder.formclient_row_date = (TextView) convertView.findViewById(R.id.formclient_row_date);
				holder.from_head = (ImageView) convertView.findViewById(R.id.from_head);
				holder.rl_row_msg = convertView.findViewById(out ? R.id.rl_formclient_row_msg : R.id.rl_chat_in_row_msg);
				holder.formclient_row_msg = (TextView) convertView.findViewById(R.id.formclient_row_msg);
				holder.fromclient_row_pic = (ImageView) convertView.findViewById(R.id.fromclient_row_pic);
				holder.fromclient_row_sound = (RelativeLayout) convertView.findViewById(R.id.fromclient_row_sound);
				holder.ivSound = (ImageView) convertView.findViewById(R.id.ivSound);
				holder.tvSoundTime = (TextView) convertView.findViewById(R.id.tvSoundTime);
				if (out) {
					holder.sendingProgressbar = (ProgressBar) convertView.findViewById(R.id.sendingProgressbar);
					holder.tag_msg = (TextView) convertView.findViewById(R.id.tag_msg);
				}
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// 与上一条显示的时间相同时不再显示
			String date = JsonUtil.getImMessageSendTime(msg.getContent(), msg.getTime());
			// Example: when two adjacent messages have the same time string, the time shows only
			// above the first.
			if (position > 0 && date.equals(JsonUtil.getImMessageSendTime(getItem(position - 1).getContent(),
					getItem(position - 1).getTime()))) {
				holder.formclient_row_date.setVisibility(View.GONE);
			} else {
				holder.formclient_row_date.setVisibility(View.VISIBLE);
				holder.formclient_row_date.setText(date);
			}
			// Outgoing rows show the user's own avatar and incoming rows show the friend's.
			imageLoader.displayImage(out ? engine.getHeadImg(ChatActivity.this) : friend.getHeadImg(), holder.from_head);
			if (out) {
				holder.sendingProgressbar.setVisibility(msg.getStatus() == Constant.SENDING ? View.VISIBLE : View.GONE);
				holder.tag_msg.setVisibility(msg.getStatus() == Constant.SEND_FAIL ? View.VISIBLE : View.GONE);
			}

			// All three content views are hidden first and one branch below shows the right one,
			// since a recycled row may still show the previous type.
			final MessageModel model = Utils.decode(msg.getContent());
			holder.formclient_row_msg.setVisibility(View.GONE);
			holder.fromclient_row_pic.setVisibility(View.GONE);
			holder.fromclient_row_sound.setVisibility(View.GONE);
			if ("image".equals(model.getType())) {
				holder.fromclient_row_pic.setVisibility(View.VISIBLE);
				// An empty fileId marks a picture not yet uploaded; its thumbUrl is a local path,
				// decoded to a 100 dp square.
				if (TextUtils.isEmpty(model.getFileId())) {
					// 本地图片(发送中或发送失败)
					holder.fromclient_row_pic.setImageBitmap(Utils.getImageThumbnail(model.getThumbUrl(),
							Utils.dip2px(ChatActivity.this, 100), Utils.dip2px(ChatActivity.this, 100)));
				} else {
					imageLoader.displayImage(model.getThumbUrl(), holder.fromclient_row_pic);
				}
				holder.fromclient_row_pic.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						ArrayList<String> picList = new ArrayList<String>();
						picList.add(model.getOrientUrl());
						Intent intent = new Intent(ChatActivity.this, ImagePagerActivity.class);
						intent.putExtra("position", 0);
						intent.putExtra("picList", picList);
						startActivity(intent);
					}
				});
			} else if ("record".equals(model.getType())) {
				holder.fromclient_row_sound.setVisibility(View.VISIBLE);
				holder.tvSoundTime.setText(model.getTime() + "S");
				// A new listener is made on each bind and also stored in the view's tag; it plays
				// the clip described by model when tapped.
				RecordListener recordListener = new RecordListener(ChatActivity.this, model, holder.ivSound);
				holder.fromclient_row_sound.setTag(recordListener);
				holder.fromclient_row_sound.setOnClickListener(recordListener);
			} else {
				holder.formclient_row_msg.setVisibility(View.VISIBLE);
				// The text is HTML-escaped first so characters typed by users are not read as
				// markup; only the emoji markup the parser adds is rendered.
				String text = expressionParser.msgConvert(expressionParser.replaceSpaceToCode(TextUtils
						.htmlEncode(model.getMsg())));
				holder.formclient_row_msg.setText(Html.fromHtml(text, expressionParser.getImageGetter(), null));
			}

			View.OnLongClickListener longClick = new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					showMessageMenu(msg);
					return true;
				}
			};
			// The same long-click menu is attached to the text, picture and sound views, since any
			// of them can cover the row.
			holder.rl_row_msg.setOnLongClickListener(longClick);
			holder.fromclient_row_pic.setOnLongClickListener(longClick);
			holder.fromclient_row_sound.setOnLongClickListener(longClick);
			return convertView;
		}
	}
}
