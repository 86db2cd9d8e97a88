package com.pelvera.internal;

import com.pelvera.internal.utilities.DebugLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the location-tips SDK's TrackedEventsManager (served by no registry): queues
 * recorded TrackedEvents; sendItems() hands them over and empties the queue. The SDK's analytics server
 * is not on this host, so they go to the log, not the network.
 */
final class TrackedEventsManager {
    private static final TrackedEventsManager INSTANCE = new TrackedEventsManager();

    private final List<TrackedEvent> mItems = new ArrayList<>();

    static TrackedEventsManager getInstance() {
        return INSTANCE;
    }

    synchronized void add(TrackedEvent item) {
        mItems.add(item);
    }

    synchronized void sendItems() {
        for (TrackedEvent item : mItems) {
            DebugLog.i("TrackedEventsManager", "Sending " + item);
        }
        mItems.clear();
    }
}
