/*
 * Tests SceneViewController's listener callbacks with the scene's origin at latitude 35.1994.
 * Tests feed rotation-vector readings through point, touch events and accuracy changes. Each
 * callback is recorded as a string in events, so both the events and their order are asserted. svc
 * is a shared singleton: startScene registers this test's listeners and enables targeting,
 * selection, the reticle and the scrubber, and stopListening removes the listeners so later tests
 * do not hear them.
 */
package com.t11.skyview.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.ui2.InitFragment;

@RunWith(RobolectricTestRunner.class)
public class SceneViewControllerTest {
    private final SceneViewController svc = SceneViewController.getInstance();
    private final List<String> events = new ArrayList<>();
    /**
     * Filled by the reticle listener in the order (RA, Dec, azimuth, elevation).
     */
    private final float[] attitude = new float[4];
    private long timestamp;

    private final BodySelectionListener selection = new BodySelectionListener() {
        @Override public void onBodySelected(BodyInfo body) { events.add("selected " + body.getBodyId()); }
        @Override public void onSelectionCleared() { events.add("selection cleared"); }
        @Override public void onBodyTargeted(BodyInfo body) { events.add("targeted " + body.getBodyId()); }
        @Override public void onTargetCleared() { events.add("target cleared"); }
    };
    private final ScrubberListener scrubber = new ScrubberListener() {
        @Override public void onScrubberEnteredTrack(BodyInfo body, long time) { events.add("entered " + body.getBodyId() + " at " + time); }
        @Override public void onScrubberMoved(BodyInfo body, long time) { events.add("moved to " + time); }
        @Override public void onScrubberExitedTrack(BodyInfo body) { events.add("exited " + body.getBodyId()); }
    };
    private final ReticleAttitudeListener reticle = (a, b, c, d) -> {
        attitude[0] = a; attitude[1] = b; attitude[2] = c; attitude[3] = d;
    };
    private final SensorStatusListener sensor = status -> events.add(status.name());

    @Before
    public void startScene() {
        Context context = RuntimeEnvironment.getApplication();
        // The data files are copied before initializeSceneResources reads them.
        InitFragment.copyAssetDirectory(context, "dataFiles");
        svc.initializeSceneResources(context);
        svc.setSceneOrigin(new SceneViewController.Location(35.1994, -106.755025));
        svc.setReticleEnabled(true);
        svc.setTargetBodiesEnabled(true);
        svc.setSelectBodiesEnabled(true);
        svc.setScrubberEnabled(true);
        svc.addSelectionListener(selection);
        svc.addTrackListener(scrubber);
        svc.addReticleListener(reticle);
        svc.addSensorStatusListener(sensor);
    }

    @After
    public void stopListening() {
        svc.removeSelectionListener(selection);
        svc.removeTrackListener(scrubber);
        svc.removeReticleListener(reticle);
        svc.removeSensorStatusListener(sensor);
    }

    private void point(double azimuth, double altitude) {
        // Each reading is one second, 1e9 ns, later than the one before.
        point(svc, timestamp += 1_000_000_000L, azimuth, altitude);
    }

    /** Turns the device so its back camera looks at (azimuth, altitude), as the rotation vector sensor reports it at timestamp. */
    public static void point(SceneViewController svc, long timestamp, double azimuth, double altitude) {
        double a = Math.toRadians(90 + altitude) / 2, b = Math.toRadians(-azimuth) / 2;
        // The quaternion (turn about up by -azimuth) * (tilt about east), with w = cos(a) * cos(b) kept >= 0.
        double sign = Math.signum(Math.cos(a) * Math.cos(b)) < 0 ? -1 : 1;
        // The x, y and z parts of the rotation vector; w is left implied.
        svc.sensorRotationVectorChanged((float) (sign * Math.cos(b) * Math.sin(a)), (float) (sign * Math.sin(b) * Math.sin(a)),
                (float) (sign * Math.cos(a) * Math.sin(b)), timestamp, 3);
    }

    @Test
    public void bodyUnderTheReticleIsTargetedThenSelectedAndCleared() {
        // From latitude 35.2, Polaris stands about 35.2 degrees high in the north. The reticle is
        // aimed 2.5 degrees above it.
        point(0, 35.2 + 2.5);
        assertEquals(List.of("READY", "targeted " + BodyInfo.STAR_POLARIS_BODY_ID), events);
        // Polaris, seen from latitude 35.2: the reticle reads (RA, Dec, azimuth, elevation).
        assertEquals(37.7, attitude[3], 0.01);
        assertEquals(0, Math.min(attitude[2], 360 - attitude[2]), 0.01);
        // Aimed 2.5 degrees past the pole, the reticle reads declination 90 - 2.5 = 87.5.
        assertEquals(87.5, attitude[1], 0.1);

        svc.selectTargetedBody();
        // One degree farther up, the target is cleared but the selection stays until
        // clearSelection.
        point(0, 35.2 + 3.5);
        svc.clearSelection();
        assertEquals(List.of("READY", "targeted 100056", "selected 100056", "target cleared", "selection cleared"), events);
        assertNull(svc.getSelectedBody());
    }

    @Test
    public void draggingWhileASatelliteIsSelectedMovesAlongItsTrack() {
        svc.onSurfaceChaned(1000, 2000);
        // The scene date is frozen at 1,000,000 ms, which becomes the scrubber's entry time.
        svc.freezeSceneDate(new Date(1_000_000));
        svc.selectBody(new BodyInfo((int) BodyInfo.ISS_BODY_ID, (int) BodyInfo.Category_Satellite_Earth, "ISS"));
        svc.mouseButtonPressEvent(500, 1000, 1);
        // The drag covers 250 of 1000 px, so 600,000 ms / 4 = 150,000 ms. 1,000,000 + 150,000 =
        // 1,150,000.
        svc.mouseMoveEvent(750, 1000);
        svc.mouseButtonReleaseEvent(750, 1000, 1);
        // A quarter of the width is a quarter of the ten minutes the drag covers.
        assertEquals(List.of("selected 25544", "entered 25544 at 1000000", "moved to 1150000", "exited 25544"), events);
    }

    @Test
    public void tapOnABodySelectsIt() {
        svc.onSurfaceChaned(1000, 2000);
        point(0, 35.2 + 10);
        // 60 degrees of sky over 2000 px, y measured from the bottom: Polaris is 333 px below the centre.
        svc.mouseButtonPressEvent(500, 667, 1);
        svc.mouseButtonReleaseEvent(500, 667, 1);
        // No targeted event comes first, because the reticle is 10 degrees away from Polaris.
        assertEquals(List.of("READY", "selected " + BodyInfo.STAR_POLARIS_BODY_ID), events);
    }

    @Test
    public void sensorStatusFollowsTheAccuracy() {
        svc.sensorAccuracyChanged(2);
        // Accuracy 2 reports READY and 0 reports REQUIRES_CALIBRATION, each told once to the
        // listener.
        svc.sensorAccuracyChanged(0);
        assertEquals(List.of("READY", "REQUIRES_CALIBRATION"), events);
        assertEquals(SceneViewController.SensorStatus.REQUIRES_CALIBRATION, svc.getSensorStatus());
    }

    @Test
    public void hiddenSatelliteLayerIsNotTargeted() {
        assertTrue(svc.isSatelliteGroupVisible() && svc.isSkySphereVisible());
        svc.setSatelliteGroupVisible(false);
        // With satellites hidden, this direction targets nothing. After the layer is shown again,
        // the same direction targets the ISS.
        point(230, 40);
        svc.setSatelliteGroupVisible(true);
        point(230, 40);
        assertEquals(List.of("READY", "targeted " + BodyInfo.ISS_BODY_ID), events);
    }
}
