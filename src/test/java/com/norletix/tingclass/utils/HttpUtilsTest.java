/*
 * Robolectric tests of HttpUtils against the stub server and of FileStorage's file helpers.
 * Requests name public hosts, and the tingclass.server property is expected to replace scheme and
 * host while keeping path and query. That lets the tests send the same calls to the stub server,
 * to a closed port or to a local socket that breaks in the middle of a body. Each test that
 * changes the property puts it back in finally, so later tests still reach the stub server.
 */
package com.norletix.tingclass.utils;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.norletix.tingclass.StubServerSupport;
import com.norletix.tingclass.file.FileStorage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

/** HttpUtils (server setting, failures, downloads) and FileStorage. */
@RunWith(RobolectricTestRunner.class)
public class HttpUtilsTest {

	/**
	 * The two URLs use different hosts, yet both must reach the configured server.
	 */
	private static final String VERSION_URL = "https://api.service.example/tldq/index.php?m=android&c=android_union_v2up&a=get_version&topid=12";
	private static final String FEEDBACK_URL = "https://app-server.example/tldq/index.php?m=android&c=android_union_v2up&a=feedback";

	private Application app;
	private HttpUtils http = new HttpUtils();

	@Before
	public void setUp() throws IOException {
		StubServerSupport.start();
		app = RuntimeEnvironment.getApplication();
	}

	/** tingclass.server replaces scheme and host, keeps path and query; errors throw IOException. */
	@Test
	public void requestsGoToTheConfiguredServerAndFailuresThrow() throws Exception {
		assertTrue(http.getStringWithGet(VERSION_URL).contains("\"version\":3.0"));
		// The server answers OK to non-empty feedback and ERROR to empty feedback, and both come
		// back as plain strings.
		assertEquals("OK", http.getStringWithPost(FEEDBACK_URL, "feedback_content=http test&catid=0"));
		assertEquals("ERROR", http.getStringWithPost(FEEDBACK_URL, "feedback_content=&catid=0"));
		// A missing remote file must throw IOException, not return an empty or null body.
		assertThrows(IOException.class, () -> http.getStringWithGet("https://media.example/no/such/file.mp3"));

		String server = System.getProperty("tingclass.server");
		int closedPort;
		// Port 0 picks a free port; closing the socket leaves a known port where connecting is
		// expected to fail.
		try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			closedPort = socket.getLocalPort();
		}
		try {
			// A trailing slash on the server value must still give a working URL.
			System.setProperty("tingclass.server", server + "/");
			assertTrue(http.getStringWithGet(VERSION_URL).contains("\"version\":3.0"));
			System.setProperty("tingclass.server", "http://127.0.0.1:" + closedPort);
			assertThrows(IOException.class, () -> http.getStringWithGet(VERSION_URL));
		} finally {
			System.setProperty("tingclass.server", server);
		}
	}

	/** download: 1 and the file stored; 404 or a broken transfer → IOException and no file; no folder → 0. */
	@Test
	public void downloadStoresWholeFilesOnly() throws Exception {
		FileStorage fs = new FileStorage(app);
		String dir = "tingclass_v2/TLDQ/lrc/101/";
		// Success returns 1, and the stored file must match the server's data file exactly.
		assertEquals(1, http.download(app, "https://media.example/down11lesson/lrc/1001.lrc", dir, "1001.lrc"));
		assertEquals(new String(Files.readAllBytes(StubServerSupport.data().resolve("down11lesson/lrc/1001.lrc")), UTF_8),
				fs.getFileContent(dir, "1001.lrc"));

		// A 404 must throw and leave no partial file.
		assertThrows(IOException.class, () -> http.download(app, "https://media.example/down11lesson/lrc/9.lrc", dir, "9.lrc"));
		assertFalse(fs.fileExists(dir, "9.lrc"));

		// a server that closes the connection in the middle of the body
		String server = System.getProperty("tingclass.server");
		try (ServerSocket broken = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			new Thread(() -> {
				try (Socket s = broken.accept(); OutputStream os = s.getOutputStream()) {
					StringBuilder request = new StringBuilder();
					int c;
					// Reads the request only up to the blank line that ends the headers, so the
					// response is sent only after the whole request head has arrived.
					while (request.indexOf("\r\n\r\n") < 0 && (c = s.getInputStream().read()) != -1) {
						request.append((char) c);
					}
					// Sends one 3-byte chunk "abc" and closes without the final zero-size chunk,
					// so the body ends early.
					os.write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n3\r\nabc\r\n".getBytes(UTF_8));
				} catch (IOException e) {
					e.printStackTrace();
				}
			}).start();
			System.setProperty("tingclass.server", "http://127.0.0.1:" + broken.getLocalPort());
			assertThrows(IOException.class, () -> http.download(app, "https://media.example/a.mp3", dir, "a.mp3"));
			assertFalse(fs.fileExists(dir, "a.mp3"));
		} finally {
			System.setProperty("tingclass.server", server);
		}

		// A plain file takes the folder's path, so the folder cannot be made, and download is
		// expected to return 0 rather than throw.
		fs.createFile("tingclass_v2/", "blocked"); // a file where the folder should be
		assertFalse(fs.fileExists("tingclass_v2/blocked/", null));
		assertEquals(0, http.download(app, "https://media.example/down11lesson/lrc/1001.lrc", "tingclass_v2/blocked/", "x.lrc"));

		// The second write must replace the first, not append to it.
		fs.writeToFile("第一版", dir, "note.txt");
		fs.writeToFile("二", dir, "note.txt");
		assertEquals("二", fs.getFileContent(dir, "note.txt"));
		// Reading a file that does not exist gives null.
		assertNull(fs.getFileContent(dir, "missing.txt"));
	}
}
