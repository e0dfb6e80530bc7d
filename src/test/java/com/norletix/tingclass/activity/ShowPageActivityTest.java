/*
 * Tests the lesson playback page on Robolectric's shadow media player: every player created is
 * recorded, every data source reports a 100-second duration, and every page built is kept so that
 * teardown can destroy it. Pages are opened either through the lesson list or with an intent
 * shaped like the list's. The tests check titles, font limits stored in user config, the message
 * badge, where audio comes from, lyrics following the seek bar, the play modes kept in the static
 * Moshi.currentmoshi, and the bounds of previous and next. Playback time is moved on by idling the
 * main looper.
 */
package com.norletix.tingclass.activity;

import static com.norletix.tingclass.StubServerSupport.await;
import static com.norletix.tingclass.activity.ListPageActivityTest.COURSE_101;
import static com.norletix.tingclass.activity.ListPageActivityTest.app;
import static com.norletix.tingclass.activity.ListPageActivityTest.next;
import static com.norletix.tingclass.activity.ListPageActivityTest.offline;
import static com.norletix.tingclass.activity.ListPageActivityTest.openCourse;
import static com.norletix.tingclass.activity.ListPageActivityTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.norletix.tingclass.StubServerSupport;
import com.norletix.tingclass.db.BatchDownloadsTable;
import com.norletix.tingclass.db.LessonDatasTable;
import com.norletix.tingclass.db.MessagesTable;
import com.norletix.tingclass.file.FileStorage;
import com.norletix.tingclass.utils.ApplicationInit;
import com.norletix.tingclass.utils.CourseClickLogic;
import com.norletix.tingclass.utils.Moshi;
import com.norletix.tingclass.utils.UserConfigDatas;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The lesson page; then its rules (previous/next, font limits, play modes, audio source, lyrics). */
@RunWith(RobolectricTestRunner.class)
public class ShowPageActivityTest {

	/**
	 * 100000 ms is 100 s, which the page shows as "01:40".
	 */
	private static final int DURATION = 100000;
	/**
	 * Players are kept in creation order; player() takes the last one, the one from the most
	 * recent play.
	 */
	private final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
	private final List<ActivityController<ShowPageActivity>> pages = new ArrayList<ActivityController<ShowPageActivity>>();

	@Before
	public void setUp() throws IOException {
		StubServerSupport.start();
		// currentmoshi is static and outlives a test, so it is reset both here and in tearDown.
		Moshi.currentmoshi = 0;
		// Every source gets DURATION and a preparation delay of 0, so players prepare at once.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(DURATION, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		new ApplicationInit(app()).initUserDatas();
		// Course 101's checks run once here, so pages built by show() can find its lessons.
		assertEquals(CourseClickLogic.FLAG_OK, CourseClickLogic.logic(app(), 101));
		app().setContextCatname(COURSE_101);
	}

	@After
	public void tearDown() {
		// stops the lesson pages' timers
		for (ActivityController<ShowPageActivity> page : pages) {
			page.pause().stop().destroy();
		}
		Moshi.currentmoshi = 0;
	}

	/** The lesson page as ListPageActivity starts it. */
	private ShowPageActivity show(int lessonid, int number) {
		// catid is 100 + lessonid / 1000, so 1003 gives 101 and 2001 gives 102; pre is the number
		// wrapped as 第n课, as the list sends it.
		Intent intent = new Intent(app(), ShowPageActivity.class).putExtra("lessonid", lessonid)
				.putExtra("title", "t" + lessonid).putExtra("pre", "第" + number + "课").putExtra("catid", 100 + lessonid / 1000)
				.putExtra("inttitle", number).putExtra("catname", COURSE_101);
		return show(intent);
	}

	private ShowPageActivity show(Intent intent) {
		pages.add(Robolectric.buildActivity(ShowPageActivity.class, intent).setup());
		return pages.get(pages.size() - 1).get();
	}

	private static String text(ShowPageActivity page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	private static float sp(ShowPageActivity page) {
		TextView content = (TextView) page.findViewById(R.id.lesson_content);
		// Text size in pixels divided by scaledDensity gives sp, the unit the font limits are
		// stated in.
		return content.getTextSize() / content.getResources().getDisplayMetrics().scaledDensity;
	}

	private MediaPlayer player() {
		return players.get(players.size() - 1);
	}

	private static DataSource source(MediaPlayer player) {
		return shadowOf(player).getDataSource();
	}

	private static void seek(ShowPageActivity page, int ms) {
		SeekBar bar = (SeekBar) page.findViewById(R.id.progress);
		// Calls the listener directly with fromUser true, as a drag would, moving playback to ms.
		shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, ms, true);
	}

	private static void toTheEnd() {
		// Idles one second past the duration so the end of playback is certain to be reached.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(DURATION + 1000));
	}

	private static String font() {
		// Stored as a float string, for example "18.0".
		return new UserConfigDatas(app()).getConfigString("font_size");
	}

	@Test
	public void lessonPage() throws IOException {
		// Seeds three unread messages for the badge checked below.
		new ApplicationInit(app()).initMessageDatas();
		ListPageActivity list = openCourse(101, COURSE_101).get();
		tap(list, 1);
		// Builds the page from the very intent the list tap started.
		ShowPageActivity page = show(next(ShowPageActivity.class));

		assertEquals(COURSE_101 + "   第2课", text(page, R.id.lesson_title));
		assertEquals("Is this your...?", text(page, R.id.tittle_class));
		assertTrue(text(page, R.id.lesson_content).startsWith("Is this your pen?"));
		// The default size is 16 sp and one zoom-in adds 2.
		assertEquals(16f, sp(page), 0.01f);
		page.findViewById(R.id.zoom_in_button).performClick();
		assertEquals(18f, sp(page), 0.01f);
		assertEquals("18.0", font());

		assertEquals("3", text(page, R.id.message_count_1));
		new MessagesTable(app()).setToReadOKStatus("1");
		// The badge is only refreshed on resume, so pause and resume pick up the message just
		// marked read.
		pages.get(0).pause().resume();
		assertEquals("2", text(page, R.id.message_count_1));
		page.findViewById(R.id.button_mail_btn).performClick();
		next(MessageActivity.class);

		// not downloaded: streamed from the lesson's media address
		View play = page.findViewById(R.id.button_play_pause);
		play.performClick();
		// The lesson isn't downloaded, so it streams from the media address given by the stub
		// data.
		assertEquals(DataSource.toDataSource(System.getProperty("tingclass.server") + "/down11lesson/mp3/silence.mp3"),
				source(player()));
		assertTrue(await(() -> player().isPlaying() && "Is this your pen?".equals(text(page, R.id.lrc_show_textview))));
		assertTrue(await(() -> "01:40".equals(text(page, R.id.showtime))));
		seek(page, 2000);
		// Seeking to 2 s moves the lyric line on to the next sentence.
		assertTrue(await(() -> "Yes, it is.".equals(text(page, R.id.lrc_show_textview))));
		play.performClick();
		assertFalse(player().isPlaying());

		View lyrics = page.findViewById(R.id.wrap_lrc);
		assertEquals(View.VISIBLE, lyrics.getVisibility());
		page.findViewById(R.id.lrc_off_button).performClick();
		assertEquals(View.GONE, lyrics.getVisibility());
		page.findViewById(R.id.lrc_on_button).performClick();
		assertEquals(View.VISIBLE, lyrics.getVisibility());

		// The mode button cycles 0 → 1 → 2 → 0, with a toast each time.
		page.findViewById(R.id.moshi).performClick();
		assertEquals(1, Moshi.currentmoshi);
		assertEquals("模式切换为单课循环", ShadowToast.getTextOfLatestToast());

		// Next goes through BetweenActivity for lesson 1003 and finishes this page.
		page.findViewById(R.id.button_next).performClick();
		Intent between = next(BetweenActivity.class);
		assertEquals(1003, between.getIntExtra("lessonid", 0));
		assertEquals(3, between.getIntExtra("inttitle", 0));
		assertTrue(page.isFinishing());
	}

	@Test
	public void previousAndNextStayInTheCourse() {
		// Course 102 is checked too, so lesson 2001 can be found.
		assertEquals(CourseClickLogic.FLAG_OK, CourseClickLogic.logic(app(), 102));
		// 1003 is the last lesson of course 101, so next only toasts and the page stays.
		ShowPageActivity last = show(1003, 3);
		last.findViewById(R.id.button_next).performClick();
		assertEquals("已是最后一课!", ShadowToast.getTextOfLatestToast());
		assertFalse(last.isFinishing());
		last.findViewById(R.id.button_pev).performClick();
		Intent between = next(BetweenActivity.class);
		assertEquals(1002, between.getIntExtra("lessonid", 0));
		assertEquals(2, between.getIntExtra("inttitle", 0));
		// BetweenActivity forwards to ShowPageActivity and fills in the title from the lesson
		// table.
		Robolectric.buildActivity(BetweenActivity.class, between).setup();
		Intent lesson = next(ShowPageActivity.class);
		assertEquals(1002, lesson.getIntExtra("lessonid", 0));
		assertEquals(2, lesson.getIntExtra("inttitle", 0));
		assertEquals("Is this your...?", lesson.getStringExtra("title"));

		// 2001 is the first lesson of course 102, so previous only toasts and nothing is started.
		ShowPageActivity first = show(2001, 1);
		first.findViewById(R.id.button_pev).performClick();
		assertEquals("已是第一课!", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app()).getNextStartedActivity());
	}

	@Test
	public void fontSizeStaysWithin10And20() {
		ShowPageActivity page = show(1001, 1);
		View in = page.findViewById(R.id.zoom_in_button);
		// Three clicks from 16 sp: 18, then 20, and the third is refused at the maximum with a
		// toast.
		for (int i = 0; i < 3; i++) {
			in.performClick();
		}
		assertEquals(20f, sp(page), 0.01f);
		assertEquals("20.0", font());
		assertEquals("字体已放至最大!", ShadowToast.getTextOfLatestToast());
		View out = page.findViewById(R.id.zoom_out_button);
		// Five clicks go 18, 16, 14, 12, 10 with no toast, so the count below is still the single
		// maximum toast.
		for (int i = 0; i < 5; i++) {
			out.performClick();
		}
		assertEquals(10f, sp(page), 0.01f);
		assertEquals(1, ShadowToast.shownToastCount());
		// A sixth zoom-out is refused at 10 sp, and 10 is what gets stored.
		out.performClick();
		assertEquals(10f, sp(page), 0.01f);
		assertEquals("10.0", font());
		assertEquals("字体已缩至最小!", ShadowToast.getTextOfLatestToast());
		// the next lesson page starts at the stored size
		assertEquals(10f, sp(show(1002, 2)), 0.01f);
	}

	@Test
	public void playModes() {
		ShowPageActivity page = show(1001, 1);
		View mode = page.findViewById(R.id.moshi);
		View play = page.findViewById(R.id.button_play_pause);
		// mode 0: at the end the lesson stops, rewound
		play.performClick();
		assertTrue(await(() -> player().isPlaying()));
		// In mode 0 playback stops at the end and the position is rewound to 0.
		toTheEnd();
		assertFalse(player().isPlaying());
		assertEquals(0, player().getCurrentPosition());

		// mode 1: the lesson repeats (play is armed again after the end)
		mode.performClick();
		assertEquals("模式切换为单课循环", ShadowToast.getTextOfLatestToast());
		play.performClick();
		assertTrue(player().isPlaying());
		// In mode 1 the lesson plays again after its end, so the position is back in the first
		// half.
		toTheEnd();
		assertTrue(player().isPlaying());
		assertTrue(player().getCurrentPosition() < DURATION / 2);
		// Pauses this page before the mode changes, so only the new page below is playing.
		play.performClick();

		// mode 2: a new page plays at once and moves on to the next lesson at the end
		mode.performClick();
		assertEquals("模式切换为多课循环", ShadowToast.getTextOfLatestToast());
		// In mode 2 a new page starts playing without a tap, and at its end moves on to lesson
		// 1002 through BetweenActivity.
		ShowPageActivity auto = show(1001, 1);
		assertTrue(await(() -> player().isPlaying()));
		toTheEnd();
		assertEquals(1002, next(BetweenActivity.class).getIntExtra("lessonid", 0));
		assertTrue(auto.isFinishing());

		// A fourth press wraps back to mode 0.
		mode.performClick();
		assertEquals(0, Moshi.currentmoshi);
		assertEquals("模式切换为不循环", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void audioSource() throws IOException {
		FileStorage files = new FileStorage(app());
		// Files exist for 1001 and 1002, but only 1001 is marked as a finished download.
		files.createFile("tingclass_v2/TLDQ/audio/101/", "1001.mp3");
		files.createFile("tingclass_v2/TLDQ/audio/101/", "1002.mp3");
		new BatchDownloadsTable(app()).setToDownloadEnd(1001);

		show(1001, 1).findViewById(R.id.button_play_pause).performClick();
		// A finished download plays from its local file path.
		assertEquals(DataSource.toDataSource(files.getFileAllPath("tingclass_v2/TLDQ/audio/101/", "1001.mp3")),
				source(player()));
		// a file without a finished download is not played
		show(1002, 2).findViewById(R.id.button_play_pause).performClick();
		assertEquals(DataSource.toDataSource(System.getProperty("tingclass.server") + "/down11lesson/mp3/silence.mp3"),
				source(player()));
		// offline and not downloaded: nothing to play
		offline();
		show(1003, 3).findViewById(R.id.button_play_pause).performClick();
		assertEquals("未检测到网络，不能进行音频播放!", ShadowToast.getTextOfLatestToast());
		// The player is created but no data source is ever set on it.
		assertNull(source(player()));
	}

	@Test
	public void lyricsFollowTheirTimeTags() throws IOException {
		LessonDatasTable lessons = new LessonDatasTable(app());
		FileStorage files = new FileStorage(app());
		files.createFile("tingclass_v2/TLDQ/lrc/101/", "1003.tlc");
		try (FileOutputStream out = new FileOutputStream(files.getFileAllPath("tingclass_v2/TLDQ/lrc/101/", "1003.tlc"))) {
			// Written in GBK; the [ti:] header carries no time, and one line has two time tags, so
			// it shows at both 00:01.00 and 01:25.50.
			out.write("[ti:Sorry]\n[01:23.45]请把大衣给我。\n[00:01.00][01:25.50]Thank you.\n".getBytes("GBK"));
		}
		// Status 2 marks the lyrics as downloaded, so the page reads the local file.
		lessons.updateLRCStatus(1003, 2);
		ShowPageActivity page = show(1003, 3);
		page.findViewById(R.id.button_play_pause).performClick();
		assertTrue(await(() -> player().isPlaying()));
		// 83900 ms is past 01:23.45 (83450 ms), so the first lyric line is current.
		seek(page, 83900);
		assertTrue(await(() -> "请把大衣给我。".equals(text(page, R.id.lrc_show_textview))));
		seek(page, 85000);
		assertTrue(await(() -> "Thank you.".equals(text(page, R.id.lrc_show_textview))));

		// lyrics marked downloaded but the file is gone: they can't be turned on
		lessons.updateLRCStatus(1002, 2);
		ShowPageActivity none = show(1002, 2);
		// Turning lyrics off and on again makes the page parse the missing file, which fails, so
		// the view stays GONE.
		none.findViewById(R.id.lrc_off_button).performClick();
		none.findViewById(R.id.lrc_on_button).performClick();
		assertEquals("LRC解析失败!", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, none.findViewById(R.id.wrap_lrc).getVisibility());
	}
}
