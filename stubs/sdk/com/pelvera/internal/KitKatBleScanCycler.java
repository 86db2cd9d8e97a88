package com.pelvera.internal;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import com.pelvera.internal.utilities.DebugLog;

import java.util.UUID;

/**
 * Stands in for the location-tips SDK's KitKatBleScanCycler (served by no registry): BleScanCycler
 * on BluetoothAdapter.startLeScan, with the crash resolver that the 4.4 Bluetooth stack needs.
 * Where the device has no Bluetooth radio it only logs.
 */
@SuppressWarnings("deprecation")
final class KitKatBleScanCycler extends BleScanCycler {
    private static final String TAG = "KitKatBleScanCycler";

    private final BluetoothAdapter.LeScanCallback mCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            notifyCrashResolverOfDevice(device);
            scanResultReceived(device, scanRecord);
        }
    };

    KitKatBleScanCycler(Context context, UUID proximityUUID, BeaconTrackingState beaconTrackingState, ScanResultListener listener) {
        super(context, proximityUUID, beaconTrackingState, listener);
        enableCrashResolving();
    }

    private BluetoothAdapter getAdapter() {
        BluetoothManager manager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
        return manager == null ? null : manager.getAdapter();
    }

    @Override
    protected void startScanning() {
        BluetoothAdapter adapter = getAdapter();
        if (adapter == null) {
            DebugLog.w(TAG, "No Bluetooth adapter on this device");
            return;
        }
        try {
            adapter.startLeScan(mCallback);
        } catch (SecurityException e) {
            DebugLog.e(TAG, "Not allowed to scan", e);
        }
    }

    @Override
    protected void stopScanning() {
        BluetoothAdapter adapter = getAdapter();
        if (adapter == null) {
            return;
        }
        try {
            adapter.stopLeScan(mCallback);
        } catch (SecurityException e) {
            DebugLog.e(TAG, "Not allowed to stop scanning", e);
        }
    }

    @Override
    protected int getBetweenScanDurationMilliseconds() {
        return 10000;
    }

    @Override
    protected int getScanDurationMilliseconds() {
        return 5000;
    }
}
