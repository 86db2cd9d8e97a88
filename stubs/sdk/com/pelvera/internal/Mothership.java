package com.pelvera.internal;

import com.pelvera.internal.utilities.DebugLog;

import org.json.JSONObject;

import java.io.IOException;

/**
 * Stands in for the location-tips SDK's Mothership (served by no registry), the client of the
 * SDK's server. That server is not on this host: every request fails at once through
 * onRequestFailure, and no network call is made.
 */
final class Mothership {
    private static final Mothership INSTANCE = new Mothership();

    private String mApplicationKey;
    private boolean mDebugMode;

    static Mothership getInstance() {
        return INSTANCE;
    }

    void setApplicationKey(String applicationKey) {
        mApplicationKey = applicationKey;
    }

    void setDebugMode(boolean debugMode) {
        mDebugMode = debugMode;
    }

    void sendRequest(String request, JSONObject data, MothershipCallbacks callbacks) {
        DebugLog.i("Mothership", "Request '" + request + "' (key " + mApplicationKey + ", debug " + mDebugMode + "): no server on this host");
        callbacks.onRequestFailure(new IOException("The SDK's server is not reachable from this host"));
    }

    interface MothershipCallbacks {
        void onRequestComplete(JSONObject response);

        void onRequestFailure(Exception exception);
    }
}
