package com.pelvera.internal;

import com.pelvera.internal.utilities.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stands in for the location-tips SDK's TrackedEvent (served by no registry): an analytics event
 * with parameters; record() queues it in TrackedEventsManager.
 */
final class TrackedEvent {
    private final String mName;
    private final JSONObject mParams = new JSONObject();

    TrackedEvent(String name) {
        mName = name;
    }

    TrackedEvent addParam(String key, Object value) {
        try {
            mParams.put(key, value);
        } catch (JSONException e) {
            DebugLog.e("TrackedEvent", "Could not add parameter " + key, e);
        }
        return this;
    }

    void record() {
        DebugLog.i("TrackedEvent", mName + " " + mParams);
        TrackedEventsManager.getInstance().add(this);
    }

    @Override
    public String toString() {
        return mName + " " + mParams;
    }
}
