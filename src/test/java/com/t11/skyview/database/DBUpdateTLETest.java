/*
 * Tests DBAccess.fetchDatabaseUpdate against a local ContentServer whose base URL each test stores
 * under update_server_base_url. setUp gives DBAccess its context and zeroes its static request and
 * receipt times through reflection. It also makes AsyncTasks run inline on the calling thread and
 * moves Robolectric's SystemClock to the host's present time. fetch starts an update and then
 * drains the main looper, so any posted completion work has run before the assertions. The tests
 * cover a download that lands, a failed or truncated download that leaves the old state, and the
 * hourly check and daily download throttle.
 */
package com.t11.skyview.database;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.lang.reflect.Field;
import java.nio.file.Files;

import host.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class DBUpdateTLETest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);
	/**
	 * The TLE file the update writes, under dataFiles in the app's files directory.
	 */
	private final File tle = new File(app.getFilesDir(), "dataFiles/tle.txt");
	private ContentServer server;

	@Before
	public void setUp() throws Exception {
		server = new ContentServer(ContentServer.DEFAULT_FOLDER);
		preferences.edit().putString("update_server_base_url", server.getBaseUrl()).commit();
		// The folder must exist for downloads and for the test that seeds the file directly.
		tle.getParentFile().mkdirs();
		// A fresh process: DBAccess.init has stored the context, nothing is loaded from preferences yet.
		setStatic("applicationContext", app);
		setStatic("timeOfLastDBUpdateRequest", 0);
		setStatic("timeOfLastDBUpdateReceipt", 0);
		// Runnable::run executes each task's background work synchronously on the test thread.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// The host's clock starts near 1970; the app's rules work in present-day epoch seconds.
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Writes a private static field of DBAccess. An int field takes a boxed Integer, which
	 * Field.set unboxes.
	 */
	private static void setStatic(String name, Object value) throws Exception {
		Field field = DBAccess.class.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	private static int now() {
		// Epoch seconds as an int, the same unit the preference values use.
		return (int) (System.currentTimeMillis() / 1000);
	}

	private void fetch() {
		DBAccess.fetchDatabaseUpdate();
		// Runs the work the update posted to the main looper.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void fetchLandsTleAndStoresReceipt() throws Exception {
		fetch();
		// The landed file must match, byte for byte, the copy the server serves from that folder.
		assertArrayEquals(Files.readAllBytes(new File(ContentServer.DEFAULT_FOLDER, "files/SkyViewUpdateFiles/com.t11.celeste.3.8.0/tle.txt").toPath()),
				Files.readAllBytes(tle.toPath()));
		assertTrue(now() - preferences.getInt("timeOfLastDBUpdateReceipt", 0) < 60);
	}

	@Test
	public void failedDownloadKeepsOldReceipt() {
		// A receipt two days old, so the daily rule allows a download. The /nowhere base then
		// makes the download fail.
		int old = now() - 2 * 86400;
		preferences.edit().putInt("timeOfLastDBUpdateReceipt", old)
				.putString("update_server_base_url", server.getBaseUrl() + "/nowhere").commit();
		fetch();
		assertFalse(tle.exists());
		// Both the stored preference and the static field keep the old receipt.
		assertEquals(old, preferences.getInt("timeOfLastDBUpdateReceipt", 0));
		assertEquals(old, DBAccess.timeOfLastDBUpdateReceipt);
	}

	@Test
	public void downloadCutShortKeepsTheOldTle() throws Exception {
		// Seeded content that a cut-off download must not replace.
		Files.write(tle.toPath(), "old".getBytes());
		HttpServer cut = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		// A chunked body whose connection drops after the first chunk.
		cut.createContext("/", exchange -> {
			// A length of 0 sends the body chunked, so the client cannot tell from the headers
			// that it is incomplete.
			exchange.sendResponseHeaders(200, 0);
			exchange.getResponseBody().write("new".getBytes());
			exchange.getResponseBody().flush();
			// Throwing inside the handler aborts the exchange after "new" has been flushed.
			throw new java.io.IOException("connection lost");
		});
		cut.start();
		// Port 0 let the OS pick a free port, which is read back here.
		preferences.edit().putString("update_server_base_url", "http://127.0.0.1:" + cut.getAddress().getPort()).commit();
		fetch();
		cut.stop(0);
		// The partial "new" must not have overwritten the file.
		assertEquals("old", new String(Files.readAllBytes(tle.toPath())));
	}

	/** At most one check an hour; a check downloads only when the last receipt is over a day old. */
	@Test
	public void checksHourlyAndDownloadsDaily() throws Exception {
		// A request 600 s ago is inside the hour, so no check runs and the stored request time
		// stays unchanged.
		int recentRequest = now() - 600;
		preferences.edit().putInt("timeOfLastDBUpdateRequest", recentRequest).commit();
		fetch();
		assertFalse(tle.exists());
		assertEquals(recentRequest, preferences.getInt("timeOfLastDBUpdateRequest", 0));

		// Receipt 3600 s old, under the 86400 s day, and last request 3700 s ago, over the hour.
		// So a check runs and refreshes the request time, but nothing is downloaded.
		preferences.edit().putInt("timeOfLastDBUpdateReceipt", now() - 3600).commit();
		setStatic("timeOfLastDBUpdateRequest", now() - 3700);
		fetch();
		assertFalse(tle.exists());
		assertTrue(now() - preferences.getInt("timeOfLastDBUpdateRequest", 0) < 60);
	}
}
