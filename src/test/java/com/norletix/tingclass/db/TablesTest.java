/*
 * Robolectric tests of the app's database tables, filled through DataOrganizingTool and
 * ApplicationInit from the stub server, as the screens would fill them. Each test makes its own
 * table objects on the application context and checks lesson order, previous and next lookups at
 * course edges, status flags, message counts and the order of the home tiles.
 */
package com.norletix.tingclass.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;

import com.norletix.tingclass.StubServerSupport;
import com.norletix.tingclass.obj.BatchDownloadObj;
import com.norletix.tingclass.obj.LessonDataObj;
import com.norletix.tingclass.obj.RecommandCourseObj;
import com.norletix.tingclass.utils.ApplicationInit;
import com.norletix.tingclass.utils.DataOrganizingTool;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Rules of the tables the screens rest on, filled the way the app fills them. */
@RunWith(RobolectricTestRunner.class)
public class TablesTest {

	private Application app;

	@Before
	public void setUp() throws IOException {
		// Every fetch below reads from this server, so it is started before each test.
		StubServerSupport.start();
		app = RuntimeEnvironment.getApplication();
	}

	/** Lesson order, previous/next within one course, lyrics state, content, download state. */
	@Test
	public void lessonsKeepCourseOrderAndDownloadState() throws Exception {
		DataOrganizingTool tool = new DataOrganizingTool(app);
		LessonDatasTable lessons = new LessonDatasTable(app);
		LessonContentsTable contents = new LessonContentsTable(app);
		// Course 102 is fetched as well, so that the checks at the course edges have a
		// neighbouring course to wrongly step into.
		tool.fetchLessonDatas(lessons, contents, 101);
		tool.fetchLessonDatas(lessons, contents, 102);

		// Lessons are expected in ascending lesson id order within the course.
		List<LessonDataObj> course = tool.getLessonDatasFromDB(101);
		assertEquals(Arrays.asList(1001, 1002, 1003), lessonIds(course));
		assertTrue(course.get(0).getContent().startsWith("Excuse me!"));
		// Lesson 1001 has no lyrics URL and gives null, while 1002 gives its relative path.
		assertNull(course.get(0).getLrcurl());
		assertEquals("lrc/1002.lrc", course.get(1).getLrcurl());
		// An unknown lesson id gives null content rather than throwing.
		assertNull(contents.getContentFromDB(9999));

		// Previous and next stay inside one course: 1001 opens course 101 and 2001 opens course
		// 102, so both have no previous lesson.
		assertNull(lessons.getPreLessonDataObj(1001));
		assertEquals(1002, lessons.getNextLessonDataObj(1001).getLessonid());
		assertEquals(1002, lessons.getPreLessonDataObj(1003).getLessonid());
		assertNull(lessons.getNextLessonDataObj(1003)); // not 2001 of the next course
		assertNull(lessons.getPreLessonDataObj(2001));

		// Status 1 does not count as downloaded and status 2 does, so isLRCDownloadOK checks for
		// the finished value, not just any non-zero one.
		lessons.updateLRCStatus(1001, 1);
		assertFalse(lessons.isLRCDownloadOK(1001));
		lessons.updateLRCStatus(1001, 2);
		assertTrue(lessons.isLRCDownloadOK(1001));

		BatchDownloadsTable downloads = new BatchDownloadsTable(app);
		// Only course 101 is copied into the download table; 102 must stay absent.
		tool.exportDataToBatchDownloadDB(lessons, downloads, 101);
		assertTrue(downloads.isExistsDataByCatid(101));
		assertFalse(downloads.isExistsDataByCatid(102));
		// Marking 1002 finished removes it from the not-downloaded list, and the list keeps lesson
		// order (1001, 1003).
		downloads.setToDownloadEnd(1002);
		assertTrue(downloads.isDownloadedOK(1002));
		assertFalse(downloads.isDownloadedOK(1001));
		assertEquals(Arrays.asList(1001, 1003), downloadIds(downloads.getNotDownloadDatas(101)));
		// Resetting 1002 puts it back in its place, giving 1001, 1002, 1003 again.
		downloads.setToNotDownloading(1002);
		assertFalse(downloads.isDownloadedOK(1002));
		assertEquals(Arrays.asList(1001, 1002, 1003), downloadIds(downloads.getNotDownloadDatas(101)));
	}

	/** Messages are fetched after the newest stored one; deleted ones are hidden; read ones not counted. */
	@Test
	public void messagesFetchedOnceShownNewestFirst() throws Exception {
		MessagesTable messages = new MessagesTable(app);
		// An empty table reports 0, so the first fetch asks for every message.
		assertEquals(0, messages.getLatestMsgid());
		ApplicationInit init = new ApplicationInit(app);
		init.initMessageDatas();
		// The second call must add no duplicates: three messages and latest id 3 afterwards.
		init.initMessageDatas(); // asks only for messages newer than 3
		assertEquals(3, messages.getLatestMsgid());
		assertEquals(3, messages.getAllMessageList().size());
		// Newest first, and the row maps give their values as strings.
		assertEquals("3", messages.getAllMessageList().get(0).get("msgid"));

		ContentValues deleted = new ContentValues();
		deleted.put("msgid", 4);
		deleted.put("msgtitle", "已删除");
		deleted.put("isread", 0);
		deleted.put("isdelete", 1);
		// This row has the highest id (4) but is marked deleted, so the list must still start with
		// 3 and the count must stay at 3.
		messages.insert(deleted);
		assertEquals("3", messages.getAllMessageList().get(0).get("msgid"));
		assertEquals(3, messages.getMessageCount());

		// Reading message 3 lowers the count from 3 to 2, so the count covers only unread messages
		// that are not deleted.
		messages.setToReadOKStatus("3");
		assertEquals(2, messages.getMessageCount());
		assertEquals("1", messages.getAllMessageList().get(0).get("isread"));
	}

	/** Home's tiles: recommended (refreshed, not doubled), then subscribed ones marked, then "+". */
	@Test
	public void homeTilesAreRecommendedThenSubscribedThenAdd() throws Exception {
		ApplicationInit init = new ApplicationInit(app);
		init.initRecommandCourseDatas();
		// Fetching twice must replace the recommended rows, not double them.
		init.initRecommandCourseDatas();
		// Course 104 becomes the one user subscription.
		new UserAddsTable(app).insertDatas("104", "慢速英语 Special English");
		List<RecommandCourseObj> tiles = new DataOrganizingTool(app).fetchRUDatas();
		// Two recommended tiles, then 104 marked as a user add, then a null entry standing for the
		// "+" tile, giving four in all.
		assertEquals(4, tiles.size());
		assertEquals(101, tiles.get(0).getCatid());
		assertFalse(tiles.get(1).isUserAddsData());
		assertEquals(104, tiles.get(2).getCatid());
		assertTrue(tiles.get(2).isUserAddsData());
		assertNull(tiles.get(3));
	}

	/**
	 * Reduces each list to its lesson ids, so one assertEquals compares both order and content.
	 */
	private static List<Integer> lessonIds(List<LessonDataObj> list) {
		List<Integer> ids = new ArrayList<Integer>();
		for (LessonDataObj o : list) {
			ids.add(o.getLessonid());
		}
		return ids;
	}

	private static List<Integer> downloadIds(List<BatchDownloadObj> list) {
		List<Integer> ids = new ArrayList<Integer>();
		for (BatchDownloadObj o : list) {
			ids.add(o.getLessonid());
		}
		return ids;
	}
}
