/*
 * Exercises the sky view's overlay under Robolectric: each test starts the real main activity and
 * steers the scene controller singleton by pointing the phone, selecting bodies, freezing the
 * scene date or feeding sensor accuracy. Helpers send touches and read texts back from views and
 * text switchers. After each step they let one second of main-looper time run, so posted and
 * delayed work has finished. The tests cover naming and selecting the body under the reticle,
 * paging its tidbits and opening and closing the detail tray. They also cover caption sizing, a
 * favourite that outlasts a restart, scrubbing along a satellite track, the RA/DEC readout and the
 * calibration dialog.
 */
package com.t11.skyview.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import com.t11.skyview.MainActivity;
import com.t11.skyview.R;
import com.t11.skyview.database.DBAccess;
import com.t11.skyview.scene.BodyInfo;
import com.t11.skyview.scene.SceneFragment;
import com.t11.skyview.scene.SceneViewController;
import com.t11.skyview.sound.SoundController;
import java.util.Date;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** The sky overlay's jobs, from the app's start, with the engine stand-in answering. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SceneOverlayFragmentTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The same singleton the activity uses, so calls on it here change what the screen shows.
     */
    private final SceneViewController svc = SceneViewController.getInstance();
    /**
     * Sensor event time in nanoseconds; point advances it by one second on each call, so every
     * reading is newer than the one before.
     */
    private long timestamp;

    @Before
    public void tutorialSeen() {
        // Marks the tutorial as seen so that start lands on the sky, and picks the RA/DEC
        // coordinate display that the readout assertions expect.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(app.getString(R.string.pref_key_tutorial_was_seen), true)
                .putString(app.getString(R.string.pref_key_display_coordinate_display), app.getString(R.string.pref_key_display_coordinate_display_radec))
                .commit();
    }

    private MainActivity start() {
        // setup runs create, start, resume and visible, and the idle after it lets the posted
        // startup work finish.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    private static void idle() {
        // idleFor moves the paused main looper's clock one second ahead and runs every task that
        // falls due in that time, delayed ones included.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
    }

    /** Turns the phone so its back camera looks at (azimuth, altitude), as the rotation vector reports it. */
    private void point(double azimuth, double altitude) {
        // Feeds one rotation-vector reading through the scene controller test's helper; the
        // timestamp grows by 1,000,000,000 ns on each call.
        com.t11.skyview.scene.SceneViewControllerTest.point(svc, timestamp += 1_000_000_000L, azimuth, altitude);
        idle();
    }

    /** A quick finger drag over a view, in screen pixels. */
    private static void drag(View view, float fromX, float fromY, float toX, float toY) {
        // All four events share the down time t, with the moves and the up 50 ms apart, so the
        // whole gesture takes only 100 ms.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        // The midpoint move gives a gesture detector two movement samples from which to derive a
        // velocity.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, (fromY + toY) / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, toX, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, toY, 0));
        idle();
    }

    private static String text(MainActivity activity, int id) {
        return String.valueOf(((TextView) activity.findViewById(id)).getText());
    }

    /** Both views of a text switcher: the one shown and the one that showed before. */
    private static String switcherText(MainActivity activity, int id) {
        TextSwitcher switcher = activity.findViewById(id);
        // Joined with a bar, so a single string compares both children, whichever one the switcher
        // is currently showing.
        return ((TextView) switcher.getChildAt(0)).getText() + "|" + ((TextView) switcher.getChildAt(1)).getText();
    }

    @Test
    public void bodyUnderTheReticleIsNamedSelectedDetailedAndClosed() {
        MainActivity activity = start();
        point(0, 35.2 + 2.5);
        // Pointing at azimuth 0 and this altitude puts Polaris under the reticle; the name is
        // trimmed before it is compared.
        assertEquals("Polaris", text(activity, R.id.tiddySelectedBodyTextView).trim());
        assertTrue(switcherText(activity, R.id.tiddySelectedBodySubtitleTextSwitcher)
                .contains(DBAccess.bodyCaptionTextForBodyID((int) BodyInfo.STAR_POLARIS_BODY_ID)));
        // The DEC readout starts with +87, which shows that the RA/DEC display chosen in
        // tutorialSeen is in use.
        assertTrue(text(activity, R.id.decElTextView).startsWith("DEC:\n+87"));

        // The first click on the name selects the body under the reticle; the second click further
        // down opens its detail view.
        activity.findViewById(R.id.tiddySelectedBodyTextView).performClick();
        idle();
        assertEquals(BodyInfo.STAR_POLARIS_BODY_ID, svc.getSelectedBody().getBodyId());
        // Selecting a body also plays the select_body sound through the controller's sound pool.
        assertTrue(shadowOf(SoundController.instance.soundPool).wasResourcePlayed(R.raw.select_body));

        // Both children are kept, so a page counts as changed when either the shown text or the
        // previous text differs.
        String tidbit = switcherText(activity, R.id.tiddyTidbitTextSwitcher);
        activity.findViewById(R.id.nextTiddyButton).performClick();
        idle();
        String paged = switcherText(activity, R.id.tiddyTidbitTextSwitcher);
        assertNotEquals(tidbit, paged);
        // A swipe to the right on the tidbit pages back.
        TextSwitcher tidbits = activity.findViewById(R.id.tiddyTidbitTextSwitcher);
        // Drags from x 300 to x 20 along the same row, sent straight to the child view now shown.
        drag(tidbits.getCurrentView(), 300, 10, 20, 10);
        assertNotEquals(paged, switcherText(activity, R.id.tiddyTidbitTextSwitcher));

        activity.findViewById(R.id.tiddySelectedBodyTextView).performClick();
        idle();
        // The detail view holds at least one data row and shows the body's image.
        assertTrue(((LinearLayout) activity.findViewById(R.id.detailViewBodyDataContainer)).getChildCount() > 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.detailViewSelectedBodyImage).getVisibility());
        activity.findViewById(R.id.xButton).performClick();
        idle();
        assertEquals(View.GONE, activity.findViewById(R.id.detailView).getVisibility());
        // The i-button, or dragging the tray up, maximizes it again.
        activity.findViewById(R.id.iTiddyButton).performClick();
        idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.detailView).getVisibility());
        activity.findViewById(R.id.xButton).performClick();
        idle();
        // The drag runs from y 400 up to y 100 on the tray container.
        drag(activity.findViewById(R.id.detailViewContainerView), 100, 400, 100, 100);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.detailView).getVisibility());
        // The first x only closes the tray and keeps Polaris selected; the second x below clears
        // the selection.
        activity.findViewById(R.id.xButton).performClick();
        idle();
        assertEquals(BodyInfo.STAR_POLARIS_BODY_ID, svc.getSelectedBody().getBodyId());
        activity.findViewById(R.id.xButton).performClick();
        idle();
        assertNull(svc.getSelectedBody());
    }

    /** A finger tap at the centre of a view, dispatched from the window's root as the screen does. */
    private static void tap(MainActivity activity, int id) {
        View view = activity.findViewById(id);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // The centre in window coordinates; a view at (40, 900) sized 100 by 60 is hit at (90,
        // 930).
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        // Dispatching from the decor view sends the touch through the whole view hierarchy, so any
        // parent that intercepts touches gets its turn, as on a device.
        View root = activity.getWindow().getDecorView();
        long t = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    @Test
    public void iButtonTapsMoveTheTrayThroughItsStates() {
        MainActivity activity = start();
        point(0, 35.2 + 2.5);
        // The first tap selects the body with the tray still closed, the second opens the detail
        // view, and the third closes it again.
        tap(activity, R.id.iTiddyButton);
        assertEquals(BodyInfo.STAR_POLARIS_BODY_ID, svc.getSelectedBody().getBodyId());
        assertEquals(View.GONE, activity.findViewById(R.id.detailView).getVisibility());
        tap(activity, R.id.iTiddyButton);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.detailView).getVisibility());
        tap(activity, R.id.iTiddyButton);
        assertEquals(View.GONE, activity.findViewById(R.id.detailView).getVisibility());
    }

    /** The switcher's view that shows the caption. */
    private static TextView caption(TextSwitcher captions, String text) {
        // Checks every child rather than only the current one, so the match does not depend on
        // which child the switcher last switched to.
        for (int i = 0; i < captions.getChildCount(); i++)
            if (text.equals(String.valueOf(((TextView) captions.getChildAt(i)).getText())))
                return (TextView) captions.getChildAt(i);
        throw new AssertionError("no caption " + text);
    }

    @Test
    public void captionTooWideForItsLineShrinksAndAShortOneKeepsItsSize() {
        MainActivity activity = start();
        TextSwitcher captions = activity.findViewById(R.id.tiddySelectedBodySubtitleTextSwitcher);
        svc.selectBody(DBAccess.getBodyForBodyID((int) BodyInfo.MOON_BODY_ID));
        idle();
        TextView moon = caption(captions, "Earth's natural satellite");
        // The full size is 16 sp converted to pixels through the scaled density.
        float full = activity.getResources().getDisplayMetrics().scaledDensity * 16;
        // The long Moon caption is set below full size, and at that size its measured width fits
        // inside the view minus its padding.
        assertTrue(moon.getTextSize() < full);
        assertTrue(moon.getPaint().measureText(String.valueOf(moon.getText()))
                <= moon.getWidth() - moon.getPaddingLeft() - moon.getPaddingRight());

        svc.selectBody(DBAccess.getBodyForBodyID((int) BodyInfo.SUN_BODY_ID));
        idle();
        TextView sun = caption(captions, "Our star");
        // The short Sun caption keeps exactly the 16 sp size.
        assertEquals(full, sun.getTextSize(), 0.01);
    }

    @Test
    public void starredBodyStaysStarredAfterARestart() {
        MainActivity activity = start();
        svc.selectBody(DBAccess.getBodyForBodyID((int) BodyInfo.STAR_POLARIS_BODY_ID));
        idle();
        // The favourite button on the detail view stores Polaris as a favourite in the database.
        activity.findViewById(R.id.detailViewFavoriteButton).performClick();
        assertTrue(DBAccess.isBodyFavorite((int) BodyInfo.STAR_POLARIS_BODY_ID));
        // A second main activity runs the startup path again, and the favourite still reads as set
        // after it.
        start();
        assertTrue(DBAccess.isBodyFavorite((int) BodyInfo.STAR_POLARIS_BODY_ID));
    }

    @Test
    public void draggingAlongASatelliteTrackShowsItsTime() {
        MainActivity activity = start();
        // Gives the scene a 1000 by 2000 surface, so the touch coordinates below fall on a known
        // size.
        svc.onSurfaceChaned(1000, 2000);
        // Freezes the scene at 1,000,000 ms since the epoch, so the scrubber starts from a fixed
        // time.
        svc.freezeSceneDate(new Date(1_000_000));
        svc.selectBody(DBAccess.getBodyForBodyID((int) BodyInfo.ISS_BODY_ID));
        View sky = ((SceneFragment) activity.getSupportFragmentManager().findFragmentByTag(SceneFragment.TAG)).getSceneSurfaceView();
        // Touching down at (500, 100) on the sky shows the frozen time itself.
        sky.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 500, 100, 0));
        idle();
        assertEquals(java.text.DateFormat.getTimeInstance(java.text.DateFormat.SHORT).format(new Date(1_000_000)),
                text(activity, R.id.scrubberTextView));
        // Moving 250 px right, to x 750, shows 1,150,000 ms, 150 s later, which on this surface is
        // 600 ms per pixel.
        sky.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, 750, 100, 0));
        idle();
        assertEquals(java.text.DateFormat.getTimeInstance(java.text.DateFormat.SHORT).format(new Date(1_150_000)),
                text(activity, R.id.scrubberTextView));
    }

    @Test
    public void negativeDeclinationIsSplitByItsSize() {
        MainActivity activity = start();
        // Looked up by the tag n, under which the activity adds the overlay.
        SceneOverlayFragment overlay = (SceneOverlayFragment) activity.getSupportFragmentManager().findFragmentByTag("n");
        // 37.9 degrees of RA divided by 15 is 2.52667 h; 0.52667 h is 31.6 min, and 0.6 min is 36
        // s, giving 02h 31m 36s.
        overlay.onReticleAttitudeChanged(37.9f, -45.5f, 0f, 0f);
        idle();
        assertEquals("RA:\n02h 31m 36s", text(activity, R.id.raAzTextView));
        // The minus sign stays on the degrees, and the 0.5 degree fraction becomes 30' 00".
        assertEquals("DEC:\n-45\u00b0 30' 00\"", text(activity, R.id.decElTextView));
    }

    @Test
    public void calibrationDialogShowsUntilTheSensorIsReady() {
        start();
        // Reporting accuracy 3 and then 0 moves the sensor from high accuracy to unreliable, which
        // raises the calibration dialog.
        svc.sensorAccuracyChanged(3);
        svc.sensorAccuracyChanged(0);
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // When accuracy returns to 3, the same dialog is dismissed.
        svc.sensorAccuracyChanged(3);
        idle();
        assertFalse(dialog.isShowing());
    }
}
