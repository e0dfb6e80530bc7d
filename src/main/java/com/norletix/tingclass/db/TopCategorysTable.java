/*
 * Stores the subcategories of the top-level categories, each tagged with topflag. It reads back
 * the ones for one flag as string maps in insertion order, and it can be emptied with
 * truncateTable and refilled with insert.
 */
package com.norletix.tingclass.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 专题表:顶级分类下的每个子分类一行,topflag 是所属顶级分类的标识
 */
public class TopCategorysTable extends BaseTable {

	static final String TABLE = "top_categorys";

	public TopCategorysTable(Context context) {
		super(context);
	}

	public boolean isEmpty() {
		return countRows(TABLE, null) == 0;
	}

	public void truncateTable() {
		deleteAll(TABLE);
	}

	public void insert(ContentValues values) {
		insertRow(TABLE, values);
	}

	/**
	 * topflag 等于 objtype 的专题,按存入的顺序。每行的键:topname、topid、toplessoncount(都是字符串)。
	 */
	public List<HashMap<String, String>> transformDatas(int objtype) {
		List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		// Only the three listed columns are selected, so the getters below read them by position
		// 0, 1 and 2.
		Cursor c = getDb().query(TABLE, new String[] { "topname", "topid", "toplessoncount" },
				"topflag = ?", new String[] { String.valueOf(objtype) }, null, null, "id");
		try {
			while (c.moveToNext()) {
				HashMap<String, String> map = new HashMap<String, String>();
				// Values come back as strings, so topid and toplessoncount are the text form of
				// the stored integers.
				map.put("topname", c.getString(0));
				map.put("topid", c.getString(1));
				map.put("toplessoncount", c.getString(2));
				list.add(map);
			}
		} finally {
			c.close();
		}
		return list;
	}
}
