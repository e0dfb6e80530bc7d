package com.baidu.sharesdk;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.baidu.sharesdk.ui.BaiduSocialShareUserInterface;
import com.baidu.sharesdk.weixin.WXAPIWrapper;
import com.norletix.tingclass.StubServerSupport;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * What the SDK tests share: a fresh SDK instance on a host activity, the stub server's request log,
 * a listener that keeps what it was told, and the browser's part of the sign-in page.
 */
public abstract class SdkTestBase {

	protected String server;
	protected Activity activity;
	protected BaiduSocialShare share;
	protected final Recorder rec = new Recorder();
	private int seen;

	@Before
	public void setUpSdk() throws Exception {
		server = StubServerSupport.start();
		// the SDK keeps these for the process; each test starts from none
		clear(BaiduSocialShare.class, "mShareInstance");
		clear(BaiduSocialShareUserInterface.class, "mShareUI");
		clear(WXAPIWrapper.class, "singleton");
		Utility.setQQSsoEnable(false);
		Utility.setWeiboSsoEnable(false);
		WXAPIFactory.lastReq = null;
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		shadowOf(activity.getApplication()).grantPermissions("android.permission.INTERNET");
		share = BaiduSocialShare.getInstance(activity, "test_key");
		seen = requests().length();
	}

	private static void clear(Class<?> c, String name) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, null);
	}

	/** Requests the stub's /social/ service got since the test began. */
	protected JSONArray requests() throws Exception {
		JSONArray all = new JSONArray(new String(read(new URL(server + "/social/_requests").openStream()), "UTF-8"));
		JSONArray fresh = new JSONArray();
		for (int i = seen; i < all.length(); i++) {
			fresh.put(all.get(i));
		}
		return fresh;
	}

	/** Parameters of the last request to path since the test began, or null. */
	protected JSONObject sent(String path) throws Exception {
		JSONArray all = requests();
		for (int i = all.length() - 1; i >= 0; i--) {
			if (all.getJSONObject(i).getString("path").equals("/social/" + path)) {
				return all.getJSONObject(i).getJSONObject("params");
			}
		}
		return null;
	}

	protected JSONObject awaitSent(final String path) throws Exception {
		final JSONObject[] found = new JSONObject[1];
		StubServerSupport.await(() -> {
			try {
				return (found[0] = sent(path)) != null;
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		assertNotNull("nothing sent to " + path, found[0]);
		return found[0];
	}

	protected static byte[] read(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		in.close();
		return out.toByteArray();
	}

	/** Runs the main looper past the SDK's delayed view setups. */
	protected static void settle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
	}

	protected Intent nextStarted() {
		Intent[] next = new Intent[1];
		StubServerSupport.await(() -> (next[0] = shadowOf(activity.getApplication()).getNextStartedActivity()) != null);
		assertNotNull("no activity started", next[0]);
		return next[0];
	}

	protected void saveToken(String type, String token, String expiresIn) {
		Bundle b = new Bundle();
		b.putString("media_type", type);
		b.putString("access_token", token);
		b.putString("expires_in", expiresIn);
		new AccessTokenHelper(activity).saveToken(b);
	}

	protected void install(String pkg) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		shadowOf(activity.getPackageManager()).installPackage(info);
	}

	/**
	 * Plays the browser on the sign-in dialog now showing: opens the page its WebView was given (at
	 * the stub server, as the sharesdk.server rule does), and hands the redirect back to its client.
	 */
	protected String signIn() throws Exception {
		settle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		WebView web = find(dialog.getWindow().getDecorView(), WebView.class);
		assertNotNull("no sign-in page", web);
		URL page = new URL(shadowOf(web).getLastLoadedUrl());
		assertTrue(page.getPath().endsWith("/social/oauth/2.0/authorize"));
		HttpURLConnection conn = (HttpURLConnection) new URL(server + page.getFile()).openConnection();
		conn.setInstanceFollowRedirects(false);
		String location = conn.getHeaderField("Location");
		conn.disconnect();
		shadowOf(web).getWebViewClient().onPageStarted(web, location, null);
		return Utility.parseUrl(location).getString("access_token");
	}

	@SuppressWarnings("unchecked")
	protected static <T> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return (T) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Keeps what the SDK told it; callbacks come from pool threads. */
	protected static class Recorder implements ShareListener {
		volatile Bundle auth;
		volatile String api;
		volatile BaiduShareException error;

		public void onAuthComplete(Bundle values) {
			auth = values;
		}

		public void onApiComplete(String response) {
			api = response;
		}

		public void onError(BaiduShareException e) {
			error = e;
		}

		boolean done() {
			return api != null || error != null;
		}

		JSONObject awaitApi() throws Exception {
			StubServerSupport.await(this::done);
			if (error != null) {
				throw new AssertionError("error " + error.getErrorCode() + ": " + error.getMessage());
			}
			assertNotNull("no answer", api);
			return new JSONObject(api);
		}
	}
}
