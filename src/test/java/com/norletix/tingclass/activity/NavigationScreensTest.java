/*
 * Exercises the category, course-list, message and subscription screens against the stub server,
 * seeding data with the app's own fetch utilities before each screen is built. The tests check tab
 * switching in place, the subscription toggle with its toasts, the lesson fetch that precedes
 * ListPageActivity, read marking of messages, and subscription removal down to the empty page.
 * Private helpers read one key from every adapter item, read a TextView's text, and wait for the
 * next started activity.
 */
package com.norletix.tingclass.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norletix.tingclass.StubServerSupport;
import com.norletix.tingclass.db.LessonDatasTable;
import com.norletix.tingclass.db.MessagesTable;
import com.norletix.tingclass.db.UserAddsTable;
import com.norletix.tingclass.utils.ApplicationInit;
import com.norletix.tingclass.utils.GetTopCategoryUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** Categories, course list, messages and my subscriptions. */
@RunWith(RobolectricTestRunner.class)
public class NavigationScreensTest {

	private TingClassApplication app;

	@Before
	public void setUp() throws IOException {
		StubServerSupport.start();
		app = (TingClassApplication) RuntimeEnvironment.getApplication();
	}

	/** Tab topflag 1, then tab 2; a topic opens CourseListActivity with its topid. */
	@Test
	public void categoryTabsListTopicsAndOpenTheirCourses() throws Exception {
		// Fetches the top categories before the screen is built, so its list has rows at creation.
		new GetTopCategoryUtils(app).get();
		CategoryActivity screen = Robolectric.buildActivity(CategoryActivity.class).setup().get();
		ListView list = screen.findViewById(R.id.top_category_list);
		assertEquals(Arrays.asList("新概念英语", "听力入门"), column(list, "topname"));
		// The list is read again from the same ListView, so the tab click must replace its content
		// in place.
		screen.findViewById(2).performClick(); // 第二个标签
		assertEquals(Arrays.asList("慢速英语"), column(list, "topname"));
		// A null row view is enough here; position 0 on the second tab is the topic with topid
		// "3", passed as a String extra.
		list.performItemClick(null, 0, 0);
		assertEquals("3", started(CourseListActivity.class).getStringExtra("topid"));
	}

	/** Subscribe/unsubscribe toggle; tapping a course fetches its lessons → ListPageActivity. */
	@Test
	public void courseListTogglesSubscriptionAndOpensLessons() throws Exception {
		// Loads all courses so that topid 1 has its two courses.
		new ApplicationInit(app).getAllCoursesData();
		CourseListActivity screen = Robolectric.buildActivity(CourseListActivity.class,
				new Intent(app, CourseListActivity.class).putExtra("topid", "1")).setup().get();
		ListView list = screen.findViewById(R.id.course_listview);
		assertEquals(2, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("新概念英语第一册", text(row, R.id.courselist_item_title));
		UserAddsTable adds = new UserAddsTable(app);
		// The same image toggles the subscription, so the second click reverses the first.
		row.findViewById(R.id.add_status_imageview).performClick();
		assertTrue(adds.isHadAdd("101"));
		assertEquals("新概念英语第一册\n成功添加订阅", ShadowToast.getTextOfLatestToast());
		row.findViewById(R.id.add_status_imageview).performClick();
		assertFalse(adds.isHadAdd("101"));
		assertEquals("新概念英语第一册\n成功取消订阅", ShadowToast.getTextOfLatestToast());

		// Tapping the row fetches course 101's lessons into the lesson table before
		// ListPageActivity starts, and the course list then finishes itself.
		list.performItemClick(row, 0, 0);
		Intent lessons = started(ListPageActivity.class);
		assertEquals(101, lessons.getIntExtra("catid", 0));
		assertEquals("新概念英语第一册", lessons.getStringExtra("catname"));
		assertTrue(new LessonDatasTable(app).isExistsData(101));
		assertTrue(screen.isFinishing());
	}

	/** Newest first; a tap marks the message read and shows its content; close. */
	@Test
	public void messagesOpenMarkReadAndClose() throws Exception {
		new ApplicationInit(app).initMessageDatas();
		MessageActivity screen = Robolectric.buildActivity(MessageActivity.class).setup().get();
		// Idling the main looper runs posted work so the list has laid-out children for
		// getChildAt(0).
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = screen.findViewById(R.id.message_list);
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("学习提示", text(list.getChildAt(0), R.id.message_msgtitle));
		shadowOf(list).performItemClick(0);
		// The count drops from 3 to 2, so getMessageCount counts only unread messages.
		assertEquals(2, new MessagesTable(app).getMessageCount());
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		assertEquals("下载课程后可离线收听。", text(popup.getContentView(), R.id.message_show_popup_textview));
		popup.getContentView().findViewById(R.id.close_message_popup).performClick();
		assertFalse(popup.isShowing());

		// A new screen reads the table again and shows the read suffix on the first title.
		MessageActivity again = Robolectric.buildActivity(MessageActivity.class).setup().get();
		ListView reread = again.findViewById(R.id.message_list);
		assertEquals("学习提示 (已阅读)", text(reread.getAdapter().getView(0, null, reread), R.id.message_msgtitle));
	}

	/** Empty page; list of subscriptions; remove one, then the last → empty page. */
	@Test
	public void subscriptionsListRemovesUntilEmpty() {
		// No subscription exists yet in this test, so the screen shows its empty text.
		Activity empty = Robolectric.buildActivity(UserAddsListActivity.class).setup().get();
		// The empty text is looked up under the whole content view.
		assertEquals("您还没有添加任何教程!", text(empty.findViewById(android.R.id.content), R.id.empty_show));

		UserAddsTable adds = new UserAddsTable(app);
		adds.insertDatas("101", "新概念英语第一册");
		adds.insertDatas("103", "英语听力入门");
		UserAddsListActivity screen = Robolectric.buildActivity(UserAddsListActivity.class).setup().get();
		ListView list = screen.findViewById(R.id.user_adds_listview);
		assertEquals(2, list.getAdapter().getCount());
		list.getAdapter().getView(0, null, list).findViewById(R.id.remove_add_button).performClick();
		assertFalse(adds.isHadAdd("101"));
		assertEquals("成功取消订阅!", ShadowToast.getTextOfLatestToast());
		// After the removal, position 0 of the same adapter is the remaining subscription, so the
		// list updates without a new screen.
		assertEquals("英语听力入门", text(list.getAdapter().getView(0, null, list), R.id.user_add_title));
		list.getAdapter().getView(0, null, list).findViewById(R.id.remove_add_button).performClick();
		assertTrue(adds.isEmpty());
		// Removing the last subscription switches the same screen to its empty text.
		assertEquals("您还没有添加任何教程!", text(screen.findViewById(android.R.id.content), R.id.empty_show));
	}

	private static List<String> column(ListView list, String key) {
		List<String> values = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Adapter items are maps keyed by field name; toString makes numeric values compare as
			// strings.
			values.add(((Map<?, ?>) list.getAdapter().getItem(i)).get(key).toString());
		}
		return values;
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private Intent started(Class<?> screen) {
		Intent[] next = new Intent[1];
		// Same polling as ListPageActivityTest.next: each poll consumes an intent, so the one that
		// succeeded is kept.
		assertTrue(StubServerSupport.await(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null));
		assertEquals(screen.getName(), next[0].getComponent().getClassName());
		return next[0];
	}
}
