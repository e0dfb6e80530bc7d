/*
 * Tells whether a service whose full class name exactly matches the batch download service is
 * among the running services.
 */
package com.norletix.tingclass.utils;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.Context;

import java.util.List;

public class ServiceRunningCheck {

	public static boolean isRunning(Context mContext) {

		ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
		// Integer.MAX_VALUE asks for every running service, so no entry is cut off by a limit.
		List<RunningServiceInfo> list = am.getRunningServices(Integer.MAX_VALUE);

		for (RunningServiceInfo si : list) {
			if ("com.norletix.tingclass.activity.BatchDownloadService".equals(si.service.getClassName())) {
				return true;
			}
		}

		// 运行到这里，说明没有找到对应的Service
		return false;
	}
}
