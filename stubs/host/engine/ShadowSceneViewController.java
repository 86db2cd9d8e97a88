/*
 * Keeps the engine state in static fields, so every controller shares one engine, and
 * initializeResourceProvider resets most of it but not the four update periods. Sensor updates
 * move the reticle and, when their periods allow, report attitude and retarget; presses, moves and
 * releases drive the scrubber and tap selection. Every change reaches the app only through
 * callback, which invokes the controller's method by reflection, and setSelection and setTarget
 * call back only when the body ID actually changes.
 */
package engine;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.t11.skyview.scene.BodyInfo;
import com.t11.skyview.scene.SceneViewController;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.Date;

/**
 * Stands in for the native sky engine behind SceneViewController. Nothing is drawn. The engine's
 * state is kept in fields; each body has a fixed azimuth and altitude in the app's SkyView.db; the
 * rotation vector gives the reticle direction (the back camera's, -Z of the device), the nearest
 * body within TARGET_RADIUS_DEGREES of it becomes the target, and the controller's private Java
 * callbacks are called on each change, as the engine calls them.
 */
@Implements(className = "com.t11.skyview.scene.SceneViewController")
public class ShadowSceneViewController {
    static final double TARGET_RADIUS_DEGREES = 3;
    /** Sky height shown across the surface's height, for mapping taps to the sky. */
    static final double VERTICAL_FIELD_OF_VIEW_DEGREES = 60;
    /** Track time a scrubber drag across the whole surface width covers; the callbacks get the track point's time. */
    static final long SCRUBBER_MILLIS_PER_WIDTH = 10 * 60 * 1000;
    private static final long ALL_LAYERS = 0x5F;
    private static final long SATELLITES_MASK = 1L << 2, CONSTELLATION_MASKS = 3;
    private static final Class<?>[] BODY = {BodyInfo.class}, BODY_AND_TIME = {BodyInfo.class, long.class},
            FOUR_FLOATS = {float.class, float.class, float.class, float.class};

    @RealObject
    private SceneViewController controller;

    // The engine is one per process; initializeResourceProvider starts it afresh.
    private static String dataPath;
    private static int width = 1, height = 1;
    private static float density = 1;
    private static long cullMask = ALL_LAYERS;
    private static SceneViewController.NightFilterMode nightFilterMode = SceneViewController.NightFilterMode.NO_FILTER;
    private static float visualMagnitude, planetSize, azimuthOffset;
    private static SceneViewController.Location origin;
    private static int accessoryMode, sensorAccuracy;
    private static Date frozenDate;
    private static BodyInfo selectedBody, targetedBody;
    private static boolean reticleEnabled, selectEnabled, targetEnabled, scrubberEnabled, tracksEnabled;
    private static float attitudePeriod, bodyIntersectionsPeriod, trackIntersectionsPeriod, searchPointerPeriod;
    private static long lastAttitudeNanos, lastIntersectionNanos;
    private static double reticleAzimuth, reticleAltitude;
    private static float pressX, pressY;
    private static long scrubberStartMillis;
    private static boolean pressed, scrubbing;

    /** The scene date the sightings are placed on. */
    static Date sceneDate() {
        return frozenDate != null ? new Date(frozenDate.getTime()) : new Date();
    }

    @Implementation
    protected void initializeResourceProvider(String appFilePath, int screenWidth, int screenHeight, float screenDensityDpi) {
        dataPath = appFilePath + "/dataFiles";
        width = Math.max(screenWidth, 1);
        height = Math.max(screenHeight, 1);
        density = screenDensityDpi;
        cullMask = ALL_LAYERS;
        nightFilterMode = SceneViewController.NightFilterMode.NO_FILTER;
        visualMagnitude = planetSize = azimuthOffset = 0;
        origin = null;
        accessoryMode = sensorAccuracy = 0;
        frozenDate = null;
        selectedBody = targetedBody = null;
        reticleEnabled = selectEnabled = targetEnabled = scrubberEnabled = tracksEnabled = false;
        lastAttitudeNanos = lastIntersectionNanos = Long.MIN_VALUE;
        reticleAzimuth = reticleAltitude = 0;
        pressed = scrubbing = false;
    }

    @Implementation
    protected void onSurfaceChaned(int w, int h) {
        width = Math.max(w, 1);
        height = Math.max(h, 1);
    }

    @Implementation
    protected Date getSceneDate() {
        return sceneDate();
    }

    @Implementation
    protected void freezeSceneDate(Date date) {
        frozenDate = new Date(date.getTime());
    }

    @Implementation
    protected void unfreezeSceneDate() {
        frozenDate = null;
    }

    @Implementation
    protected boolean isSceneDateFrozen() {
        return frozenDate != null;
    }

    @Implementation
    protected SceneViewController.Location getSceneOrigin() {
        return origin;
    }

    @Implementation
    protected void setSceneOrigin(SceneViewController.Location location) {
        origin = location;
    }

    @Implementation
    protected float getNormalizedVisualMagnitude() {
        return visualMagnitude;
    }

    @Implementation
    protected void setNormalizedVisualMagnitude(float value) {
        visualMagnitude = value;
    }

    @Implementation
    protected float getNormalizedPlanetSize() {
        return planetSize;
    }

    @Implementation
    protected void setNormalizedPlanetSize(float value) {
        planetSize = value;
    }

    @Implementation
    protected long getSceneCullMask() {
        return cullMask;
    }

    @Implementation
    protected void setSceneCullMask(long mask) {
        cullMask = mask;
    }

    @Implementation
    protected int getNativeAccessoryMode() {
        return accessoryMode;
    }

    @Implementation
    protected void setNativeAccessoryMode(int mode) {
        accessoryMode = mode;
    }

    @Implementation
    protected void setAzimuthOffsetDegrees(float degrees) {
        azimuthOffset = degrees;
    }

    @Implementation
    protected float getAzimuthOffsetDegrees() {
        return azimuthOffset;
    }

    @Implementation
    protected void setNightFilterMode(SceneViewController.NightFilterMode mode) {
        nightFilterMode = mode;
    }

    @Implementation
    protected SceneViewController.NightFilterMode getNightFilterMode() {
        return nightFilterMode;
    }

    @Implementation
    protected void setReticleEnabled(boolean enabled) {
        reticleEnabled = enabled;
    }

    @Implementation
    protected boolean isReticleEnabled() {
        return reticleEnabled;
    }

    @Implementation
    protected void setSelectBodiesEnabled(boolean enabled) {
        selectEnabled = enabled;
    }

    @Implementation
    protected boolean isSelectBodiesEnabled() {
        return selectEnabled;
    }

    @Implementation
    protected void setTargetBodiesEnabled(boolean enabled) {
        targetEnabled = enabled;
        if (!enabled) {
            setTarget(null);
        }
    }

    @Implementation
    protected boolean isTargetBodiesEnabled() {
        return targetEnabled;
    }

    @Implementation
    protected void setScrubberEnabled(boolean enabled) {
        scrubberEnabled = enabled;
    }

    @Implementation
    protected boolean isScrubberEnabled() {
        return scrubberEnabled;
    }

    @Implementation
    protected void setDisplayTracksEnabled(boolean enabled) {
        tracksEnabled = enabled;
    }

    @Implementation
    protected boolean isDisplayTracksEnabled() {
        return tracksEnabled;
    }

    @Implementation
    protected void setUpdateReticleAttitudePeriod(float seconds) {
        attitudePeriod = seconds;
    }

    @Implementation
    protected void setUpdateSearchPointerPeriod(float seconds) {
        searchPointerPeriod = seconds;
    }

    @Implementation
    protected void setUpdateReticleTrackIntersectionsPeriod(float seconds) {
        trackIntersectionsPeriod = seconds;
    }

    @Implementation
    protected void setUpdateReticleBodyIntersectionsPeriod(float seconds) {
        bodyIntersectionsPeriod = seconds;
    }

    @Implementation
    protected int getSensorAccuracy() {
        return sensorAccuracy;
    }

    @Implementation
    protected void sensorAccuracyChanged(int accuracy) {
        boolean wasReady = sensorAccuracy > 0;
        sensorAccuracy = accuracy;
        if (wasReady != accuracy > 0) {
            callback("onSensorStatusChanged", new Class<?>[0]);
        }
    }

    /**
     * Rotation vector (x, y, z) = sin(angle/2) * axis, with the world's x east, y north, z up.
     * Reports the reticle's RA, Dec, azimuth and altitude (the order SceneOverlayFragment reads)
     * once per attitude period and retargets once per body-intersection period.
     */
    @Implementation
    protected void sensorRotationVectorChanged(float x, float y, float z, long timestamp, int accuracy) {
        sensorAccuracyChanged(accuracy);
        double w = Math.sqrt(Math.max(0, 1 - x * x - y * y - z * z));
        double east = -2 * (x * z + w * y), north = -2 * (y * z - w * x), up = -(1 - 2 * (x * x + y * y));
        reticleAzimuth = normalize(Math.toDegrees(Math.atan2(east, north)) + azimuthOffset);
        reticleAltitude = Math.toDegrees(Math.asin(Math.max(-1, Math.min(1, up))));
        if (reticleEnabled && due(timestamp, lastAttitudeNanos, attitudePeriod)) {
            lastAttitudeNanos = timestamp;
            double[] raDec = raDec(reticleAzimuth, reticleAltitude);
            callback("onReticleAttitudeChanged", FOUR_FLOATS, (float) raDec[0], (float) raDec[1],
                    (float) reticleAzimuth, (float) reticleAltitude);
        }
        if (targetEnabled && due(timestamp, lastIntersectionNanos, bodyIntersectionsPeriod)) {
            lastIntersectionNanos = timestamp;
            setTarget(nearestBody(reticleAzimuth, reticleAltitude, TARGET_RADIUS_DEGREES));
        }
    }

    @Implementation
    protected void mouseButtonPressEvent(float x, float y, int button) {
        pressed = true;
        pressX = x;
        pressY = y;
        if (scrubberEnabled && selectedBody != null && (selectedBody.getCategoryMask() & BodyInfo.Category_Satellite_Earth) != 0) {
            scrubbing = true;
            scrubberStartMillis = sceneDate().getTime();
            callback("onScrubberEntered", BODY_AND_TIME, selectedBody, scrubberStartMillis);
        }
    }

    @Implementation
    protected void mouseMoveEvent(float x, float y) {
        if (scrubbing) {
            callback("onScrubberMoved", BODY_AND_TIME, selectedBody, scrubberStartMillis + scrubberOffset(x));
        }
    }

    /** y is measured from the bottom. A release near the press is a tap: it selects the body tapped. */
    @Implementation
    protected void mouseButtonReleaseEvent(float x, float y, int button) {
        if (scrubbing) {
            scrubbing = false;
            callback("onScrubberExited", BODY, selectedBody);
        }
        boolean tap = pressed && Math.hypot(x - pressX, y - pressY) <= 10 * density;
        pressed = false;
        if (tap && selectEnabled) {
            double degreesPerPixel = VERTICAL_FIELD_OF_VIEW_DEGREES / height;
            double altitude = reticleAltitude + (y - height / 2.0) * degreesPerPixel;
            double azimuth = reticleAzimuth + (x - width / 2.0) * degreesPerPixel / Math.max(0.1, Math.cos(Math.toRadians(reticleAltitude)));
            BodyInfo tapped = nearestBody(normalize(azimuth), altitude, TARGET_RADIUS_DEGREES);
            if (tapped != null) {
                setSelection(tapped);
            }
        }
    }

    @Implementation
    protected void clearSelection() {
        setSelection(null);
    }

    @Implementation
    protected void selectBody(BodyInfo body) {
        setSelection(body);
    }

    @Implementation
    protected void selectTargetedBody() {
        if (targetedBody != null) {
            setSelection(targetedBody);
        }
    }

    @Implementation
    protected BodyInfo getSelectedBody() {
        return selectedBody;
    }

    @Implementation
    protected BodyInfo getTargetedBody() {
        return targetedBody;
    }

    /** Radians between the reticle and the selected body; 0 with no selection. */
    @Implementation
    protected float getAngleToSelectedBody() {
        double[] position = selectedBody == null ? null : position(selectedBody.getBodyId());
        return position == null ? 0 : (float) Math.toRadians(separation(reticleAzimuth, reticleAltitude, position[0], position[1]));
    }

    private void setSelection(BodyInfo body) {
        if (!sameBody(selectedBody, body)) {
            selectedBody = body;
            callback("onSelectedBodyChanged", BODY, body);
        }
    }

    private void setTarget(BodyInfo body) {
        if (!sameBody(targetedBody, body)) {
            targetedBody = body;
            callback("onTargetedBodyChanged", BODY, body);
        }
    }

    /** Calls one of the controller's private callbacks, as the engine does. */
    private void callback(String method, Class<?>[] types, Object... values) {
        ReflectionHelpers.callInstanceMethod(controller, method, ClassParameter.fromComponentLists(types, values));
    }

    private static boolean sameBody(BodyInfo a, BodyInfo b) {
        return a == null ? b == null : b != null && a.getBodyId() == b.getBodyId();
    }

    private static boolean due(long timestamp, long last, float periodSeconds) {
        return last == Long.MIN_VALUE || timestamp - last >= (long) (periodSeconds * 1e9);
    }

    private static long scrubberOffset(float x) {
        return (long) ((x - pressX) / width * SCRUBBER_MILLIS_PER_WIDTH);
    }

    /** The nearest body shown (satellite and constellation layers count) within radius degrees. */
    private static BodyInfo nearestBody(double azimuth, double altitude, double radius) {
        BodyInfo nearest = null;
        double best = radius;
        try (SQLiteDatabase db = SkyDatabase.open(dataPath, false);
             Cursor c = db.rawQuery("SELECT Body_ID, Category, Display_Name, Azimuth, Altitude FROM Body", null)) {
            while (c.moveToNext()) {
                long category = c.getLong(1);
                boolean hidden = ((category & BodyInfo.Category_Satellite_Earth) != 0 && (cullMask & SATELLITES_MASK) == 0)
                        || ((category & BodyInfo.Category_Constellation) != 0 && (cullMask & CONSTELLATION_MASKS) == 0);
                double distance = separation(azimuth, altitude, c.getDouble(3), c.getDouble(4));
                if (!hidden && distance <= best) {
                    best = distance;
                    nearest = new BodyInfo(c.getInt(0), c.getInt(1), c.getString(2));
                }
            }
        }
        return nearest;
    }

    private static double[] position(int bodyId) {
        try (SQLiteDatabase db = SkyDatabase.open(dataPath, false);
             Cursor c = db.rawQuery("SELECT Azimuth, Altitude FROM Body WHERE Body_ID = ?", new String[]{String.valueOf(bodyId)})) {
            return c.moveToFirst() ? new double[]{c.getDouble(0), c.getDouble(1)} : null;
        }
    }

    /** Great-circle angle in degrees between two (azimuth, altitude) directions. */
    static double separation(double az1, double alt1, double az2, double alt2) {
        double a1 = Math.toRadians(alt1), a2 = Math.toRadians(alt2), dAz = Math.toRadians(az2 - az1);
        double cos = Math.sin(a1) * Math.sin(a2) + Math.cos(a1) * Math.cos(a2) * Math.cos(dAz);
        return Math.toDegrees(Math.acos(Math.max(-1, Math.min(1, cos))));
    }

    /** Right ascension and declination (degrees) of a direction seen from the origin at the scene date. */
    private static double[] raDec(double azimuth, double altitude) {
        double lat = Math.toRadians(origin == null ? 0 : origin.getLatitudeDegrees());
        double lng = origin == null ? 0 : origin.getLongitudeDegrees();
        double az = Math.toRadians(azimuth), alt = Math.toRadians(altitude);
        double dec = Math.asin(Math.sin(alt) * Math.sin(lat) + Math.cos(alt) * Math.cos(lat) * Math.cos(az));
        double hourAngle = Math.toDegrees(Math.atan2(-Math.sin(az) * Math.cos(alt),
                Math.cos(lat) * Math.sin(alt) - Math.sin(lat) * Math.cos(alt) * Math.cos(az)));
        double julianDay = sceneDate().getTime() / 86400000.0 + 2440587.5;
        double siderealDegrees = 280.46061837 + 360.98564736629 * (julianDay - 2451545.0) + lng;
        return new double[]{normalize(siderealDegrees - hourAngle), Math.toDegrees(dec)};
    }

    private static double normalize(double degrees) {
        double d = degrees % 360;
        return d < 0 ? d + 360 : d;
    }
}
