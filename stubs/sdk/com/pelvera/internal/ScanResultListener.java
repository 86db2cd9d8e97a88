package com.pelvera.internal;

import android.bluetooth.BluetoothDevice;

/**
 * Stands in for the location-tips SDK's ScanResultListener (served by no registry): receives BLE
 * scan results (BeaconTracker from the scan cyclers or an external scanner).
 */
public interface ScanResultListener {
    void onScanResultReceived(BluetoothDevice device, byte[] scanRecord);

    void onScanCompleted();

    void onUnrecoverableStateDetected();
}
