/*
 * Runs the app's startup sequence in a retained fragment. initializeApplication sets the step to
 * BEGIN and calls nextInitStep, which picks the perform method that follows the current step. Each
 * perform method records its step through setInitStatus, stores its outcome in initResults and
 * calls nextInitStep again, so the whole chain runs synchronously inside one call. The order is
 * install (asset copy when the build id changes), databases and sightings, tutorial, user
 * location, scene setup, then done. Each status change is broadcast locally and logged by the
 * fragment's own receiver, and an optional InitListener hears the start, receives the scene
 * fragment and hears completion.
 */
package com.t11.skyview;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.util.Log;

import com.t11.skyview.database.CityDBAccess;
import com.t11.skyview.database.DBAccess;
import com.t11.skyview.library.R;
import com.t11.skyview.scene.SceneFragment;
import com.t11.skyview.scene.SceneViewController;
import com.t11.skyview.scene.UserLocationManager;
import com.t11.skyview.sightings.SightingsEngine;
import com.t11.skyview.sound.SoundController;
import com.t11.skyview.view.settings.TutorialActivity;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class InitFragment extends Fragment
{
  public static final String TAG = InitFragment.class.getSimpleName();
  private static final boolean DEBUG_PRINT_INIT_PROGRESS = true;

  /**
   * nextInitStep advances only BEGIN, INSTALL, DATABASE, TUTORIAL, USER_LOCATION and SCENE.
   * Reaching DONE, or any other value, falls to its default case and ends the chain.
   */
  public enum InitStep
  {
    BEGIN_INIT_STEP,
    INSTALL_INIT_STEP,
    DATABASE_INIT_STEP,
    TUTORIAL_INIT_STEP,
    USER_LOCATION_INIT_STEP,
    SCENE_INIT_STEP,
    TLE_REQUEST_INIT_STEP,
    FAILURE_INIT_STEP,
    DONE_INIT_STEP
  }

  public enum InitStepStatus
  {
    INIT_STEP_REQUIRED,
    INIT_STEP_IN_PROGRESS,
    INIT_STEP_COMPLETE
  }

  public enum InitResult
  {
    INIT_STEP_RESULT_REQUIRED,
    INIT_STEP_RESULT_NO_USE,
    INIT_STEP_RESULT_PASSED,
    INIT_STEP_RESULT_FAILED
  }

  /**
   * One outcome per step, all starting as REQUIRED, which initResultToString prints as dashes. The
   * receiver reads them to log the table, so a step should store its result before it marks itself
   * complete.
   */
  private class InitResults
  {
    public InitResult installInitResult       = InitResult.INIT_STEP_RESULT_REQUIRED;
    public InitResult databaseInitResult      = InitResult.INIT_STEP_RESULT_REQUIRED;
    public InitResult tutorialInitResult      = InitResult.INIT_STEP_RESULT_REQUIRED;
    public InitResult currentLocationInitResult = InitResult.INIT_STEP_RESULT_REQUIRED;
    public InitResult sceneInitResult         = InitResult.INIT_STEP_RESULT_REQUIRED;
  }

  public interface InitListener
  {
    public void onInitBegan();
    public void onFragmentInitialized(Fragment fragment, String fragmentTag);
    public void onInitCompletedSuccessfully();
  }

  /**
   * nextInitStep reads this to decide what runs next, so every perform method must set it through
   * setInitStatus before calling nextInitStep.
   */
  private InitStep                    currentInitStep;
  private InitStepStatus              currentInitStepStatus;

  private InitResults                 initResults = null;
  private InitListener                initListener;
  /**
   * Set by copyFileAsset when an opened asset could not be fully written. While it is true,
   * performInstallInitStep does not save the new build id.
   */
  private boolean                     assetCopyFailed = false;


//-- Begin Local Notification Broadcast

  public final String InitBeganNotification           = new String("InitBeganNotification");
  public final String InitStatusChangedNotification   = new String("InitStatusChangedNotification");
  public final String InitFinishedNotification        = new String("InitFinishedNotification");

  public enum InitStatusNotification {
    INIT_BEGAN_NOTIFICATION,
    INIT_STATUS_CHANGED_NOTIFICATION,
    INIT_FINISHED_NOTIFICATION,
    ;
  } /* end enum InitStatusNotification */

  /**
   * Receives every status broadcast, but only completed steps are logged: step name, then each
   * step's result. The receiver is registered in onCreate and removed in onPause.
   */
  private BroadcastReceiver onBroadcastReceived = new BroadcastReceiver()
  {
    @Override
    public void onReceive(Context context, Intent intent)
    {
      if (intent != null &&
          intent.getExtras() != null)
      {
        String step = intent.getExtras().getString("Step");
        String status = intent.getExtras().getString("Status");

        if (step != null && status != null)
        {
          // valueOf throws IllegalArgumentException for a name that is not an InitStepStatus
          // constant. The values sent by setInitStatus always come from status.name(), so they
          // always match.
          if (InitStepStatus.valueOf(status) == InitStepStatus.INIT_STEP_COMPLETE)
          {
            if (DEBUG_PRINT_INIT_PROGRESS)
            {
              Log.w(TAG, "== " + " " + step + " " + " Complete " + "================");
              Log.w(TAG, "Install Init Status" + "\t        " + initResultToString(initResults.installInitResult));
              Log.w(TAG, "Database Init Status" + "\t\t" + initResultToString(initResults.databaseInitResult));
              Log.w(TAG, "Tutorial Init Status" + "\t\t" + initResultToString(initResults.tutorialInitResult));
              Log.w(TAG, "Current Location Status" + "\t\t" + initResultToString(initResults.currentLocationInitResult));
              Log.w(TAG, "Scene Status" + "\t\t\t\t" + initResultToString(initResults.sceneInitResult));
              Log.w(TAG, " ");
            }
          }
        }
      }
    } /* end onReceive() */

  }; /* end onBroadcastReceived */

//-- End Local Notification Broadcast


  public static InitFragment newInstance()
  {
    return new InitFragment();
  }

  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // The instance is kept across configuration changes, so initResults and the current step
    // survive an activity recreation.
    setRetainInstance(true);

    // This is only a placeholder until initializeApplication resets the step to BEGIN. When the
    // state is restored, the sequence does not run and this value stays.
    currentInitStep                 = InitStep.DATABASE_INIT_STEP;
    currentInitStepStatus           = InitStepStatus.INIT_STEP_REQUIRED;
    initResults                     = new InitResults();

    // Unregistering first keeps the receiver from being registered twice if onCreate runs again on
    // the same instance.
    LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(onBroadcastReceived);
    IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction(InitStatusNotification.INIT_BEGAN_NOTIFICATION.name());
    intentFilter.addAction(InitStatusNotification.INIT_STATUS_CHANGED_NOTIFICATION.name());
    intentFilter.addAction(InitStatusNotification.INIT_FINISHED_NOTIFICATION.name());
    LocalBroadcastManager.getInstance(getActivity()).registerReceiver(onBroadcastReceived, intentFilter);

    // A non-null bundle means the activity is being restored, so the sequence is not started
    // again.
    if (savedInstanceState == null)
    {
      initializeApplication();
    }
  }

  public void onActivityCreated(Bundle savedInstanceState)
  {
    super.onActivityCreated(savedInstanceState);

  } /* end onActivityCreated() */

  @Override
  public void onResume()
  {
    super.onResume();

  } /* end onResume() */

  @Override
  public void onPause()
  {
    super.onPause();

    LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(onBroadcastReceived);

  } /* end onPause() */

  @Override
  public void onAttach(Activity activity)
  {
    super.onAttach(activity);

  } /* end onAttach() */

  /*
   * Application initialization steps.
   *
   * initializeApplication()    Starting point for kicking off the initialization sequence.
   *
   * nextInitStep()             Called after completion of each step; runs the step that
   *                            follows the current one.
   */

  protected void initializeApplication()
  {
    // The listener is told before any step runs. Set it before onCreate, or this call and the
    // later callbacks are missed.
    if (initListener != null)
    {
      initListener.onInitBegan();
    }

    currentInitStep       = InitStep.BEGIN_INIT_STEP;
    currentInitStepStatus = InitStepStatus.INIT_STEP_REQUIRED;

    nextInitStep();
  } /* end initializeApplication() */

  protected void nextInitStep()
  {
    // The value read here is the step that just finished. Each perform method sets it through
    // setInitStatus right before recursing here.
    InitStep LastStep = getCurrentInitStep();

    switch (LastStep)
    {
      case BEGIN_INIT_STEP:
      {
        performInstallInitStep();
      }
      break;
      case INSTALL_INIT_STEP:
      {
        performDatabaseInitStep();
      }
      break;
      case DATABASE_INIT_STEP:
      {
        performTutorialInitStep();
      }
      break;
      case TUTORIAL_INIT_STEP:
      {
        performUserLocationInitStep();
      }
      break;
      case USER_LOCATION_INIT_STEP:
      {
        performSceneInitStep();
      }
      break;
      case SCENE_INIT_STEP:
      {
        performDoneInitStep();
      }
      break;

      // FAILURE, TLE_REQUEST and DONE land here, which ends the recursion. After DONE nothing more
      // runs.
      default:
        break;
    }
  } /* end nextInitStep() */


//-- Init Steps ----------------------------------------------------------------------------------------------------

  protected void performInstallInitStep()
  {
    setInitStatus(InitStep.INSTALL_INIT_STEP, InitStepStatus.INIT_STEP_IN_PROGRESS);


    //-- Begin Installation Code

    Context context = getActivity().getApplicationContext();
    final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

    if (prefs != null)
    {
      // getVersion returns the package versionCode, or 0 if the lookup fails. The saved value also
      // defaults to 0, so on a failed lookup with nothing saved, no copy takes place.
      int currentBuild = getVersion();

      int savedBuild = prefs.getInt("appBuildId", 0);

      // Any difference triggers the copy, including a downgrade or the first launch (saved 0,
      // current 12, for example).
      if (currentBuild != savedBuild)
      {
        // Copies are flat: each asset subdirectory must be listed by its own call, so a new folder
        // under imageFiles is copied only once a line is added here.
        copyAssetDirectoryContents(context, "scene", false);

        //-- Need to save the current favorites before copying files, then write them back out when done.
        ArrayList<Integer> favorites = DBAccess.getFavorites(context);

        copyAssetDirectoryContents(context, "dataFiles", false);

        DBAccess.writeFavorites(context, favorites);

        copyAssetDirectoryContents(context, "imageFiles", false);
        copyAssetDirectoryContents(context, "imageFiles/Clusters", false);
        copyAssetDirectoryContents(context, "imageFiles/Constellations", false);
        copyAssetDirectoryContents(context, "imageFiles/Galaxies", false);
        copyAssetDirectoryContents(context, "imageFiles/Messier", false);
        copyAssetDirectoryContents(context, "imageFiles/Moon", false);
        copyAssetDirectoryContents(context, "imageFiles/Nebulae", false);
        copyAssetDirectoryContents(context, "imageFiles/Planets", false);
        copyAssetDirectoryContents(context, "imageFiles/Satellites", false);
        copyAssetDirectoryContents(context, "imageFiles/Stars", false);
        copyAssetDirectoryContents(context, "imageFiles/Sun", false);

        // The build id is saved only after every copy has run and none failed. If the process
        // dies midway or a file could not be written, the next launch repeats the whole copy.
        if (!assetCopyFailed)
        {
          SharedPreferences.Editor editor = prefs.edit();
          editor.putInt("appBuildId", getVersion());
          // commit writes synchronously, so the build id is on disk before the sequence moves on.
          editor.commit();
        }
      }
    }

    // This runs on every launch, after any copy, so the scene resources are set up from the files
    // copied above.
    SceneViewController.getInstance().initializeSceneResources(context);


    //-- End Installation Code


    //-- Finish the Step

    initResults.installInitResult = InitResult.INIT_STEP_RESULT_PASSED;
    setInitStatus(InitStep.INSTALL_INIT_STEP, InitStepStatus.INIT_STEP_COMPLETE);

    //-- Move to the next step in the init process.

    nextInitStep();

  } /* end performInstallInitStep() */

  /**
   * Lists the asset folder at path and copies each entry to the same relative path under the
   * internal files directory, or the external one when useExternalStorage is true. For example,
   * "imageFiles/Moon" with entry "a.png" becomes filesDir/imageFiles/Moon/a.png. Entries are
   * treated as files, and nested folders are not walked.
   */
  protected void copyAssetDirectoryContents(Context context, String path, boolean useExternalStorage)
  {
    AssetManager assetManager = context.getAssets();
    String[] contents = null;

    try
    {
      contents = assetManager.list(path);
      // A missing or empty folder is turned into an exception so the catch below skips the folder.
      // This does not set assetCopyFailed, so the build id can still be saved.
      if ((contents == null) || (contents.length == 0))
      {
        throw new IOException();
      }

      //-- Create the Directory and Copy Each Entry Into It

      File outputDirectory = new File(useExternalStorage ? context.getExternalFilesDir(null) : context.getFilesDir(), path);
      // mkdirs creates every missing parent, so copying "imageFiles/Moon" before "imageFiles"
      // would still work.
      outputDirectory.mkdirs();
      for (String contentName : contents)
      {
        String outputPath = path + "/" + contentName;
        copyFileAsset(context, outputPath, useExternalStorage);
      }
    }
    catch (IOException e)
    {
      //-- Missing or Empty Asset Directory, Nothing Is Copied
    }
  }

  /**
   * Streams one asset to a file at the same relative path, 16384 bytes at a time, overwriting any
   * existing file.
   */
  protected void copyFileAsset(Context context, String path, boolean useExternalStorage)
  {
    File outputFile = new File(useExternalStorage ? context.getExternalFilesDir(null) : context.getFilesDir(), path);
    InputStream inputStream = null;

    try
    {
      inputStream = context.getAssets().open(path);
      BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);
      BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(outputFile));

      byte[] buffer = new byte[16 * 1024];
      // read returns -1 only at the end of the stream. A smaller count is a partial chunk, so only
      // bytesRead bytes are written each time.
      int bytesRead = bufferedInputStream.read(buffer);
      while (bytesRead != -1)
      {
        bufferedOutputStream.write(buffer, 0, bytesRead);
        bytesRead = bufferedInputStream.read(buffer);
      }
      // Closing the output stream flushes its buffer. Without this call the final bytes of the
      // file could be lost.
      bufferedOutputStream.close();
      bufferedInputStream.close();
    }
    catch (IOException e)
    {
      e.printStackTrace();
      // An asset that opened but could not be written out is missing or truncated.
      if (inputStream != null)
      {
        assetCopyFailed = true;
      }
    }
  }

  /**
   * The order matters: the main database and the city database are set up before the sightings
   * engine is initialized and told to refresh.
   */
  protected void performDatabaseInitStep()
  {
    //-- Set Progress To In Progress

    setInitStatus(InitStep.DATABASE_INIT_STEP, InitStepStatus.INIT_STEP_IN_PROGRESS);


    //-- Begin Database initialization

    DBAccess.getInstance().init(getActivity().getApplicationContext());
    CityDBAccess.init(getActivity().getApplicationContext());
    SightingsEngine.getInstance().initialize(getActivity());
    SightingsEngine.getInstance().refreshSightings();

    //-- End Database initialization


    //-- Finish the Step

    initResults.databaseInitResult = InitResult.INIT_STEP_RESULT_PASSED;
    setInitStatus(InitStep.DATABASE_INIT_STEP, InitStepStatus.INIT_STEP_COMPLETE);

    //-- Move to the next step in the init process.

    nextInitStep();

  } /* end performDatabaseInitStep() */

  /**
   * startActivity returns at once. The sequence keeps going while the tutorial is on screen, and
   * the step always records PASSED.
   */
  protected void performTutorialInitStep()
  {
    setInitStatus(InitStep.TUTORIAL_INIT_STEP, InitStepStatus.INIT_STEP_IN_PROGRESS);

    //-------- Show Tutorial As Needed --------

    if (shouldShowTutorial()) {
      Activity activity = getActivity();
      Intent intent = new Intent(activity, TutorialActivity.class);
      startActivity(intent);
      // Without this call the default transition is used, and the tutorial does not slide in with
      // the app's own animations.
      getActivity().overridePendingTransition(R.animator.show_next, R.animator.close_previous);
    }

    initResults.tutorialInitResult = InitResult.INIT_STEP_RESULT_PASSED;
    setInitStatus(InitStep.TUTORIAL_INIT_STEP, InitStepStatus.INIT_STEP_COMPLETE);

    //-- Move to the next step in the init process.
    nextInitStep();
  }

  /**
   * The tutorial shows when the "seen" flag is false. That happens when the flag is unset and its
   * resource default is false, and also when no preferences object is returned.
   */
  private boolean shouldShowTutorial () {
    boolean wasSeen = false;
    Context context = getActivity().getApplicationContext ();
    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
    if (preferences != null) {
      wasSeen = preferences.getBoolean(
          getString (R.string.pref_key_tutorial_was_seen),
          getResources ().getBoolean(R.bool.pref_key_tutorial_was_seen_default));
    }
    return !wasSeen;
  }

  /**
   * There are three outcomes. PASSED when the preference asks for the current location and
   * permission and services are both available. FAILED when one of those is missing, which also
   * turns the preference off. NO_USE when the preference is off.
   */
  protected void performUserLocationInitStep()
  {
    setInitStatus(InitStep.USER_LOCATION_INIT_STEP, InitStepStatus.INIT_STEP_IN_PROGRESS);

    SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
    boolean useCurrentLocationDefault = getResources().getBoolean(R.bool.pref_key_scene_origin_use_current_location_default);
    boolean userLocationRequired = sharedPrefs.getBoolean(getString(R.string.pref_key_scene_origin_use_current_location), useCurrentLocationDefault);

    if (userLocationRequired)
    {
      UserLocationManager userLocationManager = UserLocationManager.getInstance();

      if (userLocationManager.checkLocationPermission() &&
          userLocationManager.areLocationServicesEnabled())
      {
        initResults.currentLocationInitResult = InitResult.INIT_STEP_RESULT_PASSED;

        // The refresh starts only after the permission and services checks pass.
        userLocationManager.refresh();

        setInitStatus(InitStep.USER_LOCATION_INIT_STEP, InitStepStatus.INIT_STEP_COMPLETE);
        nextInitStep();
      }
      else
      {
        // The preference is cleared so the next launch takes the NO_USE branch instead of failing
        // again.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
        editor.putBoolean(getString(R.string.pref_key_scene_origin_use_current_location), false);
        editor.commit();

        initResults.currentLocationInitResult = InitResult.INIT_STEP_RESULT_FAILED;

        setInitStatus(InitStep.USER_LOCATION_INIT_STEP, InitStepStatus.INIT_STEP_COMPLETE);
        nextInitStep();
      }
    }
    else
    {
      initResults.currentLocationInitResult = InitResult.INIT_STEP_RESULT_NO_USE;

      setInitStatus(InitStep.USER_LOCATION_INIT_STEP, InitStepStatus.INIT_STEP_COMPLETE);
      nextInitStep();
    }

  } /* end performUserLocationInitStep() */

  protected void performSceneInitStep()
  {
    setInitStatus(InitStep.SCENE_INIT_STEP, InitStepStatus.INIT_STEP_IN_PROGRESS);

    //-- Create View

    SceneFragment sceneFragment = new SceneFragment();

    final SceneViewController svc = SceneViewController.getInstance();
    // The scene is loaded before any of the settings below are applied to it.
    svc.loadScene();


    //-- Configure View

    svc.setReticleEnabled(true);
    svc.setScrubberEnabled(true);
    svc.setSelectBodiesEnabled(true);
    svc.setTargetBodiesEnabled(true);
    // These periods are passed straight to the controller, and their units are not set here.
    svc.setUpdateReticleAttitudePeriod(0.1f);
    svc.setUpdateReticleBodyIntersectionsPeriod(0.2f);
    svc.setUpdateReticleTrackIntersectionsPeriod(0.0f);
    svc.setUpdateSearchPointerPeriod(0.0f);

    Resources resources = getResources();
    SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

    SceneViewController.Location origin = null;

    // A saved origin is used only when both keys exist. With just one of them, the fixed default
    // coordinates are used instead.
    if (sharedPrefs.contains(getString(R.string.pref_key_scene_origin_latitude)) &&
        sharedPrefs.contains(getString(R.string.pref_key_scene_origin_longitude)))
    {
      //-- Get Saved Current Location

      long latitudeBits = sharedPrefs.getLong(getString(R.string.pref_key_scene_origin_latitude), 0);
      long longitudeBits = sharedPrefs.getLong(getString(R.string.pref_key_scene_origin_longitude), 0);

      origin = new SceneViewController.Location(Double.longBitsToDouble(latitudeBits), Double.longBitsToDouble(longitudeBits));
    }
    else
    {
      //-- Default Current Location

      double latitude = 35.199400;
      double longitude = -106.755025;

      origin = new SceneViewController.Location(latitude, longitude);
    }

    svc.setSceneOrigin(origin);

    // Each toggle below uses the user's saved value if there is one, or else the boolean from
    // resources.
    boolean shouldBeVisible = resources.getBoolean(R.bool.pref_key_display_constellation_art_default);
    svc.setConstellationArtGroupVisible(sharedPrefs.getBoolean(getString(R.string.pref_key_display_constellation_art), shouldBeVisible));

    shouldBeVisible = resources.getBoolean(R.bool.pref_key_display_constellation_lines_default);
    svc.setConstellationLinesGroupVisible(sharedPrefs.getBoolean(getString(R.string.pref_key_display_constellation_lines), shouldBeVisible));

    shouldBeVisible = resources.getBoolean(R.bool.pref_key_display_horizon_line_default);
    svc.setHorizonVisible(sharedPrefs.getBoolean(getString(R.string.pref_key_display_horizon_line), shouldBeVisible));

    shouldBeVisible = resources.getBoolean(R.bool.pref_key_display_compass_default);
    svc.setCompassVisible(sharedPrefs.getBoolean(getString(R.string.pref_key_display_compass), shouldBeVisible));

    shouldBeVisible = resources.getBoolean(R.bool.pref_key_display_satellites_default);
    svc.setSatelliteGroupVisible(sharedPrefs.getBoolean(getString(R.string.pref_key_display_satellites), shouldBeVisible));

    // The planet size and star magnitude are stored as normalized ints, and the resource integers
    // are their defaults.
    int defaultNormalizedSize = resources.getInteger(R.integer.pref_key_display_planet_size_default);
    svc.setNormalizedPlanetSize(sharedPrefs.getInt(getString(R.string.pref_key_display_planet_size), defaultNormalizedSize));

    defaultNormalizedSize = resources.getInteger(R.integer.pref_key_display_visible_star_magnitude_default);
    svc.setNormalizedVisualMagnitude(sharedPrefs.getInt(getString(R.string.pref_key_display_visible_star_magnitude), defaultNormalizedSize));

    shouldBeVisible = resources.getBoolean(R.bool.pref_key_display_object_trajectories_default);
    svc.setDisplayTracksEnabled(sharedPrefs.getBoolean(getString(R.string.pref_key_display_object_trajectories), shouldBeVisible));

    // The night filter and accessory modes read their own preferences through the controller's
    // enums.
    svc.setNightFilterMode(SceneViewController.NightFilterMode.readDefaultSharedPreferences(getActivity()));

    svc.setAccessoryMode(SceneViewController.AccessoryMode.readDefaultSharedPreferences(getActivity()));

    //-- Tell the Listener
    if (initListener != null)
    {
      initListener.onFragmentInitialized(sceneFragment, SceneFragment.TAG);
    }

    // This is set only after the listener has been given the fragment, so the logged result
    // follows the handoff.
    initResults.sceneInitResult = InitResult.INIT_STEP_RESULT_PASSED;
    setInitStatus(InitStep.SCENE_INIT_STEP, InitStepStatus.INIT_STEP_COMPLETE);

    //-- Move to the next step in the init process.

    nextInitStep();

  } /* end performSceneInitStep() */

  /**
   * This step always ends the sequence. The music volume goes to full, the listener is told, DONE
   * is marked complete, and the finish broadcast goes out.
   */
  protected void performDoneInitStep()
  {
    setInitStatus(InitStep.DONE_INIT_STEP, InitStepStatus.INIT_STEP_IN_PROGRESS);

    // Make sure it's up high
    SoundController.getInstance().setBackgroundMusicVolume(1.0f);

    if (initListener != null)
    {
      initListener.onInitCompletedSuccessfully();
    }

    setInitStatus(InitStep.DONE_INIT_STEP, InitStepStatus.INIT_STEP_COMPLETE);

    notifyInitFinished();

  } /* end performDoneInitStep() */


  //-- Local Notification Broadcast Interface

  protected void notifyInitBegan()
  {
    Intent intent = new Intent(InitStatusNotification.INIT_BEGAN_NOTIFICATION.name());

    // sendBroadcastSync delivers to registered receivers on the calling thread before it returns.
    LocalBroadcastManager.getInstance(getActivity()).sendBroadcastSync(intent);

  } /* end notifyInitBegan() */

  protected void notifyInitFinished()
  {
    Intent intent = new Intent(InitStatusNotification.INIT_FINISHED_NOTIFICATION.name());

    LocalBroadcastManager.getInstance(getActivity()).sendBroadcastSync(intent);

  } /* end notifyInitFinished() */

  /**
   * Turns a result into a six-character label so the logged table lines up. The default case
   * covers every value that is not one of the four listed.
   */
  private String initResultToString(InitResult initResult)
  {
    String textValue;

    switch (initResult)
    {
      case INIT_STEP_RESULT_REQUIRED:
      {
        textValue = "------";
      }
      break;

      case INIT_STEP_RESULT_NO_USE:
      {
        textValue = "NO USE";
      }
      break;

      case INIT_STEP_RESULT_PASSED:
      {
        textValue = "PASSED";
      }
      break;

      case INIT_STEP_RESULT_FAILED:
      {
        textValue = "FAILED";
      }
      break;

      default:
      {
        textValue = "??????";
      }
      break;
    }

    return textValue;
  }

  /**
   * The fields are updated before the broadcast, so a receiver that asks getCurrentInitStep sees
   * the new step. Because delivery is synchronous, logging finishes before the step goes on.
   */
  protected void setInitStatus(InitStep step, InitStepStatus status)
  {
    currentInitStep = step;
    currentInitStepStatus = status;

    Intent intent = new Intent(InitStatusNotification.INIT_STATUS_CHANGED_NOTIFICATION.name());
    intent.putExtra("Step", step.name());
    intent.putExtra("Status", status.name());

    LocalBroadcastManager.getInstance(getActivity()).sendBroadcastSync(intent);

  } /* end setInitStatus() */

  public InitStep getCurrentInitStep()
  {
    return currentInitStep;
  }

  public InitStepStatus getCurrentInitStepStatus()
  {
    return currentInitStepStatus;
  }

  public InitListener getInitListener()
  {
    return initListener;
  }

  public  void setInitListener(InitListener initListener)
  {
    this.initListener = initListener;
  }

  public  void removeInitListener()
  {
    initListener = null;
  }

  /**
   * Returns 0 when the package lookup fails. performInstallInitStep compares this value to the
   * saved build id.
   */
  public int getVersion() {
    int v = 0;
    try {
      v = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionCode;
    } catch (PackageManager.NameNotFoundException e) {
    }
    return v;
  }
}
