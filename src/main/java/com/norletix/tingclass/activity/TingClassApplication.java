package com.norletix.tingclass.activity;

import android.app.Application;
import android.view.View;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 作为一个全局变量持有对象进行数据的保存和传递
 */
public class TingClassApplication extends Application {

	// 保存当前教程中专辑的catname
	private String contextCatname;
	/**
	 * Holds the current course context together with contextCatname. Because it lives on the
	 * Application, it is shared by every activity in the process.
	 */
	private int contextCatid;

	public void setContextCatname(String contextCatname) {
		this.contextCatname = contextCatname;
	}

	public String getContextCatname() {
		return contextCatname;
	}

	public void setContextCatid(int contextCatid) {
		this.contextCatid = contextCatid;
	}

	public int getContextCatid() {
		return contextCatid;
	}

	public void setSingleDownloadButtons(
			Map<String, List<View>> singleDownloadButtons) {
		this.singleDownloadButtons = singleDownloadButtons;
	}

	public Map<String, List<View>> getSingleDownloadButtons() {
		return singleDownloadButtons;
	}

	/**
	 * Clears the map in place, so references already taken from the getter also become empty.
	 */
	public void clearSingleDownloadButtons() {
		singleDownloadButtons.clear();
	}

	// 已下载章节视图存储表
	private Map<String, List<View>> singleDownloadButtons = new HashMap<String, List<View>>();

	// 下载中章节视图存储表
	private Map<String, List<View>> downloadingButtons = new HashMap<String, List<View>>();

}
