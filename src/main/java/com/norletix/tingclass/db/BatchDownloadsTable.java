package com.norletix.tingclass.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.norletix.tingclass.obj.BatchDownloadObj;

import java.util.ArrayList;
import java.util.List;

/**
 * Audio download state of each lesson (批量下载表), one row per lesson, in the lesson list order.
 * download_ok is 1 once the lesson's mp3 has been downloaded completely; any other value counts
 * as not downloaded (rows start at 0 and go back to 0 when a download stops or fails).
 */
public class BatchDownloadsTable extends BaseTable {

	static final String TABLE = "batch_downloads";

	private static final int NOT_DOWNLOADED = 0;
	private static final int DOWNLOAD_OK = 1;

	public BatchDownloadsTable(Context context) {
		super(context);
	}

	public void insert(ContentValues values) {
		insertRow(TABLE, values);
	}

	/**
	 * 是否已有该教程的数据
	 */
	public boolean isExistsDataByCatid(int catid) {
		return countRows(TABLE, "catid = ?", String.valueOf(catid)) > 0;
	}

	/**
	 * 该教程的全部课程
	 */
	public List<BatchDownloadObj> getDownloadDatas(int catid) {
		return query("catid = ?", new String[] { String.valueOf(catid) });
	}

	/**
	 * 该教程中还没有下载完的课程
	 */
	public List<BatchDownloadObj> getNotDownloadDatas(int catid) {
		return query("catid = ? AND download_ok <> ?",
				new String[] { String.valueOf(catid), String.valueOf(DOWNLOAD_OK) });
	}

	/**
	 * 该课音频是否已下载完
	 */
	public boolean isDownloadedOK(int lessonid) {
		return countRows(TABLE, "lessonid = ? AND download_ok = ?", String.valueOf(lessonid),
				String.valueOf(DOWNLOAD_OK)) > 0;
	}

	/**
	 * 标记为已下载完
	 */
	public void setToDownloadEnd(int lessonid) {
		setDownloadStatus(lessonid, DOWNLOAD_OK);
	}

	/**
	 * 标记为未下载(下载停止或出错时)
	 */
	public void setToNotDownloading(int lessonid) {
		setDownloadStatus(lessonid, NOT_DOWNLOADED);
	}

	private void setDownloadStatus(int lessonid, int status) {
		ContentValues values = new ContentValues();
		values.put("download_ok", status);
		getDb().update(TABLE, values, "lessonid = ?", new String[] { String.valueOf(lessonid) });
	}

	private List<BatchDownloadObj> query(String where, String[] args) {
		List<BatchDownloadObj> list = new ArrayList<BatchDownloadObj>();
		Cursor c = getDb().query(TABLE, null, where, args, null, null, "id");
		try {
			while (c.moveToNext()) {
				BatchDownloadObj obj = new BatchDownloadObj();
				obj.setLessonid(c.getInt(c.getColumnIndex("lessonid")));
				obj.setCatid(c.getInt(c.getColumnIndex("catid")));
				obj.setTitle(c.getString(c.getColumnIndex("title")));
				obj.setPrehost(c.getString(c.getColumnIndex("prehost")));
				obj.setMediafile(c.getString(c.getColumnIndex("mediafile")));
				list.add(obj);
			}
		} finally {
			c.close();
		}
		return list;
	}
}
