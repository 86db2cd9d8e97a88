package com.pelvera.internal;

/**
 * Stands in for the location-tips SDK's BeaconStatus (served by no registry): when a beacon in
 * range was last seen (System.nanoTime clock).
 */
final class BeaconStatus {
    private long mLastSeenTimeNanos;

    BeaconStatus(long lastSeenTimeNanos) {
        mLastSeenTimeNanos = lastSeenTimeNanos;
    }

    long getLastSeenTimeNanos() {
        return mLastSeenTimeNanos;
    }

    void setLastSeenTimeNanos(long lastSeenTimeNanos) {
        mLastSeenTimeNanos = lastSeenTimeNanos;
    }
}
