package com.pelvera.internal;

import com.pelvera.internal.utilities.DebugLog;

/**
 * Stands in for the location-tips SDK's TelemetryRunnable (served by no registry): a service
 * thread task whose run time is logged.
 */
abstract class TelemetryRunnable implements Runnable {
    @Override
    public final void run() {
        long start = System.nanoTime();
        runTimed();
        DebugLog.d("TelemetryRunnable", "Service task took " + (System.nanoTime() - start) / 1000000 + " ms");
    }

    protected abstract void runTimed();
}
