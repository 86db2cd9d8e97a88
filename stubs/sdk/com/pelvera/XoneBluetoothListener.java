package com.pelvera;

/**
 * Stands in for the location-tips SDK's XoneBluetoothListener (served by no registry): start and
 * stop of the SDK's Bluetooth scanning, as XoneService delivers them.
 */
public interface XoneBluetoothListener {
    void onBluetoothStart();

    void onBluetoothStop();
}
