package com.dorlalio.soft;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dorlalio.soft.utils.Constants;
import com.dorlalio.stub.StoreServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.concurrent.Callable;

/** Base of the app's tests: the web-service stand-in on a free loopback port, and waiting as a user would. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	private static StoreServer sServer;

	@Before
	public void pointAtStandIn() throws Exception {
		// Started once and shared by every test in the run; port 0 lets the system choose a free
		// port.
		if (sServer == null) {
			sServer = StoreServer.start(0);
		}
		// Constants are static and the app reads them on each request, so they are pointed at the
		// server before every test.
		Constants.WEB_SERVICE = "http://127.0.0.1:" + sServer.port() + "/api";
		Constants.WEB_SERVICE_IMAGE_DOWNLOAD = "http://127.0.0.1:" + sServer.port() + "/files/";
	}

	/** A loopback port that nothing listens on: a request to it fails at once. */
	static int closedPort() throws Exception {
		// Closing the socket frees the port, so nothing listens there afterwards.
		try (ServerSocket closed = new ServerSocket(0)) {
			return closed.getLocalPort();
		}
	}

	/** Runs the main looper, its clock 50 ms a step (delayed posts, replies, async parsing), until the condition holds, for at most 10 s. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// The condition is checked after each step, so one that holds once the looper has run
			// still passes.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (condition.call()) {
				return;
			}
			// The limit is in wall-clock time, since idleFor moves only the looper's clock.
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			// Gives background threads real time to finish network reads and parsing.
			Thread.sleep(20);
		}
	}
}
