/*
 * JUnit rule that, around each test, runs a local HTTP server on a free port and points the JVM's
 * http proxy properties at it. The SDK's plain-http requests to its usual hosts then land on that
 * server. Tests read back the request URIs it logged and wait on the main looper for asynchronous
 * callbacks.
 */
package com.solrovia;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;

import java.net.URI;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;

import stubs.StubServer;

/**
 * Starts the stub server of stubs/ and sends the JVM's http requests to it as their proxy.
 */
public class StubProxy extends ExternalResource {

	/** bfm_key of src/main/res/values/strings.xml */
	public static final String KEY = "demo-access-key";

	private StubServer stub;

	@Override
	protected void before() throws Exception {
		// Port 0 lets the OS choose a free port, read back through port(); the data file path is
		// relative to the working directory.
		stub = new StubServer(0, KEY, Path.of("stubs/videos.json"));
		// These properties apply only to plain-http connections, so an https request would not
		// reach the server.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(stub.port()));
	}

	@Override
	protected void after() {
		stub.stop();
	}

	/** Stops the server, so that its port refuses the requests. */
	public void unreachable() {
		stub.stop();
	}

	/**
	 * Matches on the path only, ignoring the query, and returns every hit in arrival order.
	 */
	public List<URI> requests(String path) {
		List<URI> found = new ArrayList<>();
		for (URI uri : stub.received)
			if (uri.getPath().equals(path))
				found.add(uri);
		return found;
	}

	/** The last request at that path, once there is one. */
	public URI request(String path) {
		await(() -> !requests(path).isEmpty());
		List<URI> found = requests(path);
		// The newest match, since one path can be hit several times in a test.
		return found.get(found.size() - 1);
	}

	public static String param(URI uri, String name) {
		// Returns the decoded value of the first parameter with that name, or null when it is
		// absent.
		return Uri.parse(uri.toString()).getQueryParameter(name);
	}

	/** Runs the main looper, where the SDK's tasks call back, until done holds. */
	public static void await(BooleanSupplier done) {
		// Ten-second deadline in nanoseconds, counted from the first check.
		long end = System.nanoTime() + 10_000_000_000L;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.nanoTime() < end);
			// idle() runs whatever is queued on Robolectric's paused main looper, where AsyncTask
			// results and listener calls are delivered; without it done could never become true.
			shadowOf(Looper.getMainLooper()).idle();
			try {
				// A short sleep gives the pool threads time for their network work between polls.
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
