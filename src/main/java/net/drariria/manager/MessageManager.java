/*
 * Stores chat history in the im_msg_his table and reads it back page by page. A lazily built
 * singleton keeps a static DBManager from the first context passed to getInstance, and each method
 * gets a SQLiteTemplate on it. A single message is found either by its _id or by the pair of
 * sender and msg_time. updateFinishStatus, delMsg and updateJsonContent look up that pair before
 * changing the row.
 */
package net.drariria.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.List;

import net.drariria.db.DBManager;
import net.drariria.db.SQLiteTemplate;
import net.drariria.model.IMMessage;
import net.drariria.utils.StringUtil;

public class MessageManager {
    public static MessageManager messageManager = null;

    private static DBManager manager = null;

    private MessageManager(Context context) {
        String databaseName = DBManager.getDbName(context);
        manager = DBManager.getInstance(context, databaseName);
    }

    /**
     * This is not synchronized, and once built, the instance and its database ignore later
     * contexts.
     */
    public static MessageManager getInstance(Context context) {
        if (messageManager == null) {
            messageManager = new MessageManager(context);
        }
        return messageManager;
    }

    public long saveIMMessage(IMMessage msg) {

        SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
        ContentValues contentValues = new ContentValues();

        // Content and sender are written only when non-empty. Status, type, time and read flag are
        // always written, so a null time is stored as SQL NULL.
        if (StringUtil.isNotEmpty(msg.getContent())) {
            contentValues.put("content", StringUtil.doEmpty(msg.getContent()));
        }

        if (StringUtil.isNotEmpty(msg.getFrom())) {
            contentValues.put("msg_from", StringUtil.doEmpty(msg.getFrom()));
        }
        contentValues.put("msg_status", msg.getStatus());

        contentValues.put("msg_type", msg.getMsgType());
        contentValues.put("msg_time", msg.getTime());

        contentValues.put("is_read", msg.getIsRead());

        long id = st.insert("im_msg_his", contentValues);
        return id;

    }

    public List<IMMessage> getMessageListByFrom(String from, int page, int i) {
        List<IMMessage> repList = null;
        // An empty sender returns null rather than an empty list, so callers must check for null.
        if (StringUtil.isEmpty(from)) {
            return null;
        }
        // page counts from 1 and i is the page size; for example, page 3 with i = 20 gives offset
        // 40, which is rows 41 to 60 of the sorted history.
        int start = (page - 1) * i;
        SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
        // msg_from is matched with LIKE, so without wildcards it matches the whole value (ignoring
        // ASCII case in SQLite), while % or _ in the sender act as wildcards. Results come newest
        // msg_time first, with ties broken by the higher _id.
        repList = st
                .queryForList(
                        new SQLiteTemplate.RowMapper<IMMessage>() {

                            public IMMessage mapRow(Cursor row, int rowNum) {
                                IMMessage msg = new IMMessage();

                                String id = row.getString(row
                                        .getColumnIndex("_id"));
                                // _id is read as a string and parsed back to an integer for the
                                // model.
                                msg.setId(Integer.valueOf(id));

                                msg.setContent(row.getString(row
                                        .getColumnIndex("content")));
                                msg.setFrom(row.getString(row
                                        .getColumnIndex("msg_from")));
                                msg.setMsgType(row.getInt(row
                                        .getColumnIndex("msg_type")));
                                msg.setTime(row.getString(row
                                        .getColumnIndex("msg_time")));
                                msg.setStatus(row.getInt(row
                                        .getColumnIndex("msg_status")));

                                msg.setIsRead(row.getInt(row
                                        .getColumnIndex("is_read")));
                                return msg;
                            }

                        },
                        "select _id, content, msg_from, msg_type, msg_time, msg_status, is_read from im_msg_his where msg_from like ? order by msg_time desc, _id desc limit ? , ? ",
                        new String[] { from, start + "", i + "" });

        return repList;
    }

    public int delChatHisWithSb(String fromUser) {
        int rep = 0;
        // Deletes by exact msg_from equality, unlike the LIKE match used when reading pages; empty
        // input deletes nothing and returns 0.
        if (!StringUtil.isEmpty(fromUser)) {
            SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
            rep = st.deleteByCondition("im_msg_his",
                    "msg_from=?", new String[] { fromUser });
        }

        return rep;
    }

    public void updateFinishStatus(String from, String time, int laststatus) {
        SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);

        // The row is located by sender plus exact msg_time text, so both must match what
        // saveIMMessage stored.
        String id = st
                .getPrimaryKeyByCondition(
                        "select _id from im_msg_his where msg_from = ? and msg_time = ? ",
                        new String[] { from, time });

        ContentValues contentValues = new ContentValues();
        contentValues.put("msg_status", laststatus);

        st.updateById("im_msg_his", id, contentValues);

    }

    public void delMsg(String from, String time) {
        SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
        // Uses the same sender and time lookup as updateFinishStatus, then deletes the row by that
        // _id.
        String id = st
                .getPrimaryKeyByCondition(
                        "select _id from im_msg_his where msg_from = ? and msg_time = ? ",
                        new String[] { from, time });
        int ret = st.deleteById("im_msg_his", id);
        int i = ret + 1;

    }

    public void updateJsonContent(String from, String time, String content) {
        SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
        // Overwrites only the content column of the row found by sender and time.
        String id = st
                .getPrimaryKeyByCondition(
                        "select _id from im_msg_his where msg_from = ? and msg_time = ? ",
                        new String[] { from, time });
        ContentValues contentValues = new ContentValues();
        contentValues.put("content", content);
        st.updateById("im_msg_his", id, contentValues);
    }

    /**
     * Used when the _id is already known, which skips the sender and time lookup.
     */
    public void updateStatus(String id, Integer status) {
        SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
        ContentValues contentValues = new ContentValues();
        contentValues.put("msg_status",status);
        st.updateById("im_msg_his", id, contentValues);
    }
    
    public void updateStatusRead(String id, Integer status) {
        SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
        ContentValues contentValues = new ContentValues();
        // Changes is_read, not msg_status.
        contentValues.put("is_read",status);
        st.updateById("im_msg_his", id, contentValues);
    }

}
