/*
 * Robolectric tests that MyNotification posts a notification under the given id, carrying the
 * given title, text and a content intent with the given extras, and that the StyleUtils block
 * helpers set a button's text and, for setStyleBlocks2, its background drawable.
 */
package com.norletix.tingclass.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.widget.Button;

import com.norletix.tingclass.activity.HomeActivity;
import com.norletix.tingclass.activity.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** MyNotification's content and StyleUtils' block texts. */
@RunWith(RobolectricTestRunner.class)
public class StyleAndNotificationTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void notificationCarriesTitleTextAndTarget() {
		Bundle extras = new Bundle();
		extras.putInt("catid", 101);
		// The id passed to notify is the key used to find the notification through the shadow
		// manager.
		new MyNotification("新消息", app, HomeActivity.class, extras, "标题", "内容").notify(7);
		Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(7);
		assertEquals("标题", String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)));
		assertEquals("内容", String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
		// The extras bundle must reach the intent saved in the PendingIntent; the default of 0
		// would show that catid was lost.
		assertEquals(101, shadowOf(n.contentIntent).getSavedIntent().getIntExtra("catid", 0));
	}

	@Test
	public void blockStylesShowTheGivenTitle() {
		Button wide = new Button(app);
		StyleUtils.setStyleBlocks2(app, wide, "宽块");
		assertEquals("宽块", wide.getText().toString());
		// The shadow records which resource id built the drawable, so the background can be
		// compared by id.
		assertEquals(R.drawable.block_my_sel, shadowOf(wide.getBackground()).getCreatedFromResId());
		Button top = new Button(app);
		// A null last argument must be accepted and still set the title.
		StyleUtils.setStyleBlocksTOP(app, top, "顶块", null);
		assertEquals("顶块", top.getText().toString());
	}
}
