package com.pelvera.internal;

/**
 * Stands in for the location-tips SDK's BleScanConfiguration (served by no registry): scan
 * periods of intervalMillis starting at firstScanStartNanos (System.nanoTime clock), each
 * scanning for all but the last betweenMillis.
 */
final class BleScanConfiguration {
    private final long mFirstScanStartNanos;
    private final int mIntervalMillis;
    private final int mBetweenMillis;

    BleScanConfiguration(long firstScanStartNanos, int intervalMillis, int betweenMillis) {
        mFirstScanStartNanos = firstScanStartNanos;
        mIntervalMillis = intervalMillis;
        mBetweenMillis = betweenMillis;
    }

    /** Milliseconds until the next period starts (0 when one starts now). */
    int getMillisUntilNextScan() {
        long sinceFirst = (System.nanoTime() - mFirstScanStartNanos) / 1000000L;
        if (sinceFirst < 0) {
            return (int) -sinceFirst;
        }
        if (mIntervalMillis <= 0) {
            return 0;
        }
        long intoPeriod = sinceFirst % mIntervalMillis;
        return intoPeriod == 0 ? 0 : (int) (mIntervalMillis - intoPeriod);
    }

    int getScanDurationMillis() {
        return Math.max(mIntervalMillis - mBetweenMillis, 0);
    }
}
