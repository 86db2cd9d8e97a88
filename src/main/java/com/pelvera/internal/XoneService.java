/*
 * Runs the SDK's long-lived Android service, which initializes from a start intent or saved
 * preferences, starts beacon tracking and location-context monitoring, and forwards enter and exit
 * events to the app's listener. Work that touches service state is queued on one named background
 * thread through runOnServiceThread, while listener callbacks are posted to the main looper. A
 * single static instance, set in onCreate and cleared at the end of teardown, lets other classes
 * reach the service and schedule tasks. Soft disable stores an expiry time in private preferences
 * and stops the service; initialization checks that stored time before starting operations.
 */
package com.pelvera.internal;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.pelvera.ExternalScanningManager;
import com.pelvera.XoneBluetoothListener;
import com.pelvera.XoneListener;
import com.pelvera.internal.utilities.DebugLog;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

@TargetApi(Build.VERSION_CODES.KITKAT)
public final class XoneService extends Service {


    /* Private Constants */
    private static final String TAG = "XoneService";

    /**
     * Preference keys under which the application key and debug flag from the first start intent
     * are saved, so a restart with no intent can still initialize.
     */
    private static final String APPLICATION_KEY_KEY = "APPLICATION_KEY";
    private static final String DEBUG_MODE_KEY = "DEBUG";

    /**
     * The three values the bluetoothEnabled configuration setting can hold; only the default value
     * may be replaced by the device-list check during startup.
     */
    static final String DEVICE_ENABLED_DEFAULT = "def";
    static final String DEVICE_ENABLED_EXPLICITLY = "on";
    static final String DEVICE_DISABLED = "off";
    /**
     * Presence of this preference key, not its value, marks the service as soft disabled; the int
     * stored is the expiry in seconds since the epoch.
     */
    private static final String SOFT_DISABLED_KEY = "SOFT_DISABLED";
    private static final String XONESERVICE_PREFERENCES_STRING = "com.pelvera.xoneservice";


    /* Static singleton instance of the service */
    private static XoneService serviceInstance = null;


    /**
     * Returns the XoneService instance.
     *
     * @return The XoneService instance, or null if the service is not running.
     */
    static XoneService getInstance() {
        // Returns null before onCreate and again once the teardown task queued by onDestroy has
        // run.
        return serviceInstance;
    }


    /* XoneService instance variables */
    private boolean mIsInitialized = false;
    /**
     * Read again inside each posted callback rather than captured, so clearing it before a delayed
     * post runs drops that callback.
     */
    private XoneListener xoneListener;
    private XoneBluetoothListener xoneBluetoothListener;
    private LocationContextImpl currentLocationContext = null;
    private LocationContextManager mContextManager;
    /**
     * Holds a scanning manager supplied before beaconTracker exists; startXoneOperations hands it
     * over and clears this field.
     */
    private ExternalScanningManager mPendingExternalScanningManager;

    private BeaconTracker beaconTracker;

    /**
     * A HashSet, so registering the same handler twice keeps one entry; every handler receives
     * each intent once the service has initialized.
     */
    private Set<IntentHandler> mIntentHandlers;

    private ActivityLifecycleManager.Listener mActivityLifecyleListener;
    /**
     * True while the app has no visible activity; kept current by the lifecycle listener and used
     * to decide whether a context listens for updates.
     */
    private boolean mBackground;

    private boolean mBluetoothScanning;

    private ScheduledExecutorService mMainExecutorService;

    private SharedPreferences mPreferences;


    /**
     * mIsStopped is set once onDestroy starts; mIsAboutToStop is set by softDisable before
     * stopSelf and blocks a second soft disable while the stop is pending.
     */
    private boolean mIsStopped;
    private boolean mIsAboutToStop;


    /**
     * Counts tips currently shown: incremented on every show, decremented on hide but never below
     * zero, and reported with each appOpen event.
     */
    private int mTipsShownCount;

    /**
     * Earliest time the next enter or exit callback may fire; null until the first event is
     * dispatched.
     */
    private Date mNextAllowedEventDate;


    private ServiceBinder binder = new ServiceBinder();


    /**
     * Sets listener on Xone Service. Any 'enter' or 'exit' events will be passed to the
     * listener.
     *
     * @param listener Callback that will receive enter and exit events
     */
    void setListener(XoneListener listener) {
        xoneListener = listener;
    }


    /**
     * Sets bluetooth listener on Xone Service. Any 'bluetoothStart' and 'bluetoothStop' events
     * will be passed to the listener.
     *
     * @param listener Callback that will receive Bluetooth Start and Stop events
     */
    void setBluetoothListener(XoneBluetoothListener listener) {
        xoneBluetoothListener = listener;
        // A listener set while a scan is already running would otherwise miss the start event, so
        // onBluetoothStart is sent to it right away on the main thread.
        if (isBluetoothScanning()) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                public void run() {
                    try {
                        if (xoneBluetoothListener != null) {xoneBluetoothListener.onBluetoothStart();}
                    }
                    catch (RuntimeException error) {
                        // Listener exceptions are recorded instead of thrown so they cannot crash
                        // the main looper.
                        new TrackedError(error).record();
                    }
                }
            });
        }
    }

    /**
     * Sets scan timings
     *
     * @param scanTimings user desired scan timings
     */
    void setScanTimings(final BleScanConfiguration scanTimings) {
        runOnServiceThread(new Runnable() {
            public void run() {
                BleScanConfigurationManager.getInstance().setScanConfiguration(scanTimings);
            }
        });
    }

    void setExternalScanningManager(ExternalScanningManager externalScanningManager) {
        // Before startXoneOperations runs there is no tracker, so the manager is kept and applied
        // once the tracker is created.
        if (beaconTracker != null) {
            beaconTracker.setExternalScanningManager(externalScanningManager);
        }
        else {
            mPendingExternalScanningManager = externalScanningManager;
        }
    }



    XoneListener getListener() {
        return xoneListener;
    }

    XoneBluetoothListener getBluetoothListener() {
        return xoneBluetoothListener;
    }


    LocationContextImpl getCurrentLocationContext() {
        return currentLocationContext;
    }


    BeaconTracker getBeaconTracker() {
        return beaconTracker;
    }


    /**
     * Caches the given location context in the context manager.
     * @param context
     */
    void cacheLocationContext(LocationContextImpl context) {
        // Requires startXoneOperations to have run, because mContextManager is assigned only
        // there.
        mContextManager.cacheLocationContext(context);
    }


    /**
     * Returns the cached location context for the given key.
     * @param placeMechanismKey
     * @return LocationContextImpl
     */
     LocationContextImpl getLocationContext(String placeMechanismKey) {
        return mContextManager.getCachedLocationContext(placeMechanismKey);

    }

    /**
     * Register listener to service.
     *
     * @param listener
     */
    synchronized void registerIntentHandler(IntentHandler listener) {
        mIntentHandlers.add(listener);
    }

    /**
     * Unregister listener from service.
     *
     * @param listener
     */
    synchronized void unregisterIntentHandler(IntentHandler listener) {
        mIntentHandlers.remove(listener);
    }


    boolean isStopped()
    {
        return mIsStopped;
    }


    boolean isBackground()
    {
        return mBackground;
    }


    boolean isBluetoothScanning()
    {
        return mBluetoothScanning;
    }



    void locationPermissionGranted() {

        runOnServiceThread(new Runnable() {
            @Override
            public void run() {
                LocationPermissionManager.getInstance().locationPermissionGranted();
            }
        });
    }

    void locationPermissionDenied() {
        runOnServiceThread(new Runnable() {
            @Override
            public void run() {
                LocationPermissionManager.getInstance().locationPermissionDenied();
            }
        });
    }

    void stockTipShown(LocationContextImpl context)
    {
        // The per-venue shown event is recorded at most once per context, but the shown count
        // grows on every call.
        if (!context.hasRecordedTipShown()) {
            context.recordedTipShown();
            new TrackedEvent("stockTipShown").addParam("venueId", context.getIdentifier())
                    .addParam("bg", isBackground())
                    .record();
        }

        mTipsShownCount++;
    }

    void stockTipDismissedByUser(LocationContextImpl context)
    {
        new TrackedEvent("stockTipDismissedByUser").addParam("venueId", context.getIdentifier())
                .record();
    }

    void stockTipHidden()
    {
        // The floor at zero keeps extra hide calls from making the count negative.
        if (mTipsShownCount > 0) {
            mTipsShownCount--;
        }
    }

    void bluetoothScanStarting() {
        // The flag is set before the listener check so a listener attached later sees the correct
        // state through setBluetoothListener.
        mBluetoothScanning = true;
        if (getBluetoothListener() != null) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                public void run() {
                    try {
                        // Fetched again at run time because the listener may have changed or been
                        // cleared after the post.
                        XoneBluetoothListener listener = getBluetoothListener();
                        if (listener != null) {listener.onBluetoothStart();}
                    }
                    catch (RuntimeException error) {
                        new TrackedError(error).record();
                    }
                }
            });
        }
    }

    void bluetoothScanStopping() {
        mBluetoothScanning = false;
        if (getBluetoothListener() != null) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                public void run() {
                    try {
                        XoneBluetoothListener listener = getBluetoothListener();
                        if (listener != null) {listener.onBluetoothStop();}
                    }
                    catch (RuntimeException error) {
                        new TrackedError(error).record();
                    }
                }
            });
        }
    }

















    /**
     * Shorthand for scheduling with zero delay; on the single-thread executor, zero-delay tasks
     * run in the order they are submitted.
     */
    static Future<?> runOnServiceThread(Runnable task) {
        return runOnServiceThread(task, 0, TimeUnit.MILLISECONDS);
    }

    /**
     * Schedules the provided task on the Service thread after the given delay.
     *
     * @param task The runnable
     * @return The scheduled future, or null if the service is not running
     */
    static ScheduledFuture<?> runOnServiceThread(final Runnable task, long delay, TimeUnit unit) {
        // Returns null without running the task when no service exists or its executor has been
        // released in onDestroy.
        return (serviceInstance != null && serviceInstance.mMainExecutorService != null)
                ? serviceInstance.mMainExecutorService.schedule(new TelemetryRunnable() {

                    @Override
                    protected void runTimed() {
                        // Checked when the task runs, not when it is queued, so tasks still
                        // waiting after teardown clears the instance are skipped.
                        if (serviceInstance != null) {
                            try {
                                task.run();
                            }
                            catch (Exception e) {
                                // Exceptions are recorded and logged instead of propagating, which
                                // keeps one failing task from ending the worker thread's run of
                                // later tasks.
                                new TrackedError(e).record();
                                DebugLog.e(TAG, "Uncaught exception in service thread", e);
                            }
                        }
                    }

                }, delay, unit)
                : null;
    }


    /**
     * Method invoked upon service creation by the Android framework.
     */
    @Override public void onCreate() {
        mIsStopped = false;
        // Must be set before scheduling anything, since runOnServiceThread reaches the executor
        // through this static field.
        serviceInstance = this;

        // One thread runs all service tasks in sequence, so they need no locking among themselves.
        mMainExecutorService = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
            @Override public Thread newThread(Runnable runnable) {
                Thread thread = Executors.defaultThreadFactory().newThread(runnable);
                thread.setName("Xone Service Thread");
                return thread;
            }
        });

        mIntentHandlers = new HashSet<>();
        // Private preferences hold the application key, debug flag and soft-disable expiry across
        // restarts.
        mPreferences = getApplicationContext().getSharedPreferences(XONESERVICE_PREFERENCES_STRING, MODE_PRIVATE);

    }


    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }


    /**
     * Extra names read from the start intent in onStartCommand.
     */
    public static final class Intents {
        public static final String APPLICATION_KEY = "applicationKey";
        public static final String DEBUG_MODE = "debugMode";
        public static final String FROM_ENABLE = "fromEnable";
    }

    /**
     * Method invoked by the Android framework when the service is started. If the service is already
     * running, this method will allow the service to perform <code>onStartCommand</code> actions as needed.
     *
     * @param intent The intent provided via <code>startService</code>
     */
    @Override public int onStartCommand(final Intent intent, int flags, final int startId) {
        // All start handling runs on the service thread, so it is ordered after any earlier start
        // or teardown tasks.
        runOnServiceThread(new Runnable() {
            public void run() {

                DebugLog.d(TAG, "Received start id " + startId + ": " + intent);

                // Initialization happens only on the first start that yields an application key;
                // later starts only dispatch their intent.
                if (!mIsInitialized) {
                    String applicationKey = null;
                    boolean debugMode = false;
                    boolean fromEnable = false;
                    if (intent != null) {
                        applicationKey = intent.getStringExtra(Intents.APPLICATION_KEY);
                        debugMode = intent.getBooleanExtra(Intents.DEBUG_MODE, false);
                        fromEnable = intent.getBooleanExtra(Intents.FROM_ENABLE, false);
                    }

                    // A sticky restart delivers a null intent, so the saved key is used; in that
                    // case the saved debug flag also replaces any flag from the intent, and
                    // fromEnable stays false.
                    if (applicationKey == null) {
                        applicationKey = mPreferences.getString(APPLICATION_KEY_KEY, null);
                        debugMode = mPreferences.getBoolean(DEBUG_MODE_KEY, false);
                    }

                    if (applicationKey != null) {
                        SharedPreferences.Editor preferencesEditor = mPreferences.edit();
                        preferencesEditor.putString(APPLICATION_KEY_KEY, applicationKey);
                        preferencesEditor.putBoolean(DEBUG_MODE_KEY, debugMode);
                        // The key and flag are written back on every initialization so the next
                        // restart without an intent finds them.
                        preferencesEditor.apply();
                        initializeService(applicationKey, debugMode, fromEnable);
                    } else {
                        Log.e(TAG, "Xone Service was unable to initialize, intent is null or does not have an applicationKey and there is no existing value in SharedPreferences");
                    }
                }

                // Intents that arrive before initialization succeeds are not passed to any
                // handler.
                if (mIsInitialized && intent != null) {
                    for (IntentHandler handler : mIntentHandlers) {
                        try
                        {
                            handler.handleIntent(intent);
                        }
                        catch (Exception error)
                        {
                            // Each handler's failure is recorded and the loop continues with the
                            // next handler.
                            new TrackedError(error).record();
                        }
                    }
                }
            }
        });
        // Asks the system to recreate the service after it is killed, which is why the null-intent
        // path above exists.
        return START_STICKY;
    }


    /**
     * Method invoked by the Android framework during service teardown.
     */
    @Override public void onDestroy() {
        DebugLog.e(TAG, "Destroying XoneService");

        // Clears the pending-stop flag set by softDisable and marks the service stopped so
        // softEnable and softDisable refuse to act.
        mIsAboutToStop = false;
        mIsStopped = true;



        if (getBeaconTracker() != null) {
            getBeaconTracker().stopPowerReceiver();
        }

        // Teardown is queued behind earlier tasks so it runs after them on the same thread, and
        // the instance is cleared only at its end.
        runOnServiceThread(new Runnable() {
            public void run() {

                if (mContextManager != null) {
                    mContextManager.stop();
                }

                if (mActivityLifecyleListener != null) {
                    ActivityLifecycleManager.getInstance().removeListener(mActivityLifecyleListener);
                    mActivityLifecyleListener = null;
                }

                TrackedEventsManager.getInstance().sendItems();
                TrackedErrorsManager.getInstance().sendItems();


                serviceInstance = null;
                DebugLog.e(TAG, "XoneService teardown complete");
            }
        });
        // shutdown lets already queued tasks, including the teardown above, finish while accepting
        // no new ones; nulling the field makes later runOnServiceThread calls return null.
        mMainExecutorService.shutdown();
        mMainExecutorService = null;

        DebugLog.e(TAG, "XoneService destroyed by OS, teardown still may be executing in service thread");
    }


    private void initializeService(String applicationKey, boolean debugMode, boolean fromEnable) {

        DebugLog.i(TAG, "Initializing with debugMode: " + debugMode + " fromEnable: " + fromEnable);

        // Set first so that a later start intent does not attempt initialization again, even if
        // setup below fails partway.
        mIsInitialized = true;

        ConfigManagerHelper.loadConfigManagerFromDisk();
        Mothership.getInstance().setApplicationKey(applicationKey);
        Mothership.getInstance().setDebugMode(debugMode);

        // Runs after the configuration is loaded from disk, because it reads and may override the
        // loaded bluetoothEnabled value.
        bootstrapDisabledDevices();

        // When soft disabled, normal operations do not start; handleExistingSoftDisable decides
        // whether to stay stopped or check with the server.
        if (!isSoftDisabled()) {
            startXoneOperations();
            if (fromEnable) {
                new TrackedEvent("enable").addParam("reason", "hard").record();
            }
        }
        else {
            handleExistingSoftDisable();
        }

    }

    /**
     * Can run more than once, from initialization and from softEnable, so each call builds a fresh
     * tracker and context manager.
     */
    void startXoneOperations() {

        /* Bootstrap needed services */
        ActivityLifecycleManager.getInstance().init(getApplication());

        // Removes any earlier listener so a repeat call does not register two and double-count
        // foreground and background changes.
        if (mActivityLifecyleListener != null) {
            ActivityLifecycleManager.getInstance().removeListener(mActivityLifecyleListener);
            mActivityLifecyleListener = null;
        }

        mActivityLifecyleListener = new ActivityLifecycleManager.Listener() {

            @Override public void onResume(Activity activity) {}
            @Override public void onPause(Activity activity) {}


            @Override public void didEnterForeground() {
                mBackground = false;
                // Each return to the foreground records an appOpen event carrying the number of
                // tips shown at that time.
                new TrackedEvent("appOpen").addParam("tipsShown", mTipsShownCount)
                        .record();
                if (currentLocationContext != null) {
                    currentLocationContext.listenForUpdates();
                }
            }

            @Override public void didEnterBackground() {
                mBackground = true;
                if (currentLocationContext != null) {
                    currentLocationContext.stopUpdates();
                }
            }
        };

        ActivityLifecycleManager.getInstance().addListener(mActivityLifecyleListener);
        // Seeds the background flag from the current state, since the listener fires only on later
        // transitions.
        mBackground = ActivityLifecycleManager.getInstance().isBackground();


        // Called only to create these singletons now, on the service thread, before the tracker
        // and context manager need them.
        VenueCache.getInstance();
        WebContentLoader.getInstance();

        // Force a load of the BluetoothStateMonitor
        BluetoothStateMonitor.getInstance().init(this);
        beaconTracker = new BeaconTracker(this);

        // Applies a scanning manager that was set before this tracker existed.
        if (mPendingExternalScanningManager != null) {
            beaconTracker.setExternalScanningManager(mPendingExternalScanningManager);
            mPendingExternalScanningManager = null;
        }

        mContextManager = new LocationContextManager();
        mContextManager.setCallbacks(new ServiceLocationContextManagerCallbacks());
        // Callbacks are set before start so no enter or exit is missed.
        mContextManager.start();

    }





    private void bootstrapDisabledDevices() {

        // Only a value still at the default is overridden; an explicit on or off from
        // configuration is left alone.
        if (ConfigManager.getInstance().bluetoothEnabled.equals(DEVICE_ENABLED_DEFAULT) &&
                isDeviceBlacklisted()) {

            Map<String, Object> overrideValues = new HashMap<>();
            overrideValues.put("bluetoothEnabled", DEVICE_DISABLED);

            try {
                ConfigManager.getInstance().setValues(overrideValues);
            } catch (ConfigManager.ConfigException e) {
                // If saving the override fails, the error is recorded and startup continues with
                // the loaded value.
                new TrackedError(e).record();
            }

        }
    }

    private boolean isDeviceBlacklisted() {

        // Upper-cased manufacturer and model joined by one space, matched exactly against the
        // fixed list; for example, manufacturer lge with model Nexus 4 gives the first entry.
        String deviceString = Build.MANUFACTURER + " " + Build.MODEL;
        String[] blackListedDevices = {
                "LGE NEXUS 4",
                "ASUS NEXUS 7",
        };

        return Arrays.asList(blackListedDevices).contains(deviceString.toUpperCase());
    }




    private boolean isSoftDisabled() {
        return (getSoftDisabledUntilSecondsSinceEpoch() != null);
    }

    private Integer getSoftDisabledUntilSecondsSinceEpoch() {

        // The zero default is never returned, because contains is checked first; null means not
        // soft disabled.
        return (mPreferences.contains(SOFT_DISABLED_KEY))
                ? mPreferences.getInt(SOFT_DISABLED_KEY, 0)
                : null;
    }

    private void setSoftDisabled(Integer softDisabledUntilSecondsSinceEpoch) {
        SharedPreferences.Editor preferencesEditor = mPreferences.edit();

        // Null clears the flag entirely rather than storing an expiry.
        if (softDisabledUntilSecondsSinceEpoch != null) {
            preferencesEditor.putInt(SOFT_DISABLED_KEY, softDisabledUntilSecondsSinceEpoch);
        }
        else {
            preferencesEditor.remove(SOFT_DISABLED_KEY);
        }

        preferencesEditor.apply();
    }

    void softEnable() {

        if (!isSoftDisabled()) {
            DebugLog.d(TAG, "Already soft enabled");
        }
        else if (mIsStopped) {
            DebugLog.d(TAG, "Will not soft enable app due to service stop");
        }
        else {
            DebugLog.w(TAG, "Soft Enabling Xone Service");

            // The flag is cleared before operations start, so a restart of the service will
            // initialize normally.
            setSoftDisabled(null);
            startXoneOperations();

            new TrackedEvent("enable").addParam("reason", "soft").record();
        }
    }

    void softDisable(int softDisabledUntilSecondsSinceEpoch) {

        // Ignored while a stop is already pending or done, so stopSelf and the disable event are
        // not repeated.
        if (!mIsAboutToStop && !mIsStopped) {

            DebugLog.w(TAG, "Received Soft Disable: " + new Date(softDisabledUntilSecondsSinceEpoch * 1000L));

            // Seconds are kept in an int, matching the int stored in preferences.
            int epochTimeNowSeconds = (int) (new Date().getTime() / 1000L);
            // Caps the expiry at now plus the configured maximum wait; for example, now 1000,
            // maximum 3600 and a requested 10000 give min(10000, 4600) = 4600.
            softDisabledUntilSecondsSinceEpoch = Math.min(
                    softDisabledUntilSecondsSinceEpoch,
                    ConfigManager.getInstance().softDisableCheckWaitTimeMaxSeconds + epochTimeNowSeconds);

            DebugLog.w(TAG, "Soft Disabling until: " + new Date(softDisabledUntilSecondsSinceEpoch * 1000L));

            // The disable event is recorded only on the transition into soft disable, not when an
            // existing disable is reapplied.
            if (!isSoftDisabled()) {
                new TrackedEvent("disable").addParam("reason", "soft").record();
            }

            setSoftDisabled(softDisabledUntilSecondsSinceEpoch);

            // Set before stopSelf so calls arriving before onDestroy are rejected by the check
            // above.
            mIsAboutToStop = true;
            DebugLog.e(TAG, "Stopping Service internally due to soft disable");
            stopSelf();
        }
    }

    void handleExistingSoftDisable() {

        Integer softDisabledUntilSecondsSinceEpoch = getSoftDisabledUntilSecondsSinceEpoch();

        // A non-null version change means the app was updated since the last recorded run.
        boolean isAppUpdate = VersionChangeHelper.getVersionChange(getClass().getName()) != null;

        if (softDisabledUntilSecondsSinceEpoch == null) {
            DebugLog.e(TAG, "Not Soft Disabled, shouldn't be seeing this call");
        }
        // An app update forces a new check with the Mothership
        else if (!isAppUpdate && (softDisabledUntilSecondsSinceEpoch >= (new Date().getTime() / 1000L))) {
            DebugLog.w(TAG, "Not time to check Mothership for soft disable");

            // Reapplying keeps the stored expiry, after the cap, and stops the service again
            // without asking the server.
            softDisable(softDisabledUntilSecondsSinceEpoch);
        }
        else {
            DebugLog.w(TAG, "Checking Mothership for soft disable");

            Mothership.getInstance().sendRequest("checkSoftDisable", null, new Mothership.MothershipCallbacks() {

                @Override
                public void onRequestComplete(JSONObject mothershipResponseData) {
                }

                @Override public void onRequestFailure(Exception exception) {
                    DebugLog.e(TAG, "Error checking Mothership for soft disable, reverting to soft disable state", exception);

                    // On a failed request the stored expiry is reapplied, so the service stays
                    // stopped until the next check.
                    softDisable(softDisabledUntilSecondsSinceEpoch);
                }
            });
        }
    }

    private long getEventDelay() {
        long eventDelay = 0;
        // With no earlier event there is no wait; a past allowed time also gives zero rather than
        // a negative delay.
        if ( mNextAllowedEventDate != null ) {
            eventDelay = mNextAllowedEventDate.getTime() - new Date().getTime();
            if (eventDelay <= 0) {
                eventDelay = 0;
            }

        }

        return eventDelay;
    }

    private void setNextAllowedEventDate(long eventDelay) {
        // Adds the configured gap to the end of this event's own delay; for example, a 500 ms
        // delay and a 2000 ms gap set the next allowed time 2500 ms from now, so back-to-back
        // events stay spaced.
        mNextAllowedEventDate = new Date(new Date().getTime() + eventDelay + ConfigManager.getInstance().enterExitDelayMilliseconds);

    }


    /**
     * Receives enter and exit decisions from the context manager and turns them into delayed,
     * spaced listener callbacks on the main thread.
     */
    private class ServiceLocationContextManagerCallbacks implements LocationContextManager.LocationContextManagerCallbacks
    {
        @Override
        public void didEnter(final LocationContextImpl context)
        {
            // A new entry clears any earlier user dismissal for this context.
            context.setDismissedByUser(false);

            long delay = getEventDelay();
            DebugLog.d(TAG, "Enter Delay: " + delay);

            // With no listener the event is dropped: no spacing is reserved, the current context
            // is not set and no enter event is recorded.
            if (getListener() != null)
            {
                setNextAllowedEventDate(delay);

                Handler handler = new Handler(Looper.getMainLooper());

                // Record the enter event before the delayed callback
                new TrackedEvent("appEnteredLocation").addParam("venueId", context.getIdentifier())
                        .record();

                handler.postDelayed(new Runnable() {
                    public void run() { try {
                        DebugLog.i(TAG, "Top level Enter: " + context.getIdentifier());
                        // The current context is assigned on the main thread at callback time, so
                        // it matches what the listener was just told.
                        currentLocationContext = context;
                        if (getListener() != null) getListener().onEnteredXoneLocation(context);

                        runOnServiceThread(new Runnable() {
                            @Override
                            public void run() {
                                // Updates are started only in the foreground; didEnterForeground
                                // starts them later for the current context.
                                if (!mBackground) {
                                    context.listenForUpdates();
                                }
                            }
                        });
                    }
                    catch (RuntimeException error) {
                        new TrackedError(error).record();
                    }
                    }
                }, delay);
            }
            else {
                DebugLog.i(TAG, "No listener for XoneService");
            }
        }
        @Override
        public void didExit(final LocationContextImpl context)
        {
            final long delay = getEventDelay();
            DebugLog.d(TAG, "Exit Delay: " + delay);

            if (getListener() != null)
            {
                // Reserves the slot only when an event will actually be delivered, as in didEnter.
                setNextAllowedEventDate(delay);

                Handler handler = new Handler(Looper.getMainLooper());

                handler.postDelayed(new Runnable() {
                    public void run() { try {
                        DebugLog.i(TAG, "Top level Exit: " + context.getIdentifier());
                        // Cleared before notifying so foreground changes during or after the
                        // callback do not restart updates for the exited context.
                        currentLocationContext = null;
                        if (getListener() != null) getListener().onExitedXoneLocation(context);

                        runOnServiceThread(new Runnable() {
                            @Override
                            public void run() {
                                context.stopUpdates();
                            }
                        });

                        context.cleanupListing();
                    } catch (RuntimeException error) {new TrackedError(error).record();}}
                }, delay);
            }
        }
    }


    /**
     * Xone Service Binder to support binding clients.
     */
    public class ServiceBinder extends Binder {

        /**
         * Returns the XoneService instance.
         *
         * @return The XoneService instance
         */
        public XoneService getService() {
            // Hands the running instance to clients that bind within the same process.
            return XoneService.this;
        }

    }

}
