/*
 * One shared instance tracks the adapter state for the whole process. init stores the preference
 * store and reports the current adapter state; until init runs, updateBluetoothState does nothing.
 * Only STATE_ON and STATE_OFF are stored and reported. Other states, such as turning on or off,
 * are ignored and leave the stored value unchanged.
 */
package com.pelvera.internal;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.SharedPreferences;

import com.pelvera.internal.utilities.DebugLog;

import java.util.HashSet;
import java.util.Set;

/**
 * This class detects bluetooth on/off changes, records them as {@link
 * TrackedEvent}s and notifies its listeners. The last reported state is
 * persisted, so repeated reports of the same state are skipped.
 */
class BluetoothStateMonitor {
    private static final String TAG = "BluetoothStateMonitor";
    private static final String BLUETOOTH_STATE_MONITOR_PREFERENCES_STRING = "com.pelvera.internal.BluetoothStateMonitor";
    private static final String BLUETOOTH_STATE_PREFERENCES_KEY = "bluetoothState";

    /**
     * False until init; it guards updateBluetoothState, whose helpers need mPreferenceStore.
     */
    private boolean mInitialized = false;
    private SharedPreferences mPreferenceStore = null;
    /**
     * A set, so adding the same listener twice still notifies it once; the order of notification
     * is not defined.
     */
    private Set<Listener> mListeners;

    private static class SingletonHolder {
        public static final BluetoothStateMonitor INSTANCE = new BluetoothStateMonitor();
    }

    public static BluetoothStateMonitor getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private BluetoothStateMonitor() {
        mInitialized = false;
        mPreferenceStore = null;
        mListeners = new HashSet<>();
    }

    /**
     * Initializes the bluetoothState machine.
     *
     * @param context The application context to use to access system resources.
     */
    public void init(Context context) {
        mPreferenceStore = context.getSharedPreferences(BLUETOOTH_STATE_MONITOR_PREFERENCES_STRING, Context.MODE_PRIVATE);
        mInitialized = true;
        checkBluetoothState();
    }

    private void checkBluetoothState() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Null where the device has no Bluetooth; no state is reported then.
        if (bluetoothAdapter != null) {
            int bluetoothState = bluetoothAdapter.getState();
            updateBluetoothState(bluetoothState);
        }
    }

    public void updateBluetoothState(int bluetoothState) {
        if (mInitialized) {
            // The stored value survives restarts, so a report that matches the value from an
            // earlier run is also skipped.
            if (hasLastState() && (bluetoothState == getLastState())) {
                DebugLog.i(TAG, "Skipping bluetooth state reporting, as the state as not changed");
            } else if (BluetoothAdapter.STATE_ON == bluetoothState) {
                // Saved before the event is recorded and listeners run, so a listener that calls
                // isBluetoothOn sees the new state.
                setLastState(bluetoothState);
                DebugLog.i(TAG, "Reporting bluetooth on");
                new TrackedEvent("bluetoothOn").record();
                for (Listener listener : mListeners) {
                    listener.bluetoothTurnedOn();
                }
            } else if (BluetoothAdapter.STATE_OFF == bluetoothState) {
                setLastState(bluetoothState);
                DebugLog.i(TAG, "Reporting bluetooth off");
                new TrackedEvent("bluetoothOff").record();
                for (Listener listener : mListeners) {
                    listener.bluetoothTurnedOff();
                }
            }
        }
    }

    public void addListener(Listener listener) {
        mListeners.add(listener);
    }

    public void removeListener(Listener listener) {
        mListeners.remove(listener);
    }

    public boolean isBluetoothOn() {
        // getLastState returns 0 when nothing is stored, so this is false before the first ON
        // report.
        return getLastState() == BluetoothAdapter.STATE_ON;
    }

    private boolean hasLastState() {
        return mPreferenceStore.contains(BLUETOOTH_STATE_PREFERENCES_KEY);
    }

    private int getLastState() {
        return mPreferenceStore.getInt(BLUETOOTH_STATE_PREFERENCES_KEY, 0);
    }

    private void setLastState(int state) {
        // apply updates the in-memory value at once and writes to disk later, so the next
        // hasLastState and getLastState calls already see it.
        mPreferenceStore.edit().putInt(BLUETOOTH_STATE_PREFERENCES_KEY, state).apply();
    }

    public interface Listener {
        void bluetoothTurnedOn();

        void bluetoothTurnedOff();
    }
}
