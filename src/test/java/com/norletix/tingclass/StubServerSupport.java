package com.norletix.tingclass;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

/**
 * Starts the stub server (stubs/server/StubServer.java) once per JVM on a copy of stubs/data and
 * points the app (tingclass.server) and the SDK (sharesdk.server) at it.
 */
public final class StubServerSupport {

	private StubServerSupport() {
	}

	/** Base URL of the running stub server, e.g. http://127.0.0.1:PORT */
	public static synchronized String start() throws IOException {
		String url = System.getProperty("tingclass.server");
		if (url != null) {
			return url;
		}
		Path data = Files.createTempDirectory("tingclass-data");
		Path source = Paths.get("stubs/data");
		try (Stream<Path> files = Files.walk(source)) {
			for (Path p : (Iterable<Path>) files::iterator) {
				Files.copy(p, data.resolve(source.relativize(p).toString()), StandardCopyOption.REPLACE_EXISTING);
			}
		}
		int port;
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		final Process server = new ProcessBuilder(java, "stubs/server/StubServer.java", data.toString(),
				String.valueOf(port)).redirectErrorStream(true).start();
		Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
		// the server prints one line once it listens
		String line = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
		if (line == null || !line.startsWith("StubServer")) {
			throw new IOException("stub server did not start: " + line);
		}
		url = "http://127.0.0.1:" + port;
		System.setProperty("tingclass.stubdata", data.toString());
		System.setProperty("sharesdk.server", url);
		System.setProperty("tingclass.server", url);
		return url;
	}

	/** The stub server's data folder (a copy of stubs/data that tests may change). */
	public static Path data() {
		return Paths.get(System.getProperty("tingclass.stubdata"));
	}

	/** Runs the main looper until the condition holds (worker threads post to it), at most 20 s. */
	public static boolean await(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return false;
			}
		}
		return false;
	}
}
