package com.pelvera.internal;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Build;

import com.pelvera.internal.utilities.DebugLog;

import java.util.UUID;

/**
 * Stands in for the location-tips SDK's LollipopBleScanCycler (served by no registry): BleScanCycler
 * on the platform's BluetoothLeScanner. Where the device has no Bluetooth radio it only logs.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
final class LollipopBleScanCycler extends BleScanCycler {
    private static final String TAG = "LollipopBleScanCycler";

    private final ScanCallback mCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            if (result.getScanRecord() != null) {
                scanResultReceived(result.getDevice(), result.getScanRecord().getBytes());
            }
        }
    };

    LollipopBleScanCycler(Context context, UUID proximityUUID, BeaconTrackingState beaconTrackingState, ScanResultListener listener) {
        super(context, proximityUUID, beaconTrackingState, listener);
    }

    private BluetoothLeScanner getScanner() {
        BluetoothManager manager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = manager == null ? null : manager.getAdapter();
        return adapter == null || !adapter.isEnabled() ? null : adapter.getBluetoothLeScanner();
    }

    @Override
    protected void startScanning() {
        BluetoothLeScanner scanner = getScanner();
        if (scanner == null) {
            DebugLog.w(TAG, "No Bluetooth LE scanner on this device");
            return;
        }
        try {
            scanner.startScan(mCallback);
        } catch (SecurityException e) {
            DebugLog.e(TAG, "Not allowed to scan", e);
        }
    }

    @Override
    protected void stopScanning() {
        BluetoothLeScanner scanner = getScanner();
        if (scanner == null) {
            return;
        }
        try {
            scanner.stopScan(mCallback);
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
