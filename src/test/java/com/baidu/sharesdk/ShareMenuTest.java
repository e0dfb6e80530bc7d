/*
 * Checks the SDK's share menus and compose dialog: the theme, simple and box styles lead each
 * entry to its action, and the dialog edits the text and picture, enforces its length and platform
 * rules, and sends through the batch API. menu shows a style and returns its popup. shareDialog
 * settles the main looper and returns the compose dialog once its text field, view 5, exists.
 * Tokens saved beforehand let a platform go straight to the dialog; without one, signIn plays the
 * sign-in page first.
 */
package com.baidu.sharesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.sharesdk.ui.ShareDialog;
import com.norletix.tingclass.StubServerSupport;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ShareMenuTest extends SdkTestBase {

	private final ShareContent content = new ShareContent("标题", "每日一课", "http://example.com/c/1");

	private PopupWindow menu(String style) {
		// The popup is the application's latest popup window, so the menu must be the last one
		// shown.
		share.getSocialShareUserInterfaceInstance().showShareMenu(activity, content, style, rec);
		PopupWindow menu = shadowOf(activity.getApplication()).getLatestPopupWindow();
		assertTrue(menu.isShowing());
		return menu;
	}

	/** The compose dialog, once its layout is built. */
	private Dialog shareDialog() {
		settle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertNotNull("no share dialog", dialog.findViewById(5));
		return dialog;
	}

	@Test
	public void themeStyleMenuOpensShareDialogThatSends() throws Exception {
		// Both platforms hold valid tokens, so choosing Weibo opens the compose dialog at once,
		// and the send can carry both tokens.
		saveToken("sinaweibo", "sinaweibo.11", "3600");
		saveToken("qqdenglu", "qqdenglu.12", "3600");
		content.addImageByContent(Files.readAllBytes(StubServerSupport.data().resolve("images/logo101.png")));
		PopupWindow menu = menu("theme_style");
		// the grid is built after a post from another thread
		View[] cell = new View[1];
		// The cell is found by its tag, the platform's label, and polled because the grid is
		// filled later.
		StubServerSupport.await(() -> (cell[0] = menu.getContentView().findViewWithTag("新浪微博")) != null);
		cell[0].performClick();
		assertFalse(menu.isShowing());

		Dialog dialog = shareDialog();
		EditText text = dialog.findViewById(5);
		assertEquals("每日一课", text.getText().toString());
		text.setText("今天的课");
		// the picture can be taken off, put back (12) and taken off again
		View picture = dialog.findViewById(16);
		ImageButton remove = find((View) text.getParent(), ImageButton.class);
		remove.performClick();
		assertEquals(View.INVISIBLE, picture.getVisibility());
		dialog.findViewById(12).performClick();
		assertEquals(View.VISIBLE, picture.getVisibility());
		remove.performClick();
		// The picture is off when sending, so the request goes to share_batch rather than the
		// share_batch/upload path ShareTest sees with a picture, and it has no pic field.
		dialog.findViewById(101).performClick();
		dialog.findViewById(ShareDialog.ID_SEND_BUTTON).performClick();

		JSONObject answer = rec.awaitApi();
		// The answer lists the platforms that succeeded, joined by commas; the request joins their
		// tokens in the same order.
		assertEquals("sinaweibo,qqdenglu", answer.getString("success"));
		JSONObject sent = sent("api/2.0/share_batch");
		assertEquals("今天的课", sent.getString("content"));
		assertEquals("sinaweibo.11,qqdenglu.12", sent.getString("access_tokens"));
		assertFalse(sent.has("pic"));
		assertTrue(StubServerSupport.await(() -> !dialog.isShowing()));
	}

	@Test
	public void shareDialogNeedsTextAndPlatform() throws Exception {
		saveToken("sinaweibo", "sinaweibo.11", "3600");
		// Opened for Weibo alone. An empty text is refused with an alert before any platform
		// check.
		new ShareDialog(share).startDialog(activity, content, "sinaweibo", rec);
		Dialog dialog = shareDialog();
		EditText text = dialog.findViewById(5);
		text.setText("");
		dialog.findViewById(ShareDialog.ID_SEND_BUTTON).performClick();
		assertEquals("分享内容不能为空", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		text.setText("x");
		// Once view 100 is clicked, sending is refused with the choose-a-platform alert; neither
		// refusal sends a batch request.
		dialog.findViewById(100).performClick();
		dialog.findViewById(ShareDialog.ID_SEND_BUTTON).performClick();
		assertEquals("请选择要分享的平台", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertNull(sent("api/2.0/share_batch"));

		// typing past 140 (a letter counts half) is cut at the cursor
		char[] letters = new char[300];
		// The field holds "x". Inserting 300 letters at index 1 is cut to 279, leaving 280
		// characters, which at half a unit each is 140.
		Arrays.fill(letters, 'a');
		text.setSelection(1);
		text.getText().insert(1, new String(letters));
		assertEquals(280, text.getText().length());

		// a longer text from the caller can still be edited near its start
		content.setContent(new String(letters));
		// A caller's 300-letter text (150 units) is shown in full, and deleting its first
		// character still works, leaving 299.
		new ShareDialog(share).startDialog(activity, content, "sinaweibo", rec);
		text = shareDialog().findViewById(5);
		text.setSelection(1);
		text.getText().delete(0, 1);
		assertEquals(299, text.getText().length());
	}

	@Test
	public void themeStyleGridOnSmallScreens() {
		// too short for one row, too short for two, too narrow for two columns (six pages)
		for (String screen : new String[] {"w470dp-h260dp", "w250dp-h363dp", "w170dp-h300dp"}) {
			RuntimeEnvironment.setQualifiers(screen);
			// A new qualifier takes effect only in an activity built after it, so one is built for
			// each size before the menu is shown.
			activity = Robolectric.buildActivity(Activity.class).setup().get();
			PopupWindow menu = menu("theme_style");
			assertTrue(StubServerSupport.await(() -> menu.getContentView().findViewWithTag("新浪微博") != null));
			ViewPager pager = find(menu.getContentView(), ViewPager.class);
			// On each size the pager must be 94dp tall as converted by dip2px; the qualifier is
			// the failure message.
			assertEquals(screen, Utility.dip2px(activity, 94), pager.getLayoutParams().height);
			// Jumping to the last page and reporting an idle scroll to the pager's parent, which
			// is cast to its page listener, exercises page-change handling on each size.
			pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
			((ViewPager.OnPageChangeListener) pager.getParent()).onPageScrollStateChanged(ViewPager.SCROLL_STATE_IDLE);
		}
	}

	@Test
	public void simpleStyleMenuSignsInBeforeShareDialog() throws Exception {
		PopupWindow menu = menu("simple_style");
		List<Button> buttons = new ArrayList<Button>();
		// collect gathers buttons depth-first, so the labels come out in layout order.
		collect(menu.getContentView(), buttons);
		List<String> labels = new ArrayList<String>();
		for (Button b : buttons) {
			labels.add(b.getText().toString());
		}
		assertEquals(Arrays.asList("新浪微博", "QQ", "分享给微信好友", "分享到微信朋友圈", "短信", "邮件", "取消"), labels);

		// Index 5 is the email button, so the started intent has the mail type. Index 0 is Weibo
		// with no token, so the sign-in page comes first and the compose dialog only after it.
		buttons.get(5).performClick();
		assertEquals("message/rfc822", nextStarted().getType());
		buttons.get(0).performClick();
		signIn();
		assertTrue(share.isAccessTokenValid("sinaweibo"));
		assertEquals("每日一课", ((TextView) shareDialog().findViewById(5)).getText().toString());
	}

	@Test
	public void boxStyleMenuByPosition() throws Exception {
		GridView grid = find(menu("box_style").getContentView(), GridView.class);
		// Entry 4 is rendered through the adapter to check its label, then clicked by position.
		assertEquals(6, grid.getAdapter().getCount());
		View sms = grid.getAdapter().getView(4, null, grid);
		assertEquals("短信", find(sms, TextView.class).getText().toString());
		grid.performItemClick(sms, 4, 4);
		Intent sent = nextStarted();
		// The SMS body is the content, a space, then the link.
		assertEquals("每日一课 http://example.com/c/1", sent.getStringExtra("sms_body"));

		saveToken("qqdenglu", "qqdenglu.12", "3600");
		grid = find(menu("box_style").getContentView(), GridView.class);
		// Clicking position 1 with no view, once the qqdenglu token is saved, leads straight to
		// the compose dialog.
		grid.performItemClick(null, 1, 1);
		assertEquals("每日一课", ((TextView) shareDialog().findViewById(5)).getText().toString());
	}

	/**
	 * Buttons are not searched inside; views that are neither buttons nor groups are skipped.
	 */
	private static void collect(View view, List<Button> buttons) {
		if (view instanceof Button) {
			buttons.add((Button) view);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), buttons);
			}
		}
	}
}
