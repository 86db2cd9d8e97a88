/*
 * Runs the app's startup as a fixed chain of steps: copying bundled assets when the version
 * changes, opening the databases and sightings engine, starting the tutorial if unseen, checking
 * location, configuring and showing the sky scene, then finishing. onCreate sets currentStep to 1
 * and calls advanceInitialization, which picks a case from currentStep; each case announces itself
 * through notifyInitStatus, which stores the next step number in currentStep, then calls
 * advanceInitialization again, so the chain runs synchronously inside onCreate. Results go into
 * initStatus and progress is broadcast locally. The static copy helpers share the assetCopyFailed
 * flag.
 */
package app.ui2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.t11.skyview.MainActivity;
import com.t11.skyview.R;
import com.t11.skyview.database.CityDBAccess;
import com.t11.skyview.database.DBAccess;
import com.t11.skyview.scene.SceneFragment;
import com.t11.skyview.scene.SceneViewController;
import com.t11.skyview.scene.UserLocationManager;
import com.t11.skyview.sightings.SightingsEngine;
import com.t11.skyview.sound.SoundController;
import com.t11.skyview.view.settings.TutorialActivity;

import receiver.ActionReceiver;

import app.ui.InitStatus;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import com.t11.skyview.view.SceneOverlayFragment;

/**
 * This fragment runs the app's initialization steps one after another and broadcasts their
 * progress as INIT_STATUS_CHANGED_NOTIFICATION intents.
 */
public class InitFragment extends Fragment {

    /**
     * Activity that receives the scene and overlay fragments and the completedInit flag; it is
     * only read after a null check, so with no host the steps still run but show nothing.
     */
    public MainActivity host;
    /**
     * Receiver for the initialization notifications.
     */
    public final ActionReceiver statusReceiver = new ActionReceiver(5, this);
    /**
     * Per-step results: onCreate sets every field to REQUIRED, and each step overwrites its own
     * field with PASSED, FAILED or NO_USE.
     */
    public InitStatus initStatus;
    /** Set when an asset file was opened but could not be written out. */
    private static boolean assetCopyFailed = false;

    /**
     * Returns the current application version code.
     *
     * @return The current application version code, which is <i>0</i> if there is an error getting
     * the application version code.
     */
    public final int getAppVersionCode() {
        // Stays 0 when the package lookup fails; since the stored build id also defaults to 0, a
        // failed lookup with nothing stored makes the asset copy look unnecessary and it is
        // skipped.
        int appVersionCode = 0;
        try {
            PackageInfo pinfo = getActivity().getPackageManager()
                    .getPackageInfo(getActivity().getPackageName(), 0);
            appVersionCode = pinfo.versionCode;
        } catch (PackageManager.NameNotFoundException e1) {
        }
        return appVersionCode;
    }


    /**
     * Records the current initialization step and broadcasts its status.
     *
     * @param step   The initialization step.
     * @param status The status of the step.
     */
    public final void notifyInitStatus(int step, int status) {
        // Storing the step here is what moves the chain forward: advanceInitialization reads
        // currentStep to pick its case, so each case must call this with its step number before it
        // recurses.
        currentStep = step;

        Intent intent = new Intent("INIT_STATUS_CHANGED_NOTIFICATION");
        // Both numbers are 1-based indexes into the enum constants, so step 2 sends the name of
        // the second InitStep constant; 0 or a value above the constant count throws
        // ArrayIndexOutOfBoundsException.
        intent.putExtra("Step", com.t11.skyview.InitFragment.InitStep.values()[step - 1].name());
        intent.putExtra("Status", com.t11.skyview.InitFragment.InitStepStatus.values()[status - 1].name());

        // Delivered in-process through LocalBroadcastManager, so statusReceiver only sees it while
        // it is registered.
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
    }

    /**
     * Number of the step last announced; onCreate sets it to 1 before the first
     * advanceInitialization call so that case 0 runs first.
     */
    public int currentStep;


    /**
     * Advances the app to the next initialization state.
     */
    public final void advanceInitialization() {
        int step = currentStep;

        // Cases are numbered step minus one and each one recurses, so from step 1 the calls run
        // cases 0 to 5 in order: case 0 announces step 2, case 1 step 3, and so on up to case 4
        // with step 6, which selects case 5; that case announces step 9, and with no case 8 and no
        // further call the chain ends.
        switch (step - 1) {
            case 0: {
                notifyInitStatus(2, 2);

                // init context
                Context context = getActivity().getApplicationContext();
                // Copy scene and data assets if needed
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                // Without preferences the copy is skipped entirely, but the step still goes on to
                // load the scene resources.
                if (prefs != null) {
                    int versionCode = getAppVersionCode();
                    int storedVersionCode = prefs.getInt("appBuildId", 0);

                    // Assets are copied only when the installed version code differs from the one
                    // recorded after the last complete copy, for example on first launch where
                    // nothing is stored and the default 0 is read.
                    if (versionCode != storedVersionCode) {
                        // The flag is static and shared by every copy call, so it is reset just
                        // before this batch and checked right after it.
                        assetCopyFailed = false;
                        copyAssetDirectory(context, "scene");
                        // The favorites are read before the dataFiles copy and written back after
                        // it, so what DBAccess holds as favorites is restored once the copied
                        // files are in place.
                        ArrayList<Integer> favs = DBAccess.getFavorites(context);
                        copyAssetDirectory(context, "dataFiles");
                        DBAccess.writeFavorites(context, favs);

                        // copyAssetDirectory copies only the files directly under a path, so each
                        // image subfolder needs its own call; subfolder entries listed under
                        // imageFiles itself fail to open and are only logged.
                        copyAssetDirectory(context, "imageFiles");
                        copyAssetDirectory(context, "imageFiles/Clusters");
                        copyAssetDirectory(context, "imageFiles/Constellations");
                        copyAssetDirectory(context, "imageFiles/Galaxies");
                        copyAssetDirectory(context, "imageFiles/Messier");
                        copyAssetDirectory(context, "imageFiles/Moon");
                        copyAssetDirectory(context, "imageFiles/Nebulae");
                        copyAssetDirectory(context, "imageFiles/Planets");
                        copyAssetDirectory(context, "imageFiles/Satellites");
                        copyAssetDirectory(context, "imageFiles/Stars");
                        copyAssetDirectory(context, "imageFiles/Sun");


                        // The build id is recorded only when no file failed to be written, so a
                        // failed copy is retried at the next start.
                        if (!assetCopyFailed) {
                            SharedPreferences.Editor ed = prefs.edit();
                            ed.putInt("appBuildId", getAppVersionCode());
                            ed.commit();
                        }
                    }
                }

                // Initialize SceneViewController
                SceneViewController.getInstance().initializeSceneResources(context);
                // The context step is recorded as passed whatever the copy did; a failed copy only
                // shows as a retry at the next start.
                initStatus.contextStep = InitStepResult.INIT_STEP_RESULT_PASSED;

                // Continue initialization
                notifyInitStatus(2, 3);
                // currentStep is now 2, so this call runs the database case.
                advanceInitialization();
            }
            return;

            case 1: {
                notifyInitStatus(3, 2);

                DBAccess.getInstance().init(getActivity().getApplicationContext());
                CityDBAccess.init(getActivity().getApplicationContext());

                // Intitialize sightings engine
                SightingsEngine engine = SightingsEngine.INSTANCE;
                // The engine is given the activity itself, while the database calls above use the
                // application context.
                engine.context = getActivity();
                engine.reloadSightings();

                initStatus.databaseStep = InitStepResult.INIT_STEP_RESULT_PASSED;

                // Continue initialization
                notifyInitStatus(3, 3);
                // currentStep is now 3, so this call runs the tutorial case.
                advanceInitialization();
            }
            return;

            case 2: {
                notifyInitStatus(4, 2);

                Context context = getActivity().getApplicationContext();

                // Show tutorial on first load
                SharedPreferences prefs =
                        PreferenceManager.getDefaultSharedPreferences(context);

                boolean showChanges = false;

                // Without preferences the flag falls back to showChanges, which is false, so the
                // tutorial is started; with preferences a missing key uses the resource default.
                boolean toursBeenSeen = prefs != null ? prefs.getBoolean(getString(R.string.pref_key_tutorial_was_seen),
                        getResources().getBoolean(R.bool.pref_key_tutorial_was_seen_default)) : showChanges;
                if (!toursBeenSeen) {
                    // Analytics
                    FirebaseAnalytics.getInstance(getActivity()).logEvent("tutorial_begin", null);
                    FragmentActivity activity = getActivity();
                    // Request code 1200 tags the tutorial's result for the activity; the chain
                    // does not wait for that result and marks the step passed right away.
                    activity.startActivityForResult(new Intent(activity, TutorialActivity.class), 1200);
                    activity.overridePendingTransition(R.animator.show_next, R.animator.close_previous);
                }
                initStatus.tutorialStep = InitStepResult.INIT_STEP_RESULT_PASSED;

                notifyInitStatus(4, 3);
                advanceInitialization();
            }
            return;

            case 3: {
                notifyInitStatus(5, 2);

                SharedPreferences prefs =
                        PreferenceManager.getDefaultSharedPreferences(getActivity());
                boolean useCurrentLocation = prefs.getBoolean(
                        getString(R.string.pref_key_scene_origin_use_current_location),
                        getResources().getBoolean(R.bool.pref_key_scene_origin_use_current_location_default));

                if (useCurrentLocation) {

                    UserLocationManager userLocationMgr = UserLocationManager.getInstance();
                    userLocationMgr.initializeContext(getActivity().getApplicationContext());

                    // Either missing permission or disabled location services turns the preference
                    // off in storage and records the step as FAILED, so the stored setting no
                    // longer asks for the current location.
                    if ((!userLocationMgr.checkLocationPermission()) || (!userLocationMgr.areLocationServicesEnabled())) {
                        // If we don't have permission to access the user's location, we can't use their
                        // location for the start up location.
                        SharedPreferences.Editor editor =
                                PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
                        editor.putBoolean(
                                getString(R.string.pref_key_scene_origin_use_current_location), false);
                        editor.commit();

                        initStatus.locationStep = InitStepResult.INIT_STEP_RESULT_FAILED;
                    } else {
                        initStatus.locationStep = InitStepResult.INIT_STEP_RESULT_PASSED;
                        // We have permission, so refresh the user location manager.
                        userLocationMgr.refresh();
                    }
                } else {
                    // NO_USE records that the current location was not wanted, as opposed to
                    // FAILED when it was wanted but unavailable.
                    initStatus.locationStep = InitStepResult.INIT_STEP_RESULT_NO_USE;
                }
                notifyInitStatus(5, 3);
                advanceInitialization();
            }
            return;

            case 4: {
                notifyInitStatus(6, 2);
                // Created up front but only shown near the end of this case, after the controller
                // has been configured from preferences.
                SceneFragment sceneFragment = new SceneFragment();

                SceneViewController sceneVC = SceneViewController.getInstance();

                // Initialize SceneViewController
                sceneVC.loadScene();

                // Set default app controller options
                sceneVC.setReticleEnabled(true);
                sceneVC.setScrubberEnabled(true);
                sceneVC.setSelectBodiesEnabled(true);
                sceneVC.setTargetBodiesEnabled(true);

                // Set continuously updating to 10 Hz for reticle attitude.
                sceneVC.setUpdateReticleAttitudePeriod(0.1f);
                // Continuously update the reticlbe body intersections with a 200 msec period.
                sceneVC.setUpdateReticleBodyIntersectionsPeriod(0.2f);
                // Disable continuous updating of the body track intersections.
                sceneVC.setUpdateReticleTrackIntersectionsPeriod(0.0f);
                // Disable continuous updating of the search pointer.
                sceneVC.setUpdateSearchPointerPeriod(0.0f);

                // Observer
                Resources res = getResources();
                SharedPreferences prefs =
                        PreferenceManager.getDefaultSharedPreferences(getActivity());
                SceneViewController.Location sceneOrigin;
                // Both keys must be present; a stored latitude without a longitude also falls back
                // to the default origin.
                if ((prefs.contains(getString(R.string.pref_key_scene_origin_latitude))) &&
                        (prefs.contains(getString(R.string.pref_key_scene_origin_longitude)))) {
                    // Get the user's origin
                    long latBits = prefs.getLong(getString(R.string.pref_key_scene_origin_latitude),
                            0);
                    long lonBits = prefs.getLong(getString(R.string.pref_key_scene_origin_longitude),
                            0);
                    // Coordinates are stored as the raw bits of a double in a long preference and
                    // converted back here; the 0 fallback above is not reached because both keys
                    // were checked first.
                    double sceneOriginLatitude = Double.longBitsToDouble(latBits);
                    double sceneOriginLongitude = Double.longBitsToDouble(lonBits);
                    sceneOrigin = new SceneViewController.Location(sceneOriginLatitude,
                            sceneOriginLongitude);
                } else {
                    // No stored origin, use the default location
                    sceneOrigin = new SceneViewController.Location(35.1994, -106.755025);
                }

                sceneOrigin.toString();

                sceneVC.setSceneOrigin(sceneOrigin);

                // Sky
                {
                    // Each display setting follows one pattern: the resource default is read first
                    // and passed as the fallback of the preference lookup, so a value the user has
                    // saved takes precedence.
                    boolean artVisible = res.getBoolean(R.bool.pref_key_display_constellation_art_default);
                    artVisible = prefs.getBoolean(getString(R.string.pref_key_display_constellation_art),
                            artVisible);
                    sceneVC.setConstellationArtGroupVisible(artVisible);
                }
                {
                    boolean linesVisible = res.getBoolean(R.bool.pref_key_display_constellation_lines_default);
                    linesVisible = prefs.getBoolean(getString(R.string.pref_key_display_constellation_lines),
                            linesVisible);
                    sceneVC.setConstellationLinesGroupVisible(linesVisible);
                }
                {
                    boolean horizonLineVisible = res.getBoolean(R.bool.pref_key_display_horizon_line_default);
                    horizonLineVisible = prefs.getBoolean(getString(R.string.pref_key_display_horizon_line),
                            horizonLineVisible);
                    sceneVC.setHorizonVisible(horizonLineVisible);
                }
                {
                    boolean compassVisible = res.getBoolean(R.bool.pref_key_display_compass_default);
                    compassVisible = prefs.getBoolean(getString(R.string.pref_key_display_compass),
                            compassVisible);
                    sceneVC.setCompassVisible(compassVisible);
                }
                {
                    boolean satelliteVisible = res.getBoolean(R.bool.pref_key_display_satellites_default);
                    satelliteVisible = prefs.getBoolean(getString(R.string.pref_key_display_satellites),
                            satelliteVisible);
                    sceneVC.setSatelliteGroupVisible(satelliteVisible);
                }

                {
                    // Planet size and star magnitude are stored as ints and passed unchanged to
                    // the normalized setters.
                    int planetSize = res.getInteger(R.integer.pref_key_display_planet_size_default);
                    planetSize = prefs.getInt(getString(R.string.pref_key_display_planet_size),
                            planetSize);
                    sceneVC.setNormalizedPlanetSize(planetSize);
                }
                {
                    int visibleMagnitude = res.getInteger(R.integer.pref_key_display_visible_star_magnitude_default);
                    visibleMagnitude = prefs.getInt(getString(R.string.pref_key_display_visible_star_magnitude),
                            visibleMagnitude);
                    sceneVC.setNormalizedVisualMagnitude(visibleMagnitude);
                }
                {
                    boolean tracksVisible = res.getBoolean(R.bool.pref_key_display_object_trajectories_default);
                    tracksVisible = prefs.getBoolean(getString(R.string.pref_key_display_object_trajectories),
                            tracksVisible);
                    sceneVC.setDisplayTracksEnabled(tracksVisible);
                }
                // Night vision filter
                sceneVC.setNightFilterMode(SceneViewController.NightFilterMode
                        .readDefaultSharedPreferences(getActivity()));

                // Accessory settings
                sceneVC.setAccessoryMode(SceneViewController.AccessoryMode.readDefaultSharedPreferences(getActivity()));


                // Show the scene
                if (null != host) {
                    // The scene fragment is shown only when there is a host, yet sceneStep is set
                    // to PASSED either way.
                    host.showFragment(sceneFragment, SceneFragment.TAG);
                }

                this.initStatus.sceneStep = InitStepResult.INIT_STEP_RESULT_PASSED;
                notifyInitStatus(6, 3);
                // currentStep is now 6, which selects the final case.
                advanceInitialization();
            }
            return;

            case 5: {
                // Announces step 9 rather than 7; currentStep becomes 9, which no case handles,
                // and this case does not recurse, so the chain stops here.
                notifyInitStatus(9, 2);

                // The background player may not exist yet; its volume is set to full only when it
                // does.
                MediaPlayer player = SoundController.instance.bgmPlayer;
                if (player != null) {
                    player.setVolume(1.0f, 1.0f);
                }

                UserLocationManager.logLocationPermissionStatus(getActivity());

                if (host != null) {
                    MainActivity activity = host;
                    activity.completedInit = true;

                    // The overlay is looked up by its tag first so that running this case again
                    // does not add a second copy.
                    if (null == activity.getSupportFragmentManager().findFragmentByTag("n")) {
                        activity.showFragment(new SceneOverlayFragment(), "n");
                    }
                }

                notifyInitStatus(9, 3);

                // Sent after the last status change, so listeners receive step 9's completion
                // before the finished notification.
                Intent intent = new Intent("INIT_FINISHED_NOTIFICATION");
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
            }
            return;
        }
    }

    public static final int INITIAL_STEP = 0;

    @Override
    public final void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // Ensure that this fragment is not destroyed on configuration changes
        setRetainInstance(true);
        // currentStep starts at 3 and is reset to 1 only for a fresh creation, so when a saved
        // bundle is passed no step runs here.
        currentStep = 3;

        // init status
        InitStatus status = new InitStatus();
        status.host = this;

        status.databaseStep = InitStepResult.INIT_STEP_RESULT_REQUIRED;
        status.tutorialStep = InitStepResult.INIT_STEP_RESULT_REQUIRED;
        status.locationStep = InitStepResult.INIT_STEP_RESULT_REQUIRED;
        status.sceneStep = InitStepResult.INIT_STEP_RESULT_REQUIRED;

        status.contextStep = InitStepResult.INIT_STEP_RESULT_REQUIRED;
        this.initStatus = status;

        // init broadcast receiver
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(getActivity());
        ActionReceiver receiver = this.statusReceiver;
        // Unregistering first keeps the same receiver object from being registered twice when
        // onCreate runs again.
        broadcastManager.unregisterReceiver(receiver);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("INIT_BEGAN_NOTIFICATION");
        intentFilter.addAction("INIT_STATUS_CHANGED_NOTIFICATION");
        intentFilter.addAction("INIT_FINISHED_NOTIFICATION");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, intentFilter);


        // Every step runs inside this call, on the thread running onCreate, before onCreate
        // returns.
        if (null == bundle) {

            if (null != this.host) {
                // Cleared before the chain starts so that the final case is what marks the host as
                // initialized.
                this.host.completedInit = false;
            }

            this.currentStep = 1;
            advanceInitialization();
        }

    }


    @Override
    public final void onPause() {
        super.onPause();

        // Unregisters statusReceiver; within this class it is registered only in onCreate.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(statusReceiver);
    }

    @Override
    public final void onResume() {
        super.onResume();
    }

    /**
     * Copies the files directly under path in the app assets to the same relative path under
     * getFilesDir(), creating the folder first. An empty or unlistable path raises an IOException
     * that is caught here, so nothing is copied and assetCopyFailed is left unchanged.
     */
    public static void copyAssetDirectory(Context context, String path) {
        AssetManager assetManager = context.getAssets();
        try {

            String assets[] = assetManager.list(path);
            boolean isDir = false;
            if (assets == null || assets.length == 0) {
                isDir = false;
            } else if (assets.length > 0) {
                isDir = true;
            }
            if (!isDir) {
                throw new IOException();
            }

            File dir = new File(context.getFilesDir(), path);
            // mkdirs also creates missing parents and its result is not checked; if the folder
            // cannot be made, each file's output stream fails to open instead.
            dir.mkdirs();

            for (String asset : assets) {
                // Entries are joined with a slash, so path imageFiles and entry Moon give
                // imageFiles/Moon, which copyAssetFile then tries to open as a file.
                copyAssetFile(context, path + "/" + asset);
            }
        } catch (IOException e) {
        }
    }

    /**
     * Copies one asset byte for byte to the same relative path under getFilesDir(), replacing the
     * contents of any existing file there.
     */
    public static void copyAssetFile(Context context, String path) {
        AssetManager assetManager = context.getAssets();

        File file = new File(context.getFilesDir(), path);

        // Both streams are closed on every path, also when opening or copying throws.
        boolean opened = false;
        try (InputStream in = assetManager.open(path);
             BufferedInputStream bis = new BufferedInputStream(in);
             BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(file))) {
            // Set only once the asset and the output file are both open, so an output file that
            // cannot be created leaves it false and does not flag the copy as failed.
            opened = true;

            // Copies in 16 KB chunks; read returns -1 at the end of the stream and may fill less
            // than the buffer, so exactly count bytes are written each time.
            byte[] buf = new byte[16384];
            int count = bis.read(buf);
            while (count != -1) {
                out.write(buf, 0, count);
                count = bis.read(buf);
            }
        } catch (IOException e) {
            // A file that could not be opened, such as a subfolder entry, is only logged. One
            // that failed while being written marks the copy as failed.
            e.printStackTrace();
            // An error while closing the streams also arrives here after opened was set, and flags
            // the copy as failed too.
            if (opened) {
                assetCopyFailed = true;
            }
        }
    }
}
