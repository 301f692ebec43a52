/*
 * Stores notices from senders in the im_notice table and reads unread counts back, all through one
 * shared DBManager handle created on first use. Rows are written with status UNREAD, counted by
 * that status, and cleared per sender either by changing the status or by deleting the rows.
 */
package net.drariria.manager;

import android.content.ContentValues;
import android.content.Context;

import net.drariria.db.DBManager;
import net.drariria.db.SQLiteTemplate;

public class NoticeManager {
	/**
	 * Status written by saveNotice and matched by both unread counts.
	 */
	private static final int UNREAD = 1;

	public static NoticeManager noticeManager = null;

	private static DBManager manager = null;

	private NoticeManager(Context context) {
		String databaseName = DBManager.getDbName(context);
		manager = DBManager.getInstance(context, databaseName);
	}

	/**
	 * Lazily creates the single instance; the context of the first call picks the database, and
	 * contexts passed later are ignored.
	 */
	public static NoticeManager getInstance(Context context) {
		if (noticeManager == null) {
			noticeManager = new NoticeManager(context);
		}
		return noticeManager;
	}

	/**
	 * Inserts one row marked unread and returns SQLiteTemplate.insert's result.
	 */
	public long saveNotice(String from, String content, String time) {
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
		ContentValues contentValues = new ContentValues();
		contentValues.put("notice_from", from);
		contentValues.put("notice_content", content);
		contentValues.put("notice_time", time);
		contentValues.put("notice_status", UNREAD);
		return st.insert("im_notice", contentValues);
	}

	public int getUnReadNoticeCount() {
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
		return st.getCount("select _id from im_notice where notice_status=?",
				new String[] { String.valueOf(UNREAD) });
	}

	public int getUnReadNoticeCountByFrom(String from) {
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
		return st.getCount("select _id from im_notice where notice_status=? and notice_from=?",
				new String[] { String.valueOf(UNREAD), from });
	}

	/**
	 * Sets the status on every row from this sender; any value other than 1 takes those rows out
	 * of both unread counts.
	 */
	public void updateStatusByFrom(String from, Integer status) {
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
		ContentValues contentValues = new ContentValues();
		contentValues.put("notice_status", status);
		st.updateByCondition("im_notice", contentValues, "notice_from=?", new String[] { from });
	}

	/**
	 * Deletes all rows from this sender and returns deleteByCondition's result.
	 */
	public int delNoticeHisWithSb(String from) {
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
		return st.deleteByCondition("im_notice", "notice_from=?", new String[] { from });
	}
}
