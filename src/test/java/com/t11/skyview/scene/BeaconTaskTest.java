/*
 * Tests BeaconTask, which plays sounds as the camera direction nears the selected body. The first
 * test launches MainActivity with the beacon preference on and pauses it so the task runs only
 * when called. It then selects the Moon, feeds rotation-vector readings through point, runs the
 * task by hand and inspects the SoundPool shadow for the beep and lock sounds. The second test
 * reaches the private period function through reflection.
 */
package com.t11.skyview.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.t11.skyview.MainActivity;
import com.t11.skyview.R;
import com.t11.skyview.database.DBAccess;
import com.t11.skyview.sound.SoundController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSoundPool;

import java.lang.reflect.Method;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class BeaconTaskTest {

	private static final int MOON = 250004; // azimuth 120, altitude 35 in the app's data

	/** Points the device's back camera at an azimuth and altitude (degrees). */
	private static void point(double azimuth, double altitude) {
		// Half-angles of the rotation quaternion: a turn of -azimuth about the vertical and a tilt
		// of altitude + 90 degrees. The tilt lifts the back camera from straight down, where it
		// faces when the device lies flat, up to the altitude.
		double phi = Math.toRadians(-azimuth) / 2, theta = Math.toRadians(altitude + 90) / 2;
		SceneFragment.SVController.sensorRotationVectorChanged((float) (Math.cos(phi) * Math.sin(theta)),
				(float) (Math.sin(phi) * Math.sin(theta)), (float) (Math.cos(theta) * Math.sin(phi)), System.nanoTime(), 3);
	}

	@Test
	public void beaconBeepsNearTheSelectedBodyAndLocksOnIt() {
		Application app = RuntimeEnvironment.getApplication();
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putBoolean(app.getString(R.string.pref_key_tutorial_was_seen), true)
				.putBoolean(app.getString(R.string.pref_key_beacon), true).commit();
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		// 100 ms of looper time lets the activity attach the scene fragment before it is looked up
		// by tag.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		SceneFragment scene = (SceneFragment) controller.get().getSupportFragmentManager().findFragmentByTag(SceneFragment.TAG);
		controller.pause(); // stops the fragment's own beacon timer; the task is run here instead
		// The body is fetched by id from the shared database, the same one the scene draws from.
		SceneFragment.SVController.selectBody(DBAccess.getBodyForBodyID(MOON));
		ShadowSoundPool pool = shadowOf(SoundController.instance.soundPool);
		BeaconTask beacon = new BeaconTask(scene);

		point(120, 75); // 40 degrees off: silent
		beacon.run();
		assertFalse(pool.wasResourcePlayed(R.raw.beep_one));

		point(120, 45); // 10 degrees off: a beep
		beacon.run();
		assertTrue(pool.wasResourcePlayed(R.raw.beep_one));

		point(120, 35.5); // centred: the lock tone, once
		beacon.run();
		// Run twice while still centred, the lock tone plays only once.
		beacon.run();
		assertEquals(1, pool.getResourcePlaybacks(R.raw.beep_two).size());
	}

	@Test
	public void beepPeriodGrowsWithTheAngleBetweenLockAndOuterRange() throws Exception {
		Method period = BeaconTask.class.getDeclaredMethod("calculateBeaconFrequency", float.class);
		period.setAccessible(true);
		// Arguments at or below 0.04 and at 0.5 return the sentinel Long.MAX_VALUE instead of a
		// period.
		assertEquals(Long.MAX_VALUE, period.invoke(null, 0.04f));
		assertEquals(Long.MAX_VALUE, period.invoke(null, 0.5f));
		long near = (Long) period.invoke(null, 0.05f), mid = (Long) period.invoke(null, 0.2f), far = (Long) period.invoke(null, 0.43f);
		// Between 0.05 and 0.43 the period rises with the angle and stays within 100 to 1000.
		assertTrue(near >= 100 && near < mid && mid < far && far <= 1000);
	}
}
