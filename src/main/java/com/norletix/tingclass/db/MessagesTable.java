/*
 * Stores messages, tracking read and deleted flags on each row. It returns the newest msgid so the
 * next request can start from it, lists the visible messages as string maps newest first, and
 * counts unread ones. The list and the count share the isdelete = 0 filter.
 */
package com.norletix.tingclass.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Messages from the server. isread is 1 once the user opened the message, 0 before; rows with
 * isdelete 1 are left out of the list and the count.
 */
public class MessagesTable extends BaseTable {

	static final String TABLE = "messages";

	public MessagesTable(Context context) {
		super(context);
	}

	public boolean isEmpty() {
		return countRows(TABLE, null) == 0;
	}

	public void insert(ContentValues values) {
		insertRow(TABLE, values);
	}

	/**
	 * 已存消息中最大的 msgid,表为空时为 0
	 */
	public int getLatestMsgid() {
		// MAX over an empty table still returns one row holding NULL, so moveToFirst succeeds even
		// then.
		Cursor c = getDb().rawQuery("SELECT MAX(msgid) FROM " + TABLE, null);
		try {
			return c.moveToFirst() ? c.getInt(0) : 0;
		} finally {
			c.close();
		}
	}

	/**
	 * 全部消息,最新的在前。每行的键:msgid、msgtitle、msgcontent、isread(都是字符串)。
	 */
	public List<HashMap<String, String>> getAllMessageList() {
		List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		Cursor c = getDb().query(TABLE, new String[] { "msgid", "msgtitle", "msgcontent", "isread" },
				"isdelete = 0", null, null, null, "msgid DESC, id DESC");
		try {
			while (c.moveToNext()) {
				HashMap<String, String> map = new HashMap<String, String>();
				// Values are read as strings, so isread arrives as the text of its integer value.
				map.put("msgid", c.getString(0));
				map.put("msgtitle", c.getString(1));
				map.put("msgcontent", c.getString(2));
				map.put("isread", c.getString(3));
				list.add(map);
			}
		} finally {
			c.close();
		}
		return list;
	}

	/**
	 * 标记为已读
	 */
	public void setToReadOKStatus(String msgid) {
		ContentValues values = new ContentValues();
		values.put("isread", 1);
		// Marks every row with that msgid as read, deleted ones included.
		getDb().update(TABLE, values, "msgid = ?", new String[] { msgid });
	}

	/**
	 * 未读消息数
	 */
	public int getMessageCount() {
		// Counts rows that are both unread and not deleted, the same filter the list uses plus
		// isread.
		return (int) countRows(TABLE, "isread = 0 AND isdelete = 0");
	}
}
