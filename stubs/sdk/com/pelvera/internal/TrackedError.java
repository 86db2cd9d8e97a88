package com.pelvera.internal;

import com.pelvera.internal.utilities.DebugLog;

/**
 * Stands in for the location-tips SDK's TrackedError (served by no registry): an error for the
 * SDK's error report; record() queues it in TrackedErrorsManager.
 */
final class TrackedError {
    private final Throwable mError;

    TrackedError(Throwable error) {
        mError = error;
    }

    void record() {
        DebugLog.e("TrackedError", "Recorded error", mError);
        TrackedErrorsManager.getInstance().add(this);
    }

    @Override
    public String toString() {
        return String.valueOf(mError);
    }
}
