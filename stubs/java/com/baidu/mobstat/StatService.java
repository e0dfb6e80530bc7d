// Stand-in for the Baidu mobile statistics service: sends nothing and only keeps the authorised flag.
package com.baidu.mobstat;

import android.content.Context;

public class StatService {

	// 统计授权状态，未设置时为授权
	private static boolean authorized = true;

	public static void setAuthorizedState(Context context, boolean isAuthorized) {
		authorized = isAuthorized;
	}

	/**
	 * 读取上次设置的授权状态（供测试查看）
	 */
	public static boolean getAuthorizedState() {
		return authorized;
	}
}
