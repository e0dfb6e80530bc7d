/*
 * Moves course data between the remote API and local tables. It downloads a course's lessons into
 * the lesson and content tables, reads them back with their content filled in, copies lesson rows
 * into the batch download table, and merges recommended with user-added courses. CourseClickLogic
 * calls fetchLessonDatas before exportDataToBatchDownloadDB, so the batch rows are built from what
 * the lesson table then holds.
 */
package com.norletix.tingclass.utils;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import com.norletix.tingclass.db.BatchDownloadsTable;
import com.norletix.tingclass.db.LessonContentsTable;
import com.norletix.tingclass.db.LessonDatasTable;
import com.norletix.tingclass.db.RecommandCoursesTable;
import com.norletix.tingclass.db.UserAddsTable;
import com.norletix.tingclass.exception.GetLessonDataException;
import com.norletix.tingclass.obj.LessonDataObj;
import com.norletix.tingclass.obj.RecommandCourseObj;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class DataOrganizingTool {

	private final String TAG = ">> utils >> DataOrganizingTool >> ";

	private Context context = null;

	public DataOrganizingTool(Context context) {
		this.context = context;
	}

	/**
	 * Returns recommended courses followed by user-added ones, with a null appended last. For
	 * example, two recommended and one added course give a list of four, whose final entry callers
	 * must handle as null.
	 */
	public List<RecommandCourseObj> fetchRUDatas() {
		// 实例化类
		RecommandCoursesTable rct = new RecommandCoursesTable(this.context);
		UserAddsTable uat = new UserAddsTable(this.context);
		// 取出教程数据
		List<RecommandCourseObj> rcolist = rct.getAllCourses();
		List<RecommandCourseObj> rcalist = uat.getUserAddCourses();
		if (rcalist.size() > 0) {
			rcolist.addAll(rcalist);
		}
		rcolist.add(null);
		return rcolist;
	}

	/**
	 * 获取详细课程数据并存储到表中
	 * 
	 * @param lectab
	 *            存储课程列表订表
	 * @param lconttab
	 *            存储课程内容标
	 * @param _catid
	 *            课程ID
	 * @throws IOException
	 * @throws GetLessonDataException
	 */
	public List<LessonDataObj> fetchLessonDatas(LessonDatasTable lectab,
			LessonContentsTable lconttab, int _catid) throws IOException,
			GetLessonDataException {
		List<LessonDataObj> lessonlist = new ArrayList<LessonDataObj>();
		String url = "https://api.service.example/tldq/index.php?m=android&c=android_union_v2up&a=get_lesson_data&catid=" + _catid;
		HttpUtils ht = new HttpUtils();
		String result = ht.getStringWithGet(url);
		// Only the literal "error" response raises GetLessonDataException. Otherwise each parsed
		// lesson is split into a lesson row and a content row sharing its lessonid, and both are
		// inserted without clearing earlier rows for the catid.
		if (result.equals("error")) {
			Log.v(TAG, "获取课程数据出错!");
			throw new GetLessonDataException();
		} else {
			List<LessonDataObj> los = JsonParser.parseLessonDataObj(result);
			for (LessonDataObj lo : los) {
				ContentValues lecv = new ContentValues();
				ContentValues lconv = new ContentValues();
				// 存储本刻课程基本信息到课程名录表
				lecv.put("lessonid", lo.getLessonid());
				lecv.put("catid", lo.getCatid());
				lecv.put("title", lo.getTitle());
				lecv.put("prehost", lo.getPrehost());
				lecv.put("mediafile", lo.getMediafile());
				lecv.put("lrcstatus", lo.getLrcstatus());
				lecv.put("lrcurl", lo.getLrcurl());
				// 存储本刻课程内容
				lconv.put("lessonid", lo.getLessonid());
				lconv.put("content", lo.getContent());
				lectab.insert(lecv);
				lconttab.insert(lconv);
			}
		}

		return lessonlist;
	}

	/**
	 * 获取本地存储的教程数据
	 * 
	 * @param _catid
	 *            课程ID
	 * @return
	 */
	public List<LessonDataObj> getLessonDatasFromDB(int _catid) {
		LessonDatasTable lectab = new LessonDatasTable(this.context);
		LessonContentsTable lconttab = new LessonContentsTable(this.context);
		List<LessonDataObj> lessonlist = lectab.getLessonData(_catid);
		// Each lesson's content is filled from the content table by its lessonid, one lookup per
		// lesson.
		if (lessonlist.size() > 0) {
			for (LessonDataObj lo : lessonlist) {
				lo.setContent(lconttab.getContentFromDB(lo
						.getLessonid()).getContent());
			}
		}
		return lessonlist;
	}

	/**
	 * <p>
	 * 将课程数据导出到批量下载数据库中
	 * </p>
	 * 
	 * @param _catid
	 */
	public void exportDataToBatchDownloadDB(LessonDatasTable ldtable, BatchDownloadsTable bdtable, int _catid) {
		// 查找课程详细数据表中指定课程号的数据并导出
		List<LessonDataObj> lessonlist = ldtable.getLessonData(_catid);
		// Every lesson of the course becomes a batch row with download_ok 0; nothing is checked
		// here, so callers test isExistsDataByCatid first to avoid copying a course twice.
		for (LessonDataObj lo : lessonlist) {
			ContentValues cv = new ContentValues();
			cv.put("lessonid", lo.getLessonid());
			cv.put("title", lo.getTitle());
			cv.put("catid", lo.getCatid());
			cv.put("mediafile", lo.getMediafile());
			cv.put("prehost", lo.getPrehost());
			cv.put("download_ok", 0);
			bdtable.insert(cv);
		}
	}

}
