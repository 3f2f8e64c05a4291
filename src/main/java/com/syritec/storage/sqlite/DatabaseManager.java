/*
 * Manages the SQLite database "SmsBulk.db" (schema version 1) through one shared SQLiteOpenHelper
 * and offers insert, update, delete, upsert, raw SQL and query helpers. Each write helper takes an
 * optional database: null opens the writable database for that single call, while the object
 * returned by onBeginTransaction makes the call part of that transaction. A transaction needs
 * onBeginTransaction, then the writes, then onCommitTransaction to mark success, then
 * onEndTransaction, which commits only if success was marked and otherwise rolls back. Queries go
 * through the readable database and return open cursors.
 */
package com.syritec.storage.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseManager extends SQLiteOpenHelper {
	private static String CREATE_TABLE = "CREATE TABLE ";
	private static String PRIMARY_KEY = " PRIMARY KEY AUTOINCREMENT";
	private static String LEFT_BRACKET = "(";
	private static String RIGHT_BRACKET = ")";
	private static String SPACE = " ";
	private static String TEXT = "TEXT";
	private static String INTEGER = "INTEGER";
	private static String COMMA = ",";
	private static DatabaseManager sSingleton = null;
	private static Context sContext = null;

	/**
	 * The first non-null context is kept for the life of the process, and later contexts are
	 * ignored unless setContext replaces it. A new helper is built only when none exists, for
	 * example after releaseInstance.
	 */
	public static synchronized DatabaseManager getInstance(Context context) {
		if (sContext == null) {
			sContext = context;
		}
		if (sSingleton == null || sContext == null) {
			sSingleton = new DatabaseManager(sContext);
		}
		return sSingleton;
	}

	/**
	 * Closes the helper's database and drops the singleton, so the next getInstance call builds a
	 * fresh one.
	 */
	public static synchronized void releaseInstance() {
		if (sSingleton != null) {
			sSingleton.close();
			sSingleton = null;
		}
	}

	/**
	 * Changes only the context used for the next helper construction; an existing singleton keeps
	 * its own.
	 */
	public static void setContext(Context context) {
		sContext = context;
	}

	protected DatabaseManager(Context context) {
		super(context, "SmsBulk.db", null, 1);
	}

	// //////////////////////////////////////////////////////////////////////
	// API方法
	// //////////////////////////////////////////////////////////////////////

	/**
	 * 支持事务
	 * 
	 * @return DB对象
	 */
	public SQLiteDatabase onBeginTransaction() {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		return db;
	}

	/**
	 * 支持事务
	 */
	public void onCommitTransaction(SQLiteDatabase db) {
		if (db != null) {
			db.setTransactionSuccessful();
		}
	}

	/**
	 * 支持事务
	 */
	public void onEndTransaction(SQLiteDatabase db) {
		if (db != null) {
			db.endTransaction();
		}
	}

	public void doSaveAction(String querySql, String tableName,
			ContentValues initValues, String where, String[] whereArgs) {
		doSaveAction(null, querySql, tableName, initValues, where, whereArgs);
	}

	public void doSaveAction(SQLiteDatabase db, String querySql,
			String tableName, ContentValues initValues, String where,
			String[] whereArgs) {
		// Any row returned by querySql counts as existing; where and whereArgs should select the
		// same row the query found, since the update uses them rather than the query.
		Cursor cursor = doQueryAction(querySql);
		if (cursor == null || cursor.getCount() <= 0) {// 不存在则插入
			if (cursor != null) {
				cursor.close();
			}
			doInsertAction(db, tableName, initValues);
		} else {// 存在则更新
			cursor.close();
			doUpdateAction(db, tableName, initValues, where, whereArgs);
		}
	}

	public long doInsertAction(SQLiteDatabase db, String tableName,
			ContentValues initValues) {
		// Holds the new row id, or -1 when SQLiteDatabase.insert fails.
		long id = 0;
		if (db == null) {
			db = this.getWritableDatabase();
			id = db.insert(tableName, null, initValues);
		} else {
			id = db.insert(tableName, null, initValues);
		}
		return id;
	}

	public void doUpdateAction(SQLiteDatabase db, String tableName,
			ContentValues initValues, String where, String[] whereArgs) {
		if (db == null) {
			db = this.getWritableDatabase();
			db.update(tableName, initValues, where, whereArgs);
		} else {
			db.update(tableName, initValues, where, whereArgs);
		}
	}

	public void doDeleteAction(SQLiteDatabase db, String tableName,
			String where, String[] whereArgs) {
		if (db == null) {
			db = this.getWritableDatabase();
			db.delete(tableName, where, whereArgs);
		} else {
			db.delete(tableName, where, whereArgs);
		}
	}

	public void doExcuteUpdateSql(SQLiteDatabase db, String sql) {
		if (db == null) {
			db = this.getWritableDatabase();
			db.execSQL(sql);
		} else {
			db.execSQL(sql);
		}
	}

	public Cursor doQueryAction(String querySql) {
		return doQueryAction(querySql, null);
	}

	/**
	 * The returned cursor stays open; closing it is the caller's duty, as doSaveAction does.
	 */
	public Cursor doQueryAction(String querySql, String[] selectionArgs) {
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(querySql, selectionArgs);
		return cursor;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Runs only when the database file is first created, so both tables exist before any
		// helper touches them.
		onCreateVersion0(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	private void onCreateVersion0(SQLiteDatabase db) {
		// Builds, for example, CREATE TABLE _sms_bulk_task(_id INTEGER PRIMARY KEY
		// AUTOINCREMENT,_gmt_create TEXT,...) with every non-key column typed TEXT.
		StringBuffer sql0 = new StringBuffer();
		sql0.append(CREATE_TABLE);
		sql0.append("_sms_bulk_task").append(LEFT_BRACKET);
		sql0.append("_id").append(SPACE).append(INTEGER).append(PRIMARY_KEY)
				.append(COMMA);
		sql0.append("_gmt_create").append(SPACE).append(TEXT).append(COMMA);
		sql0.append("_task_name").append(SPACE).append(TEXT).append(COMMA);
		sql0.append("_task_interval").append(SPACE).append(TEXT).append(COMMA);
		sql0.append("_task_mobiles").append(SPACE).append(TEXT).append(COMMA);
		sql0.append("_task_content").append(SPACE).append(TEXT);
		sql0.append(RIGHT_BRACKET);
		db.execSQL(sql0.toString());

		StringBuffer sql1 = new StringBuffer();
		sql1.append(CREATE_TABLE);
		sql1.append("_sms_bulk_task_node").append(LEFT_BRACKET);
		sql1.append("_id").append(SPACE).append(INTEGER).append(PRIMARY_KEY)
				.append(COMMA);
		// Holds the parent task's _id by convention only; no foreign key constraint is declared.
		sql1.append("_task_id").append(SPACE).append(INTEGER).append(COMMA);
		sql1.append("_gmt_create").append(SPACE).append(TEXT).append(COMMA);
		sql1.append("_gmt_will_send_time").append(SPACE).append(TEXT)
				.append(COMMA);
		sql1.append("_gmt_delivered_time").append(SPACE).append(TEXT)
				.append(COMMA);
		sql1.append("_user_name").append(SPACE).append(TEXT).append(COMMA);
		sql1.append("_send_content").append(SPACE).append(TEXT).append(COMMA);
		sql1.append("_mobile_no").append(SPACE).append(TEXT).append(COMMA);
		sql1.append("_send_status").append(SPACE).append(TEXT);
		sql1.append(RIGHT_BRACKET);
		db.execSQL(sql1.toString());
	}

	public void clearCache(SQLiteDatabase db) {

	}

	@Override
	public void finalize() throws Throwable {
		close();
		// Only this helper's own slot is cleared; a newer singleton stays.
		synchronized (DatabaseManager.class) {
			if (sSingleton == this) {
				sSingleton = null;
			}
		}
		super.finalize();
	}

}
