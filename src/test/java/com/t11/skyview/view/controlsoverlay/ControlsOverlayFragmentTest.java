/*
 * Exercises the sky screen's controls panel in Robolectric by starting MainActivity, tapping the
 * hamburger button to open the panel, then driving its buttons and sliders. The helpers rely on
 * shared state: openPanel stores the started activity in the activity field, and panel, click and
 * status all look the fragment up again through that activity. After each tap the main looper is
 * advanced so posted work runs. Assertions then read back the default shared preferences, the
 * panel's status line, the scene controller and the intents the activity started.
 */
package com.t11.skyview.view.controlsoverlay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.SeekBar;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.t11.skyview.MainActivity;
import com.t11.skyview.R;
import com.t11.skyview.scene.SceneViewController;
import com.t11.skyview.view.settings.DateTimeActivity;
import com.t11.skyview.view.settings.SettingsActivity;
import com.t11.skyview.view.store.TEStoreActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ControlsOverlayFragmentTest {

	/**
	 * The Robolectric application and its default preferences are made once per test instance, so
	 * every test reads and writes the same store the app uses.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Tests write their setup values here before building the activity, so the values are in place
	 * when MainActivity starts.
	 */
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
	private MainActivity activity;

	/**
	 * Advances the paused main looper's clock by 100 ms, so posted and briefly delayed tasks such
	 * as fragment transactions run before the next assertion.
	 */
	private void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** Starts the app and opens the panel with the scene overlay's menu button. */
	private ControlsOverlayFragment openPanel() {
		// commit rather than apply, so the tutorial-seen flag is written before the activity is
		// built on the next line.
		prefs.edit().putBoolean(app.getString(R.string.pref_key_tutorial_was_seen), true).commit();
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		activity.findViewById(R.id.hamburgerButton).performClick();
		idle();
		return panel();
	}

	private ControlsOverlayFragment panel() {
		// Looks the fragment up by tag on every call, so it returns null once the panel is closed
		// and the current instance after a recreate.
		return (ControlsOverlayFragment) activity.getFragmentManager().findFragmentByTag(MainActivity.CONTROLS_FRAGMENT_TAG);
	}

	private void click(int id) {
		// Goes through panel() each time, so the tap reaches whichever fragment instance is
		// showing right now.
		panel().getView().findViewById(id).performClick();
		idle();
	}

	/** The status line's text. Robolectric's ViewAnimator shadow keeps its own displayed index, so
	 *  the switcher's setText always fills the view getNextView returns. */
	private String status() {
		TextSwitcher switcher = panel().getView().findViewById(R.id.controlsStatusTextSwitcher);
		// String.valueOf turns a null text into the string "null" rather than throwing.
		return String.valueOf(((TextView) switcher.getNextView()).getText());
	}

	private String string(int id) {
		return app.getString(id);
	}

	@Test
	public void menuButtonOpensAndClosesThePanel() {
		assertNotNull(openPanel());
		// A non-null parent shows the fragment's view was really added to the layout, not just
		// registered.
		assertNotNull(panel().getView().getParent());
		// A second tap on the same button closes the panel, and the tag lookup then finds nothing.
		activity.findViewById(R.id.hamburgerButton).performClick();
		idle();
		assertNull(panel());
	}

	@Test
	public void togglesWriteTheirPreferencesAndTheStatusLineClears() {
		openPanel();
		String nightKey = string(R.string.pref_key_display_night_mode);

		// Night mode cycles red, then green, then off, so three taps bring it back to where it
		// started.
		click(R.id.nightModeButton);
		assertEquals(string(R.string.pref_key_display_night_mode_red), prefs.getString(nightKey, null));
		assertEquals(string(R.string.controls_overlay_status_night_mode_enabled), status());
		// The sky overlay takes the filter too.
		assertEquals(SceneViewController.NightFilterMode.RED_FILTER,
				((com.t11.skyview.view.custom.TEImageButton) activity.findViewById(R.id.hamburgerButton)).nightFilterMode);
		click(R.id.nightModeButton);
		assertEquals(string(R.string.pref_key_display_night_mode_green), prefs.getString(nightKey, null));
		click(R.id.nightModeButton);
		assertEquals(string(R.string.pref_key_display_night_mode_off), prefs.getString(nightKey, null));
		assertEquals(string(R.string.controls_overlay_status_night_mode_disabled), status());

		click(R.id.musicButton);
		// The getBoolean default is true, so reading false proves the tap wrote false and did not
		// just leave the key missing.
		assertFalse(prefs.getBoolean(string(R.string.pref_key_music), true));
		assertEquals(string(R.string.controls_overlay_status_music_disabled), status());

		click(R.id.tracksButton);
		assertFalse(prefs.getBoolean(string(R.string.pref_key_display_object_trajectories), true));
		assertEquals(string(R.string.controls_overlay_status_object_tracks_disabled), status());

		click(R.id.arButton);
		// The default here is false, so reading true proves the tap stored true.
		assertTrue(prefs.getBoolean(string(R.string.pref_key_display_ar_camera), false));
		assertEquals(string(R.string.controls_overlay_status_ar_camera_enabled), status());

		// After 2.1 s more of looper time the status line has cleared, so the test checks an empty
		// string.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		assertEquals("", status());
	}

	@Test
	public void cameraViewWithoutThePermissionAsksForItAndARefusalOffersTheAppSettings() {
		openPanel();
		click(R.id.arButton);
		// The permission request is read from the activity's shadow, and its first entry must be
		// the camera permission.
		assertEquals(android.Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
		// Feeds a refusal straight into the activity's result callback. No system dialog is
		// involved.
		activity.onRequestPermissionsResult(1, new String[] { android.Manifest.permission.CAMERA },
				new int[] { android.content.pm.PackageManager.PERMISSION_DENIED });
		assertTrue(activity.permissionDialog.isShowing());
		// With a default of true, reading false shows the camera preference stayed off after the
		// refusal.
		assertFalse(prefs.getBoolean(string(R.string.pref_key_display_ar_camera), true));
		// Empties the started-activity queue, so the next pop returns only what the settings
		// button starts.
		shadowOf(activity).clearNextStartedActivities();
		activity.permissionDialog.findViewById(R.id.permissionDialogSettingsButton).performClick();
		assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
	}

	@Test
	public void openPanelStaysAboveTheSkyAfterARotation() {
		prefs.edit().putBoolean(app.getString(R.string.pref_key_tutorial_was_seen), true).commit();
		// The controller is kept, unlike in openPanel, because it is needed to recreate the
		// activity later.
		org.robolectric.android.controller.ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		idle();
		activity.findViewById(R.id.hamburgerButton).performClick();
		idle();
		// recreate destroys the activity and builds a new one, as on a rotation. The open panel
		// must come back as part of the restored state.
		controller.recreate();
		// The old reference points at the destroyed instance, so the new one is fetched before any
		// lookups.
		activity = controller.get();
		idle();
		android.view.ViewGroup container = (android.view.ViewGroup) panel().getView().getParent();
		// The panel's view must be the last child of its container, which is the one drawn on top
		// of the sky.
		assertEquals(panel().getView(), container.getChildAt(container.getChildCount() - 1));
	}

	@Test
	public void cameraViewIsRefusedWhileAnAccessoryIsActive() {
		// Stores an accessory bitmask of 2 before the activity is built, so the panel sees it on
		// the AR tap.
		prefs.edit().putInt(string(R.string.pref_key_accessory_activated_bitmask), 2).commit();
		openPanel();
		click(R.id.arButton);
		assertFalse(prefs.getBoolean(string(R.string.pref_key_display_ar_camera), false));
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void slidersChangeTheSceneSettingAndReportAgainstTheLastRelease() {
		openPanel();
		SeekBar stars = panel().getView().findViewById(R.id.starMagnitudeSeekBar);
		// The listener is taken from the shadow because onStopTrackingTouch has to be called by
		// hand. setProgress fires only onProgressChanged.
		SeekBar.OnSeekBarChangeListener listener = shadowOf(stars).getOnSeekBarChangeListener();
		String key = string(R.string.pref_key_display_visible_star_magnitude);

		stars.setProgress(70);
		// Each setProgress writes the preference at once, without waiting for a release.
		assertEquals(70, prefs.getInt(key, 0));
		// The scene takes the value on its GL thread.
		SceneViewController scene = SceneViewController.getInstance();
		// The scene applies the value on its own thread, so this polls for up to 5 s of wall time,
		// yielding between checks.
		for (long end = System.currentTimeMillis() + 5000; scene.getNormalizedVisualMagnitude() != 70 && System.currentTimeMillis() < end; )
			Thread.yield();
		assertEquals(70, scene.getNormalizedVisualMagnitude(), 0);
		stars.setProgress(40);
		assertEquals(40, prefs.getInt(key, 0));
		stars.setProgress(50);
		// Releasing at 50 reports unchanged even though the last value set before it was 40, so
		// the in-between setProgress calls do not decide the comparison.
		listener.onStopTrackingTouch(stars);
		assertEquals(string(R.string.controls_overlay_status_star_mag_unchanged), status());
		stars.setProgress(80);
		// The next release at 80 is compared with the release at 50, giving the increased message.
		listener.onStopTrackingTouch(stars);
		assertEquals(string(R.string.controls_overlay_status_star_mag_increased), status());

		SeekBar planets = panel().getView().findViewById(R.id.planetSizeSeekBar);
		planets.setProgress(10);
		assertEquals(10, prefs.getInt(string(R.string.pref_key_display_planet_size), 0));
		shadowOf(planets).getOnSeekBarChangeListener().onStopTrackingTouch(planets);
		assertEquals(string(R.string.controls_overlay_status_planet_size_decreased), status());
	}

	@Test
	public void settingsDateAndDownloadsButtonsOpenTheirScreens() {
		openPanel();
		// Drains earlier starts, so each pop below returns the intent from the button just tapped.
		shadowOf(activity).clearNextStartedActivities();
		click(R.id.settingsButton);
		assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		click(R.id.dateButton);
		assertEquals(DateTimeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// The free edition offers the store.
		click(R.id.downloadsButton);
		assertEquals(TEStoreActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		click(R.id.snapshotButton);
		// The snapshot button starts no screen. It sets the activity's pictureInProgress flag
		// instead.
		assertTrue(activity.pictureInProgress);
	}
}
