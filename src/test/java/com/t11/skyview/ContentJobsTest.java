/*
 * Runs MainActivity against a local content server and follows the start-up chain of downloads to
 * what the user sees: the satellite data file on disk, the "what's new" pages and a due
 * announcement. Each test points the update_server_base_url preference at the server and makes
 * AsyncTask work run inline, then idles the main looper repeatedly so each step of the chain can
 * post the next. The second test holds back only the feature-image downloads to check that their
 * late completion, after the screen is closed, passes without error.
 */
package com.t11.skyview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.widget.Button;
import com.t11.skyview.view.announcements.AnnouncementActivity;
import com.t11.skyview.view.whatsnew.WhatsNewFragment;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Satellite data, "what's new" and announcements from the update server, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class ContentJobsTest {
    @Test
    public void updateServerContentReachesTheUser() throws Exception {
        // Starts the local server and stores its base URL where the app reads the update server
        // address, so the chain's downloads go to it.
        String base = host.ContentServer.start();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("update_server_base_url", base).commit();
        // Sets Robolectric's emulated clock to wall-clock time, so times read through SystemClock
        // and System.currentTimeMillis agree.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        // AsyncTasks run synchronously on the thread that executes them instead of in the
        // background.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // A single idle runs only what is already queued; the chain posts its next step as each
        // one ends, so idling is repeated to let it advance.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(new File(activity.getFilesDir(), "dataFiles/tle.txt").exists());

        // A rotation in between keeps the chain's result and the open "what's new".
        controller.recreate();
        activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.completedInit);
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag(WhatsNewFragment.TAG));
        // The first page of the pager already has its image after the recreate.
        assertNotNull(((android.widget.ImageView) ((androidx.viewpager.widget.ViewPager) activity.findViewById(R.id.whatsNewPager)).getChildAt(0)).getDrawable());
        Button next = activity.findViewById(R.id.whatsNewNextButton);
        // Two taps on Next end the "what's new" here, closing its fragment and storing 2 as the
        // seen version.
        next.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        next.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(WhatsNewFragment.TAG));
        assertEquals(2, PreferenceManager.getDefaultSharedPreferences(activity).getInt("whats_new_seen_version", 0));

        // Pausing and resuming runs the announcement check; idling lets the announcement start.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started;
        // Drains the recorded activity starts, skipping any without a component or of another
        // class, until AnnouncementActivity is found or the queue is empty, in which case started
        // is null and the next assertion fails.
        while ((started = shadowOf(activity).getNextStartedActivity()) != null
                && !AnnouncementActivity.class.getName().equals(started.getComponent() == null ? null : started.getComponent().getClassName())) {
        }
        assertNotNull(started);
        // Showing the announcement records its last display date under its identifier.
        assertTrue(activity.getSharedPreferences("com.t11.skyview.ANNOUNCEMENTS_FILE_KEY", 0).contains("last_display_date.announcement1"));
    }

    @Test
    public void featureImagesArrivingAfterDoneAreLeftAlone() throws Exception {
        String base = host.ContentServer.start();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("update_server_base_url", base).commit();
        // The feature images are held back, as on a slow network.
        java.util.List<Runnable> images = new java.util.ArrayList<>();
        // Tasks whose call stack passes through asynchronouslyDownloadFeatureImageForScreenScale
        // are queued instead of run; everything else runs inline, so only the images are delayed.
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            for (StackTraceElement caller : new Throwable().getStackTrace()) {
                if (caller.getMethodName().equals("asynchronouslyDownloadFeatureImageForScreenScale")) {
                    images.add(task);
                    return;
                }
            }
            task.run();
        });
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Closes "what's new" before any held image has arrived.
        for (int i = 0; i < 2; i++) {
            activity.findViewById(R.id.whatsNewNextButton).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(WhatsNewFragment.TAG));
        assertTrue(images.size() > 0);
        // Only now do the held image downloads finish; the test passes if their completion against
        // a closed fragment throws nothing.
        images.forEach(Runnable::run);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
