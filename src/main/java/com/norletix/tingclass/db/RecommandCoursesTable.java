/*
 * Holds the recommended course list. Callers can check whether it is empty, clear it with
 * truncateTable, insert rows, and read every course back as a RecommandCourseObj in insertion
 * order.
 */
package com.norletix.tingclass.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.norletix.tingclass.obj.RecommandCourseObj;

import java.util.ArrayList;
import java.util.List;

/**
 * 推荐教程表,每次启动按频率整表刷新
 */
public class RecommandCoursesTable extends BaseTable {

	static final String TABLE = "recommand_courses";

	public RecommandCoursesTable(Context context) {
		super(context);
	}

	public boolean isEmpty() {
		return countRows(TABLE, null) == 0;
	}

	/**
	 * Removes every row of the recommended list.
	 */
	public void truncateTable() {
		deleteAll(TABLE);
	}

	public void insert(ContentValues values) {
		insertRow(TABLE, values);
	}

	/**
	 * 全部推荐教程,按存入的顺序
	 */
	public List<RecommandCourseObj> getAllCourses() {
		List<RecommandCourseObj> list = new ArrayList<RecommandCourseObj>();
		// A null projection selects all columns, and ordering by the autoincrement id keeps
		// insertion order.
		Cursor c = getDb().query(TABLE, null, null, null, null, null, "id");
		try {
			while (c.moveToNext()) {
				RecommandCourseObj obj = new RecommandCourseObj();
				// Columns are looked up by name because the whole row is selected; the row id is
				// copied into the object along with the course fields.
				obj.setId(c.getInt(c.getColumnIndex("id")));
				obj.setCatid(c.getInt(c.getColumnIndex("catid")));
				obj.setCatname(c.getString(c.getColumnIndex("catname")));
				obj.setLessoncount(c.getInt(c.getColumnIndex("lessoncount")));
				obj.setLogoRemote(c.getString(c.getColumnIndex("logo_r")));
				obj.setLogoLocal(c.getString(c.getColumnIndex("logo_l")));
				obj.setLogoOK(c.getInt(c.getColumnIndex("logo_ok")));
				list.add(obj);
			}
		} finally {
			c.close();
		}
		return list;
	}
}
