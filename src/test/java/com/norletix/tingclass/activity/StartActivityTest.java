/*
 * Runs the launch screen and the daily push screen against the stub server, whose JSON answers are
 * files that tests rewrite and restore. A start fetches recommendations, all courses, messages,
 * the push and images, counts starts in user config, then opens DailyPushActivity and finishes.
 * The tests check what was stored, which starts fetch again, that an offline start needs cached
 * courses, the toast for each fetch error, and on the push screen the update dialog, the privacy
 * dialog and the move to Home.
 */
package com.norletix.tingclass.activity;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.norletix.tingclass.StubServerSupport;
import com.norletix.tingclass.db.MessagesTable;
import com.norletix.tingclass.db.RecommandCoursesTable;
import com.norletix.tingclass.db.TotalCoursesTable;
import com.norletix.tingclass.file.FileStorage;
import com.norletix.tingclass.utils.DataCenter;
import com.norletix.tingclass.utils.DateUtils;
import com.norletix.tingclass.utils.UserConfigDatas;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;

/** The start and the daily push, and the start's refresh and error rules. */
@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

	private Application app;

	@Before
	public void setUp() throws IOException {
		StubServerSupport.start();
		app = RuntimeEnvironment.getApplication();
	}

	/** Online: the fetched data is stored and DailyPush opens (no newer version). */
	@Test
	public void onlineStartStoresDataAndOpensDailyPush() {
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		// The extra defaults to true, so a missing extra fails as well as a newer version.
		assertFalse(started(DailyPushActivity.class).getBooleanExtra("versioninfo", true));
		assertTrue(start.isFinishing());

		assertEquals("新概念英语第一册", new RecommandCoursesTable(app).getAllCourses().get(0).getCatname());
		assertEquals(2, new TotalCoursesTable(app).getDatasByTopid("1").size());
		assertEquals(3, new MessagesTable(app).getMessageCount());
		FileStorage fs = new FileStorage(app);
		// The push folder is named by today's date, so the path is built with the same DateUtils
		// call.
		String push = "tingclass_v2/TLDQ/images/push/" + DateUtils.getDateString(DateUtils.TYPE_ONE) + "/";
		assertTrue(fs.fileExists(push, "push.json") && fs.fileExists(push, "push.jpg"));
		assertTrue(fs.fileExists("tingclass_v2/TLDQ/toptuijian/", "toptuijian.jpg"));
		assertTrue(fs.fileExists("tingclass_v2/TLDQ/other/", "ad.jpg"));
		assertTrue(DataCenter.AD_BIND_URL.endsWith("/pages/info.html"));
		// A null file name checks that the audio folder itself was created.
		assertTrue(fs.fileExists("tingclass_v2/TLDQ/audio/", null));
		// After a fresh first start the count reads 2, the same as startAgain saving 1 and then
		// starting.
		assertEquals(2, new UserConfigDatas(app).getConfigInt("app_start_times"));
	}

	/** Courses are fetched again only on start 1, 2, 10, 20... (or after 48 hours). */
	@Test
	public void coursesAreRefreshedOnlyOnScheduledStarts() {
		Robolectric.buildActivity(StartActivity.class).setup();
		started(DailyPushActivity.class);
		RecommandCoursesTable recommended = new RecommandCoursesTable(app);
		// Emptying the table makes any later refetch visible.
		recommended.truncateTable();
		// Start 3 isn't on the schedule, so the table stays empty.
		Robolectric.buildActivity(StartActivity.class).setup(); // start 3
		started(DailyPushActivity.class);
		assertTrue(recommended.isEmpty());
		// Saving 9 makes the next start number 10, which is on the schedule, so the two courses
		// come back.
		new UserConfigDatas(app).save("app_start_times", 9);
		Robolectric.buildActivity(StartActivity.class).setup(); // start 10
		started(DailyPushActivity.class);
		assertEquals(2, recommended.getAllCourses().size());
	}

	/** Offline: no cached courses → no-network toast; cached courses → DailyPush. */
	@Test
	public void offlineStartNeedsCachedCourses() {
		ShadowConnectivityManager network = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
		network.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		network.setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		// Idling runs the posted toast before it is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowToast.showedToast(app.getString(R.string.no_network)));
		assertTrue(start.isFinishing());
		assertNull(shadowOf(app).getNextStartedActivity());

		ContentValues course = new ContentValues();
		course.put("catid", 101);
		course.put("catname", "新概念英语第一册");
		// One cached recommended course is enough for an offline start to go on.
		new RecommandCoursesTable(app).insert(course);
		Robolectric.buildActivity(StartActivity.class).setup();
		started(DailyPushActivity.class);
	}

	/** Error toasts 0/3/5/4; the start still goes on to DailyPush each time. */
	@Test
	public void fetchErrorsShowToastsAndStillOpenDailyPush() throws Exception {
		// data() is the stub's folder of answer files; a deleted file makes that fetch fail.
		Path recommand = StubServerSupport.data().resolve("get_recommand_course.json");
		Path all = StubServerSupport.data().resolve("get_all_courses.json");
		byte[] recommandJson = Files.readAllBytes(recommand);
		byte[] allJson = Files.readAllBytes(all);
		// a server that answers the course list with "error" and nothing else
		HttpServer errorServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		errorServer.createContext("/", ex -> {
			// Every request except the all-courses one gets a 404 with no body, which is what
			// length -1 means.
			byte[] body = ex.getRequestURI().getQuery().contains("a=get_all_courses") ? "error".getBytes(UTF_8) : null;
			ex.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
			if (body != null) {
				ex.getResponseBody().write(body);
			}
			ex.close();
		});
		// Saved so the finally block can point the app back at the stub.
		String server = System.getProperty("tingclass.server");
		try {
			// With both files gone, both fetches fail: the recommendation error and the
			// all-courses IO error.
			Files.delete(recommand);
			Files.delete(all);
			startAgain();
			assertTrue(ShadowToast.showedToast(app.getString(R.string.get_recommand_data_error)));
			assertTrue(ShadowToast.showedToast(app.getString(R.string.get_all_course_ioexception)));

			Files.write(recommand, recommandJson);
			// An empty JSON array gives the empty-list toast instead.
			Files.write(all, "[]".getBytes(UTF_8));
			startAgain();
			assertTrue(ShadowToast.showedToast(app.getString(R.string.get_all_course_empty)));

			errorServer.start();
			// The next start's requests go to the error server, so the course list gets the body
			// "error".
			System.setProperty("tingclass.server", "http://127.0.0.1:" + errorServer.getAddress().getPort());
			// Clears earlier toasts, so the check below only covers this start.
			ShadowToast.reset();
			startAgain();
			assertTrue(ShadowToast.showedToast(app.getString(R.string.get_all_course_error)));
			// the recommendations are cached now, so their failed fetch shows nothing
			assertFalse(ShadowToast.showedToast(app.getString(R.string.get_recommand_data_error)));
		} finally {
			// Restores the property, the server and both files even when an assertion fails,
			// because later tests read the same files.
			System.setProperty("tingclass.server", server);
			errorServer.stop(0);
			Files.write(recommand, recommandJson);
			Files.write(all, allJson);
		}
	}

	/**
	 * A newer version found at start gives the update dialog; push title/text shown; the
	 * privacy dialog's links, 暂不使用 and 同意; tap → Home.
	 */
	@Test
	public void dailyPushShowsPushUpdateAndPrivacy() throws Exception {
		Path version = StubServerSupport.data().resolve("get_version.json");
		byte[] versionJson = Files.readAllBytes(version);
		Intent intent;
		try {
			// A version above the app's own makes the start report an update to the push screen.
			Files.write(version, "{\"version\": 3.5, \"des\": \"新增歌词显示\", \"softurl\": \"{server}/pages/info.html\"}"
					.getBytes(UTF_8));
			Robolectric.buildActivity(StartActivity.class).setup();
			intent = started(DailyPushActivity.class);
		} finally {
			// The version file is restored right after the start, before the dialogs are checked.
			Files.write(version, versionJson);
		}
		// Statistics stay unauthorized until the privacy dialog is accepted.
		assertFalse(StatService.getAuthorizedState());
		DailyPushActivity push = Robolectric.buildActivity(DailyPushActivity.class, intent).setup().get();
		assertEquals("每日一句(2024-05-20)", text(push, R.id.push_popup_title));
		assertEquals("Practice makes perfect.\n熟能生巧。", text(push, R.id.push_popup_content));

		// The update dialog is the first one shown; the privacy dialog is the latest.
		AlertDialog update = (AlertDialog) ShadowDialog.getShownDialogs().get(0);
		assertEquals("检测到新版本，是否立即更新?", shadowOf(update).getTitle().toString());
		assertEquals("新增歌词显示", shadowOf(update).getMessage().toString());
		// Accepting the update opens ACTION_VIEW on softurl.
		update.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent download = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertTrue(download.getDataString().endsWith("/pages/info.html"));

		AlertDialog privacy = ShadowAlertDialog.getLatestAlertDialog();
		// Each link in the privacy dialog opens WebActivity with its address in the url extra.
		privacy.findViewById(R.id.fwxy_link).performClick();
		assertEquals("https://app.example/terms/fwxy.html", started(WebActivity.class).getStringExtra("url"));
		privacy.findViewById(R.id.yszc_link).performClick();
		assertEquals("https://app.example/terms/yszc.html", started(WebActivity.class).getStringExtra("url"));
		privacy.getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // 暂不使用
		shadowOf(Looper.getMainLooper()).idle();
		// Declining finishes the push screen and leaves hasyinsi false.
		assertTrue(push.isFinishing());
		assertFalse(app.getSharedPreferences("onedata", Context.MODE_PRIVATE).getBoolean("hasyinsi", false));

		// Because consent is still missing, a second push screen shows the privacy dialog again.
		DailyPushActivity again = Robolectric.buildActivity(DailyPushActivity.class).setup().get();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); // 同意
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(app.getSharedPreferences("onedata", Context.MODE_PRIVATE).getBoolean("hasyinsi", false));
		// Agreeing stores hasyinsi and authorizes statistics.
		assertTrue(StatService.getAuthorizedState());
		// After consent, a tap on the push text opens Home and finishes the push screen.
		again.findViewById(R.id.push_popup_content).performClick();
		started(HomeActivity.class);
		assertTrue(again.isFinishing());
	}

	/** Another start that fetches everything (the start count becomes 2). */
	private void startAgain() {
		// Saving 1 makes this start number 2, which fetches everything.
		new UserConfigDatas(app).save("app_start_times", 1);
		Robolectric.buildActivity(StartActivity.class).setup();
		started(DailyPushActivity.class);
	}

	private Intent started(Class<?> screen) {
		Intent[] next = new Intent[1];
		assertTrue(StubServerSupport.await(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null));
		assertEquals(screen.getName(), next[0].getComponent().getClassName());
		return next[0];
	}

	private static String text(android.app.Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}
}
