/*
 * Tests SceneFragment's snapshot and AR camera handling inside MainActivity, with Robolectric's
 * native graphics. start marks the tutorial as seen, builds the activity and idles the looper
 * before fetching the fragment by tag. HostGL.drawFrame renders a frame of the scene's surface
 * view at a chosen size, and a snapshot queued by the button is served on that frame. A snapshot
 * locks portrait orientation and sets pictureInProgress. It writes a JPEG under the external
 * Snapshots folder and starts a share chooser for a result with a FileProvider content URI. The
 * returned result, or a failed camera picture, clears the flag and unlocks orientation.
 */
package com.t11.skyview.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;

import com.t11.skyview.MainActivity;
import com.t11.skyview.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Arrays;

import host.HostGL;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SceneFragmentTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
	private MainActivity activity;

	/** FileProvider keeps the roots it resolved in a static cache, which outlives each test's files directory. */
	@Before
	public void forgetFileProviderRoots() {
		ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(androidx.core.content.FileProvider.class, "sCache").clear();
	}

	private SceneFragment start() {
		// Committed before buildActivity so the activity's startup already sees it.
		prefs.edit().putBoolean(app.getString(R.string.pref_key_tutorial_was_seen), true).commit();
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		return (SceneFragment) activity.getSupportFragmentManager().findFragmentByTag(SceneFragment.TAG);
	}

	private void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	private void setArCamera(boolean on) {
		prefs.edit().putBoolean(app.getString(R.string.pref_key_display_ar_camera), on).commit();
		// Idling lets work the preference change posts run before the test checks the camera.
		idle();
	}

	@Test
	public void snapshotIsSavedAndOfferedToShareThroughAContentUri() throws Exception {
		SceneFragment scene = start();
		activity.findViewById(R.id.snapshotButton).performClick();
		assertTrue(activity.pictureInProgress);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());

		// The GL thread draws the next frame, which serves the queued snapshot.
		new HostGL().drawFrame(scene.getSceneSurfaceView(), 40, 30);
		// Lets the snapshot's posted save and share steps run.
		idle();

		ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(4161, chooser.requestCode);
		Intent share = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		// The read grant lets the receiving app open the content URI.
		assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals("content", uri.getScheme());
		assertEquals("com.t11.skyviewfree.fileprovider", uri.getAuthority());
		// The URI's last segment is the file name inside the Snapshots folder.
		File saved = new File(new File(activity.getExternalFilesDir(null), "Snapshots"), uri.getLastPathSegment());
		byte[] jpeg = java.nio.file.Files.readAllBytes(saved.toPath());
		// The JPEG is as wide as the 40 px frame it was read from.
		assertEquals(40, BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getWidth());

		// The chooser returning is what clears the flag and restores the unspecified orientation.
		shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, null);
		assertFalse(activity.pictureInProgress);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());
	}

	@Test
	public void arSnapshotDrawsTheSkyOverTheCameraPhoto() throws Exception {
		// Camera permission and the AR preference are set before start so the fragment opens the
		// camera as it comes up.
		shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
		prefs.edit().putBoolean(app.getString(R.string.pref_key_display_ar_camera), true).commit();
		SceneFragment scene = start();
		HostGL gl = new HostGL();
		gl.drawFrame(scene.getSceneSurfaceView(), 40, 30);
		// GL rows count from the bottom, so this 10 by 10 red square is the bottom-left corner.
		for (int x = 0; x < 10; x++)
			for (int y = 0; y < 10; y++)
				gl.setPixel(x, y, 255, 0, 0, 255); // a red body at the bottom left, clear sky elsewhere

		activity.findViewById(R.id.snapshotButton).performClick();
		// This frame serves the snapshot queued by the click.
		gl.drawFrame(scene.getSceneSurfaceView(), 40, 30);
		idle();

		Intent share = shadowOf(activity).getNextStartedActivityForResult().intent.getParcelableExtra(Intent.EXTRA_INTENT);
		Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
		byte[] jpeg = java.nio.file.Files.readAllBytes(new File(new File(activity.getExternalFilesDir(null), "Snapshots"), uri.getLastPathSegment()).toPath());
		Bitmap saved = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
		assertEquals(40, saved.getWidth());
		// After the top-down flip, bitmap row 26 of 30 is GL row 30 - 1 - 26 = 3, inside the red
		// square. The top-right pixel lies in clear sky, so the camera photo shows through there.
		int sky = saved.getPixel(3, 26), photo = saved.getPixel(30, 5);
		assertTrue(android.graphics.Color.red(sky) > 200 && android.graphics.Color.green(sky) < 60);
		assertEquals(0x80, android.graphics.Color.green(photo), 12);
	}

	@Test
	public void failedCameraPictureUnlocksOrientationAndSharesNothing() {
		shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
		prefs.edit().putBoolean(app.getString(R.string.pref_key_display_ar_camera), true).commit();
		SceneFragment scene = start();
		// Set only because the AR preference was on at start.
		assertNotNull(scene.augmentedRealityCamera);

		// The camera view is turned off before the sky's frame completes the snapshot.
		activity.findViewById(R.id.snapshotButton).performClick();
		setArCamera(false);
		assertFalse(activity.pictureInProgress);
		assertFalse(scene.snapshotInProgress);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());
		// No chooser was started because no file was saved.
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
	}

	@Test
	public void arPreferenceTurnsTheCameraPreviewOnAndOff() {
		SceneFragment scene = start();
		// The fragment's first child is the camera preview view.
		View cameraView = ((ViewGroup) scene.getView()).getChildAt(0);

		setArCamera(true);
		Camera camera = scene.augmentedRealityCamera;
		assertTrue(shadowOf(camera).isPreviewing());
		assertEquals(View.VISIBLE, cameraView.getVisibility());
		// While the camera preview is on, the drawn sky sphere is hidden.
		assertFalse(SceneFragment.SVController.isSkySphereVisible());

		setArCamera(false);
		assertNull(scene.augmentedRealityCamera);
		// The camera taken before the switch is released, not only dropped from the field.
		assertTrue(shadowOf(camera).isReleased());
		assertEquals(View.INVISIBLE, cameraView.getVisibility());
		assertTrue(SceneFragment.SVController.isSkySphereVisible());
	}

	@Test
	public void previewSizeMatchesTheAspectRatioBeforeTheHeight() throws Exception {
		SceneFragment scene = start();
		Camera camera = Camera.open();
		Method choose = SceneFragment.class.getDeclaredMethod("getOptimalPreviewSize", java.util.List.class, int.class, int.class);
		choose.setAccessible(true);

		// The target ratio is 16:9. Only 1920x1080 has it, since 1440x1080 and 640x480 are both
		// 4:3.
		Camera.Size size = (Camera.Size) choose.invoke(scene, Arrays.asList(camera.new Size(1440, 1080),
				camera.new Size(1920, 1080), camera.new Size(640, 480)), 1920, 1080);
		assertEquals(1920, size.width);
		// No size has the ratio: the nearest height wins.
		size = (Camera.Size) choose.invoke(scene, Arrays.asList(camera.new Size(800, 600), camera.new Size(1600, 1200)), 1920, 1080);
		assertEquals(1200, size.height);
	}

	@Test
	public void snapshotFrameIsTurnedToArgbAndFlippedTopDown() throws Exception {
		SceneFragment scene = start();
		HostGL gl = new HostGL();
		gl.drawFrame(scene.getSceneSurfaceView(), 4, 2);
		// GL (0,0) is bottom-left and (3,1) is top-right of the 4 by 2 frame.
		gl.setPixel(0, 0, 255, 0, 0, 255);
		gl.setPixel(3, 1, 0, 0, 255, 255);

		// The bitmap is created ahead of the snapshot so the callback fills it with the frame's
		// pixels.
		SnapshotCallback callback = new SnapshotCallback(scene, new File(app.getCacheDir(), "frame.jpg"));
		callback.bitmap = Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888);
		scene.getSceneSurfaceView().requestSnapshot(callback);
		// The snapshot request is served on this next frame.
		gl.drawFrame(scene.getSceneSurfaceView(), 4, 2);

		// GL's bottom-left red pixel ends up bottom-left in the top-down bitmap, and blue stays blue.
		assertEquals(0xFFFF0000, callback.bitmap.getPixel(0, 1));
		assertEquals(0xFF0000FF, callback.bitmap.getPixel(3, 0));
		// Bitmap (0,0) maps to GL (0,1), which was never painted and so stays 0.
		assertEquals(0, callback.bitmap.getPixel(0, 0));
	}
}
