package com.pelvera.internal;

import java.util.Map;

/**
 * Stands in for the location-tips SDK's BeaconTrackingState (served by no registry): what the
 * scan cyclers may read of BeaconTracker (battery level, beacons in range).
 */
interface BeaconTrackingState {
    int getPower();

    Map<Beacon, BeaconStatus> getBeaconsInside();
}
