/*
 * Bridges the Java UI to a native sky engine. A single eagerly created instance exposes native
 * scene, selection, sensor and display methods. It fans native callbacks out to registered
 * listener lists. Layer visibility lives in a native cull bitmask, which the Java setters read,
 * change one bit of, and write back. The GL surface view registers itself here so queueRunnable
 * can run work on its render thread. Nested types map accessory modes and night filter choices
 * between native integers, shared preferences and colors.
 */
package com.t11.skyview.scene;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.opengl.GLSurfaceView;
import android.preference.PreferenceManager;

import androidx.annotation.Keep;

import com.t11.skyview.R;

import java.util.ArrayList;
import java.util.Date;

@Keep
@SuppressWarnings("all")
public class SceneViewController {
    /**
     * Created during class initialization, and its constructor calls a native method. The native
     * library must therefore already be loaded when this class is first touched, or
     * UnsatisfiedLinkError is thrown.
     */
    private static final SceneViewController INSTANCE = new SceneViewController();
    /**
     * Null until setSurface is called; queueRunnable and isSurfaceValid depend on it.
     */
    private GLSurfaceView surfaceView;

    // native functions
    private native void initializeResourceProvider(String appFilePath, int screenWidth,
                                                   int screenHeight, float screenDensityDpi);

    public native void reloadPlanets();

    public native void reloadSatellites();

    public native void reloadConstellations();

    public native void onSurfaceCreated();

    public native void onSurfaceChaned(int w, int h);

    public native void onDrawFrame();

    public native void loadScene();

    public native Date getSceneDate();

    public native Location getSceneOrigin();

    public native float getNormalizedVisualMagnitude();

    public native void setNormalizedVisualMagnitude(float normalizedVisualMagnitude);

    public native float getNormalizedPlanetSize();

    public native void setNormalizedPlanetSize(float planetSizeNormalized);

    public native void freezeSceneDate(Date timeInMillis);

    public native void unfreezeSceneDate();

    public native void mouseButtonPressEvent(float x, float y, int button);

    public native void mouseButtonReleaseEvent(float x, float y, int button);

    public native void mouseMoveEvent(float x, float y);

    public native void sensorAccuracyChanged(int accuracyEnumValue);

    public native void sensorRotationVectorChanged(float x, float y, float z,
                                                   long timestamp, int accuracyEnumValue);

    public native void setSceneOrigin(Location location);

    /**
     * Keeps only latitude and longitude from the platform fix; altitude, accuracy and time are not
     * passed to the native side.
     */
    public void setSceneOrigin(android.location.Location location) {
        setSceneOrigin(new Location(location.getLatitude(), location.getLongitude()));
    }

    private native long getSceneCullMask();

    private native int getSensorAccuracy();

    private native void setSceneCullMask(long cullMask);

    private native int getNativeAccessoryMode();

    private native void setNativeAccessoryMode(int accessoryMode);

    public native void setAzimuthOffsetDegrees(float degrees);

    public native float getAzimuthOffsetDegrees();

    public native void clearSelection();

    public native void selectBody(BodyInfo id);

    public native void selectTargetedBody();

    public native float getAngleToSelectedBody();

    public native BodyInfo getSelectedBody();

    public native BodyInfo getTargetedBody();

    public native void setNightFilterMode(NightFilterMode mode);

    public native NightFilterMode getNightFilterMode();

    public native void setReticleEnabled(boolean enabled);

    public native void setSelectBodiesEnabled(boolean enabled);

    public native void setTargetBodiesEnabled(boolean enabled);

    public native void setScrubberEnabled(boolean enabled);

    public native void setDisplayTracksEnabled(boolean enabled);

    public native void setUpdateReticleAttitudePeriod(float seconds);

    public native void setUpdateSearchPointerPeriod(float seconds);

    public native void setUpdateReticleTrackIntersectionsPeriod(float seconds);

    public native void setUpdateReticleBodyIntersectionsPeriod(float seconds);

    public native boolean isReticleEnabled();

    public native boolean isSelectBodiesEnabled();

    public native boolean isTargetBodiesEnabled();

    public native boolean isScrubberEnabled();

    public native boolean isDisplayTracksEnabled();

    public native boolean isSceneDateFrozen();

    public static SceneViewController getInstance() {
        return INSTANCE;
    }

    private native void registerCallbacks();

    /**
     * The native callback dispatchers below iterate these lists directly. A listener that adds or
     * removes listeners of the same kind from inside its callback would make the for-each throw
     * ConcurrentModificationException.
     */
    private ArrayList<BodySelectionListener> selectionListeners = new ArrayList<>();
    private ArrayList<ScrubberListener> trackListeners = new ArrayList<>();
    private ArrayList<ReticleAttitudeListener> reticleListeners = new ArrayList<>();
    private ArrayList<SettingsChangeListener> settingListeners = new ArrayList<>();
    private ArrayList<SensorStatusListener> sensorStatusListeners = new ArrayList<>();

    // private non-native methods.
    private SceneViewController() {
        // The listener list field initializers have already run at this point, so a callback that
        // arrives right after registration finds empty lists rather than null.
        registerCallbacks();
    }

    /**
     * Bit positions in the native cull mask. Bits 0 to 4 and bit 6 are used here, and bit 5 is
     * never read or written by this class. A set bit is what the is...Visible methods report as
     * visible.
     */
    private static final long CONSTELLATION_ART_MASK			= 1L;
    private static final long CONSTELLATION_LINES_MASK		= 1L << 1L;
    private static final long SATELLITES_MASK					= 1L << 2L;
    private static final long HORIZON_MASK						= 1L << 3L;
    private static final long COMPASS_MASK					= 1L << 4L;
    private static final long SKY_SPHERE_MASK					= 1L << 6L;


    /**
     * The result depends only on this one bit of the current native mask; other bits do not affect
     * it.
     */
    public boolean isConstellationArtGroupVisible() {
        return (getSceneCullMask() & CONSTELLATION_ART_MASK) == CONSTELLATION_ART_MASK;
    }

    /**
     * Read-modify-write of one bit that keeps all other bits. With mask 3 (art and lines), passing
     * false clears bit 0 and writes 2; then setSatelliteGroupVisible(true) on 2 writes 6.
     */
    public void setConstellationArtGroupVisible(boolean flag) {
        long mask = getSceneCullMask();
        if (flag) {
            mask |= CONSTELLATION_ART_MASK;
        } else {
            mask &= ~CONSTELLATION_ART_MASK;
        }
        setSceneCullMask(mask);
    }

    public boolean isConstellationLinesGroupVisible() {
        return (getSceneCullMask() & CONSTELLATION_LINES_MASK) == CONSTELLATION_LINES_MASK;
    }

    public void setConstellationLinesGroupVisible(boolean flag) {
        long mask = getSceneCullMask();
        if (flag) {
            mask |= CONSTELLATION_LINES_MASK;
        } else {
            mask &= ~CONSTELLATION_LINES_MASK;
        }
        setSceneCullMask(mask);
    }

    public boolean isSatelliteGroupVisible() {
        return (getSceneCullMask() & SATELLITES_MASK) == SATELLITES_MASK;
    }

    public void setSatelliteGroupVisible(boolean flag) {
        long mask = getSceneCullMask();
        if (flag) {
            mask |= SATELLITES_MASK;
        } else {
            mask &= ~SATELLITES_MASK;
        }
        setSceneCullMask(mask);
    }

    public boolean isHorizonVisible() {
        return (getSceneCullMask() & HORIZON_MASK) == HORIZON_MASK;
    }

    public boolean isCompassVisible() {
        return (getSceneCullMask() & COMPASS_MASK) == COMPASS_MASK;
    }

    public boolean isSkySphereVisible() {
        return (getSceneCullMask() & SKY_SPHERE_MASK) == SKY_SPHERE_MASK;
    }

    public void setHorizonVisible(boolean flag) {
        long mask = getSceneCullMask();
        if (flag) {
            mask |= HORIZON_MASK;
        } else {
            mask &= ~HORIZON_MASK;
        }
        setSceneCullMask(mask);
    }

    public void setCompassVisible(boolean flag) {
        long mask = getSceneCullMask();
        if (flag) {
            mask |= COMPASS_MASK;
        } else {
            mask &= ~COMPASS_MASK;
        }
        setSceneCullMask(mask);
    }

    /**
     * Bit 6 is updated here but is not one of the flags that
     * commitLayerSettingsToDefaultSharedPreferences stores.
     */
    public void setSkySphereVisible(boolean flag) {
        long mask = getSceneCullMask();
        if (flag) {
            mask |= SKY_SPHERE_MASK;
        } else {
            mask &= ~SKY_SPHERE_MASK;
        }
        setSceneCullMask(mask);
    }

    public boolean isSurfaceValid() {
        return surfaceView != null;
    }

    /**
     * Runs r on the GL render thread via GLSurfaceView.queueEvent. Before setSurface has been
     * called the runnable is silently dropped: the caller gets no error and r never runs.
     */
    public void queueRunnable(Runnable r) {
        if (isSurfaceValid())
            surfaceView.queueEvent(r);
    }

    /**
     * Null and already-registered listeners (compared by equals) are ignored, so registering twice
     * still gives one callback per event. The other add methods follow the same rule.
     */
    public void addReticleListener(ReticleAttitudeListener listener) {
        if (listener != null && !reticleListeners.contains(listener))
            reticleListeners.add(listener);
    }

    /**
     * Removing null or an unregistered listener does nothing.
     */
    public void removeReticleListener(ReticleAttitudeListener listener) {
        if (listener != null)
            reticleListeners.remove(listener);
    }

    public void addSettingsListener(SettingsChangeListener listener) {
        if (listener != null && !settingListeners.contains(listener)) {
            settingListeners.add(listener);
        }
    }

    public void removeSettingsListener(SettingsChangeListener listener) {
        if (listener != null) {
            settingListeners.remove(listener);
        }
    }

    public void addSelectionListener(BodySelectionListener listener) {
        if (listener != null && !selectionListeners.contains(listener)) {
            selectionListeners.add(listener);
        }
    }

    public void removeSelectionListener(BodySelectionListener listener) {
        if (listener != null) {
            selectionListeners.remove(listener);
        }
    }

    public void addTrackListener(ScrubberListener listener) {
        if (listener != null && !trackListeners.contains(listener)) {
            trackListeners.add(listener);
        }
    }

    public void removeTrackListener(ScrubberListener listener) {
        if (listener != null) {
            trackListeners.remove(listener);
        }
    }

    public void addSensorStatusListener(SensorStatusListener listener) {
        if (listener != null && !sensorStatusListeners.contains(listener)) {
            sensorStatusListeners.add(listener);
        }
    }

    public void removeSensorStatusListener(SensorStatusListener listener) {
        if (listener != null) {
            sensorStatusListeners.remove(listener);
        }
    }

    /**
     * Passes the native resource provider the screen size in physical pixels and the density scale
     * factor (for example 2.0 on a 320 dpi screen). It also passes the app's private files
     * directory.
     */
    public void initializeSceneResources(Context c) {
        int w = c.getResources().getDisplayMetrics().widthPixels;
        int h = c.getResources().getDisplayMetrics().heightPixels;
        float d = c.getResources().getDisplayMetrics().density;
        String filesPath = c.getFilesDir().getAbsolutePath();
        initializeResourceProvider(filesPath, w, h, d);
    }

    /**
     * Queries native state on each call; a null from getSelectedBody means nothing is selected.
     */
    public boolean containsSelection() {
        return getSelectedBody() != null;
    }

    /**
     * Calls equals on the argument, so body must not be null. When nothing is selected the result
     * is false for any non-null body.
     */
    public boolean isSelected(BodyInfo body) {
        return body.equals(getSelectedBody());
    }

    /**
     * Persists five layer flags from the current native mask, under keys taken from string
     * resources; the sky sphere bit is not stored. A flag is true when its masked value is
     * positive, which holds because every mask bit is below bit 63. commit writes synchronously,
     * blocking the calling thread until the preferences are on disk.
     */
    public void commitLayerSettingsToDefaultSharedPreferences(Context context) {
        long mask = getSceneCullMask();
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();

        long visibilityFlag = mask & CONSTELLATION_ART_MASK;
        editor.putBoolean(context.getString(R.string.pref_key_display_constellation_art), visibilityFlag > 0);

        visibilityFlag = mask & CONSTELLATION_LINES_MASK;
        editor.putBoolean(context.getString(R.string.pref_key_display_constellation_lines), visibilityFlag > 0);

        visibilityFlag = mask & SATELLITES_MASK;
        editor.putBoolean(context.getString(R.string.pref_key_display_satellites), visibilityFlag > 0);

        visibilityFlag = mask & COMPASS_MASK;
        editor.putBoolean(context.getString(R.string.pref_key_display_compass), visibilityFlag > 0);

        visibilityFlag = mask & HORIZON_MASK;
        editor.putBoolean(context.getString(R.string.pref_key_display_horizon_line), visibilityFlag > 0);

        editor.commit();
    }

    /**
     * Sends the enum's native code (0, 1 or 2). getAccessoryMode maps the native code back and
     * turns any unknown value into NONE.
     */
    public void setAccessoryMode(AccessoryMode accessoryMode) {
        setNativeAccessoryMode(accessoryMode.getNativeAccessoryModeMask());
    }

    public AccessoryMode getAccessoryMode() {
        return AccessoryMode.readNativeAccessoryModeMask(getNativeAccessoryMode());
    }

    /**
     * Native accuracy above SENSOR_STATUS_UNRELIABLE (0) counts as ready. Values 1, 2 or 3 give
     * READY, while 0 or any negative value gives REQUIRES_CALIBRATION.
     */
    public SensorStatus getSensorStatus() {
        return getSensorAccuracy() > SENSOR_STATUS_UNRELIABLE ? SensorStatus.READY : SensorStatus.REQUIRES_CALIBRATION;
    }

    /**
     * Called by SceneSurfaceView's constructor; a later surface replaces the earlier one.
     */
    public void setSurface(GLSurfaceView surfaceView) {
        this.surfaceView = surfaceView;
    }

    // Callbacks invoked from native code.
    private void onScrubberMoved(BodyInfo bodyInfo, long timeInMillis) {
        // Dispatches to listeners in registration order, on whatever thread the native side calls
        // from.
        for (ScrubberListener minion : trackListeners) {
            minion.onScrubberMoved(bodyInfo, timeInMillis);
        }
    }

    private void onScrubberEntered(BodyInfo bodyInfo, long timeInMillis) {
        for (ScrubberListener minion : trackListeners) {
            minion.onScrubberEnteredTrack(bodyInfo, timeInMillis);
        }
    }

    private void onScrubberExited(BodyInfo bodyInfo) {
        for (ScrubberListener minion : trackListeners) {
            minion.onScrubberExitedTrack(bodyInfo);
        }
    }

    /**
     * A null body means the target was lost, so each listener gets onTargetCleared instead of
     * onBodyTargeted.
     */
    private void onTargetedBodyChanged(BodyInfo bodyInfo) {
        for (BodySelectionListener minion : selectionListeners) {
            if (bodyInfo != null) {
                minion.onBodyTargeted(bodyInfo);
            } else {
                minion.onTargetCleared();
            }
        }
    }

    /**
     * Selection uses the same split: a null body becomes onSelectionCleared.
     */
    private void onSelectedBodyChanged(BodyInfo bodyInfo) {
        for (BodySelectionListener minion : selectionListeners) {
            if (bodyInfo != null) {
                minion.onBodySelected(bodyInfo);
            } else {
                minion.onSelectionCleared();
            }
        }
    }

    private void onReticleAttitudeChanged(float azimuthDegrees, float azimuthRoc, float altitudeDegrees, float altitudeRoc) {
        for (ReticleAttitudeListener minion : reticleListeners) {
            minion.onReticleAttitudeChanged(azimuthDegrees, azimuthRoc, altitudeDegrees, altitudeRoc);
        }
    }

    /**
     * The native callback carries no value. The status is recomputed once from the native
     * accuracy, and that same value goes to every listener.
     */
    private void onSensorStatusChanged() {
        SensorStatus sensorStatus = getSensorStatus();
        for (SensorStatusListener minion : sensorStatusListeners) {
            minion.onSensorStatusChanged(sensorStatus);
        }
    }

    private void onSettingsChangedDuringSideEffect() {
        for (SettingsChangeListener minion : settingListeners) {
            minion.onSettingsChangedDuringSideEffect();
        }
    }

    // Simple model classes.
    @Keep
    public enum SensorStatus {
        /**
         * Not stored anywhere: getSensorStatus derives it from the native accuracy each time.
         */
        READY,
        REQUIRES_CALIBRATION
    }

    /**
     * Immutable latitude/longitude pair in degrees, passed to and returned from the native scene
     * origin methods.
     */
    @Keep
    public static class Location {
        @Override
        public String toString() {
            return "Location(latitude='" + getLatitudeDegrees() + "' longitude='" + getLongitudeDegrees() + "')";
        }

        private double latitudeDegrees;
        private double longitudeDegrees;

        public Location(double latitude, double longitude) {
            this.latitudeDegrees = latitude;
            this.longitudeDegrees = longitude;
        }

        public double getLatitudeDegrees() {
            return latitudeDegrees;
        }

        public double getLongitudeDegrees() {
            return longitudeDegrees;
        }
    }

    /**
     * Each constant carries the integer the native engine uses for that mode (NONE 0, BINOCULARS
     * 1, TELESCOPE 2). That integer is separate from the preference bitmask decoded by
     * readAccessoryBitmask.
     */
    @Keep
    public static enum AccessoryMode {
        NONE(ACCESSORY_MODE_NONE),
        BINOCULARS(ACCESSORY_MODE_BINOCULARS),
        TELESCOPE(ACCESSORY_MODE_TELESCOPE);

        int nativeAccessoryModeMask;

        AccessoryMode(int nativeAccessoryModeMask) {
            this.nativeAccessoryModeMask = nativeAccessoryModeMask;
        }

        public int getNativeAccessoryModeMask() {
            return nativeAccessoryModeMask;
        }

        /**
         * Inverse of getNativeAccessoryModeMask. Values other than 1 and 2 fall through to NONE,
         * so an unexpected native value never throws.
         */
        public static final AccessoryMode readNativeAccessoryModeMask(int nativeAccessoryModeMask) {
            switch (nativeAccessoryModeMask) {
                case ACCESSORY_MODE_BINOCULARS:
                    return BINOCULARS;
                case ACCESSORY_MODE_TELESCOPE:
                    return TELESCOPE;
                case ACCESSORY_MODE_NONE:
                default:
                    return NONE;
            }
        }

        /**
         * Example: 10 (bits 2 and 8) gives BINOCULARS and 5 (bits 4 and 1) gives TELESCOPE. A
         * value of 0, or only bits outside 1, 2, 4 and 8 (such as 16), gives NONE.
         */
        public static final AccessoryMode readAccessoryBitmask(int accessoryModeBitmask) {
            // If more than one accessory bit is set, binoculars take precedence over telescopes.
            if ((accessoryModeBitmask & 2) > 0) {
                return BINOCULARS;
            } else if ((accessoryModeBitmask & 8) > 0) {
                return TELESCOPE;
            } else if ((accessoryModeBitmask & 4) > 0) {
                return TELESCOPE;
            } else if ((accessoryModeBitmask & 1) > 0) {
                return TELESCOPE;
                // Neutral state, no accessory mode.
            } else {
                return NONE;
            }
        }

        /**
         * When no bitmask is stored, the integer resource default is decoded the same way as a
         * stored value. A null preferences object gives NONE.
         */
        public static final AccessoryMode readDefaultSharedPreferences(Context context) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            if (prefs != null) {
                final int neutralActivatedBitmask = context.getResources().getInteger(R.integer.pref_key_accessory_activated_bitmask_default);
                int accessoryModeBitmask = prefs.getInt(context.getString(R.string.pref_key_accessory_activated_bitmask),
                        neutralActivatedBitmask);
                return readAccessoryBitmask(accessoryModeBitmask);
            } else {
                return NONE;
            }
        }
    }

    // Private constants, only accessible by enclosing elements and inner-classes.
    private static final int SENSOR_STATUS_UNRELIABLE = 0;
    /**
     * These equal SensorManager's SENSOR_STATUS_ACCURACY_LOW, MEDIUM and HIGH values (1 to 3),
     * just as UNRELIABLE above equals SENSOR_STATUS_UNRELIABLE (0).
     */
    private static final int SENSOR_STATUS_ACCURACY_LOW = 1;
    private static final int SENSOR_STATUS_ACCURACY_MEDIUM = 2;
    private static final int SENSOR_STATUS_ACCURACY_HIGH = 3;
    private static final int SENSOR_AXIS_MAPPING_YAW_ABOUT_NEG_Y_ELEVATION_ABOUT_X = 0;
    private static final int SENSOR_AXIS_MAPPING_YAW_ABOUT_NEG_Z_ELEVATION_ABOUT_X = 1;
    /**
     * The four rotation codes 0 to 3 have the same values as Android's Surface.ROTATION_0 to
     * ROTATION_270.
     */
    private static final int DISPLAY_ROTATION_DEGREES_0 = 0;
    private static final int DISPLAY_ROTATION_DEGREES_90 = 1;
    private static final int DISPLAY_ROTATION_DEGREES_180 = 2;
    private static final int DISPLAY_ROTATION_DEGREES_270 = 3;
    /**
     * Native accessory codes held by AccessoryMode; these are not the preference bitmask bits.
     */
    private static final int ACCESSORY_MODE_NONE = 0;
    private static final int ACCESSORY_MODE_BINOCULARS = 1;
    private static final int ACCESSORY_MODE_TELESCOPE = 2;
    private static final float RETICLE_SCALE_WHEN_ACCESSORY_ENABLED = 1.20313f;
    private static final float RETICLE_SCALE_WHEN_ACCESSORY_DISABLED = 1.0f;

    /**
     * Color overlay modes. The native side holds the active mode through setNightFilterMode, while
     * preferences store it as one of three resource strings.
     */
    @Keep
    public static enum NightFilterMode {
        NO_FILTER,
        RED_FILTER,
        GREEN_FILTER;

        /**
         * Reads the preference on every call, so a changed setting takes effect without caching.
         */
        public static final int getCurrentNightFilterModeColor(Context context) {
            return getCurrentNightFilterModeColor(context, NightFilterMode.readDefaultSharedPreferences(context));
        }

        /**
         * nightFilterMode must not be null, because switching on a null enum throws
         * NullPointerException. NO_FILTER gives Color.TRANSPARENT (0).
         */
        public static final int getCurrentNightFilterModeColor(Context context, NightFilterMode nightFilterMode) {
            int color;
            switch (nightFilterMode) {
                case RED_FILTER:
                    color = context.getResources().getColor(R.color.teNightRed);
                    break;
                case GREEN_FILTER:
                    color = context.getResources().getColor(R.color.teNightGreen);
                    break;
                case NO_FILTER:
                    default:
                    color = Color.TRANSPARENT;
                    break;
            }
            return color;
        }

        /**
         * Compares the stored string case-insensitively against the off and red strings; any other
         * value, including an unrecognized one, reads as GREEN_FILTER. A missing key defaults to
         * the off string, which gives NO_FILTER.
         */
        public static final NightFilterMode readDefaultSharedPreferences(Context context) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            if (prefs != null) {
                Resources resources = context.getResources();
                String offNightModeString = resources.getString(R.string.pref_key_display_night_mode_off);
                String redNightModeString = resources.getString(R.string.pref_key_display_night_mode_red);
                String greenNightModeString = resources.getString(R.string.pref_key_display_night_mode_green);
                String defaultNightModeString = resources.getString(R.string.pref_key_display_night_mode_off);
                String nightMode = prefs.getString(resources.getString(R.string.pref_key_display_night_mode), defaultNightModeString);
                if (nightMode.equalsIgnoreCase(offNightModeString)) {
                    return NO_FILTER;
                } else if (nightMode.equalsIgnoreCase(redNightModeString)) {
                    return RED_FILTER;
                } else {
                    return GREEN_FILTER;
                }
            } else {
                return NO_FILTER;
            }
        }
    }
}
