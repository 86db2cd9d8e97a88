package com.pelvera.internal;

import java.util.HashMap;
import java.util.Map;

/**
 * Stands in for the location-tips SDK's LocationContextManager (served by no registry): turns
 * the beacons BeaconTracker enters and exits into places (one per beacon) and tells XoneService.
 * Registering with the tracker is what makes it scan.
 */
final class LocationContextManager implements BeaconTracker.Listener {
    private final Map<String, LocationContextImpl> mCache = new HashMap<>();
    private LocationContextManagerCallbacks mCallbacks;
    private BeaconTracker mTracker;

    void setCallbacks(LocationContextManagerCallbacks callbacks) {
        mCallbacks = callbacks;
    }

    void start() {
        mTracker = XoneService.getInstance().getBeaconTracker();
        if (mTracker != null) {
            mTracker.addListener(this);
        }
    }

    void stop() {
        if (mTracker != null) {
            mTracker.removeListener(this);
            mTracker = null;
        }
    }

    synchronized void cacheLocationContext(LocationContextImpl context) {
        mCache.put(context.getIdentifier(), context);
    }

    synchronized LocationContextImpl getCachedLocationContext(String identifier) {
        return mCache.get(identifier);
    }

    @Override
    public void enteredBeacon(Beacon beacon, BeaconTelemetry telemetry) {
        LocationContextImpl context = getCachedLocationContext(beacon.getIdentifier());
        if (context == null) {
            context = new LocationContextImpl(beacon.getIdentifier(), beacon.getIdentifier());
            cacheLocationContext(context);
        }
        if (mCallbacks != null) {
            mCallbacks.didEnter(context);
        }
    }

    @Override
    public void exitedBeacon(Beacon beacon, BeaconTelemetry telemetry) {
        LocationContextImpl context = getCachedLocationContext(beacon.getIdentifier());
        if (context != null && mCallbacks != null) {
            mCallbacks.didExit(context);
        }
    }

    interface LocationContextManagerCallbacks {
        void didEnter(LocationContextImpl context);

        void didExit(LocationContextImpl context);
    }
}
