package com.norletix.tingclass.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

/**
 * Common part of the table classes. The constructor only keeps the Context (tables are often
 * created in field initialisers, before an activity or service is attached); the database is
 * opened on the first call that needs it.
 */
abstract class BaseTable {

	private Context context = null;
	private SQLiteDatabase db = null;

	BaseTable(Context context) {
		this.context = context;
	}

	protected synchronized SQLiteDatabase getDb() {
		if (db == null) {
			db = DBHelper.open(context);
		}
		return db;
	}

	/**
	 * 本表用完了。共用的数据库连接不关闭,之后再调用本表的方法会重新取得连接。
	 */
	public synchronized void close() {
		db = null;
	}

	protected void insertRow(String table, ContentValues values) {
		getDb().insert(table, null, values);
	}

	protected void deleteAll(String table) {
		getDb().delete(table, null, null);
	}

	/**
	 * 满足条件的行数,where 为 null 时是全表行数
	 */
	protected long countRows(String table, String where, String... args) {
		return DatabaseUtils.queryNumEntries(getDb(), table, where, args);
	}
}
