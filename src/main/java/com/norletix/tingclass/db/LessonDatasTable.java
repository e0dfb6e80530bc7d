/*
 * Stores each course's lessons, reads them back as LessonDataObj and tracks each lesson's lyrics
 * state. Every read goes through one row mapper, and the single-row lookups take only its first
 * result. The previous and next lookups use subqueries on this table to stay within the lesson's
 * course.
 */
package com.norletix.tingclass.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.norletix.tingclass.obj.LessonDataObj;

import java.util.ArrayList;
import java.util.List;

/**
 * Lesson list of each course (课程名录表). Lessons keep the order in which the server listed them
 * (the row order), which is the order of the lesson list and of previous/next.
 * lrcstatus: 0 lyrics not fetched yet, 1 the lesson has none, 2 lyrics downloaded.
 */
public class LessonDatasTable extends BaseTable {

	static final String TABLE = "lesson_datas";

	/**
	 * The lrcstatus value that isLRCDownloadOK counts as downloaded.
	 */
	private static final int LRC_DOWNLOAD_OK = 2;

	public LessonDatasTable(Context context) {
		super(context);
	}

	public void insert(ContentValues values) {
		insertRow(TABLE, values);
	}

	/**
	 * 是否已存有该教程的课程数据
	 */
	public boolean isExistsData(int catid) {
		return countRows(TABLE, "catid = ?", String.valueOf(catid)) > 0;
	}

	/**
	 * 该教程的全部课程,按课程列表的顺序;content 不在本表,为 null
	 */
	public List<LessonDataObj> getLessonData(int catid) {
		// Ordering by the autoincrement id returns lessons in the order they were inserted, with
		// no limit.
		return query("catid = ?", new String[] { String.valueOf(catid) }, "id", null);
	}

	/**
	 * 单课数据,没有时返回 null
	 */
	public LessonDataObj getLessonDataObj(int lessonid) {
		// If the lessonid occurs more than once, the earliest row is returned.
		return first(query("lessonid = ?", new String[] { String.valueOf(lessonid) }, "id", "1"));
	}

	/**
	 * 同一教程中的上一课,已是第一课时返回 null
	 */
	public LessonDataObj getPreLessonDataObj(int lessonid) {
		// Both subqueries find the lesson's first row, one for its catid and one for its id. The
		// outer query then takes the closest lower id in that course. Example: course 3 has ids 5,
		// 6 and 7; from id 6 it returns id 5, and from id 5 it returns null. An unknown lessonid
		// makes both subqueries NULL, so nothing matches and null is returned.
		return first(query("catid = (SELECT catid FROM " + TABLE + " WHERE lessonid = ? ORDER BY id LIMIT 1)"
				+ " AND id < (SELECT id FROM " + TABLE + " WHERE lessonid = ? ORDER BY id LIMIT 1)",
				new String[] { String.valueOf(lessonid), String.valueOf(lessonid) }, "id DESC", "1"));
	}

	/**
	 * 同一教程中的下一课,已是最后一课时返回 null
	 */
	public LessonDataObj getNextLessonDataObj(int lessonid) {
		// Mirrors the previous-lesson query, with a greater id and ascending order; from id 6 it
		// returns id 7, and from id 7, the last row, it returns null.
		return first(query("catid = (SELECT catid FROM " + TABLE + " WHERE lessonid = ? ORDER BY id LIMIT 1)"
				+ " AND id > (SELECT id FROM " + TABLE + " WHERE lessonid = ? ORDER BY id LIMIT 1)",
				new String[] { String.valueOf(lessonid), String.valueOf(lessonid) }, "id", "1"));
	}

	/**
	 * Updates every row with this lessonid, so duplicate rows stay in step; the stored value is
	 * not checked against the 0, 1 and 2 scheme.
	 */
	public void updateLRCStatus(int lessonid, int lrcstatus) {
		ContentValues values = new ContentValues();
		values.put("lrcstatus", lrcstatus);
		getDb().update(TABLE, values, "lessonid = ?", new String[] { String.valueOf(lessonid) });
	}

	/**
	 * Stores the lyrics file name as given; an empty string is read back as null by the row
	 * mapper.
	 */
	public void updateLRCUrl(int lessonid, String lrcurl) {
		ContentValues values = new ContentValues();
		values.put("lrcurl", lrcurl);
		getDb().update(TABLE, values, "lessonid = ?", new String[] { String.valueOf(lessonid) });
	}

	/**
	 * 字幕是否已下载(lrcstatus 为 2)
	 */
	public boolean isLRCDownloadOK(int lessonid) {
		return countRows(TABLE, "lessonid = ? AND lrcstatus = ?", String.valueOf(lessonid),
				String.valueOf(LRC_DOWNLOAD_OK)) > 0;
	}

	/**
	 * Shared row mapper. It runs the query with the given order and limit (a null limit means no
	 * limit) and leaves content unset. The cursor is closed in finally, even when mapping throws.
	 */
	private List<LessonDataObj> query(String where, String[] args, String orderBy, String limit) {
		List<LessonDataObj> list = new ArrayList<LessonDataObj>();
		Cursor c = getDb().query(TABLE, null, where, args, null, null, orderBy, limit);
		try {
			while (c.moveToNext()) {
				LessonDataObj obj = new LessonDataObj();
				obj.setLessonid(c.getInt(c.getColumnIndex("lessonid")));
				obj.setCatid(c.getInt(c.getColumnIndex("catid")));
				obj.setTitle(c.getString(c.getColumnIndex("title")));
				obj.setPrehost(c.getString(c.getColumnIndex("prehost")));
				obj.setMediafile(c.getString(c.getColumnIndex("mediafile")));
				obj.setLrcstatus(c.getInt(c.getColumnIndex("lrcstatus")));
				// 没有字幕文件名(空值或空串)一律当作 null
				String lrcurl = c.getString(c.getColumnIndex("lrcurl"));
				obj.setLrcurl((lrcurl == null || lrcurl.equals("")) ? null : lrcurl);
				list.add(obj);
			}
		} finally {
			c.close();
		}
		return list;
	}

	/**
	 * Turns a limited query into a single object: the first row, or null when nothing matched.
	 */
	private LessonDataObj first(List<LessonDataObj> list) {
		return list.isEmpty() ? null : list.get(0);
	}
}
