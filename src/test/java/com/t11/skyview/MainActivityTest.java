/*
 * Starts MainActivity under Robolectric and checks what the start-up chain leaves behind: the
 * scene and its overlay fragment, the first-run tutorial, display settings applied on resume, the
 * current-location preference and a sighting alert. The start helper builds the activity through
 * setup and then advances the main looper by one second, so work posted with short delays during
 * start-up has run. The tests steer the activity mostly through the default shared preferences,
 * set before a start or between pause and resume.
 */
package com.t11.skyview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import com.t11.skyview.scene.SceneFragment;
import com.t11.skyview.view.SceneOverlayFragment;
import com.t11.skyview.view.settings.TutorialActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Application and default preferences that the activity reads its settings from and writes the
     * scene origin to.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    private MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs tasks posted up to one second ahead, not only those already due.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        return activity;
    }

    @Test
    public void startRunsTheChainAndShowsTheSkyWithItsOverlay() {
        MainActivity activity = start();
        assertTrue(activity.completedInit);
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag(SceneFragment.TAG));
        // The overlay is registered under the tag "n".
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("n") instanceof SceneOverlayFragment);
        assertNotNull(activity.findViewById(R.id.hamburgerButton));
        // After the chain, no overlay view is left set on the activity.
        assertNull(activity.overlayView);
    }

    @Test
    public void comingBackInANewProcessStartsAfresh() {
        android.os.Bundle state = new android.os.Bundle();
        // Takes the state bundle a stopped activity saves, to hand to a fresh activity below.
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop().saveInstanceState(state);
        MainActivity.appContext = null; // as in the new process the system starts
        // Restoring from the saved bundle must still run the full chain and rebuild the overlay.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup(state).get();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertTrue(activity.completedInit);
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("n") instanceof SceneOverlayFragment);
    }

    @Test
    public void firstRunOpensTheTutorialAndLaterRunsDoNot() {
        // First start: with no tutorial-seen flag, the first activity started is the tutorial.
        Intent tutorial = shadowOf(start()).getNextStartedActivity();
        assertEquals(TutorialActivity.class.getName(), tutorial.getComponent().getClassName());

        // The flag goes into the same preferences, so the second start in this test sees it.
        prefs.edit().putBoolean(app.getString(R.string.pref_key_tutorial_was_seen), true).commit();
        Intent next = shadowOf(start()).getNextStartedActivity();
        // Another activity may still be started, so only a tutorial start fails the test.
        assertTrue(next == null || !TutorialActivity.class.getName().equals(next.getComponent().getClassName()));
    }

    @Test
    public void displaySettingsTakeEffectWhenTheSkyComesBack() {
        org.robolectric.android.controller.ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Settings changed while paused must be picked up on resume, without recreating the
        // activity.
        controller.pause();
        prefs.edit().putBoolean(app.getString(R.string.pref_key_display_keep_screen_on), true)
                .putString(app.getString(R.string.pref_key_display_night_mode), app.getString(R.string.pref_key_display_night_mode_red)).commit();
        controller.resume();
        MainActivity activity = controller.get();
        // The window flag and the button's night filter mode show both settings applied.
        assertTrue((activity.getWindow().getAttributes().flags & android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertEquals(com.t11.skyview.scene.SceneViewController.NightFilterMode.RED_FILTER,
                ((com.t11.skyview.view.custom.TEImageButton) activity.findViewById(R.id.hamburgerButton)).nightFilterMode);
    }

    @Test
    public void currentLocationWithoutPermissionIsTurnedOff() {
        String key = app.getString(R.string.pref_key_scene_origin_use_current_location);
        prefs.edit().putBoolean(key, true).commit();
        // With the preference on but no location permission granted, start-up turns the preference
        // off.
        start();
        assertFalse(prefs.getBoolean(key, true));
    }

    @Test
    public void currentLocationFixBecomesTheSceneOrigin() {
        String key = app.getString(R.string.pref_key_scene_origin_use_current_location);
        prefs.edit().putBoolean(key, true).commit();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE);
        // Permission granted and GPS enabled, so start-up can ask for location updates.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        start();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(48.85);
        fix.setLongitude(2.35);
        fix.setTime(System.currentTimeMillis());
        // The simulated fix is delivered to registered listeners, and idling lets the activity
        // handle it.
        shadowOf(lm).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(prefs.getBoolean(key, false));
        // The origin is stored as a long holding the double's raw bits, so it is read back with
        // longBitsToDouble; 48.85 must come back within 1e-9.
        assertEquals(48.85, Double.longBitsToDouble(prefs.getLong(app.getString(R.string.pref_key_scene_origin_latitude), 0)), 1e-9);
        assertEquals(2.35, Double.longBitsToDouble(prefs.getLong(app.getString(R.string.pref_key_scene_origin_longitude), 0)), 1e-9);
    }

    @Test
    public void sightingBroadcastShowsTheAlertThatPointsTheSkyAtTheBody() {
        start();
        long now = System.currentTimeMillis();
        Intent intent = new Intent("com.t11.skyview.notification.SIGHTING");
        // A sighting starting 600000 ms (ten minutes) from now and ending 900000 ms (fifteen
        // minutes) from now, packed into the broadcast intent.
        new com.t11.skyview.sightings.Sighting(new com.t11.skyview.scene.BodyInfo(25544, 131072, "ISS"), new java.util.Date(now + 600000L),
                new java.util.Date(now + 900000L)).pack(intent);
        // Sent through LocalBroadcastManager, so only receivers registered there hear it; idling
        // delivers it.
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(app).sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
        android.app.AlertDialog alert = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // The alert's positive button selects the sighted body in the scene controller.
        alert.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(25544, com.t11.skyview.scene.SceneViewController.getInstance().getSelectedBody().getBodyId());
    }
}
