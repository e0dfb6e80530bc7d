/*
 * Holds process-wide static state shared across screens: updateAppStartTimes sets APP_START_TIME,
 * and getAdsenseData sets AD_BIND_URL after a successful ad download.
 */
package com.norletix.tingclass.utils;

import com.norletix.tingclass.obj.BatchDownloadStatusDatas;

public class DataCenter {
	
	/**
	 * 记录应用程序启动次数的数据
	 */
	public static int APP_START_TIME = 0;
	
	/**
	 * 轮播广告绑定的链接URL
	 */
	public static String AD_BIND_URL = "";
	
	/**
	 * 当前课程的ID和名称
	 */
	public static int contextCatid = 0;
	public static String contextCatname = "";
	
	/**
	 * 批量下载状态数据类
	 */
	public static BatchDownloadStatusDatas batchDownloadStatusData;

}
