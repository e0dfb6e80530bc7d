/*
 * Stores every course with the topid of its subcategory and returns the courses under one topid as
 * maps of catid and catname, in insertion order; truncateTable empties it before it is refilled.
 */
package com.norletix.tingclass.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 全部教程表,每个教程带所属专题 topid
 */
public class TotalCoursesTable extends BaseTable {

	static final String TABLE = "total_courses";

	public TotalCoursesTable(Context context) {
		super(context);
	}

	public void truncateTable() {
		deleteAll(TABLE);
	}

	public void insert(ContentValues values) {
		insertRow(TABLE, values);
	}

	/**
	 * 某专题下的教程,按存入的顺序。每行的键:catid、catname(都是字符串)。
	 */
	public List<HashMap<String, String>> getDatasByTopid(String topid) {
		List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		// topid is bound as a string, so it can be passed straight through from the string maps
		// that TopCategorysTable returns.
		Cursor c = getDb().query(TABLE, new String[] { "catid", "catname" }, "topid = ?",
				new String[] { topid }, null, null, "id");
		try {
			while (c.moveToNext()) {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("catid", c.getString(0));
				map.put("catname", c.getString(1));
				list.add(map);
			}
		} finally {
			c.close();
		}
		return list;
	}
}
