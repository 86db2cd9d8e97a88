/*
 * Follows the background music player through one app session. It starts playing once the main
 * screen is set up, and it stops and resumes as the music preference flips. It keeps playing at
 * reduced volume while the settings screen is in front, and it pauses when both screens are
 * stopped. Every assertion is on the one MediaPlayer held in the SoundController instance's
 * bgmPlayer field.
 */
package com.t11.skyview.sound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.t11.skyview.MainActivity;
import com.t11.skyview.R;
import com.t11.skyview.view.settings.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** One test only: the process lifecycle the music follows is one per test JVM. */
@RunWith(RobolectricTestRunner.class)
public class SoundControllerTest {

	@Test
	public void musicFollowsItsPreferencePlaysLowerInSettingsAndPausesWithTheApp() {
		Application app = RuntimeEnvironment.getApplication();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		// Runs the queued main-looper work so the player has started before it is checked.
		shadowOf(Looper.getMainLooper()).idle();
		MediaPlayer music = SoundController.instance.bgmPlayer;
		assertTrue(music.isPlaying());
		// commit writes the preference at once, and the player state is checked straight after
		// with no looper idling.
		prefs.edit().putBoolean(app.getString(R.string.pref_key_music), false).commit();
		assertFalse(music.isPlaying());
		prefs.edit().putBoolean(app.getString(R.string.pref_key_music), true).commit();
		assertTrue(music.isPlaying());

		// Main is paused before settings is set up and stopped only after, following the order in
		// which Android hands one activity over to the next.
		main.pause();
		ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class).setup();
		main.stop();
		// One second of looper time lets delayed work, such as a pause or a volume change, run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(music.isPlaying());
		// 0.35 of full volume on the left channel, with 0.01 of tolerance for float rounding.
		assertEquals(0.35f, shadowOf(music).getLeftVolume(), 0.01f);

		settings.pause().stop();
		// With both screens stopped and another second of looper time run, the music ends up
		// paused.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertFalse(music.isPlaying());
	}
}
