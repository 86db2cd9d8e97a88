/*
 * Decides whether the background XoneService can run on this device, starts and binds it, and
 * forwards client calls to it. Each forwarding method checks isServiceAvailable and either calls
 * the bound service directly or parks the value in the static PendingServiceData fields. The
 * connection callback replays those fields into the service once binding completes, then clears
 * them. A hard-disabled flag and the time of the last permission prompt are kept in one
 * SharedPreferences file, and the flag is also cached in memory after its first read. The service
 * is started through initImpl or enableImpl, and the per-activity and per-package auto-tip methods
 * throw unless enableAutoTipsImpl has already created the tipper.
 */
package com.pelvera.internal;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.text.format.DateUtils;
import android.util.Log;

import com.pelvera.ExternalScanningManager;
import com.pelvera.LocationContext;
import com.pelvera.XoneBluetoothListener;
import com.pelvera.XoneListener;
import com.pelvera.XoneTip;
import com.pelvera.XoneTipStyle;
import com.pelvera.internal.utilities.DebugLog;

public abstract class BaseXoneManager {
    /**
     * One preferences file holds both the disabled flag and the last permission-check timestamp.
     */
    private static final String XONEMANAGER_PREFERENCES_STRING = "com.pelvera.xonemanager";
    private static final String DISABLED_KEY = "DISABLED";
    private static final String PERMISSION_CHECK_KEY = "PERMISSION_CHECK";

    private static final String TAG = "XoneManagerBase";

    /**
     * Set on connect and never set back to null, so it must be read together with mBound.
     */
    private XoneService mXoneService;
    private boolean mBound = false;
    /**
     * Null means the flag has not yet been read from preferences; getDisabledState fills it on
     * first use.
     */
    private Boolean mDisabled = null;
    private AutoTipper mAutoTipper = null;
    /**
     * Result of the last canRunXoneService call made with a non-null context; false until such a
     * call succeeds.
     */
    private boolean mCanRunXoneService = false;

    /**
     * The service is started only when the device passes the capability check and the user has not
     * hard-disabled it; fromEnable is false on this path.
     */
    protected void initImpl(final Context context, final String applicationKey, final Boolean debugMode) {
        if (canRunXoneService(context)) {
            if (isHardDisabled(context)) {
                Log.i(TAG, "Xone Framework has been manually disabled");
            } else {
                startService(context, applicationKey, debugMode, false);
            }
        }
    }

    /**
     * A null context cannot query the device, so the cached answer is returned; with a context,
     * the flag is reset to false and set true only if both the API-level and BLE checks pass.
     */
    protected boolean canRunXoneService(final Context context) {
        if (context == null) {
            //Without a context, return the result of the last check
            return mCanRunXoneService;
        }

        mCanRunXoneService = false;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            Log.i(TAG, "Device's Android OS is not compatible with the Xone Framework, Xone Framework not enabled.");
        } else if (!CapabilitiesManager.hasBLE(context)) {
            Log.i(TAG, "Device does not support BLE, Xone Framework not enabled");
        } else {
            mCanRunXoneService = true;
        }
        return mCanRunXoneService;
    }

    protected LocationContext getCurrentContextImpl() {
        if (isServiceAvailable()) {
            return mXoneService.getCurrentLocationContext();
        }
        return null;
    }

    /**
     * Reads through getDisabledState, so only the first call touches preferences, and later calls
     * use the cached value.
     */
    protected boolean isHardDisabled(final Context context) {
        return getDisabledState(context);
    }

    /**
     * Acts only when currently disabled: the false flag is saved first, then the service is
     * started with a null key and debug mode and fromEnable true, so the service can tell this
     * start from an initImpl start.
     */
    protected synchronized void enableImpl(final Context context) {
        if (isHardDisabled(context)) {
            saveDisabledState(context, false);

            if (canRunXoneService(context)) {
                startService(context, null, null, true);
            }
        }
    }

    /**
     * The flag is saved at once so that later isHardDisabled calls see it; the tracked event and
     * the actual stop are queued on the service thread.
     */
    protected synchronized void disableImpl(final Context context) {
        if (!isHardDisabled(context)) {
            saveDisabledState(context, true);
            XoneService.runOnServiceThread(new Runnable() {
                @Override
                public void run() {
                    new TrackedEvent("disable").addParam("reason", "hard").record();
                    stopService(context);
                }
            });
        }
    }

    /**
     * Same pattern as the other setters: direct call when bound, otherwise the listener waits in
     * PendingServiceData until onServiceConnected applies it.
     */
    protected void setListenerImpl(XoneListener listener) {
        if (isServiceAvailable()) {
            mXoneService.setListener(listener);
        } else {
            PendingServiceData.listener = listener;
        }
    }

    protected void setBluetoothListenerImpl(XoneBluetoothListener listener) {
        if (isServiceAvailable()) {
            mXoneService.setBluetoothListener(listener);
        } else {
            PendingServiceData.bluetoothListener = listener;
        }
    }

    /**
     * The listing is preloaded in both the bound and unbound cases; when unbound, the context and
     * activity are kept so onServiceConnected can send the intent later. The cast requires a
     * LocationContextImpl.
     */
    protected void showListingActivityImpl(LocationContext locationContext, Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            Log.e(TAG, "showListingActivity called with API version " + Build.VERSION.SDK_INT + ", requires at least API " + Build.VERSION_CODES.KITKAT);
        } else if (locationContext == null || activity == null) {
            Log.e(TAG, "Null locationContext and/or activity provided to showListingActivity(), listing will not be shown");
        } else if (activity.isFinishing() || activity.isDestroyed()) {
            Log.i(TAG, "Activity is finishing or destroyed - will not show listing");
        } else if (isServiceAvailable()) {
            ((LocationContextImpl) locationContext).preloadListing();
            sendListingIntent(locationContext, activity);
        } else {
            ((LocationContextImpl) locationContext).preloadListing();
            PendingServiceData.locationContextForListing = (LocationContextImpl) locationContext;
            PendingServiceData.activityForListing = activity;
        }
    }

    /**
     * The first call creates the AutoTipper and installs it as the service listener, replacing any
     * listener set earlier; later calls only reconfigure it. A null style becomes a default-built
     * style.
     */
    protected void enableAutoTipsImpl(Activity currentActivity, final XoneTipStyle style, XoneTip.XoneTipListener listener) {
        if (canRunXoneService(currentActivity)) {
            XoneTipStyle myStyle = style == null ? XoneTipStyle.newBuilder().build() : style;
            if (mAutoTipper == null) {
                mAutoTipper = new AutoTipper(currentActivity, myStyle, listener);
                setListenerImpl(mAutoTipper);
            } else {
                mAutoTipper.configure(myStyle, listener);
            }
        }
    }

    protected XoneTipStyle getAutoTipStyleImpl() {
        return mAutoTipper == null ? null : mAutoTipper.getGlobalStyle();
    }

    protected void configureAutoTipStyleImpl(Class<? extends Activity> activityClass, XoneTipStyle style) {
        // Passing null uses the cached capability result, so if no earlier check succeeded the
        // call does nothing instead of throwing.
        if (canRunXoneService(null)) {
            if (mAutoTipper == null) {
                throw new IllegalStateException("You must enable auto tips before configuring auto tip styles.");
            }
            if (activityClass == null) {
                throw new IllegalArgumentException("activityClass cannot be null");
            }
            mAutoTipper.configureActivity(activityClass, style);
        }
    }

    protected void disableAutoTipsImpl(Class<? extends Activity> activityClass) {
        if (canRunXoneService(null)) {
            if (mAutoTipper == null) {
                throw new IllegalStateException("You must enable auto tips before disabling activities.");
            }
            if (activityClass == null) {
                throw new IllegalArgumentException("activityClass cannot be null");
            }
            mAutoTipper.disableActivity(activityClass);
        }
    }

    protected void disableAutoTipsPackageImpl(String pkg) {
        if (canRunXoneService(null)) {
            if (mAutoTipper == null) {
                throw new IllegalStateException("You must enable auto tips before disabling packages.");
            }
            if (pkg == null) {
                throw new IllegalArgumentException("pkg cannot be null");
            }
            mAutoTipper.disablePackage(pkg);
        }
    }

    /**
     * Goes through the static service instance rather than the binding, so it does not check
     * isServiceAvailable.
     */
    protected boolean isBluetoothScanningImpl() {
        return XoneService.getInstance().isBluetoothScanning();
    }

    /**
     * A prompt is shown only for a non-null activity when runtime permissions apply and location
     * permission is missing, and at most once per configured interval.
     */
    protected void askForPermissionsIfNeededImpl(String accessFineLocationRationale, Activity activity) {
        if (activity != null
                && LocationPermissionManager.getRuntimePermissionsEnabled(activity)
                && !LocationPermissionManager.hasLocationPermission(activity)) {
            long lastCheck = getLastPermissionCheckTimestamp(activity);
            // With an interval of 3600 seconds and a last check at T ms, the next prompt is
            // allowed after T + 3,600,000 ms; with no stored timestamp lastCheck is 0, so the
            // first prompt is shown at once.
            long lastCheckWithInterval = lastCheck + ConfigManager.getInstance().permissionCheckIntervalSeconds * 1000;
            if (System.currentTimeMillis() > lastCheckWithInterval) {
                // The timestamp is saved before the activity starts, so the interval counts from
                // when the prompt was shown, whatever the user answers.
                saveLastPermissionCheckTimestamp(activity, System.currentTimeMillis());
                Intent intent = new Intent(activity, PermissionActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                intent.putExtra("accessFineLocationRationale", accessFineLocationRationale);
                activity.startActivity(intent);
            } else {
                Log.i(TAG, "We did not show a permission request (with rationale '" + accessFineLocationRationale + "') because " +
                        "not enough time had elapsed since the previous permission request.  The next permission prompt will occur " +
                        DateUtils.getRelativeTimeSpanString(lastCheckWithInterval, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS).toString().toLowerCase() + ".");
            }
        }
    }

    /**
     * locationPermission is a three-state Boolean: null means no decision is waiting to be
     * replayed.
     */
    protected void locationPermissionGrantedImpl() {
        if (isServiceAvailable()) {
            mXoneService.locationPermissionGranted();
        } else {
            PendingServiceData.locationPermission = true;
        }
    }

    protected void locationPermissionDeniedImpl() {
        if (isServiceAvailable()) {
            mXoneService.locationPermissionDenied();
        } else {
            PendingServiceData.locationPermission = false;
        }
    }

    /**
     * Only the most recent timings are kept while unbound; each call overwrites the pending value.
     */
    protected void setScanTimingsImpl(long scanPeriodFirstScanStartTimeNanos, int scanPeriodIntervalMillis, int timeBetweenScanningMillis) {
        BleScanConfiguration scanTimings = new BleScanConfiguration(scanPeriodFirstScanStartTimeNanos, scanPeriodIntervalMillis, timeBetweenScanningMillis);
        if (isServiceAvailable()) {
            mXoneService.setScanTimings(scanTimings);
        } else {
            PendingServiceData.scanTimings = scanTimings;
        }
    }

    /**
     * A new manager is created on every call and returned so the caller can feed it scan results.
     */
    public ExternalScanningManager enableExternalScanningImpl() {
        Log.i(TAG, "enableExternalScanning() called, Xone will depend on external scanning to provide BLE scan results");
        ExternalScanningManager externalScanningManager = new ExternalScanningManager();
        if (isServiceAvailable()) {
            mXoneService.setExternalScanningManager(externalScanningManager);
        } else {
            PendingServiceData.externalScanningManager = externalScanningManager;
        }
        return externalScanningManager;
    }

    public void disableExternalScanningImpl() {
        Log.i(TAG, "disableExternalScanning called, Xone will no longer depend on external scanning and will handle BLE scanning itself");
        if (isServiceAvailable()) {
            mXoneService.setExternalScanningManager(null);
        } else {
            PendingServiceData.externalScanningManager = null;
        }
    }

    /**
     * The application context keeps the binding from being tied to one activity. The service is
     * both started and bound so that it keeps running after an unbind, and the same intent, with
     * its extras, is used for both calls.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void startService(Context context, String applicationKey, Boolean debugMode, boolean fromEnable) {
        context = context.getApplicationContext();
        Intent intent = new Intent(context, XoneService.class);
        intent.putExtra(XoneService.Intents.APPLICATION_KEY, applicationKey);
        intent.putExtra(XoneService.Intents.FROM_ENABLE, fromEnable);
        intent.putExtra(XoneService.Intents.DEBUG_MODE, debugMode);
        context.startService(intent);
        context.bindService(intent, connection, Context.BIND_WAIVE_PRIORITY);
    }

    /**
     * The current listeners are copied back into PendingServiceData before unbinding so that a
     * later start restores them on connect. The stop intent is sent even if the service was not
     * bound.
     */
    private void stopService(Context context) {
        context = context.getApplicationContext();
        if (isServiceAvailable()) {
            PendingServiceData.listener = mXoneService.getListener();
            PendingServiceData.bluetoothListener = mXoneService.getBluetoothListener();
            context.unbindService(connection);
            // An unbind does not call onServiceDisconnected, so the binding is cleared here.
            mBound = false;
        }
        Intent intent = new Intent(context, XoneService.class);
        context.stopService(intent);
    }

    /**
     * The context is cached in the service and only its identifier travels in the intent; the
     * listing activity is started from the caller's activity.
     */
    private void sendListingIntent(final LocationContext locationContext, final Activity activity) {
        LocationContextImpl impl = (LocationContextImpl) locationContext;
        XoneService.getInstance().cacheLocationContext(impl);
        Intent intent = new Intent(XoneService.getInstance().getApplicationContext(), ListingActivity.class);
        intent.putExtra("contextIdentifier", impl.getIdentifier());
        activity.startActivity(intent);
    }

    /**
     * Both conditions are required. onServiceDisconnected clears only mBound and leaves
     * mXoneService set, as stopService does.
     */
    private boolean isServiceAvailable() {
        return mXoneService != null && mBound;
    }

    /**
     * On connect, the binder yields the service instance, and each pending value that was set is
     * replayed before all are cleared.
     */
    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            XoneService.ServiceBinder binder = (XoneService.ServiceBinder)service;
            mXoneService = binder.getService();
            mBound = true;

            if (PendingServiceData.listener != null) {
                mXoneService.setListener(PendingServiceData.listener);
            }
            if (PendingServiceData.bluetoothListener != null) {
                mXoneService.setBluetoothListener(PendingServiceData.bluetoothListener);
            }
            // The activity saved with the context is the one used to start the listing.
            if (PendingServiceData.locationContextForListing != null) {
                sendListingIntent(PendingServiceData.locationContextForListing, PendingServiceData.activityForListing);
            }
            // Replays the last recorded permission result through the static service instance.
            if (PendingServiceData.locationPermission != null) {
                if (PendingServiceData.locationPermission) {
                    XoneService.getInstance().locationPermissionGranted();
                } else {
                    XoneService.getInstance().locationPermissionDenied();
                }
            }
            if (PendingServiceData.scanTimings != null) {
                mXoneService.setScanTimings(PendingServiceData.scanTimings);
            }
            if (PendingServiceData.externalScanningManager != null) {
                mXoneService.setExternalScanningManager(PendingServiceData.externalScanningManager);
            }
            // Clearing after replay stops the same values from being applied again on a later
            // reconnect.
            PendingServiceData.clear();
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            DebugLog.e(TAG, "XoneManager disconnected from XoneService");
            mBound = false;
        }
    };

    /**
     * Defaults to not disabled when the key has never been written.
     */
    private boolean getDisabledState(Context context) {
        if (mDisabled == null) {
            mDisabled = context.getApplicationContext().getSharedPreferences(XONEMANAGER_PREFERENCES_STRING, Activity.MODE_PRIVATE).getBoolean(DISABLED_KEY, false);
        }
        return mDisabled;
    }

    /**
     * The cache is updated before the preferences write, and apply writes in the background, so
     * the in-memory value is the one the other methods read.
     */
    private void saveDisabledState(Context context, boolean disabled) {
        mDisabled = disabled;
        SharedPreferences preferences = context.getApplicationContext().getSharedPreferences(XONEMANAGER_PREFERENCES_STRING, Activity.MODE_PRIVATE);
        SharedPreferences.Editor preferencesEditor = preferences.edit();
        preferencesEditor.putBoolean(DISABLED_KEY, disabled);
        preferencesEditor.apply();
    }

    /**
     * Returns 0 when no prompt has been recorded, which makes the first interval check pass.
     */
    private Long getLastPermissionCheckTimestamp(Context context) {
        return context.getApplicationContext().getSharedPreferences(XONEMANAGER_PREFERENCES_STRING, Activity.MODE_PRIVATE).getLong(PERMISSION_CHECK_KEY, 0);
    }

    private void saveLastPermissionCheckTimestamp(Context context, long now) {
        SharedPreferences preferences = context.getApplicationContext().getSharedPreferences(XONEMANAGER_PREFERENCES_STRING, Activity.MODE_PRIVATE);
        SharedPreferences.Editor preferencesEditor = preferences.edit();
        preferencesEditor.putLong(PERMISSION_CHECK_KEY, now);
        preferencesEditor.apply();
    }

    /**
     * Contains all of the data that is passed to the Xone service upon binding.  The data is usually set before service
     * binding occurs, so {@link BaseXoneManager#connection} pulls the data back out once the service is connected. After that,
     * this object is only used to remember the listeners when the service is stopped.
     */
    private static class PendingServiceData {
        /**
         * These fields are static, so every manager instance shares one pending set.
         */
        private static XoneListener listener;
        private static XoneBluetoothListener bluetoothListener;
        private static LocationContextImpl locationContextForListing;
        private static Activity activityForListing;
        private static Boolean locationPermission;
        private static BleScanConfiguration scanTimings;
        private static ExternalScanningManager externalScanningManager;

        /**
         * Resets every pending value to null, including the listeners, which stopService may
         * refill later.
         */
        private static void clear() {
            listener = null;
            bluetoothListener = null;
            locationContextForListing = null;
            activityForListing = null;
            locationPermission = null;
            scanTimings = null;
            externalScanningManager = null;
        }
    }
}
