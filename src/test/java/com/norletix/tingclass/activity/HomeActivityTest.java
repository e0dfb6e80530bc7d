/*
 * Drives the home screen, the options menu, the feedback dialog and the update check against the
 * stub server. Each test builds an activity with Robolectric and acts through clicks, menu
 * selections and dialog buttons. It checks the result through recorded activity starts, toasts,
 * dialogs and the stub server's files. The helpers menu, tiles and tile build a screen's options
 * menu and walk the view tree. started waits for the next recorded activity start and consumes it.
 * Files the update tests change are written back in finally blocks.
 */
package com.norletix.tingclass.activity;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.norletix.tingclass.StubServerSupport;
import com.norletix.tingclass.db.LessonDatasTable;
import com.norletix.tingclass.db.TopCategorysTable;
import com.norletix.tingclass.db.UserAddsTable;
import com.norletix.tingclass.utils.ApplicationInit;
import com.norletix.tingclass.utils.DataCenter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Home, the options menu, feedback and the update check. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

	/**
	 * The Robolectric application, cast to the app's own class for its current-course setters.
	 */
	private TingClassApplication app;

	@Before
	public void setUp() throws IOException {
		// The server properties must be set before any screen makes a request.
		StubServerSupport.start();
		app = (TingClassApplication) RuntimeEnvironment.getApplication();
	}

	/** Tile pages and counter, course tile, "+", my adds, search, top bar, back. */
	@Test
	public void homeTilesAndButtonsLeadToTheirScreens() throws Exception {
		// Loads the recommended courses, which appear as the first two tiles.
		new ApplicationInit(app).initRecommandCourseDatas();
		UserAddsTable adds = new UserAddsTable(app);
		// Four subscriptions with ids 901 to 904 follow the recommended tiles.
		for (int i = 1; i <= 4; i++) {
			adds.insertDatas("90" + i, "订阅" + i);
		}
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		ViewPager pager = home.findViewById(R.id.myviewpager);
		TextView page = home.findViewById(R.id.page);
		// 2 recommended + 4 subscribed + "+" = 7 tiles: 6 on page 1, "+" on page 2
		assertEquals(2, pager.getAdapter().getCount());
		// The counter reads current page over page count.
		assertEquals("1/2", page.getText().toString());
		assertEquals(Arrays.asList("新概念英语第一册", "英语听力入门", "订阅1", "订阅2", "订阅3", "订阅4", "+"), tiles(pager));
		// Without smooth scrolling the page change, and with it the counter, takes effect at once.
		pager.setCurrentItem(1, false);
		assertEquals("2/2", page.getText().toString());

		// A course tile opens its lesson list, records 101 as the current course and stores its
		// lessons.
		tile(pager, "新概念英语第一册").performClick();
		started(ListPageActivity.class);
		assertEquals(101, DataCenter.contextCatid);
		assertTrue(new LessonDatasTable(app).isExistsData(101));

		// The + tile opens the categories screen, which must have filled the top category table.
		tile(pager, "+").performClick();
		started(CategoryActivity.class);
		assertFalse(new TopCategorysTable(app).isEmpty());

		// Views 2, 3 and 5 are looked up by plain numeric ids.
		home.findViewById(2).performClick(); // 我的订阅
		started(UserAddsListActivity.class);

		home.findViewById(5).performClick(); // 搜索条
		assertEquals(View.VISIBLE, home.findViewById(R.id.search_home_layout).getVisibility());
		// Searching with an empty box only shows a toast and starts nothing.
		home.findViewById(3).performClick();
		assertEquals("请输入搜索关键词!", ShadowToast.getTextOfLatestToast());
		((EditText) home.findViewById(R.id.search_home_edittext)).setText("英语");
		home.findViewById(3).performClick();
		assertEquals("英语", started(SearchResultActivity.class).getStringExtra("keyword"));

		home.findViewById(R.id.top_bar).performClick();
		// The about screen is built from the recorded intent so its list can be clicked.
		GuanyuActivity about = Robolectric.buildActivity(GuanyuActivity.class, started(GuanyuActivity.class)).setup().get();
		// The item at position 1 opens the terms page in WebActivity.
		about.getListView().performItemClick(null, 1, 1);
		assertEquals("https://app.example/terms/yszc.html", started(WebActivity.class).getStringExtra("url"));

		// exit while a batch download runs stops its service by name
		ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
		running.service = new ComponentName(app, BatchDownloadService.class);
		// The activity manager now reports BatchDownloadService as running, so exiting has a
		// service to stop.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Arrays.asList(running));
		home.onBackPressed();
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您确认要退出本应用?", shadowOf(exit).getMessage().toString());
		exit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling runs the work the positive button posted before the checks.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(home.isFinishing());
		// The stop is recorded as a stopped service with the batch service's class name.
		assertEquals(BatchDownloadService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}

	/** The menu's items on Home and on another screen, and what each opens. */
	@Test
	public void optionsMenuItemsOpenTheirDialogsAndScreens() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// titles reads the items in menu order.
		Menu menu = menu(home);
		// 反馈&评价 and 退出 have higher order values, so they come last
		assertEquals(Arrays.asList("应用简介", "关于我们", "消息", "检查更新", "反馈&评价", "退出"), titles(menu));
		// Item ids 1, 2, 3 and 6 each open a dialog. Item 1's dialog is titled 教程简介, although the
		// item reads 应用简介.
		assertEquals("教程简介", selectedDialogTitle(home, menu, 1));
		assertEquals("关于我们", selectedDialogTitle(home, menu, 2));
		assertEquals("反馈&评价", selectedDialogTitle(home, menu, 3));
		assertEquals("提示", selectedDialogTitle(home, menu, 6));
		assertEquals("确认要退出程序?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// Item 4 opens no dialog but starts MessageActivity.
		home.onOptionsItemSelected(menu.findItem(4));
		started(MessageActivity.class);

		CategoryActivity other = Robolectric.buildActivity(CategoryActivity.class).setup().get();
		// A screen other than Home has the same items without 退出.
		assertEquals(Arrays.asList("应用简介", "关于我们", "消息", "检查更新", "反馈&评价"), titles(menu(other)));
	}

	/** An empty text keeps the dialog with a toast; a text is sent with the current course. */
	@Test
	public void feedbackNeedsTextAndIsSentWithTheCurrentCourse() throws Exception {
		// The current course set here must appear in the sent feedback.
		app.setContextCatid(101);
		app.setContextCatname("新概念英语第一册");
		MessageActivity screen = Robolectric.buildActivity(MessageActivity.class).setup().get();
		Menu menu = menu(screen);
		screen.onOptionsItemSelected(menu.findItem(3));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("请输入反馈内容!", ShadowToast.getTextOfLatestToast());
		// An empty text leaves the dialog showing, so the user can still type.
		assertTrue(dialog.getWindow().getDecorView().isAttachedToWindow());

		((EditText) dialog.findViewById(R.id.editText1)).setText("希望多一些慢速英语课程");
		((EditText) dialog.findViewById(R.id.feedback_qq_email)).setText("12345");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Sending runs off the main thread, so the test waits for the success toast.
		assertTrue(StubServerSupport.await(() -> ShadowToast.showedToast("提交成功!感谢您的反馈,我们会及时查看!")));
		String sent = null;
		// The feedback as received is read back from feedback.txt in the stub data; the last line
		// holding the text is kept.
		for (String line : Files.readAllLines(StubServerSupport.data().resolve("feedback.txt"), UTF_8)) {
			if (line.contains("希望多一些慢速英语课程")) {
				sent = line;
			}
		}
		// The line must carry the course id as a string and the contact as typed. The line itself
		// is the failure message.
		assertTrue(sent, sent.contains("\"catid\":\"101\"") && sent.contains("\"feedback_contact\":\"12345\""));
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); // 取消 closes it
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.getWindow().getDecorView().isAttachedToWindow());
	}

	/** Up to date → toast; newer version → dialog; failure → toast; offline → toast. */
	@Test
	public void checkUpdateReportsEachOutcome() throws Exception {
		CategoryActivity screen = Robolectric.buildActivity(CategoryActivity.class).setup().get();
		Menu menu = menu(screen);
		Path version = StubServerSupport.data().resolve("get_version.json");
		// The original answer is kept so finally can restore it for later tests.
		byte[] versionJson = Files.readAllBytes(version);
		try {
			// Item 5 is the update check; the stub's own version answer counts as up to date.
			screen.onOptionsItemSelected(menu.findItem(5));
			assertTrue(StubServerSupport.await(() -> ShadowToast.showedToast("您使用的是最新版本，无需更新!")));

			// A reported version of 3.5 is treated as newer than the installed one, so the upgrade
			// dialog appears.
			Files.write(version, "{\"version\": 3.5, \"des\": \"\", \"softurl\": \"{server}/pages/info.html\"}".getBytes(UTF_8));
			screen.onOptionsItemSelected(menu.findItem(5));
			assertTrue(StubServerSupport.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
					&& "检查更新".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()))));
			assertEquals("检测到新的软件版本，是否立即升级?",
					shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

			// Without the file the check fails and shows the retry toast.
			Files.delete(version);
			screen.onOptionsItemSelected(menu.findItem(5));
			assertTrue(StubServerSupport.await(() -> ShadowToast.showedToast("版本信息获取失败，请重试!")));
		} finally {
			Files.write(version, versionJson);
		}
		ShadowConnectivityManager network = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
		// Removing both the mobile and the Wi-Fi info makes the device look offline. The check
		// then stops at once with a toast, so no wait is needed.
		network.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		network.setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		screen.onOptionsItemSelected(menu.findItem(5));
		assertEquals("请检查您的网络状态!", ShadowToast.getTextOfLatestToast());
	}

	/** After an empty try the dialog closes once sent, and the texts arrive as typed. */
	@Test
	public void feedbackClosesOnceSentAndArrivesAsTyped() throws Exception {
		MessageActivity screen = Robolectric.buildActivity(MessageActivity.class).setup().get();
		screen.onOptionsItemSelected(menu(screen).findItem(3));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		((EditText) dialog.findViewById(R.id.editText1)).setText("课程A&B=好 100%");
		((EditText) dialog.findViewById(R.id.feedback_qq_email)).setText("a&b@example.com");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(StubServerSupport.await(() -> ShadowToast.showedToast("提交成功!感谢您的反馈,我们会及时查看!")));
		assertFalse(dialog.getWindow().getDecorView().isAttachedToWindow());
		assertTrue(Files.readAllLines(StubServerSupport.data().resolve("feedback.txt"), UTF_8).stream().anyMatch(line ->
				line.contains("\"feedback_content\":\"课程A&B=好 100%\"") && line.contains("\"feedback_contact\":\"a&b@example.com\"")));
	}

	/** A newer version closes the loading dialog; an empty or malformed answer is a failure. */
	@Test
	public void checkUpdateClosesLoadingAndReportsBadAnswers() throws Exception {
		CategoryActivity screen = Robolectric.buildActivity(CategoryActivity.class).setup().get();
		Path version = StubServerSupport.data().resolve("get_version.json");
		byte[] versionJson = Files.readAllBytes(version);
		try {
			// Three answers: a newer version, and two that are not JSON objects, null and an empty
			// array.
			for (String answer : new String[] {"{\"version\": 3.5, \"softurl\": \"{server}/x\"}", "null", "[]"}) {
				Files.write(version, answer.getBytes(UTF_8));
				// The count taken before the request proves a new toast was made, since the latest
				// toast may already hold the same text.
				int toasts = ShadowToast.shownToastCount();
				screen.onOptionsItemSelected(menu(screen).findItem(5));
				// Taken right after the selection, the latest dialog is the loading dialog.
				AlertDialog loading = ShadowAlertDialog.getLatestAlertDialog();
				// For every answer the loading dialog must close.
				assertTrue(answer, StubServerSupport.await(() -> !loading.isShowing()));
				// Only the answers that are not objects must end in the failure toast.
				if (!answer.startsWith("{")) {
					assertTrue(answer, StubServerSupport.await(() -> ShadowToast.shownToastCount() > toasts
							&& "版本信息获取失败，请重试!".equals(ShadowToast.getTextOfLatestToast())));
				}
			}
		} finally {
			Files.write(version, versionJson);
		}
	}

	private static Menu menu(Activity screen) {
		// A RoboMenu filled by the screen's own onCreateOptionsMenu, so items and order are the
		// screen's.
		RoboMenu menu = new RoboMenu(screen);
		screen.onCreateOptionsMenu(menu);
		return menu;
	}

	private static List<String> titles(Menu menu) {
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < menu.size(); i++) {
			titles.add(menu.getItem(i).getTitle().toString());
		}
		return titles;
	}

	private static String selectedDialogTitle(Activity screen, Menu menu, int item) {
		screen.onOptionsItemSelected(menu.findItem(item));
		// The dialog the selection opened is the latest one.
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
	}

	/** The texts of the clickable tiles on all pages, in order. */
	private static List<String> tiles(View view) {
		List<String> texts = new ArrayList<String>();
		// A Button is not searched inside, and a Button that is not clickable adds nothing.
		if (view instanceof Button && view.isClickable()) {
			texts.add(((Button) view).getText().toString());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts.addAll(tiles(((ViewGroup) view).getChildAt(i)));
			}
		}
		return texts;
	}

	private static View tile(View view, String text) {
		// Unlike tiles, this returns the first Button with the text, found depth-first, whether
		// clickable or not; it returns null if none matches.
		if (view instanceof Button && ((Button) view).getText().toString().equals(text)) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = tile(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private Intent started(Class<?> screen) {
		Intent[] next = new Intent[1];
		// Each call takes one start from Robolectric's queue, so calls must follow the order in
		// which the screens were started.
		assertTrue(StubServerSupport.await(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null));
		assertEquals(screen.getName(), next[0].getComponent().getClassName());
		return next[0];
	}
}
