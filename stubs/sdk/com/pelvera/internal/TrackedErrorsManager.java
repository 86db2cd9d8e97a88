package com.pelvera.internal;

import com.pelvera.internal.utilities.DebugLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the location-tips SDK's TrackedErrorsManager (served by no registry): queues
 * recorded TrackedErrors; sendItems() hands them over and empties the queue. The SDK's analytics server
 * is not on this host, so they go to the log, not the network.
 */
final class TrackedErrorsManager {
    private static final TrackedErrorsManager INSTANCE = new TrackedErrorsManager();

    private final List<TrackedError> mItems = new ArrayList<>();

    static TrackedErrorsManager getInstance() {
        return INSTANCE;
    }

    synchronized void add(TrackedError item) {
        mItems.add(item);
    }

    synchronized void sendItems() {
        for (TrackedError item : mItems) {
            DebugLog.i("TrackedErrorsManager", "Sending " + item);
        }
        mItems.clear();
    }
}
