/*
 * Keeps one shared SQLite helper per database file and counts open handles, so several callers can
 * share one writable database and only the last close really closes it. The file name is built
 * from the current user's id. Asking for a different name replaces the singleton, so switching
 * users switches databases. On first creation the helper builds the message history, conversation
 * and notice tables.
 */
package net.drariria.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import net.drariria.Engine;
import net.drariria.constant.Constant;

public class DBManager {
	private static final int VERSION = 1;

	private static DBManager dbManager = null;

	private final String dbName;
	private final DataBaseHelper helper;
	private SQLiteDatabase database;
	private int openCount = 0;

	private DBManager(Context context, String dbName) {
		this.dbName = dbName;
		helper = new DataBaseHelper(context.getApplicationContext(), dbName);
	}

	public static String getDbName(Context context) {
		return "drariria_" + Engine.getInstance().getUserId(context) + ".db";
	}

	public static synchronized DBManager getInstance(Context context, String dbName) {
		// Returns the cached manager only when the file name matches; otherwise it builds a new
		// one for the new file.
		if (dbManager == null || !dbManager.dbName.equals(dbName)) {
			dbManager = new DBManager(context, dbName);
		}
		return dbManager;
	}

	/**
	 * Only the first opener gets the database from the helper, and later openers share that object
	 * until the count drops back to zero. Each openDatabase must be paired with exactly one
	 * closeDatabase.
	 */
	public synchronized SQLiteDatabase openDatabase() {
		if (openCount == 0) {
			database = helper.getWritableDatabase();
		}
		openCount++;
		return database;
	}

	public synchronized void closeDatabase(SQLiteDatabase db) {
		openCount--;
		if (openCount == 0) {
			db.close();
		}
	}

	private static class DataBaseHelper extends SQLiteOpenHelper {

		DataBaseHelper(Context context, String name) {
			super(context, name, null, VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(Constant.CREATE_MSG_HISTORY_TABLE);
			db.execSQL(Constant.CREATE_CONVERSATION_TABLE);
			db.execSQL(Constant.CREATE_MSG_NOTICE_TABLE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
