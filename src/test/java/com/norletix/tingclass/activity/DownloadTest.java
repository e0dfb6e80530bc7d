/*
 * Checks lesson downloads against the stub server: a single lesson from its row button, and whole
 * courses through BatchDownloadActivity and BatchDownloadService. Each test opens or prepares a
 * course and lets the download run off the main thread while await drains the main looper. It then
 * compares the stored files with the stub's silence.mp3 and checks BatchDownloadsTable's flags.
 * The batch tests start the service by hand from an intent and follow it through ACTION
 * broadcasts, toasts and the screen's views. A lesson pointing at a file the server lacks must
 * fail without being marked done.
 */
package com.norletix.tingclass.activity;

import static com.norletix.tingclass.StubServerSupport.await;
import static com.norletix.tingclass.activity.ListPageActivityTest.COURSE_101;
import static com.norletix.tingclass.activity.ListPageActivityTest.addLessons;
import static com.norletix.tingclass.activity.ListPageActivityTest.app;
import static com.norletix.tingclass.activity.ListPageActivityTest.openCourse;
import static com.norletix.tingclass.activity.ListPageActivityTest.row;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norletix.tingclass.StubServerSupport;
import com.norletix.tingclass.db.BatchDownloadsTable;
import com.norletix.tingclass.file.FileStorage;
import com.norletix.tingclass.utils.CourseClickLogic;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/** The row's download button, the batch download screen and its service. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

	/**
	 * Action of the progress broadcasts the service sends and the batch screen listens for; each
	 * carries status and title extras.
	 */
	private static final String ACTION = "com.norletix.tingclass.batchdownload.receiver";
	/**
	 * Folder, relative to FileStorage, under which lesson audio is kept per course id.
	 */
	private static final String AUDIO = "tingclass_v2/TLDQ/audio/";

	private byte[] mp3;

	@Before
	public void setUp() throws IOException {
		StubServerSupport.start();
		// Every stub lesson is expected to download as this file, so its bytes are the reference
		// for every audio comparison.
		mp3 = Files.readAllBytes(StubServerSupport.data().resolve("down11lesson/mp3/silence.mp3"));
	}

	/**
	 * Reads the stored audio for a lesson, or returns null if no file exists. For course 101 and
	 * lesson 1001 the path ends in tingclass_v2/TLDQ/audio/101/1001.mp3.
	 */
	private byte[] audio(int catid, int lessonid) throws IOException {
		File file = new File(new FileStorage(app()).getFileAllPath(AUDIO + catid + "/", lessonid + ".mp3"));
		return file.exists() ? Files.readAllBytes(file.toPath()) : null;
	}

	@Test
	public void rowButtonDownloadsItsLesson() throws IOException {
		ListPageActivity page = openCourse(101, COURSE_101).get();
		Button button = (Button) row(page, 0).findViewById(R.id.signal_course_download_status);
		assertEquals("下载", button.getText().toString());
		button.performClick();
		// The button turns to 已下载 only after the download finishes off the main thread, so the
		// check waits. Only lesson 1001, the first row, may be stored.
		assertTrue(await(() -> "已下载".equals(button.getText().toString())));
		BatchDownloadsTable table = new BatchDownloadsTable(app());
		assertTrue(table.isDownloadedOK(1001));
		assertFalse(table.isDownloadedOK(1002));
		assertArrayEquals(mp3, audio(101, 1001));
		assertEquals(null, audio(101, 1002));
	}

	@Test
	public void rowDownloadFailureLeavesLessonPending() throws IOException {
		// Course 191 gets one lesson, id 19101, whose audio the server does not have.
		addLessons(191, 1, "mp3/missing.mp3");
		ListPageActivity page = openCourse(191, "坏课程").get();
		Button button = (Button) row(page, 0).findViewById(R.id.signal_course_download_status);
		button.performClick();
		// The failure toast joins the lesson title and 下载异常!, and the button keeps its 下载 text.
		assertTrue(await(() -> "Lesson 1\n下载异常!".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals("下载", button.getText().toString());
		assertFalse(new BatchDownloadsTable(app()).isDownloadedOK(19101));
		assertEquals(null, audio(191, 19101));
	}

	@Test
	public void batchDownloadScreenShowsTheServiceRunAndStops() throws IOException {
		// CourseClickLogic must report FLAG_OK for course 101 before the batch screen opens.
		assertEquals(CourseClickLogic.FLAG_OK, CourseClickLogic.logic(app(), 101));
		Intent open = new Intent(app(), BatchDownloadActivity.class).putExtra("catid", 101).putExtra("catname", COURSE_101);
		BatchDownloadActivity screen = Robolectric.buildActivity(BatchDownloadActivity.class, open).setup().get();
		// The test uses no view ids here, so views are taken by position: title, lesson, progress
		// bar and percent text. The stop button is at index 4.
		ViewGroup layout = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
		TextView lesson = (TextView) layout.getChildAt(1);
		ProgressBar bar = (ProgressBar) layout.getChildAt(2);
		TextView percent = (TextView) layout.getChildAt(3);
		assertEquals(COURSE_101 + "  批量下载", ((TextView) layout.getChildAt(0)).getText().toString());
		assertEquals("准备下载...", percent.getText().toString());

		// The screen only asks for the service. Robolectric records that start, and the test
		// builds the service from the recorded intent to run it.
		Intent service = shadowOf(app()).getNextStartedService();
		assertEquals(BatchDownloadService.class.getName(), service.getComponent().getClassName());
		assertEquals(101, service.getIntExtra("catid", 0));
		Robolectric.buildService(BatchDownloadService.class, service).create().startCommand(0, 1);
		BatchDownloadsTable table = new BatchDownloadsTable(app());
		assertTrue(await(() -> table.getNotDownloadDatas(101).isEmpty()
				&& "Sorry, sir.".equals(lesson.getText().toString()) && "100%".equals(percent.getText().toString())));
		// The bar's maximum and progress are counted in bytes of the current file, so both equal
		// the mp3 length at the end.
		assertEquals(mp3.length, bar.getMax());
		assertEquals(mp3.length, bar.getProgress());
		for (int id : new int[] { 1001, 1002, 1003 }) {
			assertArrayEquals(mp3, audio(101, id));
		}

		// A prepare broadcast resets the views: new title, 准备下载... and progress 0.
		app().sendBroadcast(new Intent(ACTION).putExtra("status", "prepare").putExtra("title", "Next"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Next", lesson.getText().toString());
		assertEquals("准备下载...", percent.getText().toString());
		assertEquals(0, bar.getProgress());

		// The stop button sets IS_STOP, stops the service and closes the screen.
		layout.getChildAt(4).performClick();
		assertTrue(BatchDownloadService.IS_STOP);
		assertEquals(BatchDownloadService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void batchServiceDownloadsOnlyPendingLessons() throws IOException {
		assertEquals(CourseClickLogic.FLAG_OK, CourseClickLogic.logic(app(), 101));
		BatchDownloadsTable table = new BatchDownloadsTable(app());
		// Lesson 1002 is marked done beforehand, so the run must skip it and leave no file for it.
		table.setToDownloadEnd(1002);
		List<Intent> seen = new ArrayList<Intent>();
		app().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				seen.add(intent);
			}
		}, new IntentFilter(ACTION));

		Robolectric.buildService(BatchDownloadService.class, new Intent().putExtra("catid", 101)).create().startCommand(0, 1);
		assertTrue(await(() -> table.getNotDownloadDatas(101).isEmpty()));
		shadowOf(Looper.getMainLooper()).idle();
		assertArrayEquals(mp3, audio(101, 1001));
		assertArrayEquals(mp3, audio(101, 1003));
		assertEquals(null, audio(101, 1002));
		// the service sends one intent per lesson, again for each stage (prepare, start, downloading)
		List<Intent> perLesson = seen.stream().distinct().collect(Collectors.toList());
		assertEquals(Arrays.asList("Excuse me!", "Sorry, sir."),
				perLesson.stream().map(i -> i.getStringExtra("title")).collect(Collectors.toList()));
		for (Intent intent : perLesson) {
			assertEquals("downloading", intent.getStringExtra("status"));
			// Identity count: the same object arrived at least three times, once per stage.
			assertTrue(seen.stream().filter(i -> i == intent).count() >= 3);
		}

		// nothing left to download
		Robolectric.buildService(BatchDownloadService.class, new Intent().putExtra("catid", 101)).create().startCommand(0, 1);
		assertTrue(await(() -> "已经全部下载完毕，无需要下载!".equals(ShadowToast.getTextOfLatestToast())));
		// restarted by the system with no intent
		Robolectric.buildService(BatchDownloadService.class).create().get().onStartCommand(null, 0, 1);
		// With a null intent the error toast appears at once, without waiting.
		assertEquals("下载异常!", ShadowToast.getTextOfLatestToast());
		// no course given
		Robolectric.buildService(BatchDownloadService.class, new Intent()).create().startCommand(0, 1);
		assertEquals("下载异常!", ShadowToast.getTextOfLatestToast());
		// a lesson the server does not have stays pending
		addLessons(191, 1, "mp3/missing.mp3");
		assertEquals(CourseClickLogic.FLAG_OK, CourseClickLogic.logic(app(), 191));
		Robolectric.buildService(BatchDownloadService.class, new Intent().putExtra("catid", 191)).create().startCommand(0, 1);
		assertTrue(await(() -> "Lesson 1\n下载异常!".equals(ShadowToast.getTextOfLatestToast())));
		// The failed lesson is still listed as not downloaded.
		assertEquals(1, table.getNotDownloadDatas(191).size());
	}

	@Test
	public void eachBatchRunKeepsItsCourseAndStopsWithTheService() throws Exception {
		addLessons(192, 1, "mp3/silence.mp3");
		assertEquals(CourseClickLogic.FLAG_OK, CourseClickLogic.logic(app(), 101));
		assertEquals(CourseClickLogic.FLAG_OK, CourseClickLogic.logic(app(), 192));
		ServiceController<BatchDownloadService> service = Robolectric.buildService(BatchDownloadService.class,
				new Intent().putExtra("catid", 101)).create();
		// the first run waits for the database until the second course has been started
		synchronized (Class.forName("com.norletix.tingclass.db.DBHelper")) {
			service.startCommand(0, 1);
			service.get().onStartCommand(new Intent().putExtra("catid", 192), 0, 2);
		}
		BatchDownloadsTable table = new BatchDownloadsTable(app());
		assertTrue(await(() -> table.getNotDownloadDatas(101).isEmpty() && table.getNotDownloadDatas(192).isEmpty()));
		assertArrayEquals(mp3, audio(101, 1003));
		assertArrayEquals(mp3, audio(192, 19201));
		// Course 192's folder must not receive course 101's lesson.
		assertEquals(null, audio(192, 1001));
		service.destroy();
		// Destroying the service sets IS_STOP.
		assertTrue(BatchDownloadService.IS_STOP);
	}
}
