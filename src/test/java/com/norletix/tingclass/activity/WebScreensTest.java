/*
 * Robolectric tests that open screens with optional intent extras and check which URL each
 * screen's WebView last loaded, that back buttons finish their screens, what the home list box and
 * the push message screen show, and that the push receiver takes a broadcast. open builds and sets
 * up each activity, and loaded reads the last URL recorded by the shadow of the
 * search_result_webview view. In screensNothingStartsOpen the order matters: the server is started
 * and ApplicationInit fetches data before the screens that read that data are opened.
 */
package com.norletix.tingclass.activity;

import static com.norletix.tingclass.activity.ListPageActivityTest.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norletix.tingclass.StubServerSupport;
import com.norletix.tingclass.utils.ApplicationInit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Web page and search results; screens nothing starts, and the push receiver. */
@RunWith(RobolectricTestRunner.class)
public class WebScreensTest {

	/**
	 * Adds one string extra only when key is non-null, so passing null opens the screen with no
	 * extras; setup() runs the activity through create, start, resume and visible before get
	 * returns it.
	 */
	private static <T extends Activity> T open(Class<T> screen, String key, String value) {
		Intent intent = new Intent(app(), screen);
		if (key != null) {
			intent.putExtra(key, value);
		}
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/**
	 * Both SearchResultActivity and QingrenjieActivity are read through this, so each is expected
	 * to hold a WebView with this id; null means the shadow recorded no loaded URL.
	 */
	private static String loaded(Activity screen) {
		return shadowOf((WebView) screen.findViewById(R.id.search_result_webview)).getLastLoadedUrl();
	}

	@Test
	public void webPageAndSearchResultsShowTheirUrl() {
		String url = "https://app.example/terms/yszc.html";
		WebActivity web = open(WebActivity.class, "url", url);
		// WebActivity is read another way: its WebView is expected to be the first child of the
		// content frame, that is, the view set as the whole content.
		WebView page = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(url, shadowOf(page).getLastLoadedUrl());

		// The keyword has a space and Chinese text, to check the encoding of the query value.
		SearchResultActivity search = open(SearchResultActivity.class, "keyword", "新概念 英语");
		// The expected value is form-style UTF-8 encoding: 新 becomes %E6%96%B0 and the space
		// becomes + rather than %20.
		assertEquals("https://api.service.example/tldq/index.php?m=android&c=android_union_v2up&a=search&keyword="
				+ "%E6%96%B0%E6%A6%82%E5%BF%B5+%E8%8B%B1%E8%AF%AD", loaded(search));
		search.findViewById(R.id.btn_back_tohome).performClick();
		assertTrue(search.isFinishing());
		// With no keyword extra, the screen is expected to load nothing at all, not a URL with an
		// empty keyword.
		assertNull(loaded(open(SearchResultActivity.class, null, null)));
	}

	@Test
	public void screensNothingStartsOpen() throws Exception {
		// ApplicationInit fetches from this server, so it must be running before init is used.
		StubServerSupport.start();
		ApplicationInit init = new ApplicationInit(app());
		init.initAppFiles();
		// no cached top recommendation yet: an empty page
		assertEquals("", loaded(open(QingrenjieActivity.class, null, null)));
		// After this fetch, the screen is expected to load pages/info.html from whatever host the
		// tingclass.server property names.
		init.getTOPTuijianData();
		QingrenjieActivity qingrenjie = open(QingrenjieActivity.class, null, null);
		assertEquals(System.getProperty("tingclass.server") + "/pages/info.html", loaded(qingrenjie));
		qingrenjie.findViewById(R.id.btn_back_tohome).performClick();
		assertTrue(qingrenjie.isFinishing());

		// With no extras, the box is expected to hold exactly one ImageButton, and its image must
		// already be set when setup returns.
		LinearLayout box = (LinearLayout) open(HomeListActivity.class, null, null).findViewById(R.id.imgbox);
		assertEquals(1, box.getChildCount());
		assertNotNull(((ImageButton) box.getChildAt(0)).getDrawable());

		Intent message = new Intent(app(), ShowPushMessageActivity.class).putExtra("url", "https://app.example/push/1")
				.putExtra("title", "今日推送").putExtra("content", "每天听一课");
		ShowPushMessageActivity push = Robolectric.buildActivity(ShowPushMessageActivity.class, message).setup().get();
		assertEquals("今日推送", ((TextView) push.findViewById(R.id.push_message_title)).getText().toString());
		assertEquals("每天听一课", ((TextView) push.findViewById(R.id.push_message_content)).getText().toString());
		// The detail click is expected to toast the url extra as its text.
		push.findViewById(R.id.push_message_click_detail).performClick();
		assertEquals("https://app.example/push/1", ShadowToast.getTextOfLatestToast());

		// The broadcast has only the action and no extras; the test passes as long as onReceive
		// does not throw.
		new PushMessageReceiver().onReceive(app(), new Intent("com.norletix.tingclass.push"));
	}
}
