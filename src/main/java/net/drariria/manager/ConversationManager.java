/*
 * Keeps the conversation list in the im_conversation table of the app's SQLite database. A lazily
 * built singleton holds a static DBManager taken from the context of the first getInstance call,
 * and each method gets a SQLiteTemplate on it. saveConversion writes a row from an incoming
 * message and saveConversionList bulk-inserts rows. getConversionList reads rows back newest
 * first, and deleteConversationByFrom removes rows by conversation id.
 */
package net.drariria.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.drariria.db.DBManager;
import net.drariria.db.SQLiteTemplate;
import net.drariria.model.ConversionModleChat;
import net.drariria.model.IMMessage;
import net.drariria.utils.DateUtil;
import net.drariria.utils.StringUtil;

public class ConversationManager {
    public static ConversationManager conversationManager = null;

    private static DBManager manager = null;

    private ConversationManager(Context context) {
        String databaseName = DBManager.getDbName(context);
        manager = DBManager.getInstance(context, databaseName);
    }

    /**
     * This is not synchronized, and once the instance is built later contexts are ignored, so the
     * database chosen by the first caller is used throughout.
     */
    public static ConversationManager getInstance(Context context) {
        if (conversationManager == null) {
            conversationManager = new ConversationManager(context);
        }
        return conversationManager;
    }

    public void saveConversionList(List<ConversionModleChat> chatList) {
        // Each item is inserted as a new row. Empty fields are left out of the row rather than
        // stored as empty, and neither conversation_id nor the sender column is set here.
        SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
        for (int i = 0; i < chatList.size(); i++) {
            ConversionModleChat cChat = chatList.get(i);
            ContentValues contentValues = new ContentValues();
            if (StringUtil.isNotEmpty(cChat.getHeadImg())) {
                contentValues.put("conversation_headimg",
                        StringUtil.doEmpty(cChat.getHeadImg()));
            }

            if (StringUtil.isNotEmpty(cChat.getNickName())) {
                contentValues.put("conversation_nickname",
                        StringUtil.doEmpty(cChat.getNickName()));
            }
            if (StringUtil.isNotEmpty(cChat.getChatContent())) {
                contentValues.put("conversation_chatcontent",
                        StringUtil.doEmpty(cChat.getChatContent()));
            }
            if (StringUtil.isNotEmpty(cChat.getChatDate())) {
                contentValues.put("conversation_chatdate",
                        StringUtil.doEmpty(cChat.getChatDate()));
            }
            st.insertMore("im_conversation", contentValues);
        }

    }

    public void saveConversion(IMMessage message) {
        SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
        ContentValues contentValues = new ContentValues();
        if (StringUtil.isNotEmpty(message.getFrom())) {
			// Both the id and the sender column take the part of the sender address before the
			// first '@'; for example, "u1@server/res" gives "u1".
			contentValues.put("conversation_id",
					StringUtil.doEmpty(message.getFrom().split("@")[0]));
		}
        if (StringUtil.isNotEmpty(message.getFrom())) {
            contentValues.put("conversation_from_userId",
                    StringUtil.doEmpty(message.getFrom().split("@")[0]));
        }
        if (StringUtil.isNotEmpty(message.getHeadImg())) {
            contentValues.put("conversation_headimg",
                    StringUtil.doEmpty(message.getHeadImg()));
        }

        if (StringUtil.isNotEmpty(message.getNickName())) {
            contentValues.put("conversation_nickname",
                    StringUtil.doEmpty(message.getNickName()));
        }
        if (StringUtil.isNotEmpty(message.getContent())) {
            contentValues.put("conversation_chatcontent",
                    StringUtil.doEmpty(message.getContent()));
        }
        String time = null;
        // Message time text in yyyy-MM-dd HH:mm:ss is turned into epoch seconds, so 1500000000123
        // ms becomes "1500000000". With no time the current clock is used, so every row gets a
        // date.
        if (message.getTime() != null) {
            Date date = DateUtil
                    .str2Date(message.getTime(), "yyyy-MM-dd HH:mm:ss");
            time = String.valueOf(date.getTime() / 1000);
        } else {
            time = String.valueOf(System.currentTimeMillis() / 1000);
        }
        contentValues.put("conversation_chatdate", time);

        // The row is written with replace rather than insert; which existing row it supersedes
        // depends on the table's unique keys.
        st.replace("im_conversation", contentValues);

    }

    public List<ConversionModleChat> getConversionList() {
        SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
        List<ConversionModleChat> repList = new ArrayList<ConversionModleChat>();
        // Rows come back newest first by conversation_chatdate. conversation_id itself is not
        // copied into the model; only the sender column is, as fromId.
        repList = st
                .queryForList(
                        new SQLiteTemplate.RowMapper<ConversionModleChat>() {

                            public ConversionModleChat mapRow(Cursor row,
                                    int rowNum) {
                                ConversionModleChat cmChat = new ConversionModleChat();
                                cmChat.setFromId(row.getString(row
                                        .getColumnIndex("conversation_from_userId")));
                                cmChat.setHeadImg(row.getString(row
                                        .getColumnIndex("conversation_headimg")));
                                cmChat.setNickName(row.getString(row
                                        .getColumnIndex("conversation_nickname")));
                                cmChat.setChatContent(row.getString(row
                                        .getColumnIndex("conversation_chatcontent")));
                                cmChat.setChatDate(row.getString(row
                                        .getColumnIndex("conversation_chatdate")));
                                return cmChat;
                            }

                        }, "select * from im_conversation order by conversation_chatdate desc ",
                        null);
        return repList;
    }

    public int deleteConversationByFrom(String from) {
        int rep = 0;
        // Empty or null input deletes nothing and returns 0. The match is on conversation_id,
        // which saveConversion stores without the '@' suffix, so callers must pass the bare id.
        if (!StringUtil.isEmpty(from)) {
            SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
            rep = st.deleteByField("im_conversation", "conversation_id", from);
        }
        return rep;
    }

}
