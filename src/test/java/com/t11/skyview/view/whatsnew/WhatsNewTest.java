/*
 * Tests the what's-new flow against a local ContentServer. AsyncTask work runs inline by default,
 * so fetches finish during the call and only posts to the main looper remain. One test fetches two
 * features and pages through them in WhatsNewFragment until Done calls its listener. Another swaps
 * in a real background thread to show that a failed download is reported on the main thread. A
 * third removes the fragment before a feature image is downloaded.
 */
package com.t11.skyview.view.whatsnew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.t11.skyview.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import host.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class WhatsNewTest {
	private ContentServer server;

	@Before
	public void setUp() throws Exception {
		// A fresh server per test serves the default folder and is stopped in tearDown.
		server = new ContentServer(ContentServer.DEFAULT_FOLDER);
		// Runnable::run runs each task on the calling thread.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** The feature list and its images are fetched; the fragment pages through them (Next, Prev) and Done tells its listener. */
	@Test
	public void fetchedFeaturesArePagedUntilDone() {
		final List<WhatsNewFeature> received = new ArrayList<>();
		WhatsNewManager manager = WhatsNewManager.getInstance();
		manager.addWhatsNewManagerListener(new WhatsNewManager.WhatsNewManagerListener() {
			@Override
			public void onWhatsNewFeaturesReceived(List<WhatsNewFeature> featuresArray) {
				received.addAll(featuresArray);
			}

			@Override
			public void onWhatsNewFeaturesError(String errorString) {
				// Any error fails the test with the error text.
				throw new AssertionError(errorString);
			}
		});
		manager.fetchRemoteFeaturesAtURL(server.getBaseUrl() + "/SkyViewUpdateFiles/com.t11.celeste.3.8.0/whatsnew/whatsnew.json");
		// Delivers what the fetch posted to the main looper, including the listener calls.
		shadowOf(Looper.getMainLooper()).idle();

		// The JSON yields two features and version 2, and the second feature's image has been
		// downloaded.
		assertEquals(2, received.size());
		assertEquals(2, manager.getWhatsNewFeatureVersion());
		assertNotNull(received.get(1).getFeatureBitmap());

		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		WhatsNewFragment fragment = WhatsNewFragment.newInstance();
		final boolean[] done = {false};
		// A one-element array lets the lambda set a flag the test can read.
		fragment.setWhatsNewFragmentListener(() -> done[0] = true);
		// commitNow attaches the fragment synchronously, before its views are looked up.
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		shadowOf(Looper.getMainLooper()).idle();

		TextView title = activity.findViewById(R.id.whatsNewTitleTextView);
		Button next = activity.findViewById(R.id.whatsNewNextButton);
		ViewPager pager = activity.findViewById(R.id.whatsNewPager);
		assertEquals("Satellite passes", title.getText().toString());
		// The first page shows an image with its drawable already set.
		assertNotNull(((ImageView) pager.getChildAt(0)).getDrawable());
		next.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Announcements", title.getText().toString());
		// On the last page, Next shows the done label.
		assertEquals(activity.getString(R.string.tutorial_next_button_done), next.getText().toString());
		activity.findViewById(R.id.whatsNewPrevButton).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Satellite passes", title.getText().toString());
		next.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		next.performClick();
		// Next on the last page calls the listener at once, with no idle needed.
		assertTrue(done[0]);
	}

	/** A failed download is reported on the main thread. */
	@Test
	public void aFailedDownloadIsReportedOnTheMainThread() throws Exception {
		ExecutorService background = Executors.newSingleThreadExecutor();
		// A real single thread replaces the inline executor, so the failure happens off the main
		// thread.
		ShadowPausedAsyncTask.overrideExecutor(background);
		final List<Thread> reportedOn = new ArrayList<>();
		WhatsNewCommunicator communicator = new WhatsNewCommunicator();
		communicator.addWhatsNewCommunicatorListener(new WhatsNewCommunicator.WhatsNewCommunicatorListener() {
			@Override
			public void onJSONDataReceived(String jsonData) {
			}

			@Override
			public void onJSONDataErrorReceived(String error) {
				reportedOn.add(Thread.currentThread());
			}
		});
		communicator.fetchWhatsNewAtURL(server.getBaseUrl() + "/SkyViewUpdateFiles/missing.json");
		background.shutdown();
		// Shutdown then awaiting for up to 60 seconds lets the task finish; the idle that follows
		// runs what it posted to the main looper.
		background.awaitTermination(60, TimeUnit.SECONDS);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, reportedOn.size());
		// The error callback must run on the main looper's thread, exactly once.
		assertSame(Looper.getMainLooper().getThread(), reportedOn.get(0));
	}

	/** A page closed before a feature image arrives is left alone by it. */
	@Test
	public void aClosedPageIgnoresALateImage() {
		WhatsNewManager manager = WhatsNewManager.getInstance();
		manager.fetchRemoteFeaturesAtURL(server.getBaseUrl() + "/SkyViewUpdateFiles/com.t11.celeste.3.8.0/whatsnew/whatsnew.json");
		shadowOf(Looper.getMainLooper()).idle();
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		WhatsNewFragment fragment = WhatsNewFragment.newInstance();
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		// The fragment is added and removed synchronously, so it is gone before the image arrives.
		activity.getSupportFragmentManager().beginTransaction().remove(fragment).commitNow();

		WhatsNewFeature feature = manager.getReceivedFeaturesList().get(1);
		feature.asynchronouslyDownloadFeatureImageForScreenScale(2);
		shadowOf(Looper.getMainLooper()).idle();
		// The late image still reaches the feature, and delivering it with no page on screen must
		// not throw.
		assertNotNull(feature.getFeatureBitmap());
	}
}
