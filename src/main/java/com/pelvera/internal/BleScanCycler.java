/*
 * Runs a repeating Bluetooth LE scan cycle as a state machine, with the radio calls and default
 * timings supplied by subclasses through startScanning, stopScanning and the two duration getters.
 * startCycling registers with the configuration, lifecycle and service intent dispatchers and asks
 * for an immediate check. Each check runs timerCallback, which moves between waiting, scanning and
 * crash recovery, then books the next check through scheduleStateCheck. In the foreground, checks
 * run on the service thread; in the background they arrive as wake alarms through handleIntent or
 * after a significant-motion trigger. Scan results and cycle ends go to the listener, and scan
 * time goes to telemetry.
 */
package com.pelvera.internal;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.TriggerEvent;
import android.hardware.TriggerEventListener;
import android.os.Build;

import com.pelvera.internal.utilities.DebugLog;

import java.util.UUID;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

@TargetApi(Build.VERSION_CODES.KITKAT)
abstract class BleScanCycler implements
                             ActivityLifecycleManager.Listener,
                             IntentHandler,
                             BleScanConfigurationManager.Listener {
    private static final String TAG = "BleScanCycler";

    protected Context mContext;
    protected BeaconTrackingState mBeaconTrackingState;
    protected ScanResultListener mListener;

    /**
     * Holds the extra key that marks wake-alarm intents; getWakeUpOperation sets it and
     * handleIntent checks for it.
     */
    private static final class Intents {
        public static final String WAKEUP_IDENTIFIER = "com.pelvera.internal.wakeup";
    }

    /**
     * NONE means no cycle is active; RECOVERING keeps scanning off until the crash resolver
     * reports that it is done.
     */
    private enum ScanCycleState {
        NONE,
        WAITING_FOR_NEXT_CYCLE,
        SCANNING,
        RECOVERING
    }

    private BluetoothCrashResolver mBluetoothCrashResolver;

    private ScanCycleState mState;
    private boolean mCrashResolvingEnabled;
    private boolean mCyclingEnabled;
    /**
     * Set and cleared only by the crash resolver callbacks; timerCallback reads it to enter or
     * leave RECOVERING.
     */
    private boolean mRecoveryNeeded;
    /**
     * Fixed when a scan period starts, so a configuration change during a scan only affects later
     * periods.
     */
    private long mScanEndTimeNanos;
    /**
     * Start of the open scan period, or null when none is open, so each period is added to
     * telemetry once.
     */
    private Long mScanStart;
    /**
     * When non-null, its durations replace the subclass defaults.
     */
    private BleScanConfiguration mScanConfiguration;
    /**
     * Created once and reused, so every alarm set or cancelled refers to the same PendingIntent.
     */
    private PendingIntent mWakeUpOperation;
    /**
     * Pending foreground check, cancelled whenever a new check is scheduled.
     */
    private ScheduledFuture<?> mTimerCallbackFuture;

    private SensorManager mSensorManager;
    private TriggerEventListener mSignificantMotionListener;
    private Sensor mSignificantMotionSensor;

    /**
     * proximityUUID is not stored; the state starts at NONE and nothing runs until startCycling.
     */
    public BleScanCycler(Context context, UUID proximityUUID, BeaconTrackingState beaconTrackingState,
                         ScanResultListener listener) {

        mContext = context;
        mBeaconTrackingState = beaconTrackingState;
        mListener = listener;

        mState = ScanCycleState.NONE;
    }

    public void startCycling() {

        // A second call returns without registering again or rescheduling.
        if (mCyclingEnabled) {
            DebugLog.i(TAG, "Called startCycling on an already cycling BleScanCycler");
            return;
        }

        mCyclingEnabled = true;

        // The resolver exists only if enableCrashResolving was called before this point; it is
        // created once and kept across stop and start.
        if (mCrashResolvingEnabled && mBluetoothCrashResolver == null) {
            mBluetoothCrashResolver = new BluetoothCrashResolver(mContext);
            mBluetoothCrashResolver.start(new BluetoothCrashResolver.Callbacks() {
                @Override
                public void recoveryNeeded() {
                    DebugLog.w(TAG, "CrashResolver has reported an imminent or detected crash");
                    // Both callbacks request an immediate check, so timerCallback can move into or
                    // out of RECOVERING without waiting for the current timer.
                    mRecoveryNeeded = true;
                    scheduleStateCheck(0);
                }

                @Override
                public void recoveryComplete() {
                    DebugLog.w(TAG, "CrashResolver has finished recovering");
                    mRecoveryNeeded = false;
                    scheduleStateCheck(0);
                }

                @Override
                public void unrecoverableStateDetected() {
                    // Passed straight to the listener; the state machine is not changed.
                    mListener.onUnrecoverableStateDetected();
                }
            });
        }

        BleScanConfigurationManager.getInstance().addListener(this);
        // Read once here; later updates arrive through configurationChanged.
        mScanConfiguration = BleScanConfigurationManager.getInstance().getScanConfiguration();

        mSensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
        // Null on devices without the sensor; shouldUseSignificantMotionSensor is then false and
        // background waits use plain alarms.
        mSignificantMotionSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_SIGNIFICANT_MOTION);

        ActivityLifecycleManager.getInstance().addListener(this);
        XoneService.getInstance().registerIntentHandler(this);

        // The check starts from NONE and falls through into beginning the first scan.
        scheduleStateCheck(0);
    }

    /**
     * The final state check, which sees mCyclingEnabled as false and stops the radio, runs at once:
     * in the background a scheduled one would come as a wake alarm that no handler receives once
     * this one is unregistered. The schedule after it clears pending checks. The crash resolver is
     * left running.
     */
    public void stopCycling() {

        if (!mCyclingEnabled) {
            DebugLog.i(TAG, "Called stopCycling on an already stopped BleScanCycler");
            return;
        }

        // Cleared before the final check so that timerCallback takes its disabled branches.
        mCyclingEnabled = false;

        BleScanConfigurationManager.getInstance().removeListener(this);

        ActivityLifecycleManager.getInstance().removeListener(this);
        XoneService.getInstance().unregisterIntentHandler(this);

        timerCallback();
        scheduleStateCheck(0);
    }

    protected abstract void startScanning();

    protected abstract void stopScanning();

    protected abstract int getBetweenScanDurationMilliseconds();

    protected abstract int getScanDurationMilliseconds();

    /**
     * Takes effect only if called before startCycling, because the resolver is built there.
     */
    protected void enableCrashResolving() {
        mCrashResolvingEnabled = true;
    }

    /**
     * Does nothing unless crash resolving is enabled; if it is enabled but startCycling has not
     * yet built the resolver, the device is dropped and an error is logged.
     */
    protected void notifyCrashResolverOfDevice(BluetoothDevice device) {
        if (mCrashResolvingEnabled) {
            if (mBluetoothCrashResolver == null) {
                DebugLog.e(TAG, "Crash reporting enabled but resolver is null");
            } else {
                mBluetoothCrashResolver.notifyScannedDevice(device);
            }
        }
    }

    /**
     * When true, a scan period is cut into chunks no longer than ConfigManager's subdivided
     * duration, each ended by a stop, onScanCompleted and restart; a subclass returns false to
     * scan the whole period at once.
     */
    protected boolean shouldSubdivideScanCycle() {
        return true;
    }

    protected void scanResultReceived(BluetoothDevice device, byte[] scanRecord) {
        mListener.onScanResultReceived(device, scanRecord);
    }

    /**
     * Advances the state machine by one step and books the next check on every path that stays
     * active; entering RECOVERING books nothing, and the resolver's recoveryComplete callback
     * triggers the next check instead.
     */
    private void timerCallback() {

        switch (mState) {
            // There is no break, so this case falls into WAITING_FOR_NEXT_CYCLE and the first scan
            // starts in the same call; if cycling is off, the state returns to NONE.
            case NONE:
                if (mCyclingEnabled) {
                    mState = ScanCycleState.WAITING_FOR_NEXT_CYCLE;
                    scheduleStateCheck(0);
                    DebugLog.i(TAG, "Cycling Enabled");
                }

            case WAITING_FOR_NEXT_CYCLE: {
                if (mRecoveryNeeded) {
                    DebugLog.i(TAG, "Recovery starting");
                    mBluetoothCrashResolver.startRecovery();
                    mState = ScanCycleState.RECOVERING;
                } else if (mCyclingEnabled) {
                    startScanningInternal();
                    notifyServiceOfStart();
                    mState = ScanCycleState.SCANNING;
                    // The end time is set after the scan starts, so the period runs for its full
                    // duration from this moment.
                    mScanEndTimeNanos = getScanEndTimeNanosInternal();
                    // The wait is capped by the chunk length: 10,000 ms left with a 2,000 ms chunk
                    // gives a check in 2,000 ms.
                    scheduleStateCheck(getScanWaitingTimeMillseconds());
                    DebugLog.d(TAG, "Starting cycle");
                } else {
                    mState = ScanCycleState.NONE;
                    DebugLog.i(TAG, "Cycling disabled");
                }

                break;
            }

            case SCANNING: {
                // The scan is stopped, reported to the service and closed before recovery starts.
                if (mRecoveryNeeded) {
                    stopScanningInternal();
                    notifyServiceOfStop();
                    finishScanCycle();
                    DebugLog.i(TAG, "Recovery starting");
                    mBluetoothCrashResolver.startRecovery();
                    mState = ScanCycleState.RECOVERING;
                } else if (!mCyclingEnabled) {
                    stopScanningInternal();
                    notifyServiceOfStop();
                    finishScanCycle();
                    mState = ScanCycleState.NONE;
                    DebugLog.i(TAG, "Cycling disabled");
                    break;
                } else if (System.nanoTime() < mScanEndTimeNanos) {
                    if (shouldSubdivideScanCycle()) {
                        stopScanningInternal();
                        finishScanCycle();
                        startScanningInternal();
                    }
                    scheduleStateCheck(getScanWaitingTimeMillseconds());
                    DebugLog.d(TAG, "Scan end time not reached, will continue scanning");
                } else {
                    // The period is over; the gap before the next scan is the configuration's
                    // millisUntilNextScan, or the subclass default.
                    stopScanningInternal();
                    notifyServiceOfStop();
                    finishScanCycle();
                    mState = ScanCycleState.WAITING_FOR_NEXT_CYCLE;
                    int waitTime = getInternalScanStartWaitingTimeMillseconds();
                    scheduleStateCheck(waitTime);
                    DebugLog.d(TAG, "Ending cycle");
                }

                break;
            }

            case RECOVERING: {
                // While still recovering, nothing is scheduled; recoveryComplete requests the next
                // check.
                if (!mRecoveryNeeded) {
                    mState = ScanCycleState.WAITING_FOR_NEXT_CYCLE;
                    scheduleStateCheck(0);
                    DebugLog.i(TAG, "Recovery complete");
                }
                break;
            }

        }
    }

    private void startScanningInternal() {
        recordStartScanning();
        startScanning();
    }

    private void stopScanningInternal() {
        // The background flag is read at stop time, so the whole period goes to one metric unless
        // a lifecycle change split it earlier.
        recordStopScanning(isBackground());
        stopScanning();
    }

    /**
     * With no service instance, scanning time is counted as background.
     */
    private boolean isBackground() {
        XoneService service = XoneService.getInstance();
        return (service == null) ? true : service.isBackground();
    }

    private void recordStartScanning() {
        mScanStart = System.nanoTime();
    }

    /**
     * Adds the elapsed milliseconds, e.g. 2,500,000,000 ns adds 2,500; with no open period it adds
     * nothing, so a repeated stop is not counted twice.
     */
    private void recordStopScanning(boolean background) {
        long scanStop = System.nanoTime();
        if (mScanStart != null) {
            Telemetry.incBy(background
                            ? MetricType.BACKGROUND_SCANNING
                            : MetricType.FOREGROUND_SCANNING, (scanStop - mScanStart) / 1000000);
            mScanStart = null;
        }
    }

    private int getInternalScanStartWaitingTimeMillseconds() {
        return (mScanConfiguration != null)
               ? mScanConfiguration.getMillisUntilNextScan()
               : getBetweenScanDurationMilliseconds();
    }

    /**
     * Monotonic end time: a 5,000 ms duration gives now plus 5,000,000,000 ns. The configuration's
     * duration is used whenever a configuration is set.
     */
    private long getScanEndTimeNanosInternal() {
        long now = System.nanoTime();
        long duration = getScanDurationMilliseconds() * 1000000L;
        return (mScanConfiguration != null)
               ? now + mScanConfiguration.getScanDurationMillis() * 1000000L
               : now + duration;
    }

    /**
     * Time left to the end time in whole milliseconds, never negative, so an end time already
     * passed yields an immediate check.
     */
    private int getScanWaitingTimeMillseconds() {
        // Nanoseconds to milliseconds
        int result = (int) (Math.max(mScanEndTimeNanos - System.nanoTime(), 0) / 1000000);
        return shouldSubdivideScanCycle()
               ? Math.min(ConfigManager.getInstance().subdividedScanDurationMilliseconds, result)
               : result;
    }

    /**
     * Books the next timerCallback after clearing every earlier booking: the foreground future,
     * the wake alarm and any significant-motion request. It then chooses the mechanism by
     * foreground or background state, so at most one check is pending.
     */
    private void scheduleStateCheck(int milliseconds) {

        if (mTimerCallbackFuture != null) {
            mTimerCallbackFuture.cancel(false);
        }

        AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);

        //First. cancel any pending alarms
        alarmManager.set(AlarmManager.RTC_WAKEUP, Long.MAX_VALUE /* never */, getWakeUpOperation());

        //Second, clean up the sensor stuff, if we have any.
        if (mSignificantMotionListener != null) {

            if (mSensorManager != null) {
                mSensorManager.cancelTriggerSensor(mSignificantMotionListener,
                                                   mSignificantMotionSensor);
            }
            mSignificantMotionListener = null;
        }

        if (XoneService.getInstance().isBackground()) {
            //If we're backgrounded, then we set an alarm to call the next instance of the timer.
            if (mState == ScanCycleState.WAITING_FOR_NEXT_CYCLE && shouldUseSignificantMotionSensor()) {
                scheduleSignificantMotionAlarm(milliseconds, alarmManager);
            } else {
                // RTC_WAKEUP compares against wall-clock time and wakes the device when the alarm
                // fires.
                alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + milliseconds,
                                 getWakeUpOperation());
            }
        } else {
            //if we're in the foreground, run the timer on the service thread instead of using an alarm.
            mTimerCallbackFuture = XoneService.runOnServiceThread(new Runnable() {
                public void run() {
                    timerCallback();
                }
            }, milliseconds, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Needs both the configuration switch and a sensor on this device.
     */
    private boolean shouldUseSignificantMotionSensor() {
        return ConfigManager.getInstance().significantMotionStrategyEnabled
               && mSignificantMotionSensor != null;
    }

    /**
     * Waits for motion instead of a timer, so the next scan starts no earlier than the planned
     * delay and not until motion occurs. Elapsed time is measured on the monotonic clock, and the
     * fallback alarm uses the wall-clock time captured here.
     */
    private void scheduleSignificantMotionAlarm(final int milliseconds, final AlarmManager alarmManager) {
        final long startTimeMillis = System.nanoTime() / 1000000;
        final long startClockTimeMillis = System.currentTimeMillis();
        mSignificantMotionListener = new TriggerEventListener() {
            @Override
            public void onTrigger(TriggerEvent triggerEvent) {
                DebugLog.i(TAG, "Got a significant motion trigger");
                //this sensor is one-shot, so we can clean up our listener.
                mSignificantMotionListener = null;
                Telemetry.inc(MetricType.WAKE_ALARM);
                Telemetry.inc(MetricType.SIGNIFICANT_MOTION);
                // A trigger arriving after the state has moved on is dropped, so it cannot start a
                // scan outside the waiting state.
                if (mState != ScanCycleState.WAITING_FOR_NEXT_CYCLE) {
                    DebugLog.w(TAG, "Got out of sync, got a significant motion trigger unexpectedly, so we are ignoring it.");
                    return;
                }
                long currentTimeMillis = System.nanoTime() / 1000000;
                // Example: with a 60,000 ms delay, motion after 20,000 ms sets an alarm at the
                // captured wall time plus 60,000 ms, and motion after 70,000 ms starts the scan
                // now.
                if (currentTimeMillis >= startTimeMillis + milliseconds) {
                    //The timer expired, so we want to start the scan immediately
                    timerCallback();
                } else {
                    //We triggered too quickly, so we'll schedule an alarm to start the scan.
                    DebugLog.i(TAG, "Scheduling a wake alarm to start the next scan");
                    alarmManager.set(AlarmManager.RTC_WAKEUP,
                                     startClockTimeMillis + milliseconds,
                                     getWakeUpOperation());

                }
            }
        };
        //register the sensor listener; the trigger then either starts the scan
        //or schedules an alarm for the time the timer expires.
        DebugLog.i(TAG, "Scheduling significant motion trigger");
        mSensorManager.requestTriggerSensor(mSignificantMotionListener,
                mSignificantMotionSensor);
    }

    /**
     * Built on first use and cached; the intent targets XoneService and carries the wake extra
     * that handleIntent looks for, with FLAG_UPDATE_CURRENT keeping the extras current.
     */
    private PendingIntent getWakeUpOperation(){
        if (mWakeUpOperation == null){
            Intent wakeupIntent = new Intent();
            wakeupIntent.setClassName(mContext, XoneService.class.getName());
            wakeupIntent.putExtra(Intents.WAKEUP_IDENTIFIER, true);

            mWakeUpOperation = PendingIntent.getService(mContext, 0, wakeupIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }
        return mWakeUpOperation;
    }


    /**
     * Called at every scan stop, including the end of each subdivided chunk.
     */
    private void finishScanCycle() {
        mListener.onScanCompleted();
    }

    /**
     * The service is told only at the start and end of a whole period, not at chunk restarts.
     */
    private void notifyServiceOfStart() {
        XoneService.getInstance().bluetoothScanStarting();
    }

    private void notifyServiceOfStop() {
        XoneService.getInstance().bluetoothScanStopping();
    }

    @Override
    public void onResume(Activity activity) {}

    @Override
    public void onPause(Activity activity) {}

    @Override
    public void handleIntent(Intent intent) {
        // Intents without the wake extra are ignored.
        if (intent.getBooleanExtra(Intents.WAKEUP_IDENTIFIER, false)) {
            Telemetry.inc(MetricType.WAKE_ALARM);
            timerCallback();
        }
    }

    @Override
    public void didEnterForeground() {
        // An open scan period is closed as background time and reopened, so time after the switch
        // counts as foreground.
        if (mScanStart != null) {
            recordStopScanning(true);
            recordStartScanning();
        }
        // Without a configuration, the cycle is rescheduled at once, which moves the pending check
        // between alarm and service thread to match the new state.
        if (mScanConfiguration == null) {
            DebugLog.w(TAG, "Entered foreground, reset cycling");
            scheduleStateCheck(0);
        }
    }

    @Override
    public void didEnterBackground() {
        if (mScanStart != null) {
            // Mirrors didEnterForeground: time so far counts as foreground.
            recordStopScanning(false);
            recordStartScanning();
        }
        if (mScanConfiguration == null) {
            DebugLog.w(TAG, "Entered background, reset cycling");
            scheduleStateCheck(0);
        }
    }

    @Override
    public void configurationChanged(BleScanConfiguration configuration) {
        mScanConfiguration = configuration;
        // Only a waiting cycle is rescheduled with the new gap; a running scan keeps its end time.
        // A null configuration returns timing to the subclass defaults without rescheduling.
        if (mScanConfiguration != null && mState == ScanCycleState.WAITING_FOR_NEXT_CYCLE) {
            scheduleStateCheck(getInternalScanStartWaitingTimeMillseconds());
        }
    }
}
