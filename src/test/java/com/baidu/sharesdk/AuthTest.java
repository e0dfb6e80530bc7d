/*
 * Drives the SDK's sign-in flows against the stub server and checks what reaches it: the web
 * sign-in page for Weibo and QQ, sign-in through the installed QQ or Weibo app, error redirects,
 * and saved-token expiry and removal. Each test uses the fresh SDK instance and listener from
 * SdkTestBase. signIn plays the browser, sent reads the parameters the stub logged, and awaitApi
 * waits for the listener's pool-thread callback. App sign-ins end in checkTokenExchange, which
 * expects the app's token to be traded for the service's before the share goes out.
 */
package com.baidu.sharesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.webkit.WebView;

import com.baidu.sharesdk.sinasso.WeiboSsoHandler;
import com.sina.sso.RemoteSSO;

import java.lang.reflect.Field;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AuthTest extends SdkTestBase {

	private final ShareContent content = new ShareContent("标题", "每日一课", "http://example.com/c/1");

	@Test
	public void shareToWeiboThroughSignInPage() throws Exception {
		// With no saved token, share first shows the sign-in dialog, so signIn can play its page
		// right away; the dialog must be closed once the redirect is handled.
		share.share(activity, "sinaweibo", content, rec);
		String token = signIn();
		assertEquals(token, rec.auth.getString("access_token"));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// The authorize request carries the API key given in setUpSdk and the platform being
		// signed in.
		JSONObject page = sent("oauth/2.0/authorize");
		assertEquals("test_key", page.getString("client_id"));
		assertEquals("sinaweibo", page.getString("media_type"));

		// The share runs after sign-in and calls back from a pool thread, so the test waits before
		// reading the share request, which must carry the token the stub issued.
		assertTrue(rec.awaitApi().has("request_id"));
		JSONObject sent = sent("api/2.0/share");
		assertEquals(token, sent.getString("access_token"));
		assertEquals("每日一课", sent.getString("content"));
		assertEquals("http://example.com/c/1", sent.getString("url"));
		assertTrue(share.isAccessTokenValid("sinaweibo"));
	}

	@Test
	public void signInPageError() {
		// authorize shows the same dialog without sharing; settle lets its delayed view setup
		// finish before the WebView is searched for.
		share.authorize(activity, "qqdenglu", rec);
		settle();
		WebView web = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), WebView.class);
		// The error redirect is handed to the page client as the browser would. The expected
		// message differs from the URL's error_msg, so the SDK does not pass that text through,
		// and no token is saved.
		shadowOf(web).getWebViewClient().onPageStarted(web,
				"http://openapi.baidu.com/social/oauth/2.0/error?error_code=111&error_msg=expired", null);
		assertEquals(111, rec.error.getErrorCode());
		assertEquals("授权已过期，请重新授权", rec.error.getMessage());
		assertNull(rec.auth);
		assertFalse(share.isAccessTokenValid("qqdenglu"));
	}

	@Test
	public void shareToQqThroughQqApp() throws Exception {
		// With QQ app sign-in on and com.tencent.mobileqq installed, share starts the callback
		// activity instead of a page; setting it up must start QQ's login for a result, with the
		// id given to supportQQSso.
		share.supportQQSso("qq_app");
		install("com.tencent.mobileqq");
		share.share(activity, "qqdenglu", content, rec);
		PlatformSsoCallBackActivity sso = Robolectric.buildActivity(PlatformSsoCallBackActivity.class, nextStarted())
				.setup().get();
		IntentForResult login = shadowOf(sso).getNextStartedActivityForResult();
		assertEquals("com.tencent.mobileqq.action.SSO_LOGIN", login.intent.getAction());
		assertEquals("com.tencent.mobileqq", login.intent.getPackage());
		assertEquals("qq_app", login.intent.getStringExtra("client_id"));
		// Plays the QQ app's reply: a successful result with its token and openid.
		shadowOf(sso).receiveResult(login.intent, Activity.RESULT_OK,
				new Intent().putExtra("access_token", "qq-token").putExtra("openid", "qq-user"));
		checkTokenExchange(sso, "qqdenglu", "qq-token", "qq-user");
	}

	@Test
	public void shareToWeiboThroughWeiboApp() throws Exception {
		share.supportWeiBoSso("weibo_app");
		PackageInfo weibo = new PackageInfo();
		weibo.packageName = "com.sina.weibo";
		weibo.applicationInfo = new ApplicationInfo();
		weibo.applicationInfo.packageName = weibo.packageName;
		ActivityInfo login = new ActivityInfo();
		login.packageName = weibo.packageName;
		login.name = "com.sina.weibo.SSOActivity";
		login.applicationInfo = weibo.applicationInfo;
		weibo.activities = new ActivityInfo[] {login};
		// The signature is read by reflection from WeiboSsoHandler's private static
		// SinaWeiboSignature, so the installed package carries exactly the certificate string the
		// handler holds.
		Field certificate = WeiboSsoHandler.class.getDeclaredField("SinaWeiboSignature");
		certificate.setAccessible(true);
		weibo.signatures = new Signature[] {new Signature((String) certificate.get(null))};
		shadowOf(activity.getPackageManager()).installPackage(weibo);
		// the Weibo app's service tells where its sign-in screen is; unbinding does not disconnect
		shadowOf(activity.getApplication()).setUnbindServiceCallsOnServiceDisconnected(false);
		shadowOf(activity.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(weibo.packageName, "com.sina.weibo.SSOService"), new RemoteSSO.Stub() {
					public String getPackageName() {
						return "com.sina.weibo";
					}

					public String getActivityName() {
						return "com.sina.weibo.SSOActivity";
					}
				});

		share.share(activity, "sinaweibo", content, rec);
		PlatformSsoCallBackActivity sso = Robolectric.buildActivity(PlatformSsoCallBackActivity.class, nextStarted())
				.setup().get();
		// The service-connection callback is delivered through the main looper, so it is run
		// before the test looks for the sign-in activity the service named.
		shadowOf(Looper.getMainLooper()).idle();
		IntentForResult signIn = shadowOf(sso).getNextStartedActivityForResult();
		// Weibo's result carries uid where QQ's carries openid; checkTokenExchange expects either
		// one as media_uid.
		assertEquals(login.name, signIn.intent.getComponent().getClassName());
		assertEquals("weibo_app", signIn.intent.getStringExtra("appKey"));
		shadowOf(sso).receiveResult(signIn.intent, Activity.RESULT_OK,
				new Intent().putExtra("access_token", "wb-token").putExtra("uid", "wb-user"));
		checkTokenExchange(sso, "sinaweibo", "wb-token", "wb-user");
	}

	/** The app's token is traded for the service's, which then shares. */
	private void checkTokenExchange(Activity sso, String type, String appToken, String user) throws Exception {
		// Waits for the share, since the exchange and the share both run off the main thread; an
		// error callback fails the test here.
		rec.awaitApi();
		JSONObject exchange = sent("oauth/2.0/token");
		assertEquals("media_token", exchange.getString("grant_type"));
		assertEquals(appToken, exchange.getString("media_token"));
		assertEquals(user, exchange.getString("media_uid"));
		assertEquals(type, exchange.getString("media_type"));
		assertEquals("test_key", exchange.getString("client_id"));
		String token = rec.auth.getString("access_token");
		// The service token must start with the platform and a dot, e.g. "sinaweibo." here, so it
		// cannot be the app's own wb-token or qq-token.
		assertTrue(token.startsWith(type + "."));
		assertEquals(token, sent("api/2.0/share").getString("access_token"));
		assertTrue(share.isAccessTokenValid(type));
		// The callback activity must finish itself once the exchange is done.
		assertTrue(sso.isFinishing());
	}

	@Test
	public void authorizeAndCleanTokens() throws Exception {
		share.authorize(activity, "qqdenglu", rec);
		String token = signIn();
		assertEquals(token, rec.auth.getString("access_token"));
		assertTrue(share.isAccessTokenValid("qqdenglu"));
		// sent gives null when no matching request was logged since the test began, so this shows
		// no share went out.
		assertNull("authorize alone shares nothing", sent("api/2.0/share"));

		// signed in: the token comes back at once, no page
		Recorder again = new Recorder();
		// The answer is read straight after the call, with no wait: with a valid token, authorize
		// must call back before it returns.
		share.authorize(activity, "qqdenglu", again);
		assertEquals(token, again.auth.getString("access_token"));

		// cleanAccessToken removes one platform; cleanAllAccessToken is checked against two
		// freshly saved tokens so that both removals show.
		share.cleanAccessToken("qqdenglu");
		assertFalse(share.isAccessTokenValid("qqdenglu"));
		saveToken("sinaweibo", "sinaweibo.1", "3600");
		saveToken("qqdenglu", "qqdenglu.2", "3600");
		share.cleanAllAccessToken();
		assertFalse(share.isAccessTokenValid("sinaweibo"));
		assertFalse(share.isAccessTokenValid("qqdenglu"));
	}

	@Test
	public void tokenExpiry() {
		long before = System.currentTimeMillis();
		saveToken("sinaweibo", "sinaweibo.1", "3600");
		assertTrue(share.isAccessTokenValid("sinaweibo"));
		// expires_in is in seconds
		long expires = new AccessTokenHelper(activity).getAccessToken("sinaweibo").getExpires_time();
		// Saved with expires_in 3600, expires_time must lie between the time before saving plus
		// 3,600,000 ms and the time after saving plus 3,600,000 ms.
		assertTrue(expires >= before + 3600000 && expires <= System.currentTimeMillis() + 3600000);
		// An expires_in of 0 is invalid at once. A preferences entry holding only {} also counts
		// as not signed in, as does a platform never saved.
		saveToken("sinaweibo", "sinaweibo.1", "0");
		assertFalse(share.isAccessTokenValid("sinaweibo"));
		activity.getSharedPreferences("baidu_share_sdk", Context.MODE_PRIVATE).edit().putString("qqdenglu", "{}").commit();
		assertFalse(share.isAccessTokenValid("qqdenglu"));
		assertFalse(share.isAccessTokenValid("douban"));
	}

	@Test
	public void userInfoOfSignedInPlatform() throws Exception {
		share.getUserInfoWithShareType(activity, "sinaweibo", rec);
		// With no Weibo token, the call fails with code 110 through the listener.
		assertEquals(110, rec.error.getErrorCode());
		saveToken("sinaweibo", "sinaweibo.7", "3600");
		Recorder info = new Recorder();
		share.getUserInfoWithShareType(activity, "sinaweibo", info);
		// Once a token is saved, the user-info request carries it unchanged.
		assertEquals("stub user", info.awaitApi().getString("name"));
		assertEquals("sinaweibo.7", sent("api/2.0/user/info").getString("access_token"));
	}
}
