/*
 * Drives the lesson-list screen under Robolectric against a stub HTTP server, and provides static
 * helpers that ShowPageActivityTest imports. The helpers seed lesson rows, open a course the way a
 * course tap does, tap rows through the adapter, wait for the next started activity and switch the
 * emulated network off. The tests cover splitting lessons into pages of 20 behind buttons, the
 * extras handed to ShowPageActivity, lyric fetching on a tap under several server and network
 * states, and the three outcomes of the batch-download button.
 */
package com.norletix.tingclass.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norletix.tingclass.StubServerSupport;
import com.norletix.tingclass.db.BatchDownloadsTable;
import com.norletix.tingclass.db.LessonDatasTable;
import com.norletix.tingclass.file.FileStorage;
import com.norletix.tingclass.obj.BatchDownloadObj;
import com.norletix.tingclass.utils.CourseClickLogic;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowToast;

/** The lesson list of a course. The static helpers are shared with the other screen tests. */
@RunWith(RobolectricTestRunner.class)
public class ListPageActivityTest {

	/**
	 * The name the stub data gives catid 101; ShowPageActivityTest reuses it so that titles built
	 * from catname match.
	 */
	static final String COURSE_101 = "新概念英语第一册";

	@Before
	public void setUp() throws Exception {
		// Runs before every test, so fetches made while an activity is being set up reach the stub
		// server.
		StubServerSupport.start();
	}

	static TingClassApplication app() {
		// The cast only holds while the test application class is TingClassApplication; any other
		// class fails here with ClassCastException.
		return (TingClassApplication) RuntimeEnvironment.getApplication();
	}

	/** What Home/CourseList do on a course tap: CourseClickLogic, the context course, ListPageActivity. */
	static ActivityController<ListPageActivity> openCourse(int catid, String catname) {
		// Asserting FLAG_OK first makes a refused course fail here rather than later as an empty
		// list.
		assertEquals(CourseClickLogic.FLAG_OK, CourseClickLogic.logic(app(), catid));
		// The activity is built without an intent, so the course has to be set on the application
		// before the build.
		app().setContextCatid(catid);
		app().setContextCatname(catname);
		// setup() drives the activity through create, start and resume, so the returned page is
		// already filled.
		return Robolectric.buildActivity(ListPageActivity.class).setup();
	}

	/** Stores lessons of a course the way the lesson fetch does (lesson table rows). */
	static void addLessons(int catid, int count, String mediafile) {
		LessonDatasTable table = new LessonDatasTable(app());
		for (int i = 1; i <= count; i++) {
			ContentValues cv = new ContentValues();
			// The lesson id is catid * 100 + i, so catid 190 lesson 42 gives 19042, the value the
			// first test expects; ids stay distinct only while count is below 100.
			cv.put("lessonid", catid * 100 + i);
			cv.put("catid", catid);
			cv.put("title", "Lesson " + i);
			// The media address is built from the stub server's base so that streaming hits the
			// stub; mediafile is the path under it.
			cv.put("prehost", System.getProperty("tingclass.server") + "/down11lesson/");
			cv.put("mediafile", mediafile);
			// 1 is the status the lyric test expects once the server reports no lyrics for a
			// lesson.
			cv.put("lrcstatus", 1);
			table.insert(cv);
		}
	}

	/** The next started activity, which must be of the given class. */
	static Intent next(Class<?> screen) {
		ShadowApplication shadowApp = shadowOf(app());
		// A one-element array lets the lambda hand back the intent it polled, because a lambda
		// can't assign a local variable.
		Intent[] started = new Intent[1];
		// Each poll consumes a started intent, so the intent is kept from the poll that succeeded;
		// waiting covers screens that start only after background work.
		assertTrue("no screen started", StubServerSupport.await(() -> (started[0] = shadowApp.getNextStartedActivity()) != null));
		assertEquals(screen.getName(), started[0].getComponent().getClassName());
		return started[0];
	}

	/** Neither mobile nor wifi, as NetworkUtils sees it. */
	static void offline() {
		ShadowConnectivityManager cm = shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE));
		// With both types set to null, no network is reported at all.
		cm.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		cm.setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
	}

	static View row(ListPageActivity page, int position) {
		ListView list = (ListView) page.findViewById(R.id.course_list);
		// Asks the adapter for a row directly with no convertView, so no layout pass is needed.
		return list.getAdapter().getView(position, null, list);
	}

	static void tap(ListPageActivity page, int position) {
		ListView list = (ListView) page.findViewById(R.id.course_list);
		// The position doubles as the row id.
		list.performItemClick(row(page, position), position, position);
	}

	@Test
	public void lessonListPagesOpenLessonAndReopen() {
		// 45 lessons is enough to give two full pages of 20 and a short last page of 5.
		addLessons(190, 45, "mp3/silence.mp3");
		ActivityController<ListPageActivity> first = openCourse(190, "长课程");
		ListPageActivity page = first.get();
		assertEquals("长课程", ((TextView) page.findViewById(R.id.course_title)).getText().toString());
		LinearLayout buttons = (LinearLayout) page.findViewById(R.id.course_buttons);
		// 45 lessons split into pages of 20 gives 3 buttons: 1-20, 21-40 and 41-45.
		assertEquals(3, buttons.getChildCount());
		assertEquals("1-20课", ((Button) buttons.getChildAt(0)).getText().toString());
		assertEquals("21-40课", ((Button) buttons.getChildAt(1)).getText().toString());
		assertEquals("41-45课", ((Button) buttons.getChildAt(2)).getText().toString());
		ListView list = (ListView) page.findViewById(R.id.course_list);
		assertEquals(20, list.getAdapter().getCount());
		View firstRow = row(page, 0);

		// The third button switches the list to lessons 41-45, so position 1 is Lesson 42.
		buttons.getChildAt(2).performClick();
		assertEquals(5, list.getAdapter().getCount());
		assertEquals("Lesson 42", ((TextView) row(page, 1).findViewById(R.id.signal_course_title)).getText().toString());
		tap(page, 1);
		Intent lesson = next(ShowPageActivity.class);
		// 190 * 100 + 42 = 19042, from addLessons.
		assertEquals(19042, lesson.getIntExtra("lessonid", 0));
		assertEquals(42, lesson.getIntExtra("inttitle", 0));
		assertEquals("第42课", lesson.getStringExtra("pre"));
		assertEquals("Lesson 42", lesson.getStringExtra("title"));
		assertEquals("长课程", lesson.getStringExtra("catname"));

		// the same course opened again after the first list page is gone gets fresh rows
		first.pause().stop().destroy();
		ListPageActivity again = openCourse(190, "长课程").get();
		assertEquals(20, ((ListView) again.findViewById(R.id.course_list)).getAdapter().getCount());
		assertNotSame(firstRow, row(again, 0));
	}

	@Test
	public void lessonTapFetchesLyricsWhenNeeded() {
		// Course 101's lessons come from the stub server, not from addLessons.
		ListPageActivity page = openCourse(101, COURSE_101).get();
		LessonDatasTable lessons = new LessonDatasTable(app());
		FileStorage files = new FileStorage(app());
		// Lyric files for course 101 are stored here, named by lesson id with the .tlc extension.
		String lrcDir = "tingclass_v2/TLDQ/lrc/101/";

		// 1001 has no lrc name: the server names it, it is downloaded
		tap(page, 0);
		assertEquals(1001, next(ShowPageActivity.class).getIntExtra("lessonid", 0));
		assertTrue(lessons.isLRCDownloadOK(1001));
		assertEquals("lrc/1001.lrc", lessons.getLessonDataObj(1001).getLrcurl());
		assertTrue(files.getFileContent(lrcDir, "1001.tlc").startsWith("[00:00.00]Excuse me!"));

		// 1003 has none on the server: status 1, opened without lyrics
		tap(page, 2);
		assertEquals(1003, next(ShowPageActivity.class).getIntExtra("lessonid", 0));
		assertEquals(1, lessons.getLessonDataObj(1003).getLrcstatus());
		assertFalse(files.fileExists(lrcDir, "1003.tlc"));

		// a broken lrc download: toast, the lesson still opens, status stays 0 for another try
		lessons.updateLRCUrl(1002, "lrc/missing.lrc");
		tap(page, 1);
		assertEquals(1002, next(ShowPageActivity.class).getIntExtra("lessonid", 0));
		assertEquals("LRC下载出错!", ShadowToast.getTextOfLatestToast());
		assertEquals(0, lessons.getLessonDataObj(1002).getLrcstatus());
		assertFalse(files.fileExists(lrcDir, "1002.tlc"));

		// offline: opened without lyrics and without a toast
		offline();
		// The count is recorded so the offline tap can be shown to add no toast.
		int toasts = ShadowToast.shownToastCount();
		tap(page, 1);
		assertEquals(1002, next(ShowPageActivity.class).getIntExtra("lessonid", 0));
		assertEquals(toasts, ShadowToast.shownToastCount());
		assertEquals(0, lessons.getLessonDataObj(1002).getLrcstatus());
	}

	@Test
	public void batchDownloadButton() {
		ListPageActivity page = openCourse(101, COURSE_101).get();
		View batch = page.findViewById(R.id.batch_download);

		// While online, the tap opens BatchDownloadActivity with the course's id and name.
		batch.performClick();
		Intent started = next(BatchDownloadActivity.class);
		assertEquals(101, started.getIntExtra("catid", 0));
		assertEquals(COURSE_101, started.getStringExtra("catname"));

		// Offline, the tap only toasts the no-network message.
		offline();
		batch.performClick();
		assertEquals("未检查到网络，请检查您的网络连接!", ShadowToast.getTextOfLatestToast());

		// Still offline here: once every lesson is marked finished, the all-downloaded message
		// wins over the network one, and no screen is started.
		BatchDownloadsTable table = new BatchDownloadsTable(app());
		for (BatchDownloadObj lesson : table.getDownloadDatas(101)) {
			table.setToDownloadEnd(lesson.getLessonid());
		}
		batch.performClick();
		assertEquals("该教程音频已全部下载完毕，无需下载!", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app()).getNextStartedActivity());
	}
}
