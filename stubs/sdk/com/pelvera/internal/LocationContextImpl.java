package com.pelvera.internal;

import com.pelvera.LocationContext;
import com.pelvera.internal.utilities.DebugLog;

/**
 * Stands in for the location-tips SDK's LocationContextImpl (served by no registry): a place
 * found from a beacon, with the tip state XoneService and BaseXoneManager keep on it. Its listing
 * and live updates come from the SDK's server, which is not on this host, so those calls only
 * log.
 */
final class LocationContextImpl implements LocationContext {
    private static final String TAG = "LocationContextImpl";

    private final String mIdentifier;
    private final String mLocationName;
    private boolean mDismissedByUser;
    private boolean mRecordedTipShown;

    LocationContextImpl(String identifier, String locationName) {
        mIdentifier = identifier;
        mLocationName = locationName;
    }

    @Override
    public String getLocationName() {
        return mLocationName;
    }

    @Override
    public boolean getDismissedByUser() {
        return mDismissedByUser;
    }

    void setDismissedByUser(boolean dismissed) {
        mDismissedByUser = dismissed;
    }

    String getIdentifier() {
        return mIdentifier;
    }

    boolean hasRecordedTipShown() {
        return mRecordedTipShown;
    }

    void recordedTipShown() {
        mRecordedTipShown = true;
    }

    void preloadListing() {
        DebugLog.d(TAG, "No listing server on this host for " + mIdentifier);
    }

    void listenForUpdates() {
        DebugLog.d(TAG, "No update server on this host for " + mIdentifier);
    }

    void stopUpdates() {
        DebugLog.d(TAG, "Stopped updates for " + mIdentifier);
    }

    void cleanupListing() {
        DebugLog.d(TAG, "Cleaned up listing for " + mIdentifier);
    }
}
