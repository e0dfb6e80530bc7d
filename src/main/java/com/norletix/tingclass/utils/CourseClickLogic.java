/*
 * Decides what happens when a course is opened. With a network, it makes sure the course's lesson
 * rows and batch download rows exist locally, fetching them if needed, then builds and caches the
 * course's list rows in the application object. Without a network, it uses stored lessons or asks
 * the caller to check the network. logic reports the outcome as one of the FLAG constants.
 */
package com.norletix.tingclass.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.norletix.tingclass.activity.R;
import com.norletix.tingclass.activity.TingClassApplication;
import com.norletix.tingclass.db.BatchDownloadsTable;
import com.norletix.tingclass.db.LessonContentsTable;
import com.norletix.tingclass.db.LessonDatasTable;
import com.norletix.tingclass.exception.GetLessonDataException;
import com.norletix.tingclass.myview.MySingleDownloadButton;
import com.norletix.tingclass.obj.BatchDownloadObj;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CourseClickLogic {
	
	public final static int FLAG_OK 							= 100;	
	public final static int FLAG_EXCEPTION_GETDATA 				= 0;
	public final static int FLAG_EXCEPTION_GET_COURSEDATA		= 1;
	public final static int FLAG_CHECK_NETWORK					= 3;
	
	/**
	 * Online, IOException maps to FLAG_EXCEPTION_GETDATA (0) and GetLessonDataException to
	 * FLAG_EXCEPTION_GET_COURSEDATA (1), returning before the batch table or views are touched.
	 * Offline, a course with no stored lessons yields FLAG_CHECK_NETWORK (3); otherwise views are
	 * built from whatever batch rows exist.
	 */
	public static int logic(Context context, int catid){	
		LessonDatasTable ldt = new LessonDatasTable(context);
		LessonContentsTable lct = new LessonContentsTable(context);
		DataOrganizingTool dot = new DataOrganizingTool(context);
		
		//获取所有的缓存SingalDownloadButton的集合	
		TingClassApplication tca= (TingClassApplication)context.getApplicationContext();
		
		//同期初始化批量下载表
		BatchDownloadsTable bdt = new BatchDownloadsTable(context);

		if(NetworkUtils.isNetworkExists(context)){
			//判断是否已经存在了数据，如果存在了不需要重读获取数据
			if(!ldt.isExistsData(catid)){
				try {
					//获取课程详细数据到LessonDatasTable和LessonContentsTable表
					dot.fetchLessonDatas(ldt, lct,catid);
				} catch (IOException e) {
					return FLAG_EXCEPTION_GETDATA;
				} catch (GetLessonDataException e) {
					return FLAG_EXCEPTION_GET_COURSEDATA;
				}
			}
			//判断批量下载数据表是否有当前课程的数据
			if(!bdt.isExistsDataByCatid(catid)){
				dot.exportDataToBatchDownloadDB(ldt, bdt,catid);
			}

			orgContextViews(context,bdt, catid);
			return FLAG_OK;
		}
		if(!ldt.isExistsData(catid)){
			return FLAG_CHECK_NETWORK;
		}
		orgContextViews(context,bdt, catid);
		return FLAG_OK;
	}
	
	
	/**
	 * Views are built only when the application's cache has no entry for this catid, keyed by the
	 * id as a string, so later opens reuse the same View objects. Each row shows the lesson id and
	 * title and binds its download button to the batch table and its own row.
	 */
	private static void orgContextViews(Context context,BatchDownloadsTable bdt,int catid){
		TingClassApplication tca= (TingClassApplication)context.getApplicationContext();
		List<BatchDownloadObj> bdoList = bdt.getDownloadDatas(catid);
		
		//获取课程数据，解析课程并缓存该课程数据到总的课程集合里面去。
		if(tca.getSingleDownloadButtons().get("" + catid) == null){
			List<View> views = new ArrayList<View>();
			for(BatchDownloadObj bdo : bdoList){
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View v = inflater.inflate(R.layout.activity_list_page_courses_list_item, null);
				TextView signal_course_id = ((TextView)v.findViewById(R.id.signal_course_id));
				signal_course_id.setText("" + bdo.getLessonid());
				TextView signal_course_title = ((TextView)v.findViewById(R.id.signal_course_title));
				signal_course_title.setText(bdo.getTitle());
				MySingleDownloadButton msdb =((MySingleDownloadButton)v.findViewById(R.id.signal_course_download_status));
				msdb.setParams(context,bdt,bdo);
				views.add(v);
			}
			tca.getSingleDownloadButtons().put(""+catid, views);
		}
	}
}
