/*
 * Stores the body text of each lesson under its lessonid and reads one body back per lesson,
 * wrapped in a LessonContentObj.
 */
package com.norletix.tingclass.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.norletix.tingclass.obj.LessonContentObj;

/**
 * 课程内容表:每课的正文,以 lessonid 对应课程名录表
 */
public class LessonContentsTable extends BaseTable {

	static final String TABLE = "lesson_contents";

	public LessonContentsTable(Context context) {
		super(context);
	}

	public void insert(ContentValues values) {
		insertRow(TABLE, values);
	}

	/**
	 * 某课的正文,没有存时返回 null
	 */
	public LessonContentObj getContentFromDB(int lessonid) {
		// Orders by id and limits to one row, so if a lessonid was stored more than once, the
		// earliest row is the one returned.
		Cursor c = getDb().query(TABLE, new String[] { "content" }, "lessonid = ?",
				new String[] { String.valueOf(lessonid) }, null, null, "id", "1");
		try {
			if (c.moveToFirst()) {
				LessonContentObj obj = new LessonContentObj();
				obj.setContent(c.getString(0));
				return obj;
			}
			return null;
		} finally {
			c.close();
		}
	}
}
