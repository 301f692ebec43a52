/*
 * Lists chat conversations for a ChatListFragment; each row shows the peer's avatar and nickname,
 * the send time of the last message, its text with emoticons, and an unread badge. The message
 * text goes through a fixed chain: decode, HTML-escape, space and newline conversion, emoticon
 * conversion, then Html.fromHtml. Html.fromHtml calls imageGetter_resource to load each image
 * source as a drawable resource. Unread counts come from NoticeManager, keyed by the
 * conversation's from id. The fragment must be attached, since the inflater, parser and resources
 * are all reached through getActivity().
 */
package net.drariria.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.content.res.Resources;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import net.drariria.Engine;
import net.drariria.R;
import net.drariria.fragment.ChatListFragment;
import net.drariria.manager.NoticeManager;
import net.drariria.model.ConversionModleChat;
import net.drariria.parser.ExpressionParser;
import net.drariria.utils.JsonUtil;
import net.drariria.utils.Utils;

/**
 * 聊天会话列表adapter
 * 
 */
public class ChatListAdapter extends BaseAdapter {
	private ChatListFragment mContext;
	private LayoutInflater mInflater;
	private ImageLoader imageLoader;
	private ArrayList<ConversionModleChat> chatList = new ArrayList<ConversionModleChat>();
	private ExpressionParser expressionParser;
	Engine engine = Engine.getInstance();

	public ChatListAdapter(ChatListFragment context, ArrayList<ConversionModleChat> chatList) {
		mContext = context;
		// With a null list the empty list from the field initializer stays in place, so getCount
		// returns zero instead of throwing.
		if (chatList != null)
			this.chatList = chatList;
		mInflater = (LayoutInflater) mContext.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		imageLoader = ImageLoader.getInstance();
		expressionParser = new ExpressionParser(mContext.getActivity());
	}

	/**
	 * 对于span特殊符号，转码
	 */
	public String replaceSpaceToCode(String text) {
		if (text != null) {
			text = text.replace(" ", "&nbsp;");
			text = text.replace("\n", "<br/>");
		}
		return text;
	}

	@Override
	public int getCount() {
		return chatList.size();
	}

	@Override
	public ConversionModleChat getItem(int position) {
		return chatList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("SimpleDateFormat")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.layout_conversation_item, null);
			holder.ivHead = (ImageView) convertView.findViewById(R.id.ivHead);
			holder.tvUnreadCount = (TextView) convertView.findViewById(R.id.tvUnreadCount);
			holder.tvNickName = (TextView) convertView.findViewById(R.id.tvNickName);
			holder.tvChatDate = (TextView) convertView.findViewById(R.id.tvChatDate);
			holder.tvContent = (TextView) convertView.findViewById(R.id.tvContent);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		ConversionModleChat chatModel = getItem(position);

		imageLoader.displayImage(chatModel.getHeadImg(), holder.ivHead);
		holder.tvNickName.setText(chatModel.getNickName());

		// chatDate is parsed as an int, so it must be a numeric string within int range or
		// parseInt throws.
		String sentTime = JsonUtil.getImMessageSendTime(chatModel.getChatContent(), Integer.parseInt(chatModel.getChatDate()));
		
		holder.tvChatDate.setText(sentTime);
		// Order matters here: escaping must happen before the space conversion, or the inserted
		// &nbsp; would be escaped to &amp;nbsp; and shown as literal text.
		String content = expressionParser.msgConvert(replaceSpaceToCode(htmlEncode(Utils.decodeText(chatModel.getChatContent()))));
		holder.tvContent.setText(Html.fromHtml(content, imageGetter_resource, null));

		int unReadCount = NoticeManager.getInstance(mContext.getActivity()).getUnReadNoticeCountByFrom(chatModel.getFromId());
		// Both branches set visibility because rows are recycled; INVISIBLE keeps the badge's
		// space in the layout.
		if (unReadCount > 0) {
			holder.tvUnreadCount.setVisibility(View.VISIBLE);
			holder.tvUnreadCount.setText(String.valueOf(unReadCount));
		} else {
			holder.tvUnreadCount.setVisibility(View.INVISIBLE);
		}

		return convertView;
	}

	final Html.ImageGetter imageGetter_resource = new Html.ImageGetter() {

		@Override
		public Drawable getDrawable(String source) {
			//获取表情
			Drawable drawable;
			try {
				int rId= Integer.parseInt(source);
				drawable = mContext.getActivity().getResources().getDrawable(rId);
			} catch (NumberFormatException e) {
				return null;
			} catch (Resources.NotFoundException e) {
				return null;
			}
			if (drawable == null) {
				return null;
			}
			drawable.setBounds(0, 0, Utils.dip2px(mContext.getActivity(), 15),
					Utils.dip2px(mContext.getActivity(), 15));
			return drawable;
		}
	};

	private static String htmlEncode(String text) {
		return text == null ? null : TextUtils.htmlEncode(text);
	}

	static class ViewHolder {
		TextView tvUnreadCount;
		ImageView ivHead;
		TextView tvNickName;
		TextView tvChatDate;
		TextView tvContent;
	}
}
