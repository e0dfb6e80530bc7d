/*
 * Checks share paths of the SDK against the stub server: SMS and email intents, WeChat requests
 * caught in WXAPIFactory.lastReq, the report after WeChat's response, batch sharing to several
 * platforms, image download for URIs, and the error codes for bad input, network or permission.
 * Each test starts from the fresh SDK instance of SdkTestBase. sent and requests see only what the
 * stub logged since the test began, and nextStarted waits for the next activity the application
 * starts.
 */
package com.baidu.sharesdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;

import com.baidu.sharesdk.weixin.WXEventHanlder;
import com.norletix.tingclass.StubServerSupport;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShareTest extends SdkTestBase {

	private final ShareContent content = new ShareContent("标题", "每日一课", "http://example.com/c/1");

	private byte[] png() throws Exception {
		return Files.readAllBytes(StubServerSupport.data().resolve("images/logo101.png"));
	}

	@Test
	public void getInstanceAndSupport() {
		// getInstance keeps its first instance: a call with another key returns it, and the key
		// saved in baidu_share_sdk stays test_key.
		assertSame(share, BaiduSocialShare.getInstance(activity, "other_key"));
		assertEquals("test_key", activity.getSharedPreferences("baidu_share_sdk", Context.MODE_PRIVATE).getString("apikey", null));
		try {
			// An empty key is refused even though an instance already exists.
			BaiduSocialShare.getInstance(activity, "");
			fail("empty key accepted");
		} catch (IllegalArgumentException expected) {
		}
		// WeChat needs its app id first
		try {
			share.share(activity, "weixin_session", content, rec);
			fail("WeChat share without supportWeixin");
		} catch (IllegalArgumentException expected) {
		}
	}

	@Test
	public void shareBySmsAndEmail() throws Exception {
		// SMS opens a send-to intent with no number, and the body is the content, a space, then
		// the link.
		share.share(activity, "sms", content, rec);
		Intent sms = nextStarted();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:", sms.getDataString());
		assertEquals("每日一课 http://example.com/c/1", sms.getStringExtra("sms_body"));

		// text only: the mail app still opens
		share.share(activity, "email", content, rec);
		Intent mail = nextStarted();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("message/rfc822", mail.getType());
		assertEquals("标题", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		// The mail text is the content, then "\r\n\n", then the link; with no picture there is no
		// attachment.
		assertEquals("每日一课\r\n\nhttp://example.com/c/1", mail.getStringExtra(Intent.EXTRA_TEXT));
		assertNull(mail.getParcelableExtra(Intent.EXTRA_STREAM));
		// a picture link that fails: the mail app still opens, with the text
		content.addImageByRemoteUrl(server + "/images/none.png");
		share.share(activity, "email", content, rec);
		assertEquals("标题", nextStarted().getStringExtra(Intent.EXTRA_SUBJECT));

		// a picture goes along as an attachment
		content.addImageByContent(png());
		// Picture bytes go along as a file the intent points to, holding the same bytes; none of
		// the three mail shares reports an error.
		share.share(activity, "email", content, rec);
		Uri pic = nextStarted().getParcelableExtra(Intent.EXTRA_STREAM);
		assertArrayEquals(png(), Files.readAllBytes(new File(pic.getPath()).toPath()));
		assertNull(rec.error);
	}

	@Test
	public void shareToWeixinSessionAndTimeline() throws Exception {
		share.supportWeixin("wx_app");
		// Without com.tencent.mm installed, a toast shows and no request reaches WeChat.
		share.share(activity, "weixin_session", content, rec);
		assertEquals("该手机还没有安装微信，请您进行确认", ShadowToast.getTextOfLatestToast());
		assertNull(WXAPIFactory.lastReq);

		install("com.tencent.mm");
		share.share(activity, "weixin_session", content, rec);
		// Once WeChat is installed, the request comes from another thread, so the test polls for
		// it; a session share has scene 0.
		assertTrue(StubServerSupport.await(() -> WXAPIFactory.lastReq != null));
		SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.lastReq;
		assertEquals(0, req.scene);
		assertEquals("标题", req.message.title);
		assertEquals("每日一课", req.message.description);
		// the link is the one the back-url service gave (the stand-in gives it back unchanged)
		assertEquals("http://example.com/c/1", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
		// The message link goes through the back-url request, which carries the API key and the
		// original link.
		JSONObject back = sent("api/2.0/share/back/url");
		assertEquals("test_key", back.getString("client_id"));
		assertEquals("http://example.com/c/1", back.getString("url"));

		WXAPIFactory.lastReq = null;
		share.share(activity, "weixin_timeline", content, rec);
		assertTrue(StubServerSupport.await(() -> WXAPIFactory.lastReq != null));
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, ((SendMessageToWX.Req) WXAPIFactory.lastReq).scene);

		// a picture link that fails: the page goes without a thumbnail and the wait ends
		WXAPIFactory.lastReq = null;
		// With a failing picture URL the request still goes, without a thumbnail, and the latest
		// dialog is closed afterwards.
		content.addImageByRemoteUrl(server + "/images/none.png");
		share.share(activity, "weixin_session", content, rec);
		assertTrue(StubServerSupport.await(() -> WXAPIFactory.lastReq != null));
		assertNull(((SendMessageToWX.Req) WXAPIFactory.lastReq).message.thumbData);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void weixinResponseReportsShare() throws Exception {
		// A response with errCode -2 is not reported. The default response is reported once, with
		// the link and the API key, so exactly one request is logged.
		WXEventHanlder handler = new WXEventHanlder(activity, "test_key", "http://example.com/c/1");
		BaseResp cancelled = new BaseResp() {
		};
		cancelled.errCode = -2;
		handler.onResp(cancelled);
		handler.onResp(new BaseResp() {
		});
		JSONObject stat = awaitSent("api/2.0/share/statistics");
		assertEquals("http://example.com/c/1", stat.getString("url"));
		assertEquals("test_key", stat.getString("client_id"));
		JSONArray all = requests();
		assertEquals("only the successful share is reported", 1, all.length());
	}

	@Test
	public void shareToCommunitiesListsFailures() throws Exception {
		saveToken("sinaweibo", "sinaweibo.900", "3600");
		// The stub rejects the qqdenglu token, so the answer splits the platforms into success and
		// fail.
		saveToken("qqdenglu", "revoked", "3600");
		content.addImageByContent(png());
		share.shareToCommunities(activity, new String[] {"sinaweibo", "qqdenglu"}, content, rec);
		JSONObject answer = rec.awaitApi();
		assertEquals("sinaweibo", answer.getString("success"));
		assertEquals("qqdenglu", answer.getString("fail"));
		JSONObject sent = sent("api/2.0/share_batch/upload");
		assertEquals("sinaweibo.900,revoked", sent.getString("access_tokens"));
		assertEquals("每日一课", sent.getString("content"));
		// With a picture the batch goes to the upload path, and the stub logs the file part by its
		// byte count.
		assertEquals("<file, " + png().length + " bytes>", sent.getString("pic"));
		// the platform that failed has to sign in again
		assertFalse(share.isAccessTokenValid("qqdenglu"));
		assertTrue(share.isAccessTokenValid("sinaweibo"));

		// An empty platform list brings up the choose-a-platform alert.
		share.shareToCommunities(activity, new String[0], content, rec);
		assertEquals("请选择要分享的平台", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void getImageUriDownloadsEachPicture() throws Exception {
		// each picture is kept once in the app's cache folder
		Uri uri = share.getImageURI(server + "/images/logo101.png");
		assertTrue(uri.getPath().startsWith(activity.getCacheDir().getPath()));
		assertArrayEquals(png(), Files.readAllBytes(new File(uri.getPath()).toPath()));
		// A second call for the same URL gives the same URI; another URL gets its own file with
		// that image's bytes.
		assertEquals(uri, share.getImageURI(server + "/images/logo101.png"));
		Uri other = share.getImageURI(server + "/images/logo102.png");
		assertArrayEquals(Files.readAllBytes(StubServerSupport.data().resolve("images/logo102.png")),
				Files.readAllBytes(new File(other.getPath()).toPath()));
	}

	@Test
	public void shareErrorCodes() throws Exception {
		assertEquals(10003, errorOf("douban"));
		saveToken("sinaweibo", "sinaweibo.1", "3600");
		// A picture of 4 × 1024 × 1024 + 1 = 4,194,305 bytes makes a signed-in Weibo share fail
		// with 113.
		content.addImageByContent(new byte[4 * 1024 * 1024 + 1]);
		assertEquals(113, errorOf("sinaweibo"));
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		// With no active network even SMS fails with 10002. Once Internet permission is also
		// denied the code becomes 10001, so that check wins when both hold.
		assertEquals(10002, errorOf("sms"));
		shadowOf(activity.getApplication()).denyPermissions("android.permission.INTERNET");
		assertEquals(10001, errorOf("sms"));
		// None of these failures started an activity or reached the stub.
		assertNull(shadowOf(activity.getApplication()).getNextStartedActivity());
		assertEquals(0, requests().length());
	}

	/**
	 * The error is read as soon as share returns, with no wait, so these failures must be reported
	 * before the call returns.
	 */
	private int errorOf(String type) {
		Recorder r = new Recorder();
		share.share(activity, type, content, r);
		assertNotNull(type, r.error);
		return r.error.getErrorCode();
	}
}
