package com.pelvera.internal;

import android.bluetooth.BluetoothDevice;

import com.pelvera.internal.utilities.DebugLog;

import java.util.HashSet;
import java.util.Set;

/**
 * Stands in for the location-tips SDK's BluetoothCrashResolver (served by no registry). The
 * Android 4.4 Bluetooth stack crashes after seeing too many distinct devices; this counts them
 * and asks for recovery near that limit. Recovery (restarting the radio) is a device this host
 * lacks: it forgets the devices and reports the recovery complete.
 */
final class BluetoothCrashResolver {
    private static final int DISTINCT_DEVICE_LIMIT = 1990;

    private final Set<String> mDevices = new HashSet<>();
    private Callbacks mCallbacks;

    BluetoothCrashResolver(android.content.Context context) {
    }

    void start(Callbacks callbacks) {
        mCallbacks = callbacks;
    }

    void notifyScannedDevice(BluetoothDevice device) {
        if (mDevices.add(device.getAddress()) && mDevices.size() >= DISTINCT_DEVICE_LIMIT && mCallbacks != null) {
            mCallbacks.recoveryNeeded();
        }
    }

    void startRecovery() {
        DebugLog.w("BluetoothCrashResolver", "Recovering after " + mDevices.size() + " distinct devices");
        mDevices.clear();
        if (mCallbacks != null) {
            mCallbacks.recoveryComplete();
        }
    }

    interface Callbacks {
        void recoveryNeeded();

        void recoveryComplete();

        void unrecoverableStateDetected();
    }
}
