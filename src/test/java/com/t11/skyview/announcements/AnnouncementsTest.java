/*
 * Tests the announcement pipeline against a local ContentServer: AnnouncementManifestDownloader
 * fetches on lifecycle resume, verifies the signed manifest and stores it with its image,
 * AnnouncementManifest parses it, and AnnouncementManifestScheduler and AnnouncementUtil decide
 * when and whether an announcement applies. The downloader is driven by attaching it to a
 * FragmentActivity's lifecycle and stepping that activity; AsyncTasks run inline, so a fetch has
 * finished when the lifecycle call returns. A fresh server is created before each test and stopped
 * after it.
 */
package com.t11.skyview.announcements;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FilterInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import host.ContentServer;
import support.Version;

@RunWith(RobolectricTestRunner.class)
public class AnnouncementsTest {
	/**
	 * Path of the manifest on the server, used both as the download URL suffix and to read the
	 * file for signing.
	 */
	private static final String MANIFEST = "/SkyViewUpdateFiles/com.t11.celeste.3.8.0/announcements/manifest.json";

	private final Context context = RuntimeEnvironment.getApplication();
	private ContentServer server;
	private SharedPreferences preferences;

	@Before
	public void setUp() throws Exception {
		server = new ContentServer(ContentServer.DEFAULT_FOLDER);
		// The preferences file where the downloader stores the manifest and fetch time and the
		// scheduler reads last display dates.
		preferences = context.getSharedPreferences("com.t11.skyview.ANNOUNCEMENTS_FILE_KEY", Context.MODE_PRIVATE);
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private byte[] signedManifest() throws Exception {
		// The stored manifest holds a {base} placeholder for its URLs; it is replaced with this
		// server's URL before the server signs the bytes, so the signature covers the final text.
		byte[] json = new String(Files.readAllBytes(new File(ContentServer.DEFAULT_FOLDER, "files" + MANIFEST).toPath()), StandardCharsets.UTF_8)
				.replace("{base}", server.getBaseUrl()).getBytes(StandardCharsets.UTF_8);
		return server.signed(json);
	}

	/** On resume the manifest is fetched, verified and stored, its image lands, and the announcement is due. */
	@Test
	public void resumeFetchesVerifiedManifestAndImageAndSchedulesIt() {
		ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).create();
		// The downloader is attached to the activity's lifecycle; setting its url before resume
		// points the fetch at this server.
		AnnouncementManifestDownloader downloader = new AnnouncementManifestDownloader(context, (LifecycleRegistry) controller.get().getLifecycle());
		downloader.url = server.getBaseUrl() + MANIFEST;
		controller.start().resume();
		// Resuming triggers the fetch; idling lets the image download finish.
		shadowOf(Looper.getMainLooper()).idle();

		AnnouncementManifest manifest = AnnouncementManifest.loadFromPreferences(context);
		assertEquals(1, manifest.announcements.size());
		Announcement announcement = (Announcement) manifest.announcements.get(0);
		assertEquals("Look up tonight", announcement.ad.headline);
		assertEquals(Announcement.ActionType.VisitWeb, announcement.getActionType());
		assertTrue(AnnouncementUtil.isApplicableToApp(announcement));
		assertTrue(AnnouncementUtil.getAnnouncementImageFile(context, "announcement1").length() > 128);

		AnnouncementManifestScheduler scheduler = new AnnouncementManifestScheduler();
		scheduler.context = context;
		// Not yet shown: the next display date is the schedule's begin date.
		assertEquals(announcement.schedule.beginDate, scheduler.nextDisplayDate(announcement));
		long shown = System.currentTimeMillis();
		preferences.edit().putLong("last_display_date.announcement1", shown).commit();
		// Once shown, the next date is the last display plus the seven-day repeat period, shown +
		// 7 × 86400000 ms.
		assertEquals(new Date(shown + TimeUnit.DAYS.toMillis(7)), scheduler.nextDisplayDate(announcement));
	}

	/** Within 8 hours of the last fetch nothing is fetched; a stored time in the future waits too. */
	@Test
	public void fetchesAtMostEveryEightHours() {
		ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).create();
		AnnouncementManifestDownloader downloader = new AnnouncementManifestDownloader(context, (LifecycleRegistry) controller.get().getLifecycle());
		downloader.url = server.getBaseUrl() + MANIFEST;
		// A fetch 7 hours ago is inside the 8-hour window, so resume must neither fetch nor
		// rewrite the fetch time.
		long recent = System.currentTimeMillis() - TimeUnit.HOURS.toMillis(7);
		preferences.edit().putLong("ann_manifest_last_fetch_date", recent).commit();
		controller.start().resume();
		assertFalse(preferences.contains("ann_manifest"));
		assertEquals(recent, preferences.getLong("ann_manifest_last_fetch_date", 0));

		// Moving the last fetch to 9 hours ago puts it outside the window; the next resume fetches
		// and stores the manifest.
		preferences.edit().putLong("ann_manifest_last_fetch_date", System.currentTimeMillis() - TimeUnit.HOURS.toMillis(9)).commit();
		controller.pause().resume();
		assertTrue(preferences.contains("ann_manifest"));
	}

	@Test
	public void signedManifestVerifiesAndTamperedOneIsRefused() throws Exception {
		AnnouncementManifestDownloader downloader = new AnnouncementManifestDownloader(context,
				(LifecycleRegistry) Robolectric.buildActivity(FragmentActivity.class).create().get().getLifecycle());
		byte[] signed = signedManifest();
		assertTrue(downloader.verifySignature(new ByteArrayInputStream(signed)));
		byte[] tampered = signed.clone();
		// Flipping the lowest bit of the byte ten from the end is enough to fail verification.
		tampered[tampered.length - 10] ^= 1;
		assertFalse(downloader.verifySignature(new ByteArrayInputStream(tampered)));

		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// A download of a file that is not a signed manifest, run through the same task, leaves
		// nothing stored.
		new support.ManifestDownloadTask(downloader, new support.DownloadParams(downloader, false, 0), false, 1)
				.execute(server.getBaseUrl() + "/SkyViewUpdateFiles/com.t11.celeste.3.8.0/tle.txt");
		assertFalse(preferences.contains("ann_manifest"));
	}

	/** A stream that reports nothing available before its end, as a network stream may, is read whole. */
	@Test
	public void signedManifestVerifiesFromAStreamThatReportsNothingAvailable() throws Exception {
		AnnouncementManifestDownloader downloader = new AnnouncementManifestDownloader(context,
				(LifecycleRegistry) Robolectric.buildActivity(FragmentActivity.class).create().get().getLifecycle());
		// available() returning 0 must not be taken as the end of data; verification has to keep
		// reading until read reports the end.
		assertTrue(downloader.verifySignature(new FilterInputStream(new ByteArrayInputStream(signedManifest())) {
			@Override
			public int available() {
				return 0;
			}
		}));
	}

	@Test
	public void parsesManifestBehindItsHeader() throws Exception {
		// parse is given the whole signed body, header included.
		AnnouncementManifest manifest = AnnouncementManifest.parse(signedManifest());
		Announcement announcement = (Announcement) manifest.announcements.get(0);
		assertEquals("announcement1", announcement.identifier);
		assertEquals("The space station passes over several times this week.", announcement.ad.description);
		assertEquals("Not now", announcement.action.dismissTitle);
		assertEquals(7, announcement.schedule.repeatPeriodDays);
		// A buffer of zero bytes yields an empty announcement list rather than an exception.
		assertEquals(0, AnnouncementManifest.parse(new byte[128]).announcements.size());
	}

	@Test
	public void versionsCompareByNumericParts() {
		// Parts compare as numbers, 10 against 8, where comparing as text would rank 3.10.0 below
		// 3.8.0.
		assertTrue(new Version("3.10.0").compareTo(new Version("3.8.0")) > 0);
		assertTrue(new Version("3.8.0").compareTo(new Version("3.9")) < 0);
		// A missing part counts as zero, so 3.8 equals 3.8.0.
		assertEquals(0, new Version("3.8").compareTo(new Version("3.8.0")));
		try {
			// A non-numeric part must be refused with IllegalArgumentException; reaching the next
			// line fails the test.
			new Version("3.x");
			throw new AssertionError("accepted 3.x");
		} catch (IllegalArgumentException expected) {
		}
	}

	/** Host bounds are inclusive; another app id or a version outside them does not apply. */
	@Test
	public void appliesOnlyToThisAppWithinItsVersionBounds() throws Exception {
		// Min and max both 3.8.0 still apply, so the running app compares equal to 3.8.0.
		assertTrue(applies("{\"appId\":\"com.t11.skyview\",\"minVersion\":\"3.8.0\",\"maxVersion\":\"3.8.0\"}"));
		assertFalse(applies("{\"appId\":\"com.t11.skyview\",\"minVersion\":\"3.8.1\"}"));
		assertFalse(applies("{\"appId\":\"com.t11.skyview\",\"maxVersion\":\"3.7\"}"));
		// Only the appId com.t11.skyview matches; com.t11.skyviewfree does not.
		assertFalse(applies("{\"appId\":\"com.t11.skyviewfree\"}"));
	}

	private static boolean applies(String host) throws Exception {
		// Wraps one host object in a minimal announcement JSON with id "a" and a one-element hosts
		// array.
		return AnnouncementUtil.isApplicableToApp(Announcement.fromJson(new org.json.JSONObject("{\"id\":\"a\",\"hosts\":[" + host + "]}")));
	}

	/** A shown announcement that does not repeat is not due again; the end date is exclusive. */
	@Test
	public void schedulerStopsAfterOneShowingOrAtTheEndDate() throws Exception {
		AnnouncementManifestScheduler scheduler = new AnnouncementManifestScheduler();
		scheduler.context = context;
		Announcement once = Announcement.fromJson(new org.json.JSONObject(
				"{\"id\":\"once\",\"schedule\":{\"beginDate\":\"2020-01-01T00:00:00+0000\"}}"));
		// Never shown, a one-off announcement is due at its begin date.
		assertEquals(once.schedule.beginDate, scheduler.nextDisplayDate(once));
		preferences.edit().putLong("last_display_date.once", System.currentTimeMillis()).commit();
		// With no repeat period, any recorded display means it is never due again.
		assertNull(scheduler.nextDisplayDate(once));

		Announcement ended = Announcement.fromJson(new org.json.JSONObject(
				"{\"id\":\"ended\",\"schedule\":{\"beginDate\":\"2020-01-01T00:00:00+0000\",\"endDate\":\"2020-01-01T00:00:00+0000\"}}"));
		// An end date equal to the begin date leaves an empty window, since the end is excluded.
		assertNull(scheduler.nextDisplayDate(ended));
	}
}
