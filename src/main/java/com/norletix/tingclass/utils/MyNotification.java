/*
 * Wraps one Notification that uses the app icon, default sound, vibration and lights, and
 * auto-cancel, and is stamped at construction time. The longer constructor adds a tap action that
 * starts the given activity with the extras. notify then posts the notification under the caller's
 * id.
 */
package com.norletix.tingclass.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.norletix.tingclass.activity.R;

public class MyNotification {

	private Context context;
	private Notification notification = new Notification();

	public MyNotification(Context context, String tickerText) {
		this.context = context;
		notification.tickerText = tickerText;
		setDefaultFeature();
	}

	/**
	 * @param notificationId
	 *            需要传入一个id(尽量保证整个应用程序中不重复)，<br>
	 *            假设在同一个{@link NotificationManager#notify(int, Notification) 时刻}
	 *            调用两次 ，且id都是一样的话，<br>
	 *            NotificationManager只会显示最后一次发送的通知。
	 */
	public void notify(int notificationId) {
		NotificationManager nManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		nManager.notify(notificationId, notification);
	}

	public MyNotification(String tickerText, Context context, Class<?> cls,
			Bundle extras, String contentTitle, String contentText) {
		// Runs the basic constructor first, so the ticker and defaults are set before the content.
		this(context, tickerText);
		Intent intent = new Intent(context, cls);
		intent.putExtras(extras);
		notification.setLatestEventInfo(context, contentTitle, contentText, PendingIntent.getActivity(context, 0,
				intent, 0));
	}

	/*
	 * 设置声音,震动,和闪光灯. 使用默认.
	 * 
	 * @see android.app.Notification#defaults
	 */
	private void setDefaultFeature() {
		notification.when = System.currentTimeMillis();
		notification.icon = R.drawable.notify_72;
		notification.defaults = Notification.DEFAULT_ALL;
		// Assigns rather than ORs, so auto-cancel replaces any flags set earlier.
		notification.flags = android.app.Notification.FLAG_AUTO_CANCEL;
	}
}
