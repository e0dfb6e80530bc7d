/*
 * Exercises Utility's URL helpers, its weighted text length and its HTTP calls under Robolectric.
 * Parsing and encoding are checked both ways on literal strings. The HTTP test sends requests to
 * openapi.baidu.com addresses and expects the answers from the test server named by
 * sharesdk.server, with path and query kept. It then clears that property to show a plain address
 * is used unchanged.
 */
package com.baidu.sharesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilityTest extends SdkTestBase {

	@Test
	public void urlParametersBothWays() {
		// Both the query and the fragment after '#' are read, and values are percent-decoded as
		// UTF-8. A key with no '=', such as flag, maps to an empty string.
		Bundle b = Utility.parseUrl("http://openapi.baidu.com/social/oauth/2.0/login_success?media_type=sinaweibo&name=%E8%AF%BE"
				+ "#expires_in=3600&access_token=a%2Bb&flag");
		assertEquals("sinaweibo", b.getString("media_type"));
		assertEquals("课", b.getString("name"));
		assertEquals("3600", b.getString("expires_in"));
		assertEquals("a+b", b.getString("access_token"));
		assertEquals("", b.getString("flag"));
		// A URL with no query and no fragment gives an empty Bundle.
		assertTrue(Utility.parseUrl("http://openapi.baidu.com/social/").isEmpty());

		Bundle p = new Bundle();
		p.putString("content", "课 a&b=c");
		p.putString("none", null);
		p.putByteArray("pic", new byte[] {1});
		// Only string values are written: the null value and the byte array are left out. A space
		// becomes '+', and '&' and '=' are escaped so the text stays one value.
		assertEquals("content=%E8%AF%BE+a%26b%3Dc", Utility.encodeUrl(p));
	}

	@Test
	public void calculateLengthCountsLettersAsHalf() {
		assertEquals(0, Utility.calculateLength(""));
		assertEquals(1, Utility.calculateLength("a"));
		assertEquals(1, Utility.calculateLength("ab"));
		// Each ASCII letter counts half and the total rounds up, so "abc" is 1.5, reported as 2. A
		// Chinese character counts 1, so "课a" is also 1.5 → 2.
		assertEquals(2, Utility.calculateLength("abc"));
		assertEquals(2, Utility.calculateLength("课课"));
		assertEquals(2, Utility.calculateLength("课a"));
	}

	@Test
	public void serverSettingKeepsPathAndQuery() throws Exception {
		Bundle p = new Bundle();
		p.putString("url", "http://example.com/c/1");
		String answer = Utility.openUrl("https://openapi.baidu.com/social/api/2.0/share/back/url?client_type=android", "GET", p);
		assertEquals("http://example.com/c/1", new JSONObject(answer).getString("url"));
		assertEquals("android", sent("api/2.0/share/back/url").getString("client_type"));

		p.putByteArray("pic", new byte[] {1, 2, 3});
		assertTrue(new JSONObject(Utility.uploadPic("https://openapi.baidu.com/social/api/2.0/share/upload", p)).has("request_id"));
		// The byte array goes out as a file of 3 bytes rather than as a text value.
		assertEquals("<file, 3 bytes>", sent("api/2.0/share/upload").getString("pic"));

		// unset: the address goes out as written
		System.clearProperty("sharesdk.server");
		try {
			answer = Utility.openUrl(server + "/social/api/2.0/share/back/url", "POST", p);
			assertEquals("http://example.com/c/1", new JSONObject(answer).getString("url"));
		} finally {
			// Restored in finally so later tests still reach the test server even if the POST
			// fails.
			System.setProperty("sharesdk.server", server);
		}
	}
}
