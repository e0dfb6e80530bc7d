/*
 * Holds app-wide state: the current course id and name, which the accessors read and write
 * straight through to static DataCenter fields, and a map from string keys to lists of views for
 * downloaded chapters.
 */
package com.norletix.tingclass.activity;

import android.app.Application;
import android.view.View;

import com.norletix.tingclass.utils.DataCenter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 作为一个全局变量持有对象进行数据的保存和传递
 */
public class TingClassApplication extends Application {

	// 当前教程的catid和catname保存在DataCenter中，与读取它们的页面共用同一个值

	public void setContextCatname(String contextCatname) {
		DataCenter.contextCatname = contextCatname;
	}

	public String getContextCatname() {
		return DataCenter.contextCatname;
	}

	public void setContextCatid(int contextCatid) {
		DataCenter.contextCatid = contextCatid;
	}

	public int getContextCatid() {
		return DataCenter.contextCatid;
	}

	public void setSingleDownloadButtons(
			Map<String, List<View>> singleDownloadButtons) {
		this.singleDownloadButtons = singleDownloadButtons;
	}

	public Map<String, List<View>> getSingleDownloadButtons() {
		return singleDownloadButtons;
	}

	/**
	 * Empties the current map in place, so callers that got it from getSingleDownloadButtons see
	 * it empty too.
	 */
	public void clearSingleDownloadButtons() {
		singleDownloadButtons.clear();
	}

	// 已下载章节视图存储表
	private Map<String, List<View>> singleDownloadButtons = new HashMap<String, List<View>>();

	// 下载中章节视图存储表
	private Map<String, List<View>> downloadingButtons = new HashMap<String, List<View>>();

}
