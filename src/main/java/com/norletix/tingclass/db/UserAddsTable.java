package com.norletix.tingclass.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.norletix.tingclass.obj.RecommandCourseObj;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户订阅(添加)的教程,catid 和 catname
 */
public class UserAddsTable extends BaseTable {

	static final String TABLE = "user_adds";

	public UserAddsTable(Context context) {
		super(context);
	}

	public boolean isEmpty() {
		return countRows(TABLE, null) == 0;
	}

	/**
	 * Subscribed courses in the order they were added, each marked as user-added so Home draws
	 * its tile apart from the recommended ones. Only id, catid and catname are filled in.
	 */
	public List<RecommandCourseObj> getUserAddCourses() {
		List<RecommandCourseObj> list = new ArrayList<RecommandCourseObj>();
		Cursor c = getDb().query(TABLE, new String[] { "id", "catid", "catname" }, null, null,
				null, null, "id");
		try {
			while (c.moveToNext()) {
				RecommandCourseObj obj = new RecommandCourseObj();
				obj.setId(c.getInt(0));
				obj.setCatid(c.getInt(1));
				obj.setCatname(c.getString(2));
				obj.setUserAddsData(true);
				list.add(obj);
			}
		} finally {
			c.close();
		}
		return list;
	}

	public boolean isHadAdd(String catid) {
		return countRows(TABLE, "catid = ?", catid) > 0;
	}

	public void insertDatas(String catid, String catname) {
		ContentValues values = new ContentValues();
		values.put("catid", catid);
		values.put("catname", catname);
		insertRow(TABLE, values);
	}

	public void deleteByCatid(String catid) {
		getDb().delete(TABLE, "catid = ?", new String[] { catid });
	}
}
