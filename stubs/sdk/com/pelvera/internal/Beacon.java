package com.pelvera.internal;

import java.util.UUID;

/**
 * Stands in for the location-tips SDK's Beacon (served by no registry): an iBeacon identity
 * (proximity UUID, major, minor), used as a map key by BeaconTracker.
 */
final class Beacon {
    private final UUID mProximityUuid;
    private final int mMajor;
    private final int mMinor;

    Beacon(UUID proximityUuid, int major, int minor) {
        mProximityUuid = proximityUuid;
        mMajor = major;
        mMinor = minor;
    }

    String getIdentifier() {
        return mProximityUuid + ":" + mMajor + ":" + mMinor;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof Beacon)) {
            return false;
        }
        Beacon beacon = (Beacon) other;
        return mMajor == beacon.mMajor && mMinor == beacon.mMinor && mProximityUuid.equals(beacon.mProximityUuid);
    }

    @Override
    public int hashCode() {
        return (mProximityUuid.hashCode() * 31 + mMajor) * 31 + mMinor;
    }

    @Override
    public String toString() {
        return getIdentifier();
    }
}
