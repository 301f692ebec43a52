/*
 * Wraps insert, replace, delete, update and raw queries on a DBManager's database. Each call opens
 * a handle, runs one statement, and releases the handle in a finally block. With isTransaction
 * false, every call closes through the manager's reference count. With it true, the handle is left
 * open, so the caller that owns the transaction must open and close the database itself. Queries
 * turn rows into objects through a RowMapper callback.
 */
package net.drariria.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class SQLiteTemplate {

	/**
	 * Turns the cursor's current row into one object; index is the cursor position, counted from
	 * 0.
	 */
	public interface RowMapper<T> {
		T mapRow(Cursor cursor, int index);
	}

	private final DBManager manager;
	private final boolean isTransaction;

	private SQLiteTemplate(DBManager manager, boolean isTransaction) {
		this.manager = manager;
		this.isTransaction = isTransaction;
	}

	public static SQLiteTemplate getInstance(DBManager manager, boolean isTransaction) {
		return new SQLiteTemplate(manager, isTransaction);
	}

	/**
	 * In transaction mode the handle stays open, so later statements in the same transaction keep
	 * using it.
	 */
	private void close(SQLiteDatabase db) {
		if (!isTransaction) {
			manager.closeDatabase(db);
		}
	}

	public long insert(String table, ContentValues values) {
		SQLiteDatabase db = manager.openDatabase();
		try {
			return db.insert(table, null, values);
		} finally {
			close(db);
		}
	}

	/**
	 * Identical to insert; it only delegates.
	 */
	public long insertMore(String table, ContentValues values) {
		return insert(table, values);
	}

	public long replace(String table, ContentValues values) {
		SQLiteDatabase db = manager.openDatabase();
		try {
			return db.replace(table, null, values);
		} finally {
			close(db);
		}
	}

	public int deleteByCondition(String table, String whereClause, String[] whereArgs) {
		SQLiteDatabase db = manager.openDatabase();
		try {
			return db.delete(table, whereClause, whereArgs);
		} finally {
			close(db);
		}
	}

	/**
	 * Builds "field=?" and passes the value as a bound argument: field "_id" with value "5"
	 * deletes the rows whose _id equals 5.
	 */
	public int deleteByField(String table, String field, String value) {
		return deleteByCondition(table, field + "=?", new String[] { value });
	}

	public int deleteById(String table, String id) {
		return deleteByField(table, "_id", id);
	}

	public int updateByCondition(String table, ContentValues values, String whereClause, String[] whereArgs) {
		SQLiteDatabase db = manager.openDatabase();
		try {
			return db.update(table, values, whereClause, whereArgs);
		} finally {
			close(db);
		}
	}

	public int updateById(String table, String id, ContentValues values) {
		return updateByCondition(table, values, "_id=?", new String[] { id });
	}

	/**
	 * Returns column 0 of the first row, or null when the query yields no rows.
	 */
	public String getPrimaryKeyByCondition(String sql, String[] selectionArgs) {
		SQLiteDatabase db = manager.openDatabase();
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(sql, selectionArgs);
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			close(db);
		}
	}

	/**
	 * Returns the number of rows in the result, not a value read from a row, so a SELECT COUNT(*)
	 * query always gives 1.
	 */
	public int getCount(String sql, String[] selectionArgs) {
		SQLiteDatabase db = manager.openDatabase();
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(sql, selectionArgs);
			return cursor.getCount();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			close(db);
		}
	}

	/**
	 * Walks every row from the first one. An empty result gives an empty list, never null.
	 */
	public <T> List<T> queryForList(RowMapper<T> rowMapper, String sql, String[] selectionArgs) {
		SQLiteDatabase db = manager.openDatabase();
		Cursor cursor = null;
		List<T> list = new ArrayList<T>();
		try {
			cursor = db.rawQuery(sql, selectionArgs);
			while (cursor.moveToNext()) {
				list.add(rowMapper.mapRow(cursor, cursor.getPosition()));
			}
			return list;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			close(db);
		}
	}
}
