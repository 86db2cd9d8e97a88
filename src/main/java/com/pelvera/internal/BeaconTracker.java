package com.pelvera.internal;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;
import android.util.Pair;

import com.pelvera.ExternalScanningManager;
import com.pelvera.internal.utilities.DebugLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Maintains a BLE scanning loop and sends entered/exited events to registered listeners as
 * {@link Beacon}s are detected and fall out of range.
 */
/* package */ class BeaconTracker implements ConfigManager.ConfigListener, ScanResultListener,
        LocationPermissionManager.Listener, BeaconTrackingState, BluetoothStateMonitor.Listener {
    private static final String TAG = "BeaconTracker";

    /**
     * Listeners are notified of Beacons entering and exiting range.
     */
    public interface Listener {
        void enteredBeacon(Beacon beacon, BeaconTelemetry telemetry);
        void exitedBeacon(Beacon beacon, BeaconTelemetry telemetry);
    }

    private Context mContext;
    private BlePacketParser mBlePacketParser;
    private Set<Listener> mListeners;
    private Map<String, Beacon> mMACAddressToBeacon;
    private Map<String, BeaconTelemetry> mMACAddressToOrphanTelemetry;
    private Map<Beacon, BeaconStatus> mBeaconToStatus;
    private Map<Beacon, BeaconTelemetry> mBeaconToTelemetry;
    private int mDeviceBatteryLevel;
    private BleScanCycler mBleScanCycler;
    private BaseExternalScanningManager mExternalScanningManager;

    private BroadcastReceiver mPowerStatusReceiver;

    /**
     * The battery level is assumed to be 100 until the first ACTION_BATTERY_CHANGED broadcast
     * arrives. That broadcast is sticky, so the current level is delivered soon after registering.
     */
    public BeaconTracker(Context context) {
        mContext = context;
        UUID configProximityUuid = UUID.fromString(ConfigManager.getInstance().defaultProximityUuid);
        mBlePacketParser = new BlePacketParser(configProximityUuid);
        mMACAddressToBeacon = new HashMap<>();
        mMACAddressToOrphanTelemetry = new HashMap<>();
        mListeners = new HashSet<>();
        mBeaconToStatus = new HashMap<>();
        mBeaconToTelemetry = new HashMap<>();
        mDeviceBatteryLevel = 100;

        //Keep tabs on the battery level
        mPowerStatusReceiver = getPowerStatusReceiver();
        mContext.registerReceiver(mPowerStatusReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

        //Keep tabs on location permission and Bluetooth on/off
        LocationPermissionManager.getInstance().addListener(this);
        BluetoothStateMonitor.getInstance().addListener(this);
    }

    public void addListener(Listener listener) {
        // Listeners are held in a set, so adding a listener twice changes nothing. Scanning starts
        // only if every precondition holds.
        if (mListeners.add(listener)) {
            startBleScanningIfNeeded();
        }
    }

    public void removeListener(Listener listener) {
        if (mListeners.remove(listener) && mListeners.size() == 0) {
            // There are no more listeners, stop scanning
            exitAllBeacons();
            stopBleScanning();
        }
    }

    /**
     * A null manager detaches the current external manager and lets this tracker resume its own
     * scanning. A non-null manager stops internal scanning first, so the two never run together.
     */
    public void setExternalScanningManager(ExternalScanningManager externalScanningManager) {
        if (externalScanningManager == null) {
            if (mExternalScanningManager != null) {
                mExternalScanningManager.setScanResultListener(null);
                mExternalScanningManager = null;
            }
            startBleScanningIfNeeded();
        } else {
            stopBleScanning();
            mExternalScanningManager = externalScanningManager;
            mExternalScanningManager.setScanResultListener(this);
        }
    }

    public void stopPowerReceiver() {
        if (mPowerStatusReceiver != null) {
            mContext.unregisterReceiver(mPowerStatusReceiver);
            mPowerStatusReceiver = null;
        }
    }

    @Override
    public void bluetoothTurnedOn() {
        //As soon as Bluetooth comes on, we should scan for beacons.
        startBleScanningIfNeeded();
    }

    @Override
    public void bluetoothTurnedOff() {
        //If BT is off then we can't scan for beacons.  All beacons located during prior scan are now out of range.
        stopBleScanning();
        // Scanning stops first, so no scan result can re-enter a beacon while the exits are being
        // reported.
        exitAllBeacons();
    }

    @Override
    public void locationPermissionGranted() {
        startBleScanningIfNeeded();
    }

    @Override
    public void locationPermissionDenied() {
        stopBleScanning();
    }

    @Override
    public void onScanResultReceived(BluetoothDevice device, byte[] scanRecord) {
        //A beacon's identity and its telemetry may arrive in separate packets.  Parse the packet and handle it
        Pair<Beacon, BeaconTelemetry> beaconAndTelemetry = mBlePacketParser.parseBlePacket(scanRecord);

        //There's no data so just return
        if(beaconAndTelemetry == null || (beaconAndTelemetry.first == null && beaconAndTelemetry.second == null)){
            return;
        }

        Beacon parsedBeacon = beaconAndTelemetry.first;
        BeaconTelemetry telemetry = beaconAndTelemetry.second;
        String macAddress = device.getAddress();

        // Once a MAC address has been identified, later packets from it that carry only telemetry
        // are attributed to that beacon.
        if (parsedBeacon != null) {
            //We have enough data to fully identify the beacon
            mMACAddressToBeacon.put(macAddress, parsedBeacon);
            if(mMACAddressToOrphanTelemetry.containsKey(macAddress)){
                //We had a prior packet which was missing an identifier
                BeaconTelemetry prior = mMACAddressToOrphanTelemetry.get(macAddress);
                mMACAddressToOrphanTelemetry.remove(macAddress);
                if(telemetry != null){
                    //We should apply any telemetry that was in the current packet to the prior packet
                    telemetry = prior.update(telemetry);
                } else {
                    telemetry = prior;
                }
            }
            scannedBeacon(parsedBeacon, telemetry);
        } else if(mMACAddressToBeacon.containsKey(macAddress)) {
            //We've already noticed this beacon and we have a MAC address, we can identify the packet
            scannedBeacon(mMACAddressToBeacon.get(macAddress), telemetry);
        } else if(mMACAddressToOrphanTelemetry.containsKey(macAddress)){
            //We've already noticed this beacon but we've not been able to parse the Beacon.  Just update the telemetry
            mMACAddressToOrphanTelemetry.get(macAddress).update(telemetry);
        } else {
            //We have no beacon info and just got telemetry, log the telemetry for future interpretation
            mMACAddressToOrphanTelemetry.put(macAddress, telemetry);
        }
    }

    private void scannedBeacon(Beacon beacon, BeaconTelemetry telemetry) {
        // A beacon not yet inside is entered. A known beacon has its last-seen time refreshed and
        // its telemetry merged, or taken as it is when none was known yet.
        if (!mBeaconToStatus.containsKey(beacon)) {
            enterBeacon(beacon, telemetry);
        } else {
            mBeaconToStatus.get(beacon).setLastSeenTimeNanos(System.nanoTime());
            if (mBeaconToTelemetry.get(beacon) == null) {
                mBeaconToTelemetry.put(beacon, telemetry);
            } else {
                mBeaconToTelemetry.get(beacon).update(telemetry);
            }
        }
    }

    @Override
    public void onScanCompleted() {
        reportExitedBeacons();
    }

    @Override
    public void onUnrecoverableStateDetected() {
    }

    /**
     * Starts BLE scanning unless it is already running, an external scanner is in use, or scanning isn't possible.
     */
    private void startBleScanningIfNeeded() {
        // Checking mBleScanCycler prevents a second cycler from being started while one is already
        // running.
        if (mExternalScanningManager != null || mBleScanCycler != null || mListeners.size() <= 0
                || !BluetoothStateMonitor.getInstance().isBluetoothOn()
                || !getDeviceEnabled() || !LocationPermissionManager.getInstance().hasLocationPermission()) {
            return;
        }
        mBleScanCycler = getScanCycler(UUID.fromString(ConfigManager.getInstance().defaultProximityUuid));
        mBleScanCycler.startCycling();
        DebugLog.i(TAG, "Starting BLE scanning");
    }

    private void stopBleScanning() {
        if (mBleScanCycler != null) {
            mBleScanCycler.stopCycling();
            mBleScanCycler = null;
        }

        DebugLog.i(TAG, "Stopping BLE scanning");
    }

    /** Returns a BleScanCycler subclass appropriate for this device's API Version */
    private BleScanCycler getScanCycler(UUID configProximityUuid) {
        // Lollipop (API 21) and newer use the Lollipop cycler; older devices use the KitKat one.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? new LollipopBleScanCycler(mContext, configProximityUuid, this, this)
                : new KitKatBleScanCycler(mContext, configProximityUuid, this, this);
    }

    public boolean getDeviceEnabled() {
        // Any value other than "off" counts as enabled.
        return !ConfigManager.getInstance().bluetoothEnabled.equals(XoneService.DEVICE_DISABLED);
    }

    private void reportExitedBeacons() {
        // Beacons to exit are collected first and exited afterwards, because exitBeacon removes
        // entries from mBeaconToStatus.
        List<Beacon> beaconsToExit = new ArrayList<Beacon>();
        for(Map.Entry<Beacon, BeaconStatus> beaconStatusPair : mBeaconToStatus.entrySet()){
            BeaconStatus beaconStatus = beaconStatusPair.getValue();
            long lastContactNanos = beaconStatus.getLastSeenTimeNanos();
            long nanosSinceLastContact = System.nanoTime() - lastContactNanos;
            // nanoTime is monotonic, so wall-clock changes do not affect exits. For example, a
            // threshold of 30 s is 30,000,000,000 ns.
            if (nanosSinceLastContact > ConfigManager.getInstance().beaconExitThresholdSeconds * 1000000000L) {
                beaconsToExit.add(beaconStatusPair.getKey());
            }
        }

        for(Beacon beacon : beaconsToExit){
            exitBeacon(beacon);
        }

    }

    private void enterBeacon(Beacon beacon, BeaconTelemetry telemetry) {
        BeaconStatus beaconStatus = new BeaconStatus(System.nanoTime());
        // The status is stored before listeners run, so getBeaconsInside already includes the
        // beacon during the callback.
        mBeaconToStatus.put(beacon, beaconStatus);
        mBeaconToTelemetry.put(beacon, telemetry);

        for (Listener l : mListeners) {
            l.enteredBeacon(beacon, mBeaconToTelemetry.get(beacon));
        }
    }

    private void exitBeacon(Beacon beacon) {
        for (Listener l : mListeners) {
            // Listeners are notified before the telemetry is removed, so they receive the beacon's
            // last telemetry.
            l.exitedBeacon(beacon, mBeaconToTelemetry.get(beacon));
        }

        mBeaconToTelemetry.remove(beacon);
        mBeaconToStatus.remove(beacon);
    }

    private void exitAllBeacons() {
        DebugLog.i(TAG, "Exiting ALL beacons");
        //Get a list of all known beacons to avoid a ConcurrentModificationException
        List<Beacon> beaconsInside = new ArrayList<>(mBeaconToStatus.keySet());
        for (final Beacon beacon: beaconsInside) {
            exitBeacon(beacon);
        }
    }

    @Override
    public void onChange(ConfigManager newValue, ConfigManager oldValue) {
        // Scanning is always restarted so that it picks up the new configuration. The parser is
        // rebuilt only when the proximity UUID changes.
        stopBleScanning();

        if (!newValue.defaultProximityUuid.equals(oldValue.defaultProximityUuid)) {
            UUID configProximityUuid = UUID.fromString(newValue.defaultProximityUuid);
            mBlePacketParser = new BlePacketParser(configProximityUuid);
        }

        startBleScanningIfNeeded();
    }

    @Override
    public int getPower() {
        return mDeviceBatteryLevel;
    }

    @Override
    public Map<Beacon, BeaconStatus> getBeaconsInside() {
        // This returns the live map, so callers see later enters and exits.
        return mBeaconToStatus;
    }

    private BroadcastReceiver getPowerStatusReceiver() {
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);

                // A broadcast without a level keeps the previous value. For example, level 45 with
                // scale 50 gives 90 percent.
                if (level != -1) {
                    // Battery level as a percentage
                    mDeviceBatteryLevel = level * 100 / scale;
                }
            }
        };
    }
}
