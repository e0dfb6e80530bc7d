/*
 * Keeps one SQLiteOpenHelper for the process in static fields and hands out its writable database
 * through the synchronized open method. On a new database file, onCreate builds all eight tables,
 * naming each one from its table class's TABLE constant. Every table gets an autoincrement id, and
 * the table classes order by it to read rows back in insertion order.
 */
package com.norletix.tingclass.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's one SQLite database, tingclass.db, shared by all table classes. The connection is
 * opened on first use and stays open for the life of the application.
 */
class DBHelper extends SQLiteOpenHelper {

	static final String DB_NAME = "tingclass.db";
	/**
	 * Schema version passed to SQLiteOpenHelper; raising it makes the framework call onUpgrade on
	 * existing databases.
	 */
	private static final int DB_VERSION = 1;

	/**
	 * Shared by every caller of open and guarded, together with owner, by the class lock that the
	 * synchronized open takes.
	 */
	private static DBHelper helper = null;
	/**
	 * The Context the current helper was built with. It is compared by identity, so a different
	 * application context replaces the helper.
	 */
	private static Context owner = null;

	private DBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	/**
	 * 取得共用的数据库连接。换了 Application(例如另起一个测试)时重新打开。
	 */
	static synchronized SQLiteDatabase open(Context context) {
		// Prefer the application context so the static helper does not hold on to an Activity, and
		// fall back to the given context when none is returned.
		Context app = context.getApplicationContext();
		if (app == null) {
			app = context;
		}
		// Builds a helper when none exists yet or the context differs; repeated calls from the
		// same application reuse the existing helper.
		if (helper == null || owner != app) {
			if (helper != null) {
				// The old helper is closed first so its connection is released before a new helper
				// opens the same file.
				helper.close();
			}
			helper = new DBHelper(app);
			owner = app;
		}
		// The first call opens or creates tingclass.db, running onCreate for a new file; later
		// calls return the already open database.
		return helper.getWritableDatabase();
	}

	/**
	 * Runs when the database file is first created; IF NOT EXISTS keeps a repeated statement from
	 * failing on a table that already exists.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// 推荐教程
		db.execSQL("CREATE TABLE IF NOT EXISTS " + RecommandCoursesTable.TABLE + " ("
				+ "id INTEGER PRIMARY KEY AUTOINCREMENT, catid INTEGER, catname TEXT, lessoncount INTEGER, "
				+ "logo_r TEXT, logo_l TEXT, logo_ok INTEGER)");
		// 全部教程
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TotalCoursesTable.TABLE + " ("
				+ "id INTEGER PRIMARY KEY AUTOINCREMENT, catid INTEGER, catname TEXT, lessoncount INTEGER, "
				+ "tags INTEGER, topid INTEGER, logo_r TEXT, logo_l TEXT, logo_ok INTEGER)");
		// 专题(顶级分类的子分类)
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TopCategorysTable.TABLE + " ("
				+ "id INTEGER PRIMARY KEY AUTOINCREMENT, topid INTEGER, topname TEXT, toplessoncount INTEGER, "
				+ "topflag INTEGER)");
		// 用户订阅的教程
		db.execSQL("CREATE TABLE IF NOT EXISTS " + UserAddsTable.TABLE + " ("
				+ "id INTEGER PRIMARY KEY AUTOINCREMENT, catid INTEGER, catname TEXT)");
		// 课程名录
		db.execSQL("CREATE TABLE IF NOT EXISTS " + LessonDatasTable.TABLE + " ("
				+ "id INTEGER PRIMARY KEY AUTOINCREMENT, lessonid INTEGER, catid INTEGER, title TEXT, "
				+ "prehost TEXT, mediafile TEXT, lrcstatus INTEGER DEFAULT 0, lrcurl TEXT)");
		// 课程内容
		db.execSQL("CREATE TABLE IF NOT EXISTS " + LessonContentsTable.TABLE + " ("
				+ "id INTEGER PRIMARY KEY AUTOINCREMENT, lessonid INTEGER, content TEXT)");
		// 批量下载
		db.execSQL("CREATE TABLE IF NOT EXISTS " + BatchDownloadsTable.TABLE + " ("
				+ "id INTEGER PRIMARY KEY AUTOINCREMENT, lessonid INTEGER, title TEXT, catid INTEGER, "
				+ "mediafile TEXT, prehost TEXT, download_ok INTEGER DEFAULT 0)");
		// 消息
		db.execSQL("CREATE TABLE IF NOT EXISTS " + MessagesTable.TABLE + " ("
				+ "id INTEGER PRIMARY KEY AUTOINCREMENT, msgid INTEGER, msgtitle TEXT, msgcontent TEXT, "
				+ "url TEXT, msgtime TEXT, isread INTEGER DEFAULT 0, isdelete INTEGER DEFAULT 0)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
